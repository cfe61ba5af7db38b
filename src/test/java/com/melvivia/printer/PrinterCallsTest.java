package com.melvivia.printer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.Consumer;
import net.posprinter.posprinterface.*;
import net.posprinter.service.PrinterObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterCallsTest {
    PrinterObject p = new PrinterObject();
    ByteArrayOutputStream got = new ByteArrayOutputStream();

    @Before
    public void setUp() { TestState.reset(); }

    void connect(int... reply) throws Exception {
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = ss.accept()) {
                for (int b : reply) s.getOutputStream().write(b);
                for (int b; (b = s.getInputStream().read()) >= 0; ) synchronized (got) { got.write(b); }
            } catch (IOException ignored) { }
        }).start();
        assertTrue(call(cb -> p.ConnectNetPort("127.0.0.1", ss.getLocalPort(), cb)));
    }

    byte[] got(int n) throws Exception {
        for (int i = 0; i < 100 && got.size() < n; i++) Thread.sleep(20);
        synchronized (got) { return got.toByteArray(); }
    }

    static Boolean call(Consumer<TaskCallback> c) throws Exception {
        Boolean[] r = {null};
        c.accept(new TaskCallback() {
            public void OnSucceed() { r[0] = true; }
            public void OnFailed() { r[0] = false; }
        });
        for (int i = 0; i < 200 && r[0] == null; i++, Thread.sleep(25)) shadowOf(Looper.getMainLooper()).idle();
        return r[0];
    }

    ProcessData two = () -> Arrays.asList(new byte[]{1}, new byte[]{2});

    @Test
    public void writeSendDataSendsEveryPacket() throws Exception {
        connect();
        assertTrue(call(cb -> p.WriteSendData(cb, two)));
        assertArrayEquals(new byte[]{1, 2}, got(2));
    }

    @Test
    public void timeoutFailsWithoutReprintAndResendsAllWithReprint() throws Exception {
        connect();
        assertFalse(call(cb -> p.WriteDataByUsbNoReprint(cb, two, 200)));
        assertTrue(call(cb -> p.WriteDataByUSB(cb, two, 200)));
        assertArrayEquals(new byte[]{1, 1, 1, 2}, got(4));
    }

    @Test
    public void printerIsNormalOnlyFor16000000() throws Exception {
        connect(0x12, 0, 0, 0, 0x16, 0, 0, 0);
        assertFalse(call(p::PrinterIsNormal));
        assertTrue(call(p::PrinterIsNormal));
    }

    @Test
    public void readBufferHoldsTheLatestReplyUntilCleared() throws Exception {
        connect(1, 2, 3, 4, 5, 6, 7);
        call(cb -> p.Acceptdatafromprinter(cb, 3));
        assertTrue(call(cb -> p.Acceptdatafromprinter(cb, 3)));
        assertEquals(1, p.ReadBuffer().size());
        assertArrayEquals(new byte[]{4, 5, 6}, p.ReadBuffer().peekLast());
        p.ClearBuffer();
        assertTrue(p.ReadBuffer().isEmpty());
        call(cb -> p.Acceptdatafromprinter(cb, 1));
        assertTrue(call(p::DisconnectCurrentPort));
        assertTrue(p.ReadBuffer().isEmpty());
    }

    @Test
    public void linkedStateFollowsConnectAndDisconnect() throws Exception {
        assertFalse(call(p::CheckLinkedState));
        connect();
        assertTrue(call(p::CheckLinkedState));
        assertTrue(call(p::DisconnetNetPort));
        assertFalse(call(p::CheckLinkedState));
    }
}
