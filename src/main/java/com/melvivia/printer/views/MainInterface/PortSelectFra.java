/*
 * Fragment for choosing and opening the printer port. The radio group sets portType and showPort
 * switches between the IP/port fields and a discovered-device list; connect builds a
 * ConnectCallback that, on success, sets the static isConnected and connectedName and saves the
 * printer through savePrinterInfo. The binder and connection flags are static, so they outlive
 * this page and are read by the print screens and by onResume when the page is shown again. Status
 * text is updated only while the fragment is added, because callbacks can arrive after it is gone.
 */
package com.melvivia.printer.views.MainInterface;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.LabelSetFragment;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.PrinterSetting.PrinterSetSelectActivity;
import com.melvivia.printer.views.oss.app.Config;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PrinterObject;
import net.posprinter.utils.PosPrinterDev;

/**
 * Page 0 of MainActivity: picks a port (Ethernet IP and port, or a Bluetooth/USB device from
 * discovery), connects and disconnects the app's one printer connection, and saves the connected
 * printer into the label settings (MainActivity.labelPrinter) or the receipt settings.
 */
public class PortSelectFra extends Fragment {
    /**
     * The app's one printer connection, used by every printing screen.
     */
    public static IMyBinder myBinder = new PrinterObject();
    /**
     * True after a successful connect, false after a failed connect or a disconnect.
     */
    public static boolean isConnected;
    /** The connected printer's name, shown when the page is shown again. */
    private static String connectedName;

