/*
 * Drives the label print screen end to end under Robolectric. setUp stores 40 by 30 mm paper
 * settings and marks the printer disconnected; saveLabel writes a list-format template whose
 * thumbnail is a 20 by 5 PNG, and open starts the print screen on it. One test follows the print
 * button to the port page, connects over loopback TCP and reads the bytes the printer would get.
 * The other fetches the template from a local CloudStandIn server and captures what is written to
 * a stubbed printer object. Both depend on the static PortSelectFra connection fields.
 */
package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvivia.printer.TestState;
import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.MainActivity;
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

import standin.CloudStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
        // The later SIZE 40 mm,30 mm check depends on these values being in the local
        // labelSettings file.
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings", settings.toString());
        PortSelectFra.isConnected = false;
    }

    /** Saves a list-format template with a 20x5 px PNG thumbnail and returns its path. */
    private String saveLabel() throws Exception {
        // A new TYPE_INT_RGB image is all zero, that is black; the later BITMAP checks look only
        // at its size.
        BufferedImage image = new BufferedImage(20, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String thumbnail = Base64.getEncoder().encodeToString(png.toByteArray());
        String dir = Config.RootFilePath + "/melvivia/local/template";
        // The list format is a JSON array whose first object carries LabelName and a Base64
        // Thumbnail; the file is named box in the template folder.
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
        // 200 rounds of 50 ms give about 10 s, and each round drains queued main-looper tasks so
        // callbacks posted from other threads can run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Evaluated once more, so a condition that became true during the last round still returns
        // true.
        return condition.getAsBoolean();
    }

    @Test
    public void printWithoutPrinterConnectsOnThePortPageThenSends() throws Exception {
        LabelPrintActivity activity = open(saveLabel());
        assertEquals("Box label", name(activity));
        activity.findViewById(R.id.label_print_btn).performClick();
        // With isConnected false the tap does not print; it shows this toast and opens the main
        // screen, whose intent is checked next.
        assertEquals("No printer connected", ShadowToast.getTextOfLatestToast());
        Intent portPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), portPage.getComponent().getClassName());

        // Port 0 takes any free port, with a backlog of 1, bound to loopback; the chosen port is
        // typed into the port page below.
        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Reads everything the app sends until the socket closes. It appends under a lock on
        // received because text reads the same stream from the test thread.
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
        // The static binder field gets a real PrinterObject before the port page is built, unlike
        // the recording stub used in the cloud test.
        PortSelectFra.myBinder = new PrinterObject();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, portPage).setup().get();
        // When opened from the print screen, the port page hides its tab bar.
        assertEquals(View.GONE, main.findViewById(R.id.alphaIndicator).getVisibility());
        ((EditText) main.findViewById(R.id.port_ip)).setText("127.0.0.1");
        ((EditText) main.findViewById(R.id.port_number)).setText(String.valueOf(server.getLocalPort()));
        main.findViewById(R.id.port_connect).performClick();
        // The flag flips asynchronously, so the test polls it instead of checking it right after
        // the click.
        assertTrue(waitFor(() -> PortSelectFra.isConnected));
        main.finish();

        activity.findViewById(R.id.label_print_btn).performClick();
        // PRINT 1 is awaited as the end marker, since bytes arrive in chunks and earlier commands
        // may already be present.
        assertTrue(waitFor(() -> text(received).contains("PRINT 1")));
        String sent = text(received);
        // The stream opens with the saved 40 by 30 mm paper size and a clear, each line ending in
        // CR LF.
        assertTrue(sent.startsWith("SIZE 40 mm,30 mm\r\nCLS\r\n"));
        // 3,5 is the packed size of the 20 by 5 thumbnail: 20 pixels round up to 3 bytes per row,
        // and there are 5 rows.
        assertTrue(sent.contains("BITMAP 0,0,3,5,"));
        // The success toast can come after the bytes, so it is polled too.
        assertTrue(waitFor(() -> "Label sent to the printer".equals(ShadowToast.getTextOfLatestToast())));
        server.close();
    }

    @Test
    public void cloudLabelShowsAndPrintsOnceDownloaded() throws Exception {
        // The bucket folder under RootFilePath holds the served files, port 0 picks a free port,
        // and its endpoint replaces the cloud address; ann is the logged-in user whose folder
        // holds the templates.
        CloudStandIn standIn = CloudStandIn.start(new File(Config.RootFilePath, "bucket"), 0);
        Config.OSS_ENDPOINT = standIn.endpoint();
        Config.USERNAME = "ann";
        Intent labelSide = new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class).putExtra("login", true);
        // The label side starts logged in, and the test waits until its grid has an adapter before
        // writing the cloud copy.
        GridView grid = Robolectric.buildActivity(LabelMainActivity.class, labelSide).setup().get().findViewById(R.id.list_app);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        String label = saveLabel();
        // The local template's text is copied to bucket/ann/template/box, which is the key
        // requested below as LabelUserTemplateMap.
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/bucket/ann/template", "box", ReadWriteFile.readFromSDString(label));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelPrintActivity.class);
        LabelPrintActivity activity = Robolectric.buildActivity(LabelPrintActivity.class, intent.putExtra("LabelUserTemplateMap", "ann/template/box")).setup().get();
        // The label name appears only after the download, so it is polled.
        assertTrue(waitFor(() -> "Box label".equals(name(activity))));
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        // This stub records each Write call's bytes at once and never calls back. The check right
        // after the click therefore sees only what the print path wrote before performClick
        // returned.
        PortSelectFra.myBinder = new PrinterObject() {
            @Override
            public void Write(byte[] bytes, TaskCallback callback) {
                written.write(bytes, 0, bytes.length);
            }
        };
        PortSelectFra.isConnected = true;
        activity.findViewById(R.id.label_print_btn).performClick();
        assertTrue(text(written).contains("BITMAP 0,0,3,5,"));
        standIn.stop();
    }

    private static String text(ByteArrayOutputStream out) {
        synchronized (out) {
            // ISO-8859-1 maps each byte to one char, so raster bytes cannot break decoding and the
            // text searches still find the ASCII commands.
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
