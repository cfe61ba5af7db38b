// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.posprinterface;

import java.util.List;

/** Builds the packets to send; called on the task thread just before sending. */
public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
