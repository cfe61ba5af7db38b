package com.melvivia.printer.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adapter.AsyncDataLoader;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.*;
import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.MainInterface.LabelOrThActivity;
import com.melvivia.printer.views.RegisterAndLogin.LoginActivity;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudAndLoginTest {
    interface Cond { boolean ok() throws Exception; }
    private final Application app = RuntimeEnvironment.getApplication();
    private File bucket;
    private CloudStandIn standIn;

    @Before
    public void setUp() {
        bucket = new File(TestState.reset(), "bucket");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn = CloudStandIn.start(bucket, 0);
        Config.OSS_ENDPOINT = standIn.endpoint();
        Config.LOGIN_URL = standIn.endpoint() + "/login";
    }

    @After
    public void tearDown() { standIn.stop(); }

    static void waitFor(Cond c) throws Exception {
        for (int i = 0; i < 100 && !c.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void put(String key, String name) throws Exception {
        File f = new File(bucket, key);
        ReadWriteFile.saveStringToFile(f.getParent(), f.getName(), "[{\"LabelName\":\"" + name + "\",\"Thumbnail\":\"\"}]");
    }

    Activity signIn(String user, String pwd) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_username)).setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(pwd);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    Intent started(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void signedInGridListsCloudTemplatesPageByPage() throws Exception {
        for (int i = 10; i < 22; i++) put("ann/template/t" + i, "L" + i);
        put("bob/template/t0", "other user");
        Intent next = started(signIn("ann", "pw"));
        assertTrue(next.getBooleanExtra("login", false));
        assertEquals("ann", Config.USERNAME);
        ActivityController<LabelMainActivity> c = Robolectric.buildActivity(LabelMainActivity.class, next).setup();
        GridView grid = c.get().findViewById(R.id.list_app);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(10 + 1, grid.getAdapter().getCount()); // + footer
        c.pause().resume();
        waitFor(() -> grid.getAdapter().getCount() == 12 + 1);
        assertEquals(12 + 1, grid.getAdapter().getCount());
        List<TextView> names = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            names.add(grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_aname));
        waitFor(() -> names.stream().noneMatch(t -> t.getText().length() == 0));
        for (int i = 0; i < 12; i++) assertEquals("L" + (10 + i), names.get(i).getText().toString());
    }

    @Test
    public void restartRestoresLogin() throws Exception {
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
        started(signIn("ann", "pw"));
        Config.USERNAME = null;
        Config.USERTYPE = 0;
        Robolectric.buildActivity(LabelOrThActivity.class).setup();
        assertEquals("ann", Config.USERNAME);
        assertEquals(1, Config.USERTYPE);
    }

    @Test
    public void signInRefusals() throws Exception {
        Activity a = signIn("ann", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        Config.LOGIN_URL = standIn.endpoint() + "/nologin";
        signIn("ann", "pw");
        waitFor(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(Config.USERNAME);
    }

    @Test
    public void loaderCachesTextsAndChecksRowTag() throws Exception {
        put("u/a", "A");
        put("u/b", "B");
        AsyncDataLoader loader = new AsyncDataLoader(app, new LabelOperation(app, null));
        ImageView ia = new ImageView(app), ib = new ImageView(app);
        TextView ta = new TextView(app), tb = new TextView(app);
        ia.setTag("u/a");
        ib.setTag("u/b");
        assertNull(loader.loadData(ia, ta, "u/a"));
        assertNull(loader.loadData(ib, tb, "u/b"));
        ib.setTag("u/c"); // row reused meanwhile
        waitFor(() -> ta.length() > 0 && loader.getFromMemDisk("u/b") != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", ta.getText().toString());
        assertEquals("", tb.getText().toString());
        String text = loader.loadData(ia, ta, "u/a");
        assertTrue(text.contains("\"A\""));
        assertEquals(text, new AsyncDataLoader(app, null).loadData(ia, ta, "u/a"));
        loader.delFromMemDisk("u/a");
        assertNull(loader.getFromMemDisk("u/a"));
        assertNull(new AsyncDataLoader(app, null).loadData(ia, ta, "u/a"));
    }
}
