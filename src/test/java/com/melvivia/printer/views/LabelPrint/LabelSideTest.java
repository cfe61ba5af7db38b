/*
 * Exercises the label side's main screen and its settings under Robolectric: tab and page
 * switching, the list of saved templates, the language and option dialogs, the paper size page and
 * LabelSettings text parsing. setUp points every test at the same local folder and empties it, and
 * it aims cloud and update addresses at a loopback port. The helpers open the main screen logged
 * in, answer list dialogs, read texts, check the next started activity and poll the template grid,
 * whose adapter is filled asynchronously.
 */
package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelServiceSet;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.oss.app.Config;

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

@RunWith(RobolectricTestRunner.class)
public class LabelSideTest {
    /**
     * A Base64 PNG used as every saved template's thumbnail; the list test only checks that it
     * becomes a drawable.
     */
    private static final String THUMBNAIL = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAAAAADRSSBWAAAAC0lEQVR4nGNg+A8AAQIBAEK+vGgAAAAASUVORK5CYII=";
    private String local;

    @Before
    public void setUp() {
        TestState.reset();
        local = LabelSetFragment.filePath1; // fixed when the class is first loaded
        // RootFilePath is set to the folder above /melvivia/local, so paths built from
        // RootFilePath and the fragment's fixed path meet in one folder.
        Config.RootFilePath = local.replace("/melvivia/local", "");
        // Deleting the folder means each test starts with no saved templates and no settings file,
        // which the paper size test relies on.
        ReadWriteFile.deleteDirWihtFile(new File(local));
        // A loopback address keeps cloud and update requests on this machine.
        Config.OSS_ENDPOINT = "http://127.0.0.1:9";
        Config.UPDATE_URL = "http://127.0.0.1:9";
    }

