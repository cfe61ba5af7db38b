/*
 * Checks the app update dialog against a local HTTP server. setUp starts the server on a free
 * loopback port, points UPDATE_URL at it and opens the label main screen; each test sets the
 * response code and body before tapping the update button. check records the latest dialog and
 * taps, then answer polls the main looper until a different dialog appears. On a timeout it
 * returns the old dialog, which is null if none was ever shown. The hold latch lets a test keep
 * the server from answering until the latch counts down.
 */
package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.oss.app.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;
    private int code = 200;
    private String body;
    /**
     * A count of 0 lets the handler answer at once; a test that needs the server to wait installs
     * a count of 1.
     */
    private CountDownLatch hold = new CountDownLatch(0);
    /**
     * Written on the server thread and read on the test thread, hence volatile.
     */
    private volatile boolean answered;
    private LabelMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context / matches every path, including /json.txt.
        server.createContext("/", ex -> {
            try {
                // Waits for the test to release the latch, but for at most 2 s, so a test that
                // never counts down still gets an answer.
                hold.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered = true;
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        Config.UPDATE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/json.txt";
        activity = Robolectric.buildActivity(LabelMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * version_code is sent as a string; the tests below expect 53 to count as current and 54 as
     * newer.
     */
    private static String json(int versionCode) {
        return "{\"version_code\":\"" + versionCode + "\",\"new_version\":\"2.0\","
                + "\"target_size\":\"5MB\",\"update_log\":\"Faster printing\"}";
    }

    private Dialog check() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.appUpdate).performClick();
        return answer(before);
    }

    /** Runs main-looper work until a dialog other than before is shown, or about 2 s pass. */
    private static Dialog answer(Dialog before) throws InterruptedException {
        // 40 rounds of 50 ms give about 2 s, the same as the server's longest hold.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void close(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void newerVersionOffersUpdateAndCloseDismisses() throws InterruptedException {
        body = json(54);
        hold = new CountDownLatch(1);
        activity.findViewById(R.id.appUpdate).performClick();
        // With the server held, answered is still false after the click, so the request does not
        // block the tap.
        assertFalse(answered); // the tap does not wait for the server
        hold.countDown();
        // No dialog was shown before, so null is the value to move away from.
        Dialog d = answer(null);
        assertTrue(d.isShowing());
        assertEquals("New version 2.0", text(d, R.id.tv_title));
        // The size and the update log are joined with a blank line.
        assertEquals("New version size: 5MB\n\nFaster printing", text(d, R.id.tv_update_info));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_ok).getVisibility());
        close(d, R.id.iv_close);
    }

    @Test
    public void equalVersionShowsLatestAndNextCheckShowsNewAnswer() throws InterruptedException {
        body = json(53);
        Dialog d = check();
        assertEquals("You have the latest version", text(d, R.id.tv_title));
        // For an equal version there is no size text and no update button.
        assertEquals("", text(d, R.id.tv_update_info));
        assertEquals(View.GONE, d.findViewById(R.id.btn_ok).getVisibility());
        close(d, R.id.ll_close);
        body = json(54);
        // The second check fetches again and shows the newer answer instead of a remembered one.
        d = check();
        assertTrue(d.isShowing());
        assertEquals("New version 2.0", text(d, R.id.tv_title));
    }

    @Test
    public void non200AnswerShowsNoDialog() throws InterruptedException {
        code = 404;
        body = json(54);
        // A 404 produces no dialog, so the latest dialog stays null.
        assertNull(check());
    }
}
