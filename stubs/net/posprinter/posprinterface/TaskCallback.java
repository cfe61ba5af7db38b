// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.posprinterface;

/** Result of a printer task, delivered on the main thread. */
public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
