/*
 * Shows a plain page titled with the PDF-print string; plain_page is set as content before
 * page_title is looked up, because the title view exists only after inflation.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.os.Bundle;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;

/**
 * Plain page showing its title.
 */
public class LabelPdfPrintActivity extends BaseAndPermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.title_pdf_print);
    }
}
