package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridScratchTest {
    @Before
    public void setUp() {
        TestState.reset();
        Config.RootFilePath = LabelSetFragment.filePath1.replace("/melvivia/local", "");
        ReadWriteFile.deleteDirWihtFile(new java.io.File(LabelSetFragment.filePath1));
        Config.OSS_ENDPOINT = Config.UPDATE_URL = "http://127.0.0.1:9";
    }

    @Test
    public void lastOfFiveSavedLabelsScrollsFullyIntoView() throws Exception {
        String thumbnail = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAAAAADRSSBWAAAAC0lEQVR4nGNg+A8AAQIBAEK+vGgAAAAASUVORK5CYII=";
        for (int label = 1; label <= 5; label++) {
            ReadWriteFile.saveStringToFile(LabelSetFragment.filePath1 + "/template", "label" + label, "[{\"Thumbnail\":\"" + thumbnail + "\",\"LabelName\":\"label " + label + "\"}]");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class).putExtra("login", true);
        Activity activity = Robolectric.buildActivity(LabelMainActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.list_app);
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getItem(4) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GRID h=" + grid.getHeight() + " count=" + grid.getAdapter().getCount());
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View fifth = grid.getChildAt(4 - grid.getFirstVisiblePosition());
        System.out.println("GRID first=" + grid.getFirstVisiblePosition() + " last=" + grid.getLastVisiblePosition() + " fifth top=" + fifth.getTop() + " bottom=" + fifth.getBottom());
        assertTrue(fifth.getBottom() <= grid.getHeight());
    }
}
