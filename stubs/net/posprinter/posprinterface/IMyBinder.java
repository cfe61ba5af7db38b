// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.posprinterface;

import android.content.Context;

import java.util.List;

import net.posprinter.utils.PosPrinterDev;
import net.posprinter.utils.RoundQueue;

/** The printer operations PrinterObject implements. */
public interface IMyBinder {

    void ConnectNetPort(String ethernetIP, int ethernetPort, TaskCallback callback);

    void ConnectBtPort(String bluetoothID, TaskCallback callback);

    void ConnectUsbPort(Context context, String usbPathName, TaskCallback callback);

    void DisconnectCurrentPort(TaskCallback callback);

    void Write(byte[] bytes, TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData processData);

    void WriteDataByUSB(TaskCallback callback, ProcessData processData, int timeout);

    void WriteDataByUsbNoReprint(TaskCallback callback, ProcessData processData, int timeout);

    void WriteDataByUSB(TaskCallback callback, ProcessData processData);

    void Acceptdatafromprinter(TaskCallback callback, int maxSize);

    void PrinterIsNormal(TaskCallback callback);

    RoundQueue<byte[]> ReadBuffer();

    void ClearBuffer();

    void CheckLinkedState(TaskCallback callback);

    void DisconnetNetPort(TaskCallback callback);

    List<String> OnDiscovery(PosPrinterDev.PortType portType, Context context);

    List<String> getBtAvailableDevice();
}
