package com.melvivia.printer.views.LabelPrint.Settings;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrinterInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import net.posprinter.posprinterface.TaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * System print service for the label printer. It reports one printer (see
 * LabelPrinterDiscoverySession) and prints each PDF page as a TSPL bitmap label through
 * PortSelectFra's printer connection.
 */
public class LabelPrintService extends PrintService {

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        // The session reads the saved paper size under Config.RootFilePath.
        if (Config.RootFilePath == null) {
            Config.RootFilePath = getExternalFilesDir(null).getParent();
        }
        PrinterInfo printerInfo = new PrinterInfo.Builder(generatePrinterId("label"),
                getString(R.string.app_name), PrinterInfo.STATUS_IDLE).build();
        return new LabelPrinterDiscoverySession(printerInfo);
    }

    /**
     * Runs on the main thread. All pages are queued on the binder's serial executor, so the last
     * page's success completes the job and any failure fails it.
     */
    @Override
    protected void onPrintJobQueued(final PrintJob job) {
        job.start();
        if (!PortSelectFra.isConnected || PortSelectFra.myBinder == null) {
            job.fail("No printer connected");
            return;
        }
        File pdf = new File(getCacheDir(), "labelPrintJob.pdf");
        try {
            // The spooler hands the document over a pipe; PdfRenderer needs a seekable file.
            InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(job.getDocument().getData());
            FileOutputStream out = new FileOutputStream(pdf);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();

            // Paper size in mm from the job's media size (mils).
            PrintAttributes.MediaSize mediaSize = job.getInfo().getAttributes().getMediaSize();
            int widthMm = Math.round(mediaSize.getWidthMils() / 39.37f);
            int heightMm = Math.round(mediaSize.getHeightMils() / 39.37f);

            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
            final int pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Page sizes are in points (1/72 inch); the printer prints at 203 dpi.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 203 / 72, page.getHeight() * 203 / 72, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                page.close();
                final boolean last = i == pageCount - 1;
                PortSelectFra.myBinder.Write(LabelPrintActivity.labelBytes(widthMm, heightMm, bitmap), new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        if (last) {
                            job.complete();
                        }
                    }

                    @Override
                    public void OnFailed() {
                        // After a failure the job is no longer started, so a later complete()
                        // does nothing.
                        job.fail("Writing to the printer failed");
                    }
                });
            }
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            job.fail(e.toString());
        } finally {
            pdf.delete();
        }
    }

    @Override
    protected void onRequestCancelPrintJob(PrintJob job) {
        job.cancel();
    }
}
