/*
 * Exercises PrinterObject over a network port against a local socket that sends a fixed reply and
 * records every byte the printer writes. connect must run first in each test that needs a link.
 * call feeds a TaskCallback into a printer method and pumps the main looper until OnSucceed or
 * OnFailed fires. waitForBytes then collects what the socket thread received. The tests cover
 * packet sending, timeouts with and without reprint, the status reply check, the read buffer,
 * Bluetooth discovery and the linked state.
 */
package com.melvivia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PrinterObject;
import net.posprinter.utils.PosPrinterDev;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PrinterCallsTest {
    private final PrinterObject printer = new PrinterObject();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Each send using this source writes two packets of one byte each, 1 and then 2.
     */
    private final ProcessData twoPackets = () -> Arrays.asList(new byte[]{1}, new byte[]{2});

    @Before
    public void setUp() {
        TestState.reset();
    }

    /** Connects the printer to a local socket that sends the reply and keeps what it receives. */
    private void connect(int... reply) throws Exception {
        // Port 0 picks a free port; the backlog of 1 and the loopback address are enough for the
        // single printer connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // The reply bytes go out before any reading, so they are waiting for the printer
                // as soon as it connects.
                for (int replyByte : reply) {
                    socket.getOutputStream().write(replyByte);
                }
                InputStream in = socket.getInputStream();
                for (int readByte = in.read(); readByte >= 0; readByte = in.read()) {
                    // received is filled on this socket thread and read on the test thread, so
                    // both sides lock it.
                    synchronized (received) {
                        received.write(readByte);
                    }
                }
            } catch (IOException e) {
                // the test ends the connection
            }
        }).start();
        assertTrue(call(callback -> printer.ConnectNetPort("127.0.0.1", server.getLocalPort(), callback)));
    }

    private byte[] waitForBytes(int count) throws Exception {
        // Waits up to 100 × 20 ms, about 2 s, and returns whatever arrived even if fewer than
        // count bytes came.
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(20);
        }
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** Runs the task and main-looper work until its callback answers; null if it never does. */
    private static Boolean call(Consumer<TaskCallback> task) throws Exception {
        Boolean[] succeeded = {null};
        task.accept(new TaskCallback() {
            @Override
            public void OnSucceed() {
                succeeded[0] = true;
            }

            @Override
            public void OnFailed() {
                succeeded[0] = false;
            }
        });
        // Callbacks are delivered through the main looper, so it is idled between 25 ms sleeps,
        // for up to 200 rounds, about 5 s.
        for (int i = 0; i < 200 && succeeded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return succeeded[0];
    }

    @Test
    public void writeSendDataSendsEveryPacket() throws Exception {
        connect();
        assertTrue(call(callback -> printer.WriteSendData(callback, twoPackets)));
        assertArrayEquals(new byte[]{1, 2}, waitForBytes(2));
    }

    @Test
    public void timeoutFailsWithoutReprintAndResendsAllWithReprint() throws Exception {
        connect();
        // With no reply from the socket, the 200 ms wait after packet 1 fails the no-reprint send,
        // having written [1]. The reprint send writes 1, times out, then resends both packets,
        // adding [1, 1, 2], so the total is 1, 1, 1, 2.
        assertFalse(call(callback -> printer.WriteDataByUsbNoReprint(callback, twoPackets, 200)));
        assertTrue(call(callback -> printer.WriteDataByUSB(callback, twoPackets, 200)));
        assertArrayEquals(new byte[]{1, 1, 1, 2}, waitForBytes(4));
    }

    @Test
    public void printerIsNormalOnlyFor16000000() throws Exception {
        // The socket answers with two four-byte replies; the first is reported as not normal and
        // the second as normal.
        connect(0x12, 0, 0, 0, 0x16, 0, 0, 0);
        assertFalse(call(printer::PrinterIsNormal));
        assertTrue(call(printer::PrinterIsNormal));
    }

    @Test
    public void readBufferHoldsTheLatestReplyUntilCleared() throws Exception {
        printer.ClearBuffer(); // nothing buffered yet
        connect(1, 2, 3, 4, 5, 6, 7);
        // The first read takes bytes 1, 2, 3. The second takes 4, 5, 6 and replaces them, so the
        // buffer holds only the latest reply.
        call(callback -> printer.Acceptdatafromprinter(callback, 3));
        assertTrue(call(callback -> printer.Acceptdatafromprinter(callback, 3)));
        assertEquals(1, printer.ReadBuffer().size());
        assertArrayEquals(new byte[]{4, 5, 6}, printer.ReadBuffer().peekLast());
        printer.ClearBuffer();
        assertTrue(printer.ReadBuffer().isEmpty());
        // Byte 7 is read into the buffer, and disconnecting empties it again.
        call(callback -> printer.Acceptdatafromprinter(callback, 1));
        assertTrue(call(printer::DisconnectCurrentPort));
        assertTrue(printer.ReadBuffer().isEmpty());
    }

    @Test
    public void bluetoothDiscoveryKeepsDevicesFoundLater() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Discovery has to start before the broadcast so its receiver is registered to collect the
        // found device.
        printer.OnDiscovery(PosPrinterDev.PortType.Bluetooth, app);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // The single entry reads null, then the device address on the next line.
        assertEquals(Arrays.asList("null\n00:11:22:33:44:66"), printer.getBtAvailableDevice());
    }

    @Test
    public void linkedStateFollowsConnectAndDisconnect() throws Exception {
        // Before any connection the check fails, and after a disconnect it fails again.
        assertFalse(call(printer::CheckLinkedState));
        connect();
        assertTrue(call(printer::CheckLinkedState));
        assertTrue(call(printer::DisconnetNetPort));
        assertFalse(call(printer::CheckLinkedState));
    }
}
