// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.posprinterface;

/** The work a PosAsynncTask runs off the main thread; true means success. */
public interface BackgroundInit {
    boolean doinbackground();
}
