// Stand-in for iText's PdfReader, handing on to Apache PDFBox; written from this app's callers only.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PdfReader {
    final PDDocument document;

    /** Reads the whole file into memory and parses it; a missing or broken file throws IOException. */
    public PdfReader(String path) throws IOException {
        document = PDDocument.load(Files.readAllBytes(Paths.get(path)));
    }
}