    private static ActivityController<LabelMainActivity> openMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class);
        intent.putExtra("login", true);
        return Robolectric.buildActivity(LabelMainActivity.class, intent).setup();
    }

    /**
     * Taps the view, then picks the given item of the alert dialog it opened; that dialog must be
     * the latest one shown.
     */
    private static void pick(Activity activity, int id, int item) {
        activity.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs main-looper work until the grid holds the expected number of items; returns the count. */
    private static int countItems(GridView grid, int expected) throws Exception {
        // count starts at -1, so a grid whose adapter never appears returns -1 and fails any
        // expected count.
        int count = -1;
        // Stops once count reaches expected, or after 100 rounds of 50 ms (about 5 s). With
        // expected 0 it returns as soon as the adapter exists.
        for (int i = 0; i < 100 && count < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (grid.getAdapter() != null) {
                count = 0;
                // Counts until getItem returns null, so it relies on the adapter answering null
                // past its last item rather than throwing.
                while (grid.getAdapter().getItem(count) != null) {
                    count++;
                }
            }
            Thread.sleep(50);
        }
        return count;
    }

    @Test
    public void tabsAndPagesAndBack() {
        Activity activity = openMain().get();
        ViewPager pager = activity.findViewById(R.id.vpager);
        ViewGroup tabs = activity.findViewById(R.id.alphaIndicator);
        // The pager opens on page 2 while tab 4 is selected, so tab and page indexes do not match
        // one to one.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(4).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        // Tab 2 starts the print screen instead of changing the page.
        nextStarted(activity, LabelPrintActivity.class);
        pager.setCurrentItem(0);
        // Changing the page directly also moves the tab selection, here to tab 0.
        assertTrue(tabs.getChildAt(0).isSelected());
        activity.onBackPressed();
        // The first back press only warns with a toast; a second press finishes the activity.
        assertEquals(activity.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedLabelsListed() throws Exception {
        ActivityController<LabelMainActivity> controller = openMain();
        Activity activity = controller.get();
        GridView grid = activity.findViewById(R.id.list_app);
        // With an emptied folder the grid reports no items.
        assertEquals(0, countItems(grid, 0));
        String templates = local + "/template";
        // File a uses the list format, an array with capitalised keys. File b uses the object
        // format, with lower-case keys, a version and a filename.
        ReadWriteFile.saveStringToFile(templates, "a", "[{\"Thumbnail\":\"" + THUMBNAIL + "\",\"LabelName\":\"a\"}]");
        ReadWriteFile.saveStringToFile(templates, "b", "{\"labelVersion\":\"23\",\"thumbnail\":\"" + THUMBNAIL + "\",\"labelName\":\"b\",\"filename\":\"b\"}");
        controller.pause().resume(); // back on the screen, the folder is listed again
        assertEquals(2, countItems(grid, 2));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) row.findViewById(R.id.txt_aname)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.img_icon)).getDrawable());
        }
        assertTrue(names.contains("a"));
        assertTrue(names.contains("b"));
        // Row order is not fixed, so the expected path uses whichever name row 0 shows. Each
        // file's name equals its label name, so that path still names the right file.
        grid.performItemClick(null, 0, 0);
        Intent print = nextStarted(activity, LabelPrintActivity.class);
        assertEquals(templates + "/" + names.get(0), print.getStringExtra("LabelLocalTemplateMap"));
    }

    @Test
    public void lastOfFiveSavedLabelsScrollsFullyIntoView() throws Exception {
        for (int label = 1; label <= 5; label++) {
            // Writes five list-format template files, label1 to label5.
            ReadWriteFile.saveStringToFile(local + "/template", "label" + label, "[{\"Thumbnail\":\"" + THUMBNAIL + "\",\"LabelName\":\"" + label + "\"}]");
        }
        GridView grid = openMain().get().findViewById(R.id.list_app);
        assertEquals(5, countItems(grid, 5));
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 4 maps to child index 4 minus the first visible position, since the
        // grid only holds children for visible rows.
        View fifth = grid.getChildAt(4 - grid.getFirstVisiblePosition());
        // The fifth row must end within the grid's height, not just be partly visible.
        assertTrue(fifth.getBottom() <= grid.getHeight());
    }

    @Test
    public void settingsSavedAndShown() throws Exception {
        ActivityController<LabelMainActivity> controller = openMain();
        Activity activity = controller.get();
        pick(activity, R.id.language, 0);
        // Item 0 of the language dialog switches the application locale to Chinese at once.
        assertEquals("zh", activity.getApplication().getResources().getConfiguration().locale.getLanguage());
        pick(activity, R.id.auto_save_label, 0);
        pick(activity, R.id.auto_lock_label, 0);
        // A second main screen reads the saved settings file, so its texts show that the choices
        // were persisted.
        Activity reopened = openMain().get();
        assertEquals("中文", text(reopened, R.id.language));
        TextView settingsTab = (TextView) ((ViewGroup) reopened.findViewById(R.id.alphaIndicator)).getChildAt(4);
        assertEquals("设置", settingsTab.getText().toString());
        assertEquals("Yes", text(reopened, R.id.auto_save_label));
        assertEquals("Yes", text(reopened, R.id.auto_lock_label));
        // Writing the file directly and then cycling pause and resume shows that the screen
        // reloads settings on resume: the printer row shows printerKey k1.
        ReadWriteFile.saveStringToFile(local, "labelSettings", "{\"language\":1,\"printerInfo\":{\"port\":2,\"printerKey\":\"k1\"}}");
        controller.pause().resume();
        assertEquals("k1", text(activity, R.id.printerInfo));
        activity.findViewById(R.id.printerInfo).performClick();
        // Tapping the printer row opens the port page with the saved port, 2, in the
        // Labelprintactivity extra.
        assertEquals(2, nextStarted(activity, MainActivity.class).getIntExtra("Labelprintactivity", 0));
    }

    @Test
    public void paperSizeSavedAndKept() throws Exception {
        ActivityController<LabelMainActivity> controller = openMain();
        controller.get().findViewById(R.id.labelservice1).performClick();
        // The main screen is paused while the paper size page runs, so only that page is active
        // while sizes are edited.
        Intent paperSize = nextStarted(controller.pause().get(), LabelServiceSet.class);
        Activity sizes = Robolectric.buildActivity(LabelServiceSet.class, paperSize).setup().get();
        ((TextView) sizes.findViewById(R.id.paperWidth)).setText("40");
        sizes.findViewById(R.id.btn_h).performClick(); // an empty height saves nothing
        assertFalse(new File(local + "/labelSettings").exists());
        ((TextView) sizes.findViewById(R.id.paperHeight)).setText("30");
        ((TextView) sizes.findViewById(R.id.actualWidth)).setText("38");
        sizes.findViewById(R.id.btn_h).performClick();
        ((ViewGroup) sizes.findViewById(R.id.topbar_papersize)).getChildAt(0).performClick();
        assertTrue(sizes.isFinishing());
        // A new page built from the same intent reads back 40, 30 and 38.
        Activity reopened = Robolectric.buildActivity(LabelServiceSet.class, paperSize).setup().get();
        assertEquals("40", text(reopened, R.id.paperWidth));
        assertEquals("30", text(reopened, R.id.paperHeight));
        assertEquals("38", text(reopened, R.id.actualWidth));
        // Saving an option on the resumed main screen rewrites the settings file.
        // paperDisplayWidth still being 40 shows that it keeps the paper size saved by the other
        // page.
        pick(controller.resume().get(), R.id.auto_save_label, 0);
        LabelSettings saved = new LabelSettings(ReadWriteFile.readFromSDString(local + "/labelSettings"));
        assertEquals(40, saved.paperDisplayWidth);
    }

    @Test
    public void settingsTextRules() {
        LabelSettings settings = new LabelSettings("{\"userLogin\":true,\"paperDisplayWidth\":6,\"printerInfo\":{\"printerKey\":\"k\"}}");
        assertTrue(settings.userLogin);
        // language is absent from the text and falls back to 1.
        assertEquals(1, settings.language);
        assertEquals(6, settings.paperDisplayWidth);
        // toString and parsing round-trip to the same text.
        assertEquals(settings.toString(), new LabelSettings(settings.toString()).toString());
        String defaults = new LabelSettings().toString();
        assertEquals(defaults, new LabelSettings(null).toString());
        // Null input and truncated JSON both yield the defaults rather than an error.
        assertEquals(defaults, new LabelSettings("{\"language\":0,").toString());
    }
}
