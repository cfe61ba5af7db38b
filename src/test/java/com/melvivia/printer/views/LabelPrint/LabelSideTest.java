package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.*;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LabelSideTest {
    static String DIR;

    @Before
    public void setUp() {
        TestState.reset();
        DIR = LabelSetFragment.filePath1; // fixed at class load
        Config.RootFilePath = DIR.replace("/melvivia/local", "");
        ReadWriteFile.deleteDirWihtFile(new java.io.File(DIR));
        Config.OSS_ENDPOINT = Config.UPDATE_URL = "http://127.0.0.1:9";
    }

    static ActivityController<LabelMainActivity> main() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class);
        return Robolectric.buildActivity(LabelMainActivity.class, i.putExtra("login", true)).setup();
    }

    static void pick(Activity a, int id, int item) {
        a.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static int items(GridView g, int want) throws Exception {
        int n = -1;
        for (int i = 0; i < 100 && n < want; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (g.getAdapter() != null) for (n = 0; g.getAdapter().getItem(n) != null; ) n++;
        }
        return n;
    }

    @Test
    public void tabsAndPagesAndBack() {
        Activity a = main().get();
        ViewPager p = a.findViewById(R.id.vpager);
        ViewGroup t = a.findViewById(R.id.alphaIndicator);
        assertTrue(p.getCurrentItem() == 2 && t.getChildAt(4).isSelected());
        t.getChildAt(1).performClick();
        assertEquals(1, p.getCurrentItem());
        t.getChildAt(2).performClick();
        started(a, LabelPrintActivity.class);
        p.setCurrentItem(0);
        assertTrue(t.getChildAt(0).isSelected());
        a.onBackPressed();
        assertEquals(a.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedLabelsListed() throws Exception {
        Activity a = main().get();
        GridView g = a.findViewById(R.id.list_app);
        assertEquals(0, items(g, 0));
        String d = DIR + "/template", p = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAAAAADRSSBWAAAAC0lEQVR4nGNg+A8AAQIBAEK+vGgAAAAASUVORK5CYII=";
        ReadWriteFile.saveStringToFile(d, "a", "[{\"Thumbnail\":\"" + p + "\",\"LabelName\":\"a\"}]");
        ReadWriteFile.saveStringToFile(d, "b", "{\"labelVersion\":\"23\",\"thumbnail\":\"" + p + "\",\"labelName\":\"b\",\"filename\":\"b\"}");
        View v = a.findViewById(R.id.Main_srLayoutNewsList);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(v, "mListener"), "onRefresh"); // a pull
        assertEquals(2, items(g, 2));
        String n = "";
        for (int i = 0; i < 2; i++) {
            View row = g.getAdapter().getView(i, null, g);
            n += ((TextView) row.findViewById(R.id.txt_aname)).getText();
            assertNotNull(((ImageView) row.findViewById(R.id.img_icon)).getDrawable());
        }
        assertTrue(n.matches("ab|ba"));
        g.performItemClick(null, 0, 0);
        assertEquals(d + "/" + n.charAt(0), started(a, LabelPrintActivity.class).getStringExtra("LabelLocalTemplateMap"));
    }

    @Test
    public void settingsSavedAndShown() throws Exception {
        ActivityController<LabelMainActivity> c = main();
        Activity a = c.get();
        pick(a, R.id.language, 0);
        assertEquals("zh", a.getApplication().getResources().getConfiguration().locale.getLanguage());
        pick(a, R.id.auto_save_label, 0);
        pick(a, R.id.auto_lock_label, 0);
        Activity b = main().get();
        assertEquals("中文YesYes", text(b, R.id.language) + text(b, R.id.auto_save_label) + text(b, R.id.auto_lock_label));
        ReadWriteFile.saveStringToFile(DIR, "labelSettings", "{\"language\":1,\"printerInfo\":{\"port\":2,\"printerKey\":\"k1\"}}");
        c.pause().resume();
        assertEquals("k1", text(a, R.id.printerInfo));
        a.findViewById(R.id.printerInfo).performClick();
        assertEquals(2, started(a, MainActivity.class).getIntExtra("Labelprintactivity", 0));
    }

    @Test
    public void paperSizeSavedAndKept() throws Exception {
        ActivityController<LabelMainActivity> c = main();
        c.get().findViewById(R.id.labelservice1).performClick();
        Intent i = started(c.pause().get(), LabelServiceSet.class);
        Activity s = Robolectric.buildActivity(LabelServiceSet.class, i).setup().get();
        ((TextView) s.findViewById(R.id.paperWidth)).setText("40");
        ((TextView) s.findViewById(R.id.paperHeight)).setText("30");
        s.findViewById(R.id.btn_h).performClick();
        ((ViewGroup) s.findViewById(R.id.topbar_papersize)).getChildAt(0).performClick();
        assertTrue(s.isFinishing());
        s = Robolectric.buildActivity(LabelServiceSet.class, i).setup().get();
        assertEquals("403040", text(s, R.id.paperWidth) + text(s, R.id.paperHeight) + text(s, R.id.actualWidth));
        pick(c.resume().get(), R.id.auto_save_label, 0);
        assertEquals(40, new LabelSettings(ReadWriteFile.readFromSDString(DIR + "/labelSettings")).paperDisplayWidth);
    }

    @Test
    public void settingsTextRules() {
        LabelSettings s = new LabelSettings("{\"userLogin\":true,\"paperDisplayWidth\":6,\"printerInfo\":{\"printerKey\":\"k\"}}");
        assertEquals("true16k", "" + s.userLogin + s.language + s.paperDisplayWidth + s.printerInfo.getPrinterKey());
        assertEquals(s.toString(), new LabelSettings(s.toString()).toString());
        for (String t : new String[]{null, "{\"language\":0,"})
            assertEquals(new LabelSettings().toString(), new LabelSettings(t).toString());
    }
}
