/*
 * End-to-end tests of sign-in and the cloud template list. Each test points Config's sign-in and
 * storage URLs at a CloudStandIn started over a fresh bucket folder, where a template object is a
 * file at its key's path. Sign-in goes through LoginActivity's real click and background request,
 * and waitFor pumps the main looper until results posted back from other threads appear. Other
 * tests check login restore after a restart, the refusal toasts, and AsyncDataLoader's caching and
 * row-tag check.
 */
package com.melvivia.printer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.AsyncDataLoader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.MainInterface.LabelOrThActivity;
import com.melvivia.printer.views.RegisterAndLogin.LoginActivity;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudAndLoginTest {
    /**
     * Lets a wait condition call code that throws checked exceptions.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File bucket;
    private CloudStandIn standIn;

    @Before
    public void setUp() {
        bucket = new File(TestState.reset(), "bucket");
        standIn = CloudStandIn.start(bucket, 0);
        Config.OSS_ENDPOINT = standIn.endpoint();
        Config.LOGIN_URL = standIn.endpoint() + "/login";
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Runs main-looper work until the condition holds or about 5 s pass. */
    private static void waitFor(Condition condition) throws Exception {
        // Polls up to 100 × 50 ms, about 5 s. It does not fail on timeout; the assertion that
        // follows does.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void putTemplate(String key, String labelName) throws Exception {
        File file = new File(bucket, key);
        // Templates are stored in the old array format, as serialized strings under the key's
        // folders.
        ReadWriteFile.saveStringToFile(file.getParent(), file.getName(), "[{\"LabelName\":\"" + labelName + "\",\"Thumbnail\":\"\"}]");
    }

    private static Activity signIn(String user, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click only starts the sign-in thread; its result arrives later on the main looper.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // The next activity starts only after the background sign-in answers, so the test waits
        // for it before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedInGridListsCloudTemplatesPageByPage() throws Exception {
        // Twelve templates, t10 to t21, sort by key in the same order as their numbers; bob's
        // template is under another prefix and must not appear.
        for (int i = 10; i < 22; i++) {
            putTemplate("ann/template/t" + i, "L" + i);
        }
        putTemplate("bob/template/t0", "other user");
        Intent next = nextStarted(signIn("ann", "pw"));
        assertTrue(next.getBooleanExtra("login", false));
        assertEquals("ann", Config.USERNAME);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Opened offline, the grid holds only its footer.
        shadowOf(network).setActiveNetworkInfo(null); // the screen opens offline
        ActivityController<LabelMainActivity> controller = Robolectric.buildActivity(LabelMainActivity.class, next).setup();
        GridView grid = controller.get().findViewById(R.id.list_app);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount()); // the footer
        shadowOf(network).setActiveNetworkInfo(online);
        // Each resume while online loads the next page of at most ten keys: first 10 rows, then
        // the remaining 2, each plus the footer.
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getCount() == 10 + 1);
        assertEquals(10 + 1, grid.getAdapter().getCount());
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getCount() == 12 + 1);
        assertEquals(12 + 1, grid.getAdapter().getCount());
        List<TextView> names = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            names.add(grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_aname));
        }
        // Row titles are filled asynchronously, so the test waits until every one is non-empty.
        waitFor(() -> names.stream().noneMatch(name -> name.getText().length() == 0));
        for (int i = 0; i < 12; i++) {
            assertEquals("L" + (10 + i), names.get(i).getText().toString());
        }
        TextView location = controller.get().findViewById(R.id.label_saved_position);
        // Shows Cloud because sign-in saved location 1 into the settings file.
        assertEquals("Cloud", location.getText().toString()); // set at sign-in
        location.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A fresh activity rereads the settings, which shows that choosing item 0 saved Local.
        location = Robolectric.buildActivity(LabelMainActivity.class, next).setup().get().findViewById(R.id.label_saved_position);
        assertEquals("Local", location.getText().toString());
    }

    @Test
    public void restartRestoresLogin() throws Exception {
        // This root is where the restarted LabelOrThActivity sets RootFilePath, so the settings
        // written at sign-in are found there.
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
        nextStarted(signIn("ann", "pw"));
        // Clearing the statics makes the restart have to restore the user from storage.
        Config.USERNAME = null;
        Config.USERTYPE = 0;
        Robolectric.buildActivity(LabelOrThActivity.class).setup();
        assertEquals("ann", Config.USERNAME);
        assertEquals(1, Config.USERTYPE);
    }

    @Test
    public void signInRefusals() throws Exception {
        // An empty password is refused before any request, with the empty-fields toast.
        Activity noPassword = signIn("ann", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        // This path answers with a non-200 status, so sign-in shows the failure toast.
        Config.LOGIN_URL = standIn.endpoint() + "/nologin";
        signIn("ann", "pw");
        String failed = app.getString(R.string.login_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Neither attempt starts an activity or sets a user.
        assertNull(shadowOf(noPassword).getNextStartedActivity());
        assertNull(Config.USERNAME);
    }

    @Test
    public void loaderCachesTextsAndChecksRowTag() throws Exception {
        putTemplate("u/a", "A");
        putTemplate("u/b", "B");
        // The loader fetches through a LabelOperation for the two keys under u/.
        AsyncDataLoader loader = new AsyncDataLoader(app, new LabelOperation(app, null));
        ImageView firstImage = new ImageView(app);
        ImageView secondImage = new ImageView(app);
        TextView firstText = new TextView(app);
        TextView secondText = new TextView(app);
        firstImage.setTag("u/a");
        secondImage.setTag("u/b");
        // The first request for each key returns null and starts a background fetch.
        assertNull(loader.loadData(firstImage, firstText, "u/a"));
        assertNull(loader.loadData(secondImage, secondText, "u/b"));
        // Changing the tag, as a reused row would, stops the fetched b text from being set on this
        // view, but b is still cached.
        secondImage.setTag("u/c"); // row reused meanwhile
        waitFor(() -> firstText.length() > 0 && loader.getFromMemDisk("u/b") != null);
        // An extra wait and idle let any late post reach secondText, so its empty text shows the
        // tag check worked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", firstText.getText().toString());
        assertEquals("", secondText.getText().toString());
        String cached = loader.loadData(firstImage, firstText, "u/a");
        assertTrue(cached.contains("\"A\""));
        // A new loader with no LabelOperation returns the same text, so the cache outlives the
        // loader instance.
        assertEquals(cached, new AsyncDataLoader(app, null).loadData(firstImage, firstText, "u/a"));
        loader.delFromMemDisk("u/a");
        assertNull(loader.getFromMemDisk("u/a"));
        // After the entry is deleted, a loader that cannot fetch finds nothing.
        assertNull(new AsyncDataLoader(app, null).loadData(firstImage, firstText, "u/a"));
    }
}
