/*
 * Drives navigation the way the system would. Each screen is built from the intent its predecessor
 * started, idled, then drawn to a bitmap. The mode-choice activity is kept and clicked twice, once
 * for each button, and each click produces its own started intent.
 */
package com.melvivia.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvivia.printer.views.MainInterface.startActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: launches the launcher activity, lets the
 * splash pass, opens each screen the way the system would from the started intents, and writes a
 * PNG of each to target/screens. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(startActivity.class).setup().get();
        // Five seconds of looper time let the splash screen's delayed work run and start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity choice = open(shadowOf(splash).getNextStartedActivity(), "1-mode-choice");
        choice.findViewById(R.id.label_LOrT).performClick();
        open(shadowOf(choice).getNextStartedActivity(), "2-label-side");
        // getNextStartedActivity consumed the previous intent, so this click's intent is the next
        // one returned.
        choice.findViewById(R.id.thermal_LOrT).performClick();
        open(shadowOf(choice).getNextStartedActivity(), "3-receipt-side");
    }

    private Activity open(Intent intent, String name) throws Exception {
        // The class comes from the intent's component, so the test builds whatever activity the
        // app asked for, with that intent's extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of looper idling with 100 ms sleeps, about 2 s, give background loads time
        // to post their results before the screen is drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view already has its size from setup; the NATIVE graphics mode makes the draw
        // produce real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }
}
