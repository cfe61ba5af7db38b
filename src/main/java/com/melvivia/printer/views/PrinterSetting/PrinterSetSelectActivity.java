/*
 * Fragment editing the receipt printer's settings. onCreateView fills the fields from
 * loadSettings, and save reloads the file, overwrites only the paper sizes and three flags, and
 * writes the whole object back, so the printer record PortSelectFra saves into the same file
 * survives. loadSettings is static and is also called by PortSelectFra.savePrinterInfo; it never
 * returns null and falls back to defaults on an IOException, ClassNotFoundException or
 * JSONException.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.ThermalSettings;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;

import org.json.JSONException;

/**
 * Receipt printer settings page of MainActivity (a Fragment despite its name): paper size, cut
 * option, cash drawer and logo, saved as JSON to the thermalSettings file, as LabelServiceSet does
 * for the label paper size.
 */
public class PrinterSetSelectActivity extends Fragment {
    /**
     * File name under Config.RootFilePath + "/melvivia/local".
     */
    public static final String FILE_NAME = "thermalSettings";

    private EditText paperWidth, paperHeight, actualWidth;
    private CheckBox cutOption, cashDrawer, logoPrint;
    private ButtonBgUi saveBtn;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.printer_set_select, container, false);
        paperWidth = view.findViewById(R.id.thermal_paper_width);
        paperHeight = view.findViewById(R.id.thermal_paper_height);
        actualWidth = view.findViewById(R.id.thermal_actual_width);
        cutOption = view.findViewById(R.id.thermal_cut);
        cashDrawer = view.findViewById(R.id.thermal_cash_drawer);
        logoPrint = view.findViewById(R.id.thermal_logo);
        saveBtn = view.findViewById(R.id.thermal_save);
        status = view.findViewById(R.id.thermal_status);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ThermalSettings settings = loadSettings();
        paperWidth.setText(String.valueOf(settings.paperDisplayWidth));
        paperHeight.setText(String.valueOf(settings.paperDisplayHeight));
        actualWidth.setText(String.valueOf(settings.paperActualWidth));
        // Flags are stored as ints, and any non-zero value shows as checked.
        cutOption.setChecked(settings.cutOption != 0);
        cashDrawer.setChecked(settings.cashDrawer != 0);
        logoPrint.setChecked(settings.logoPrint != 0);
        return view;
    }

    /**
     * Reloads the file first, so a printer saved by PortSelectFra meanwhile is kept.
     */
    private void save() {
        ThermalSettings settings = loadSettings();
        try {
            // All three numbers are parsed before anything is written; one bad field, even an
            // empty one, returns with the file unchanged.
            settings.paperDisplayWidth = Integer.parseInt(paperWidth.getText().toString().trim());
            settings.paperDisplayHeight = Integer.parseInt(paperHeight.getText().toString().trim());
            settings.paperActualWidth = Integer.parseInt(actualWidth.getText().toString().trim());
        } catch (NumberFormatException e) {
            status.setText(R.string.thermal_bad_number);
            return;
        }
        // Checkboxes map to 1 or 0, matching the non-zero test used when the fields are filled.
        settings.cutOption = cutOption.isChecked() ? 1 : 0;
        settings.cashDrawer = cashDrawer.isChecked() ? 1 : 0;
        settings.logoPrint = logoPrint.isChecked() ? 1 : 0;
        boolean saved = false;
        try {
            // An exception from the write counts as a failure, the same as a false return.
            saved = ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", FILE_NAME, settings.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text shows only the write result; a parse error has already returned with its own
        // message.
        status.setText(saved ? R.string.thermal_saved : R.string.thermal_save_failed);
    }

    /**
     * The saved receipt settings; a missing or unreadable file gives the defaults (72 x 297,
     * cut on).
     */
    public static ThermalSettings loadSettings() {
        // Stays null when reading fails, which the constructor below turns into defaults.
        String saved = null;
        try {
            saved = ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/" + FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // A JSONException here means the saved text is not valid for ThermalSettings, and the
            // code falls through to the defaults.
            return new ThermalSettings(saved);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A null string never throws: it gives the defaults.
            return new ThermalSettings(null);
        } catch (JSONException e) {
            // Reached only if building the defaults itself throws; rethrown unchecked so
            // loadSettings needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
