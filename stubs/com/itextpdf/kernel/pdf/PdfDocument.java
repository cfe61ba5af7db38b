// Stand-in for iText's PdfDocument, handing on to Apache PDFBox; written from this app's callers only.
package com.itextpdf.kernel.pdf;

import java.io.IOException;

public class PdfDocument {
    private final PdfReader reader;

    public PdfDocument(PdfReader reader) {
        this.reader = reader;
    }

    public int getNumberOfPages() {
        return reader.document.getNumberOfPages();
    }

    /** Pages are numbered from 1. */
    public PdfPage getPage(int pageNumber) {
        return new PdfPage(reader.document, pageNumber);
    }

    /** Releases the parsed document. */
    public void close() {
        try {
            reader.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
