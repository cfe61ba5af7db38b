// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One printer port: Ethernet (TCP socket), Bluetooth (RFCOMM/SPP) or USB (bulk endpoints).
 * Every operation returns a ReturnMessage instead of throwing.
 *
 * Write(data, true, t): writes, then waits up to t ms for at least one reply byte (that byte
 * is discarded; for USB one IN packet). No reply -> InTimeout with GetErrorStrings() = "t".
 * Write(data, false, t): writes only; t limits each USB bulk transfer (16 KB chunk). Socket
 * and Bluetooth stream writes have no time limit.
 * Write(data) and Write(data, waitReply) use DEFAULT_TIMEOUT_MS; so does a timeout <= 0.
 * A socket or Bluetooth I/O error closes the port, so PortIsOpen() turns false.
 */
public class PosPrinterDev {

    public enum PortType {
        Ethernet,
        Bluetooth,
        USB
    }

    public enum ErrorCode {
        OpenPortSuccess,
        OpenPortFailed,
        ClosePortSuccess,
        ClosePortFailed,
        WriteDataSuccess,
        WriteDataFailed,
        ReadDataSuccess,
        ReadDataFailed,
        InTimeout
    }

    /** Result of an operation: a code and a text (byte count, timeout in ms or error message). */
    public static class ReturnMessage {
        private final ErrorCode code;
        private final String text;

        public ReturnMessage(ErrorCode code, String text) {
            this.code = code;
            this.text = text;
        }

        public ErrorCode GetErrorCode() {
            return code;
        }

        public String GetErrorStrings() {
            return text;
        }
    }

    public static class PortInfo {
        private final boolean open;

        PortInfo(boolean open) {
            this.open = open;
        }

        public boolean PortIsOpen() {
            return open;
        }
    }

    private static final int DEFAULT_TIMEOUT_MS = 3000;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 1000;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int USB_CHUNK = 16384;

    private final PortType portType;
    private String ip;
    private int port;
    private String mac;
    private Context context;
    private String usbPathName;

    // Ethernet or Bluetooth
    private Socket socket;
    private BluetoothSocket btSocket;
    private InputStream in;
    private OutputStream out;
    // USB
    private UsbDeviceConnection usbConn;
    private UsbInterface usbIntf;
    private UsbEndpoint epOut;
    private UsbEndpoint epIn;

    public PosPrinterDev(PortType portType, String ip, int port) {
        this.portType = portType;
        this.ip = ip;
        this.port = port;
    }

    public PosPrinterDev(PortType portType, String bluetoothMac) {
        this.portType = portType;
        this.mac = bluetoothMac;
    }

    public PosPrinterDev(PortType portType, Context context, String usbPathName) {
        this.portType = portType;
        this.context = context;
        this.usbPathName = usbPathName;
    }

    public ReturnMessage Open() {
        try {
            if (portType == PortType.Ethernet)
                openEthernet();
            else if (portType == PortType.Bluetooth)
                openBluetooth();
            else
                openUsb();
            return new ReturnMessage(ErrorCode.OpenPortSuccess, "");
        } catch (Exception e) {
            closeQuietly();
            return new ReturnMessage(ErrorCode.OpenPortFailed, message(e));
        }
    }

