// Stand-in for iText's PdfPage, handing on to Apache PDFBox; written from this app's callers only.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfPage {
    private final PDDocument document;
    private final int pageNumber;

    PdfPage(PDDocument document, int pageNumber) {
        this.document = document;
        this.pageNumber = pageNumber;
    }

    public PDDocument getDocument() {
        return document;
    }

    /** 1-based page number. */
    public int getPageNumber() {
        return pageNumber;
    }
}
