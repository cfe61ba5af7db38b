/*
 * Robolectric tests of the printer-port page shown in `MainActivity` and of the receipt settings
 * that go with it. Ethernet is tested against a loopback `ServerSocket`, Bluetooth against a
 * shadow adapter with one bonded device, and USB against a shadow `UsbManager`. Results are read
 * from the status `TextView`, from the static `PortSelectFra.isConnected` and
 * `PortSelectFra.myBinder`, and from the settings files in the local folder. Tests started with
 * the extra "Labelprintactivity" set to 2 expect `labelSettings` to be written and
 * `thermalSettings` not to be. Tests started with no extra expect `thermalSettings`, and "num" set
 * to 2 opens the receipt settings form.
 */
package com.melvivia.printer.views.MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;

import net.posprinter.utils.PosPrinterDev.PortType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PortSelectFraTest {
    /**
     * Path of the app's local folder, under the root returned by `TestState.reset()`, with a
     * trailing slash so file names can be appended.
     */
    private String local;

    @Before
    public void setUp() {
        local = TestState.reset() + "/melvivia/local/";
        // `isConnected` is static, so a connection made by an earlier test would otherwise carry
        // over.
        PortSelectFra.isConnected = false;
    }

    /** MainActivity with the given extra (null: none) and value. */
    private MainActivity start(String extra, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extra != null) intent.putExtra(extra, value);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work that was posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the button and runs main-looper work until the task's callback has set the status. */
    private static String click(MainActivity a, int button) throws InterruptedException {
        TextView status = a.findViewById(R.id.port_status);
        String before = status.getText().toString(), connecting = a.getString(R.string.port_connecting);
        a.findViewById(button).performClick();
        // Polls at most 200 times at 25 ms, about 5 s in all, while the status still shows its old
        // text or the "connecting" text. On time-out it returns that text, which makes the
        // caller's assertion fail.
        for (int i = 0; i < 200 && (before.contentEquals(status.getText()) || connecting.contentEquals(status.getText())); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    private static void ethernet(MainActivity a, String ip, int port) {
        ((EditText) a.findViewById(R.id.port_ip)).setText(ip);
        ((EditText) a.findViewById(R.id.port_number)).setText(String.valueOf(port));
    }

    /** Picks the port and runs discovery; returns the device list. */
    private static Spinner discover(MainActivity a, int radio) {
        ((RadioGroup) a.findViewById(R.id.port_group)).check(radio);
        // The radio button is checked first, so discovery searches the chosen port type.
        a.findViewById(R.id.port_discover).performClick();
        return a.findViewById(R.id.port_devices);
    }

    /**
     * Parses the receipt settings file that the page wrote.
     */
    private ThermalSettings savedThermal() throws Exception {
        return new ThermalSettings(ReadWriteFile.readFromSDString(local + "thermalSettings"));
    }

    @Test
    public void ethernetConnectSavesLabelPrinterAndWrites() throws Exception {
        // Saves label settings with language 0 and width 50 beforehand, so the test can show that
        // saving the printer keeps the other fields.
        LabelSettings before = new LabelSettings();
        before.language = 0;
        before.paperDisplayWidth = 50;
        ReadWriteFile.saveStringToFile(local, "labelSettings", before.toString());
        // Port 0 lets the system pick a free port, and the backlog of 1 holds the app's connection
        // until the test accepts it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MainActivity a = start("Labelprintactivity", 2);
            assertEquals(View.GONE, a.findViewById(R.id.port_disconnect).getVisibility());
            // The port field starts at 9100.
            assertEquals("9100", ((EditText) a.findViewById(R.id.port_number)).getText().toString());
            ethernet(a, "127.0.0.1", server.getLocalPort());
            assertEquals(a.getString(R.string.port_connected, "127.0.0.1"), click(a, R.id.port_connect));
            assertTrue(PortSelectFra.isConnected);

            String savedText = ReadWriteFile.readFromSDString(local + "labelSettings");
            LabelSettings saved = new LabelSettings(savedText);
            assertEquals("127.0.0.1", saved.printerInfo.getPrinterKey());
            // The port type is stored as the ordinal of the `PortType` enum under
            // `printerInfo.port` in the JSON.
            assertEquals(PortType.Ethernet.ordinal(), new JSONObject(savedText).getJSONObject("printerInfo").getInt("port"));
            assertEquals(0, saved.language);
            assertEquals(50, saved.paperDisplayWidth);
            assertFalse(new File(local + "thermalSettings").exists());

            // The app's connection is already waiting in the backlog, so `accept` returns it at
            // once.
            try (Socket printer = server.accept()) {
                printer.setSoTimeout(5000);
                // `Write` goes through the open socket, and `readFully` waits for all 5 bytes or
                // fails after the 5 s time-out.
                PortSelectFra.myBinder.Write("HELLO".getBytes(), null);
                byte[] got = new byte[5];
                new DataInputStream(printer.getInputStream()).readFully(got);
                assertEquals("HELLO", new String(got));
            }
        }
    }

    @Test
    public void reopenedPageShowsTheConnectionAndReconnectClosesTheOldPort() throws Exception {
        // The backlog of 2 leaves room for both the first connection and the reconnection.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            MainActivity first = start(null, 0);
            ethernet(first, "127.0.0.1", server.getLocalPort());
            click(first, R.id.port_connect);
            // The reopened page must show the connection made by the finished page, which was kept
            // in static state.
            first.finish();
            MainActivity reopened = start(null, 0);
            TextView status = reopened.findViewById(R.id.port_status);
            assertEquals(reopened.getString(R.string.port_connected, "127.0.0.1"), status.getText().toString());

            try (Socket firstSocket = server.accept()) {
                ethernet(reopened, "127.0.0.1", server.getLocalPort());
                reopened.findViewById(R.id.port_connect).performClick();
                try (Socket secondSocket = server.accept()) {
                    firstSocket.setSoTimeout(5000);
                    // The read returns -1 once the app has closed the first socket after
                    // reconnecting; the time-out keeps the test from hanging if it never closes.
                    assertEquals(-1, firstSocket.getInputStream().read());
                }
            }
        }
    }

    @Test
    public void refusedConnectionReportsFailureAndSavesNothing() throws Exception {
        int port;
        // Opens and closes a server just to get a free port, so nothing listens there and the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        MainActivity a = start("Labelprintactivity", 2);
        ethernet(a, "127.0.0.1", port);
        assertEquals(a.getString(R.string.port_connect_failed), click(a, R.id.port_connect));
        assertFalse(PortSelectFra.isConnected);
        // A failed connection must write neither settings file.
        assertFalse(new File(local + "labelSettings").exists());
        assertFalse(new File(local + "thermalSettings").exists());
    }

    @Test
    public void bluetoothDiscoveryConnectsAndSavesReceiptPrinter() throws Exception {
        // Granting both permissions lets the Bluetooth lookup and connection go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Bob's BT-58");
        // Discovery lists the bonded devices, so this one device is the whole list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        MainActivity a = start(null, 0);
        Spinner devices = discover(a, R.id.port_bluetooth);
        assertEquals(1, devices.getCount());
        // Each list item is the device name and its address on two lines.
        assertEquals("Bob's BT-58\n00:11:22:33:44:55", devices.getSelectedItem());
        assertEquals(a.getString(R.string.port_connected, "Bob's BT-58"), click(a, R.id.port_connect));
        ThermalSettings saved = savedThermal();
        assertEquals("00:11:22:33:44:55", saved.printerInfo.getPrinterKey());
        assertEquals("Bob's BT-58", saved.printerInfo.getPrinterName());
        assertEquals(PortType.Bluetooth.ordinal(), saved.printerInfo.getPort());

        // Robolectric hands out one shared socket: what the printer receives is in its sink.
        PortSelectFra.myBinder.Write(new byte[]{0x1b, 0x40}, null);
        // A fresh call with a random UUID returns the same shadow socket, so its sink holds the
        // bytes written through `myBinder`.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] got = new byte[2];
        new DataInputStream(sink).readFully(got);
        // Only the second byte is checked.
        assertEquals(0x40, got[1]);

        assertEquals(View.VISIBLE, a.findViewById(R.id.port_disconnect).getVisibility());
        // Disconnecting must reset the status and clear `isConnected`.
        assertEquals(a.getString(R.string.port_disconnected), click(a, R.id.port_disconnect));
        assertFalse(PortSelectFra.isConnected);
    }

    @Test
    public void usbDiscoveryConnectsAndSavesReceiptPrinter() throws Exception {
        // A printer-class interface with a single bulk endpoint, so the device is listed as a USB
        // printer.
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        // The device name is the device path, and it serves as both the list item and the saved
        // printer key.
        String name = "/dev/bus/usb/001/002";
        UsbDevice usb = new UsbDevice.Builder(name, 0x0483, 0x5720, 0, 0, 0, "Maker", "Receipt", "1.0",
                new UsbConfiguration[]{config}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Passing true also grants the app permission for the device.
        shadowOf(manager).addOrUpdateUsbDevice(usb, true);

        MainActivity a = start(null, 0);
        Spinner devices = discover(a, R.id.port_usb);
        assertEquals(1, devices.getCount());
        assertEquals(name, devices.getSelectedItem());
        assertEquals(a.getString(R.string.port_connected, name), click(a, R.id.port_connect));
        assertEquals(name, savedThermal().printerInfo.getPrinterKey());
        assertEquals(PortType.USB.ordinal(), savedThermal().printerInfo.getPort());
    }

    @Test
    public void receiptSettingsAreSavedAndReloaded() throws Exception {
        // "num" set to 2 opens the receipt settings form.
        MainActivity a = start("num", 2);
        EditText width = a.findViewById(R.id.thermal_paper_width);
        CheckBox cut = a.findViewById(R.id.thermal_cut);
        // no file yet: the defaults
        assertEquals("72", width.getText().toString());
        assertTrue(cut.isChecked());
        // a printer saved meanwhile (by PortSelectFra) is kept by the save
        ThermalSettings printer = new ThermalSettings((String) null);
        printer.printerInfo.setPrinterKey("10.0.0.9");
        ReadWriteFile.saveStringToFile(local, "thermalSettings", printer.toString());

        width.setText("58");
        ((EditText) a.findViewById(R.id.thermal_paper_height)).setText("200");
        ((EditText) a.findViewById(R.id.thermal_actual_width)).setText("48");
        cut.setChecked(false);
        ((CheckBox) a.findViewById(R.id.thermal_cash_drawer)).setChecked(true);
        // The save must report its result in the status text.
        a.findViewById(R.id.thermal_save).performClick();
        assertEquals(a.getString(R.string.thermal_saved), ((TextView) a.findViewById(R.id.thermal_status)).getText().toString());

        ThermalSettings saved = savedThermal();
        assertEquals(58, saved.paperDisplayWidth);
        assertEquals(48, saved.paperActualWidth);
        // Unchecking cut is saved as 0, and checking the cash drawer is saved as 1.
        assertEquals(0, saved.cutOption);
        assertEquals(1, saved.cashDrawer);
        assertEquals("10.0.0.9", saved.printerInfo.getPrinterKey());

        // A new activity loads the saved file, which shows the values round-trip.
        MainActivity b = start("num", 2);
        assertEquals("58", ((EditText) b.findViewById(R.id.thermal_paper_width)).getText().toString());
        assertFalse(((CheckBox) b.findViewById(R.id.thermal_cut)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.thermal_cash_drawer)).isChecked());
    }

    @Test
    public void thermalSettingsParseRules() throws Exception {
        // A null string gives the full defaults: width 72, height 297, actual width 0 and cut 1.
        ThermalSettings none = new ThermalSettings((String) null);
        assertEquals(72, none.paperDisplayWidth);
        assertEquals(297, none.paperDisplayHeight);
        assertEquals(0, none.paperActualWidth);
        assertEquals(1, none.cutOption);

        // "{}" is not the same as null: width becomes 0, while cut stays 1 and the printer port is
        // 2.
        ThermalSettings empty = new ThermalSettings("{}");
        assertEquals(0, empty.paperDisplayWidth);
        assertEquals(1, empty.cutOption);
        assertEquals(2, empty.printerInfo.getPort());

        // A width needs its height and actual width; a cash drawer needs its logo flag.
        assertThrows(JSONException.class, () -> new ThermalSettings("{\"paperDisplayWidth\":58}"));
        assertThrows(JSONException.class, () -> new ThermalSettings("{\"cashDrawer\":1}"));
    }
}