    private RadioGroup portGroup;
    private LinearLayout netLayout;
    private EditText ipEdit, portEdit;
    private ButtonBgUi discoverBtn, connectBtn, disconnectBtn;
    private Spinner deviceSpinner;
    private TextView status;
    /**
     * Backing list of deviceAdapter; it is changed in place and followed by notifyDataSetChanged,
     * so the adapter keeps the same list object.
     */
    private final List<String> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Starts as Ethernet, so the first showPort call shows the IP fields until another radio
     * button is checked.
     */
    private PosPrinterDev.PortType portType = PosPrinterDev.PortType.Ethernet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.port_select_fra, container, false);
        portGroup = view.findViewById(R.id.port_group);
        netLayout = view.findViewById(R.id.port_net_layout);
        ipEdit = view.findViewById(R.id.port_ip);
        portEdit = view.findViewById(R.id.port_number);
        discoverBtn = view.findViewById(R.id.port_discover);
        deviceSpinner = view.findViewById(R.id.port_devices);
        connectBtn = view.findViewById(R.id.port_connect);
        disconnectBtn = view.findViewById(R.id.port_disconnect);
        status = view.findViewById(R.id.port_status);
        deviceAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, devices);
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(deviceAdapter);
        addListener();
        // showPort uses deviceAdapter, so it runs only after the adapter is set on the spinner.
        showPort();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity sets cantClosePort while it is created, so it is read here, not earlier.
        disconnectBtn.setVisibility(MainActivity.cantClosePort ? View.GONE : View.VISIBLE);
        // isConnected and connectedName are static, so a recreated page still shows the earlier
        // connection; when not connected the layout's own text stays.
        if (isConnected) {
            status.setText(getString(R.string.port_connected, connectedName));
        }
    }

    private void addListener() {
        portGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.port_bluetooth) {
                    portType = PosPrinterDev.PortType.Bluetooth;
                } else if (checkedId == R.id.port_usb) {
                    portType = PosPrinterDev.PortType.USB;
                } else {
                    portType = PosPrinterDev.PortType.Ethernet;
                }
                showPort();
            }
        });
        discoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discover();
            }
        });
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
            }
        });
    }

    /**
     * Ethernet shows the IP and port fields; Bluetooth and USB show the device list.
     */
    private void showPort() {
        boolean net = portType == PosPrinterDev.PortType.Ethernet;
        netLayout.setVisibility(net ? View.VISIBLE : View.GONE);
        discoverBtn.setVisibility(net ? View.GONE : View.VISIBLE);
        deviceSpinner.setVisibility(net ? View.GONE : View.VISIBLE);
        // The list is cleared on each port change, so devices found for Bluetooth are never
        // offered to a USB connect.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the paired Bluetooth devices ("name\nMAC") or the USB device names.
     */
    private void discover() {
        // Cleared first so a discovery that finds nothing leaves an empty list, not the previous
        // devices.
        devices.clear();
        List<String> found = myBinder.OnDiscovery(portType, getContext());
        // OnDiscovery returns null when the device has no Bluetooth adapter.
        if (found != null) {
            devices.addAll(found);
        }
        deviceAdapter.notifyDataSetChanged();
        if (devices.isEmpty()) {
            status.setText(R.string.port_no_device);
        } else {
            // The first device is preselected, so connect can run without the user opening the
            // spinner.
            deviceSpinner.setSelection(0);
            status.setText(getString(R.string.port_devices_found, devices.size()));
        }
    }

    private void connect() {
        if (portType == PosPrinterDev.PortType.Ethernet) {
            String ip = ipEdit.getText().toString().trim();
            int port;
            // The port number is checked before the IP, so with both fields empty only the
            // bad-port message shows.
            try {
                port = Integer.parseInt(portEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                status.setText(R.string.port_bad_port);
                return;
            }
            if (ip.isEmpty()) {
                status.setText(R.string.port_no_ip);
                return;
            }
            // A new connect replaces the open port, so it is closed first (the binder runs its
            // tasks in order).
            if (isConnected) myBinder.DisconnectCurrentPort(null);
            status.setText(R.string.port_connecting);
            // The IP serves as both key and name, so it becomes the saved printerKey and the
            // status text.
            myBinder.ConnectNetPort(ip, port, new ConnectCallback(portType, ip, ip));
            return;
        }
        Object item = deviceSpinner.getSelectedItem();
        // Null when the list is empty, for example before discover runs or after a port change
        // cleared it.
        if (item == null) {
            status.setText(R.string.port_no_device);
            return;
        }
        String device = item.toString();
        // Runs after the selection check, so a missing device leaves any open connection alone.
        if (isConnected) myBinder.DisconnectCurrentPort(null);
        status.setText(R.string.port_connecting);
        if (portType == PosPrinterDev.PortType.Bluetooth) {
            // Bluetooth entries read "name\nMAC".
            int split = device.indexOf('\n');
            // An entry without a newline is used whole as both name and MAC; "Label\nXX" gives
            // name "Label" and key "XX".
            String name = split < 0 ? device : device.substring(0, split);
            String mac = split < 0 ? device : device.substring(split + 1);
            myBinder.ConnectBtPort(mac, new ConnectCallback(portType, mac, name));
        } else {
            // The application context outlives this fragment's activity, which the connection may
            // outlast.
            Context context = getContext().getApplicationContext();
            // USB uses the device name as both key and display name.
            myBinder.ConnectUsbPort(context, device, new ConnectCallback(portType, device, device));
        }
    }

    private void disconnect() {
        // Without a connection no binder call is made; the status only says disconnected.
        if (!isConnected) {
            status.setText(R.string.port_disconnected);
            return;
        }
        myBinder.DisconnectCurrentPort(new TaskCallback() {
            @Override
            public void OnSucceed() {
                // Cleared only on success; after a failed disconnect isConnected stays true, so
                // print screens still try the port.
                isConnected = false;
                if (isAdded()) status.setText(R.string.port_disconnected);
            }

            @Override
            public void OnFailed() {
                if (isAdded()) status.setText(R.string.port_disconnect_failed);
            }
        });
    }

    /**
     * Reports a connect and, on success, saves the printer.
     */
    private class ConnectCallback implements TaskCallback {
        /**
         * Captured at connect time, so a later radio change does not alter what this callback
         * saves.
         */
        private final PosPrinterDev.PortType type;
        private final String key;
        private final String name;

        ConnectCallback(PosPrinterDev.PortType type, String key, String name) {
            this.type = type;
            this.key = key;
            this.name = name;
        }

        @Override
        public void OnSucceed() {
            // Set before savePrinterInfo, so the connection counts as open even if the save fails.
            isConnected = true;
            connectedName = name;
            savePrinterInfo(type, key, name);
            // Fragment.getString throws when the fragment is not attached, hence the isAdded check
            // before formatting the name.
            if (isAdded()) status.setText(getString(R.string.port_connected, name));
        }

        @Override
        public void OnFailed() {
            // A failed connect also clears the flag, although any earlier port was already asked
            // to close.
            isConnected = false;
            if (isAdded()) status.setText(R.string.port_connect_failed);
        }
    }

    /**
     * Saves port, key and name into the label settings when MainActivity.labelPrinter, else into
     * the receipt printer's thermalSettings. Both files are read first so other saved choices stay.
     */
    private void savePrinterInfo(PosPrinterDev.PortType type, String key, String name) {
        String dir = Config.RootFilePath + "/melvivia/local";
        try {
            if (MainActivity.labelPrinter) {
                // The file is reread so choices saved elsewhere since the last load are kept; when
                // it is missing, the static LabelSetFragment.labelSettings is used as it is.
                String saved = ReadWriteFile.readFromSDString(dir + "/" + LabelSetFragment.fileName);
                if (saved != null) {
                    LabelSetFragment.labelSettings = new LabelSettings(saved);
                }
                LabelSettings settings = LabelSetFragment.labelSettings;
                // The port type is stored as its enum ordinal, so reading it back depends on
                // PortType's constant order.
                settings.printerInfo.setPort(type.ordinal());
                settings.printerInfo.setPrinterKey(key);
                settings.printerInfo.setPrinterName(name);
                ReadWriteFile.saveStringToFile(dir, LabelSetFragment.fileName, settings.toString());
            } else {
                ThermalSettings settings = PrinterSetSelectActivity.loadSettings();
                ThermalSettings.PrinterInfo info = settings.printerInfo;
                info.setPort(type.ordinal());
                info.setPrinterKey(key);
                info.setPrinterName(name);
                // Only Ethernet and Bluetooth fill ip or mac; a USB connect keeps whatever ip and
                // mac were saved before.
                if (type == PosPrinterDev.PortType.Ethernet) info.setIp(key);
                if (type == PosPrinterDev.PortType.Bluetooth) info.setMac(key);
                ReadWriteFile.saveStringToFile(dir, PrinterSetSelectActivity.FILE_NAME, settings.toString());
            }
        } catch (Exception e) {
            // A failed save is only logged; the connection stays open.
            e.printStackTrace();
        }
    }
}