    private void openEthernet() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    private void openBluetooth() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            throw new IOException("bluetooth not supported");
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        adapter.cancelDiscovery(); // a running discovery slows the connect down
        btSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        btSocket.connect();
        in = btSocket.getInputStream();
        out = btSocket.getOutputStream();
    }

    private void openUsb() throws IOException {
        if (context == null)
            throw new IOException("no context");
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null)
            throw new IOException("USB not supported");
        UsbDevice device = null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getDeviceName().equals(usbPathName))
                device = d;
        }
        if (device == null)
            throw new IOException("USB device not found: " + usbPathName);
        if (!manager.hasPermission(device))
            throw new IOException("no permission for USB device " + usbPathName);

        // the first interface with a bulk OUT endpoint; its bulk IN endpoint is optional
        UsbInterface intf = null;
        UsbEndpoint outEp = null;
        UsbEndpoint inEp = null;
        for (int i = 0; i < device.getInterfaceCount() && outEp == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            inEp = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint ep = candidate.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                    continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    if (outEp == null)
                        outEp = ep;
                } else if (inEp == null) {
                    inEp = ep;
                }
            }
            intf = candidate;
        }
        if (outEp == null)
            throw new IOException("USB device has no bulk OUT endpoint");

        UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null)
            throw new IOException("cannot open USB device " + usbPathName);
        if (!conn.claimInterface(intf, true)) {
            conn.close();
            throw new IOException("cannot claim USB interface");
        }
        usbConn = conn;
        usbIntf = intf;
        epOut = outEp;
        epIn = inEp;
    }

    /** Closes the port. The port counts as closed afterwards even if ClosePortFailed. */
    public ReturnMessage Close() {
        try {
            closePort();
            return new ReturnMessage(ErrorCode.ClosePortSuccess, "");
        } catch (IOException e) {
            return new ReturnMessage(ErrorCode.ClosePortFailed, message(e));
        }
    }

    private void closePort() throws IOException {
        Socket s = socket;
        BluetoothSocket b = btSocket;
        UsbDeviceConnection c = usbConn;
        UsbInterface i = usbIntf;
        socket = null;
        btSocket = null;
        in = null;
        out = null;
        usbConn = null;
        usbIntf = null;
        epOut = null;
        epIn = null;
        if (c != null) {
            if (i != null)
                c.releaseInterface(i);
            c.close();
        }
        if (s != null)
            s.close();
        if (b != null)
            b.close();
    }

    private void closeQuietly() {
        try {
            closePort();
        } catch (IOException ignored) {
        }
    }

    public ReturnMessage Write(byte[] data) {
        return Write(data, false, DEFAULT_TIMEOUT_MS);
    }

    public ReturnMessage Write(byte[] data, boolean waitReply) {
        return Write(data, waitReply, DEFAULT_TIMEOUT_MS);
    }

    public ReturnMessage Write(byte[] data, boolean waitReply, int timeout) {
        if (timeout <= 0)
            timeout = DEFAULT_TIMEOUT_MS;
        if (data == null)
            return new ReturnMessage(ErrorCode.WriteDataFailed, "no data");
        if (!isOpen())
            return new ReturnMessage(ErrorCode.WriteDataFailed, "port not open");
        try {
            if (usbConn != null) {
                usbWrite(data, timeout);
            } else {
                out.write(data);
                out.flush();
            }
            if (waitReply && !awaitReply(timeout))
                return new ReturnMessage(ErrorCode.InTimeout, String.valueOf(timeout));
            return new ReturnMessage(ErrorCode.WriteDataSuccess, String.valueOf(data.length));
        } catch (IOException e) {
            if (usbConn == null)
                closeQuietly(); // a broken socket stays broken
            return new ReturnMessage(ErrorCode.WriteDataFailed, message(e));
        }
    }

    private void usbWrite(byte[] data, int timeout) throws IOException {
        int off = 0;
        while (off < data.length) {
            int len = Math.min(USB_CHUNK, data.length - off);
            int n = usbConn.bulkTransfer(epOut, data, off, len, timeout);
            if (n <= 0)
                throw new IOException("USB write failed after " + off + " of " + data.length + " bytes");
            off += n;
        }
    }

    /** Waits up to timeout ms for a reply and discards it; false when none came. */
    private boolean awaitReply(int timeout) throws IOException {
        if (usbConn != null) {
            if (epIn == null)
                return true; // no IN endpoint: the printer cannot answer, so do not wait
            byte[] packet = new byte[Math.max(epIn.getMaxPacketSize(), 1)];
            return usbConn.bulkTransfer(epIn, packet, packet.length, timeout) > 0;
        }
        if (socket != null) {
            socket.setSoTimeout(timeout);
            try {
                if (in.read() < 0)
                    throw new IOException("connection closed by printer");
                return true;
            } catch (SocketTimeoutException e) {
                return false;
            }
        }
        // Bluetooth streams have no read timeout, so poll
        if (!waitAvailable(System.currentTimeMillis() + timeout))
            return false;
        in.read();
        return true;
    }

    private boolean waitAvailable(long deadline) throws IOException {
        while (in.available() <= 0) {
            if (System.currentTimeMillis() >= deadline)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads into buffer until it is full or READ_TIMEOUT_MS has passed.
     * ReadDataSuccess with the byte count as text; InTimeout when nothing arrived;
     * ReadDataFailed when the port is not open or on an I/O error.
     */
    public ReturnMessage Read(byte[] buffer) {
        if (buffer == null)
            return new ReturnMessage(ErrorCode.ReadDataFailed, "no buffer");
        if (!isOpen())
            return new ReturnMessage(ErrorCode.ReadDataFailed, "port not open");
        long deadline = System.currentTimeMillis() + READ_TIMEOUT_MS;
        int count = 0;
        try {
            while (count < buffer.length) {
                int n = readSome(buffer, count, buffer.length - count, deadline);
                if (n <= 0)
                    break;
                count += n;
            }
        } catch (IOException e) {
            if (usbConn == null)
                closeQuietly();
            return new ReturnMessage(ErrorCode.ReadDataFailed, message(e));
        }
        if (count == 0 && buffer.length > 0)
            return new ReturnMessage(ErrorCode.InTimeout, String.valueOf(READ_TIMEOUT_MS));
        return new ReturnMessage(ErrorCode.ReadDataSuccess, String.valueOf(count));
    }

    /** Reads some bytes before the deadline; 0 when none came in time. */
    private int readSome(byte[] buf, int off, int len, long deadline) throws IOException {
        int left = (int) (deadline - System.currentTimeMillis());
        if (left <= 0)
            return 0;
        if (usbConn != null) {
            if (epIn == null)
                throw new IOException("USB device has no bulk IN endpoint");
            // a whole packet is read; bytes beyond the buffer's room are dropped
            byte[] packet = new byte[Math.max(epIn.getMaxPacketSize(), 1)];
            int n = usbConn.bulkTransfer(epIn, packet, packet.length, left);
            if (n <= 0)
                return 0;
            n = Math.min(n, len);
            System.arraycopy(packet, 0, buf, off, n);
            return n;
        }
        if (socket != null) {
            socket.setSoTimeout(left);
            try {
                int n = in.read(buf, off, len);
                if (n < 0)
                    throw new IOException("connection closed by printer");
                return n;
            } catch (SocketTimeoutException e) {
                return 0;
            }
        }
        if (!waitAvailable(deadline))
            return 0;
        return in.read(buf, off, Math.min(len, in.available()));
    }

    public PortInfo GetPortInfo() {
        return new PortInfo(isOpen());
    }

    private boolean isOpen() {
        if (socket != null)
            return socket.isConnected() && !socket.isClosed();
        if (btSocket != null)
            return btSocket.isConnected();
        return usbConn != null;
    }

    /** Device names (UsbDevice.getDeviceName()) of the attached USB devices. */
    public static List<String> GetUsbPathNames(Context context) {
        List<String> names = new ArrayList<String>();
        UsbManager manager = context == null ? null
                : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null)
            return names;
        for (UsbDevice device : manager.getDeviceList().values())
            names.add(device.getDeviceName());
        return names;
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
