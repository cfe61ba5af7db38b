package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvivia.printer.TestState;
import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PrinterObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintActivityTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
        LabelSettings settings = new LabelSettings();
        settings.paperDisplayWidth = 40;
        settings.paperDisplayHeight = 30;
        settings.paperActualWidth = 40;
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings", settings.toString());
        PortSelectFra.isConnected = false;
    }

    /** Saves a list-format template with a 20x5 px PNG thumbnail and returns its path. */
    private String saveLabel() throws Exception {
        BufferedImage image = new BufferedImage(20, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String thumbnail = Base64.getEncoder().encodeToString(png.toByteArray());
        String dir = Config.RootFilePath + "/melvivia/local/template";
        ReadWriteFile.saveStringToFile(dir, "box", "[{\"LabelName\":\"Box label\",\"Thumbnail\":\"" + thumbnail + "\"}]");
        return dir + "/box";
    }

    private LabelPrintActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelPrintActivity.class);
        intent.putExtra("LabelLocalTemplateMap", path);
        return Robolectric.buildActivity(LabelPrintActivity.class, intent).setup().get();
    }

    private static String name(LabelPrintActivity activity) {
        return ((TextView) activity.findViewById(R.id.label_print_name)).getText().toString();
    }

    /** Runs main-looper work until the condition holds or about 10 s pass. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void savedLabelPrintsToThePrinter() throws Exception {
        LabelPrintActivity activity = open(saveLabel());
        assertEquals("Box label", name(activity));

        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // the test ends the connection
                }
            }
        });
        reader.start();
        final boolean[] connected = new boolean[1];
        PortSelectFra.myBinder = new PrinterObject();
        PortSelectFra.myBinder.ConnectNetPort("127.0.0.1", server.getLocalPort(), new TaskCallback() {
            @Override
            public void OnSucceed() {
                connected[0] = true;
            }

            @Override
            public void OnFailed() {
            }
        });
        assertTrue(waitFor(() -> connected[0]));
        PortSelectFra.isConnected = true;

        activity.findViewById(R.id.label_print_btn).performClick();
        assertTrue(waitFor(() -> text(received).contains("PRINT 1")));
        String sent = text(received);
        assertTrue(sent.startsWith("SIZE 40 mm,30 mm\r\nCLS\r\n"));
        assertTrue(sent.contains("BITMAP 0,0,3,5,"));
        assertTrue(waitFor(() -> "Label sent to the printer".equals(ShadowToast.getTextOfLatestToast())));
        server.close();
    }

    @Test
    public void noConnectionSendsNothing() throws Exception {
        LabelPrintActivity activity = open(saveLabel());
        final boolean[] written = new boolean[1];
        PortSelectFra.myBinder = new PrinterObject() {
            @Override
            public void Write(byte[] bytes, TaskCallback callback) {
                written[0] = true;
            }
        };
        activity.findViewById(R.id.label_print_btn).performClick();
        assertEquals("No printer connected", ShadowToast.getTextOfLatestToast());
        assertTrue(!written[0]);
    }

    private static String text(ByteArrayOutputStream out) {
        synchronized (out) {
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
