package net.posprinter.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.posprinter.asynncTask.PosAsynncTask;
import net.posprinter.posprinterface.BackgroundInit;
import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.PosPrinterDev;
import net.posprinter.utils.RoundQueue;

/**
 * This class is for operating the printer , implements
 * all the interface provide by {@link IMyBinder}
 */
public class PrinterObject implements IMyBinder {

    /**
     * The receiver below only handles intents whose action equals this string.
     */
    private static final String ACTION_USB_PERMISSION="com.android.example.USB_PERMISSION";
    private RoundQueue<byte[]> que;

    private PosPrinterDev printerDev;
    private ArrayList<PosPrinterDev> PrinterDevList = new ArrayList<>();
    private boolean isConnected = false;
    private PosPrinterDev.PortType portTp;
    private PosPrinterDev.ReturnMessage mMsg;
    private String USBName;




    private BluetoothAdapter mbBluetoothAdapter;

    private List<String> mBound;//paired devices
    private List<String> mFound;//found devices

    private boolean printerIsNormal = true;
    UsbManager mUsbManager;
    private final String TAG = "PosprinterService";


    /**
     * Connect network port
     *
     * @param ethernetIP IP address
     * @param ethernetPort   Port
     * @param callback   result callback
     */
    @Override
    public void ConnectNetPort(final String ethernetIP,final  int ethernetPort,
                      TaskCallback callback) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                //printer device init ,param: (Printer type,Parameter ,Port
                // number). A device still open is closed before it is replaced.
                if (printerDev != null) printerDev.Close();
                printerDev = new PosPrinterDev(PosPrinterDev.PortType.Ethernet,
                        ethernetIP,ethernetPort);
                //call the function Open(),returnMessage record the information of the result call.
                mMsg = printerDev.Open();
                // printerDev and portTp are replaced even when opening fails, so later writes go
                // to the failed device.
                portTp = PosPrinterDev.PortType.Ethernet;
                try {
                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.OpenPortSuccess)){
                        isConnected = true;
                        Log.e("connectNetPort", "connect ok");
                        // Only Ethernet connections are added to PrinterDevList. Bluetooth and USB
                        // connects are not.
                        PrinterDevList.add(printerDev);
                        return true;
                    }else {
                        Log.e("connectNetPort", "conect fail");
                        isConnected = false;
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("connectNetPort", "connect fail");
                    return false;
                }

            }
        });
        Log.e("connectNetPort", "connect ok");
        // All tasks use the serial executor, so they run one at a time in submission order. A
        // write queued after a connect therefore sees the printerDev that connect created.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Connect bluetooth port
     * @param bluetoothID A bluetooth device,paired or found
     * @param callback result callback
     */
    @Override
    public void ConnectBtPort(final String bluetoothID,

                              final TaskCallback callback) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {

                if (printerDev != null) printerDev.Close();
                printerDev = new PosPrinterDev(PosPrinterDev.PortType.Bluetooth,

                        bluetoothID);
                mMsg = printerDev.Open();
                portTp = PosPrinterDev.PortType.Bluetooth;
                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.OpenPortSuccess)) {

                    isConnected = true;
                    return true;
                } else {


                    return false;
                }

            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }


    /**
     * Connect usb port
     * @param context
     * @param callback  result callback
     * @param usbPathName  usb path name ,got by discovery
     */
    @Override
    public void ConnectUsbPort(final Context context, final String usbPathName,final  TaskCallback callback) {
        // Kept for USB use. The task itself reads the captured parameter, not this field.
        USBName=usbPathName;
        this.context=context;
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {

                if (printerDev != null) printerDev.Close();
                printerDev = new PosPrinterDev(PosPrinterDev.PortType.USB, context,
                        usbPathName);
                mMsg = printerDev.Open();
                portTp = PosPrinterDev.PortType.USB;
                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.OpenPortSuccess)) {
                    isConnected = true;
                    return true;
                } else {
                    return false;
                }

            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    private Context context;

    private void openUsbDevice(){
        tryGetUsbPermission();
    }

    private void tryGetUsbPermission(){
        HashMap<String, UsbDevice> usbDeviceHashMap = mUsbManager.getDeviceList();
        for (UsbDevice device:usbDeviceHashMap.values()) {
            mUsbManager.hasPermission(device);
        }

    }

    private void afterGetUsbPermission(UsbDevice device){
        //call method to set up device communication
        doYourOpenUsbDevice(device);
    }
    private void doYourOpenUsbDevice(UsbDevice device){
        mUsbManager.openDevice(device);
    }

    private final BroadcastReceiver mUsbPermissionActionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object itself, so permission results are handled one at a
                // time.
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    //user choose YES for your previously popup window asking for grant perssion for this usb device
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            afterGetUsbPermission(usbDevice);
                        }
                    }
                    //user choose NO for your previously popup window asking for grant perssion for this usb device
                    else {
                        // usbDevice may be null here. String concatenation then prints "null".
                        Toast.makeText(context, "Permission denied for device" + usbDevice, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * If you are connected a printer object,
     * you can Disconnect the current port
     * @param callback
     */
    @Override
    public void DisconnectCurrentPort(TaskCallback callback) {

        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                mMsg = printerDev.Close();
                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.ClosePortSuccess)) {
                    isConnected = false;
                    // A successful disconnect also drops any buffered replies. DisconnetNetPort
                    // does not do this.
                    if (que!=null)
                        que.clear();
                    return true;
                }
                return false;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Send bytes to the printer
     * If you are connected a printer object
     * @param bytes     send to the printer
     * @param callback result
     */
    @Override
    public void Write(final byte[] bytes,TaskCallback callback) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                if (bytes != null) {
                    mMsg = printerDev.Write(bytes);
                    // The queue is created on first use and emptied after every write, so reply
                    // data read before this write is dropped.
                    que = getinstaceRoundQueue();
                    que.clear();

                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))

                    {

                        // isConnected follows the outcome of the last write, not only connect and
                        // disconnect.
                        isConnected = true;
                        return true;
                    } else {
                        isConnected = false;
                        return false;
                    }


                }
                return false;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }



    /**
     * sending the bytes to  the printer
     * @param callback result
     */
    @Override
    public void WriteSendData(TaskCallback callback, final ProcessData processData) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                List<byte[]> lb = processData.processDataBeforeSend();
                if (lb == null || lb.isEmpty()){
                    return false;
                }

                // Stops at the first packet that is not written.
                for (int n=0;n<lb.size();n++) {

                    mMsg = printerDev.Write(lb.get(n));
                    if (!mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))
                        return false;
                }

                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))

                {
                    isConnected = true;
                    return true;
                }

                return false;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * operating printer, print picture,text ,qrcode datas,etc.
     * @param callback
     * @param processData a class contain  printer command generating
     * @param timeout timeout to print
     */
    @Override
    public void WriteDataByUSB(TaskCallback callback, final ProcessData processData, final int timeout) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                List<byte[]> lb = processData.processDataBeforeSend();
                if (lb == null){
                    return false;
                }

                for (int n=0;n<lb.size();n++) {


                    mMsg = printerDev.Write(lb.get(n),true,timeout);
                    //on timeout, resend every packet, spreading the reported time over them
                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.InTimeout)){
                        //get the timeout of last time
                        int out = Integer.parseInt(mMsg.GetErrorStrings());
                        //resend the command
                        for (int j=0;j<lb.size();j++) {
                            // Each resent packet gets a shrinking share of the reported time, and
                            // the multiplication comes before the integer division. With 4 packets
                            // and out = 1000 the limits are 1000, 750, 500 and 250. A large packet
                            // count times a large out can overflow int.
                            int out_time=(lb.size()-j)*out/lb.size();

                            mMsg = printerDev.Write(lb.get(j),false ,out_time);
                        }
                        // Only the last resent packet's result decides the outcome. Failures of
                        // earlier resends are overwritten in mMsg.
                        if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))
                            return true;
                        else
                            return false;

                    }else if (!mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))
                        return false;
                }
                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))

                {
                    return true;
                }

                return false;
            }
        });
        //tasks run one after another
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * operating printer, print picture,text ,qrcode datas,etc.
     * @param callback
     * @param processData a class contain  printer command generating
     */
    @Override
    public void WriteDataByUsbNoReprint(TaskCallback callback, final ProcessData processData, final int timeout) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {

                List<byte[]> lb = processData.processDataBeforeSend();
                if (lb == null){
                    return false;
                }
                for (int n=0;n<lb.size();n++) {

                    mMsg = printerDev.Write(lb.get(n),true,timeout);
                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.InTimeout)){

                        // A timeout fails the whole job with no resend. Packets written before it
                        // have already reached the printer.
                        return false;
                    }else if (!mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))
                        return false;
                }
                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))

                {
                    return true;
                }

                return false;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * operating printer, print picture,text ,qrcode datas,etc.
     * @param callback
     * @param processData a class contain  printer command generating
     */
    @Override
    public void WriteDataByUSB(TaskCallback callback, final ProcessData processData) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {

                List<byte[]> lb = processData.processDataBeforeSend();
                if (lb == null){
                    return false;
                }
                try {

                    // Stops at the first packet that does not report success. An empty list writes
                    // nothing and still returns true.
                    for (int n=0;n<lb.size();n++) {

                        mMsg = printerDev.Write(lb.get(n),true);
                        if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess))

                        {
                        }else

                            return false;

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return false;

                }

                return true;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    private RoundQueue<byte[]> getinstaceRoundQueue() {

        if (que == null)
            que = new RoundQueue(500);
        return que;
    }

    /**
     * Receiving return datas
     * @param callback
     * @param maxSize the max size of return data
     */
    @Override
    public void Acceptdatafromprinter(TaskCallback callback, int maxSize) {
        // Allocated on the calling thread, so a negative maxSize throws here before any task is
        // queued. The same array is what gets stored in the queue.
        final byte[] buffer = new byte[maxSize];

        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                que = getinstaceRoundQueue();
                // Cleared before the add, so the queue only ever holds this latest reply. The Read
                // result is not checked, and the task always reports true.
                que.clear();
                printerDev.Read(buffer);
                que.addLast(buffer);

                return true;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * sends a status request and reports whether the printer answered as normal
     * @param callback
     */

    @Override
    public void PrinterIsNormal(TaskCallback callback) {
        final byte[] b=new byte[4];
        final byte[] command={0x10,0x4,1};
        final byte[] orgi={0x16,0x0,0x0,0x0};


        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {

                printerDev.Write(command);

                printerDev.Read(b);


                // The reply must match all four expected bytes exactly. The buffer starts zeroed
                // for each call, so a short or missing reply compares unequal.
                if(Arrays.equals(b,orgi)){
                    return true;
                }else {
                    return false;
                }
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * get the data received from the printer
     * @return the bytes byte queue
     */
    @Override
    public RoundQueue<byte[]> ReadBuffer() {
        // Returns the shared queue, not a copy. It is null until Write or Acceptdatafromprinter
        // has run.
        return que;
    }

    /**
     * clear the buffer !
     */
    @Override
    public void ClearBuffer() {
        // The queue is created on first use, as in Write and Acceptdatafromprinter.
        getinstaceRoundQueue().clear();
    }

    /**
     * check if current device Linked
     * @param callback result callback
     */

    @Override
    public void CheckLinkedState(TaskCallback callback) {
        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                // Without this check, a state query before any connect would throw instead of
                // reporting false.
                if (printerDev != null)
                    return printerDev.GetPortInfo().PortIsOpen();
                else
                    return false;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * disconnect Net port
     * @param callback result callback
     */

    @Override
    public void DisconnetNetPort(TaskCallback callback) {

        PosAsynncTask task = new PosAsynncTask(callback, new BackgroundInit() {
            @Override
            public boolean doinbackground() {
                mMsg = printerDev.Close();
                if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.ClosePortSuccess))

                {
                    isConnected = false;

                    return true;
                }

                return false;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // When discovery finds a device
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // add the device name and MAC address to the found list
                mFound.add(device.getName()+"\n"+ device.getAddress());
            }

        }
    };


    /**
     * get paired  devices list by different port
     * also get the found devices if port is bluetooth
     * @param portTpe bluetooth port
     */

    @Override
    public List<String> OnDiscovery(PosPrinterDev.PortType portTpe, Context context) {
        // Both lists are replaced on every call. Earlier results are gone, and
        // getBtAvailableDevice returns the new mFound.
        mBound = new ArrayList<String>();
        mFound = new ArrayList<String>();

        if (PosPrinterDev.PortType.Bluetooth == portTpe) {
            //Initialization Bluetooth
            mbBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the default Bluetooth adapter supports device
            if (mbBluetoothAdapter == null) {
                // Device does not support Bluetooth
                Toast.makeText(context,"device didn't suport bluetooth!", Toast.LENGTH_SHORT).show();

                // Callers must handle null when the device has no Bluetooth adapter. The other
                // failure paths return a list instead.
                return null;

            }
            // Paired devices are listed and discovery is started only when Bluetooth is already
            // on. Otherwise the list comes back empty.
            if (mbBluetoothAdapter.isEnabled()) {
                // Open Bluetooth did not succeed or cancel to open
                if (!mbBluetoothAdapter.enable()) {
                    // Failed to open Bluetooth; Show a Toast indicating the user that the Bluetooth open failure
                    Toast.makeText(context, "enabel bluetooth fail1,", Toast.LENGTH_SHORT).show();

                }else{
                    // start discovery unless it is already running
                    if (!mbBluetoothAdapter.isDiscovering()) {
                        // startDiscovery returns at once and found devices arrive later as
                        // broadcasts, so mFound is usually still empty when it is merged below.
                        mbBluetoothAdapter.startDiscovery();
                    }

                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    // Registered on the application context, so it outlives the screen that asked.
                    context.getApplicationContext().registerReceiver(mReceiver, filter);
                    //Get a collection of bound devices paired device
                    Set<BluetoothDevice> pairedDevices = mbBluetoothAdapter.getBondedDevices();
                    // The device already paired with local
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            // Put the name and address mac bluetooth device add to the list
                            mBound.add(device.getName() + "\n" + device.getAddress());
                        }
                    } else {
                        Toast.makeText(context, "no paired device !", Toast.LENGTH_SHORT).show();

                    }
                }
            }else {
                Toast.makeText(context, "enabel bluetooth fail2,", Toast.LENGTH_SHORT).show();

            }
            // Found entries are appended after the paired ones, so the paired devices come first
            // in the returned list.
            if (mBound != null && mFound != null) {

                mBound.addAll(mFound);
            }
        } else if (PosPrinterDev.PortType.USB == portTpe) {
            // For USB the result is the path-name list alone. mFound stays empty.
            mBound = PosPrinterDev.GetUsbPathNames(context);

        }

        return mBound;
    }




    /**
     * get bt available devices,recommend
     * @return bt description strings.
     */
    @Override
    public List<String> getBtAvailableDevice() {
        // Requires an earlier Bluetooth OnDiscovery call, because the adapter is only fetched
        // there. Discovery is stopped before the found list is returned.
        mbBluetoothAdapter.cancelDiscovery();

        return mFound;

    }

}
