package com.melvivia.printer;

import android.os.Environment;

import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.LabelSetFragment;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.GuideActivity;
import com.melvivia.printer.views.oss.app.Config;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Resets the app's static state between tests. The root folder is one fixed path for the whole
 * run, since LabelSetFragment fixes its file paths when its class is first loaded.
 */
public class TestState {
    public static final String ROOT = new File("target/test-root").getAbsolutePath();

    /**
     * Mounts external storage, points Config.RootFilePath at an empty ROOT and logs out; returns
     * ROOT.
     */
    public static String reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReadWriteFile.deleteDirWihtFile(new File(ROOT));
        new File(ROOT).mkdirs();
        Config.RootFilePath = ROOT;
        Config.USERNAME = null;
        Config.USERTYPE = 0;
        LabelSetFragment.labelSettings = new LabelSettings();
        GuideActivity.shared = null;
        return ROOT;
    }
}
