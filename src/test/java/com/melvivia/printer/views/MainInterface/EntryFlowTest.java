/*
 * Robolectric tests of the app's entry path. The splash screen hands over to the mode-choice
 * screen after a delay, and that screen's two images start the label and thermal screens. On its
 * first start the splash moves a legacy folder from the external storage root to the app's
 * directory. The choice screen asks for permissions and shows a toast when one is denied, and a
 * second back press leaves the app. Each test starts from state cleared by `TestState` and
 * `ShadowProcess`.
 */
package com.melvivia.printer.views.MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest {

    /**
     * Runs both before and after each test, so static state and killed-process records from one
     * test can't leak into the next.
     */
    @Before
    @After
    public void reset() {
        TestState.reset();
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * Advances the main looper's clock by `ms` and runs the tasks that fall due, so the splash
     * delay passes without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Activity splash() {
        return Robolectric.buildActivity(startActivity.class).setup().get();
    }

    private static LabelOrThActivity entry() {
        return Robolectric.buildActivity(LabelOrThActivity.class).setup().get();
    }

    /**
     * `getNextStartedActivity` consumes the intent it returns, so two calls in a row see two
     * successive starts; it fails with a `NullPointerException` if nothing was started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Each file's content is its own relative name, for example "local/template/t1", so the test
     * can check after the move that content came across intact.
     */
    private static void put(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes());
    }

    @Test
    public void splashOpensModeChoiceWhoseImagesOpenBothSides() {
        Activity s = splash();
        // At 3900 ms nothing has started, and at 4000 ms the hand-over has happened, so the
        // hand-over falls in (3900, 4000] ms.
        idle(3900);
        assertNull(shadowOf(s).getNextStartedActivity());
        idle(100);
        assertTrue(s.isFinishing());
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(LabelOrThActivity.class.getName(), i.getComponent().getClassName());
        // Builds the choice screen from the intent the splash actually sent, not from a fresh one.
        Activity c = Robolectric.buildActivity(LabelOrThActivity.class, i).setup().get();
        c.findViewById(R.id.label_LOrT).performClick();
        assertEquals(LabelMainActivity.class.getName(), next(c));
        c.findViewById(R.id.thermal_LOrT).performClick();
        assertEquals(MainActivity.class.getName(), next(c));
    }

    @Test
    public void upgradeMovesOldFolderOnlyOnFirstStart() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "melvivia");
        put(old, "a.txt");
        put(old, "local/template/t1");
        Activity s = splash();
        idle(4000);
        // The destination is a sibling of `getExternalFilesDir(null)`, inside that directory's
        // parent.
        File moved = new File(s.getExternalFilesDir(null).getParent(), "melvivia");
        assertEquals("local/template/t1",
                new String(Files.readAllBytes(new File(moved, "local/template/t1").toPath())));
        assertTrue(new File(moved, "a.txt").isFile());
        assertFalse(old.exists());
        // The second splash start finds the old folder again, but this time it must leave `b.txt`
        // where it is.
        put(old, "b.txt");
        splash();
        idle(4000);
        assertFalse(new File(moved, "b.txt").exists());
        assertTrue(new File(old, "b.txt").exists());
    }

    @Test
    public void firstEntryAsksOnceAndReportsDenial() {
        LabelOrThActivity a = entry();
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Index 2 of the requested permissions must be `ACCESS_FINE_LOCATION`.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, r.requestedPermissions[2]);
        // In the grant results, 0 means granted and -1 means denied, so only the second permission
        // is denied.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, -1, 0});
        assertEquals(a.getString(R.string.permissionFailed), ShadowToast.getTextOfLatestToast());
        // With `GuideActivity.shared` cleared, a new entry screen must not ask again.
        GuideActivity.shared = null;
        assertNull(shadowOf(entry()).getLastRequestedPermission());
    }

    @Test
    public void backShowsExitToastThenSecondPressWithinFiveSecondsLeaves() {
        LabelOrThActivity a = entry();
        // The first press only shows the exit toast; the second press goes to the home screen,
        // kills this process and finishes the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(a.isFinishing());
    }
}
