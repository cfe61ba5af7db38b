/*
 * Screen where the label paper display width, display height and actual width are typed in whole
 * millimetres and saved as the label settings text. The discovery session reads that text when it
 * builds its printer. onCreate binds the views and wires the save button and the top bar's left
 * button, which closes the screen. It then calls loadFile to fill the fields from any stored
 * settings. onBtnHClicked parses the three fields and writes labelSettings.toString() into the
 * file named "labelSettings" under the local folder.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;

public class LabelServiceSet extends BaseAndPermission{
    private final String TAG = LabelServiceSet.class.toString();

    EditText paperWidth;
    EditText paperHeight;
    EditText actualWidth;
    TextView qrType;
    ButtonBgUi btnH;
    TopBar topbarPapersize;
    /**
     * Static and shared across instances; loadFile replaces it with the parsed file contents, and
     * onBtnHClicked changes it in place.
     */
    private static LabelSettings labelSettings = new LabelSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_service_set);
        paperWidth = findViewById(R.id.paperWidth);
        paperHeight = findViewById(R.id.paperHeight);
        actualWidth = findViewById(R.id.actualWidth);
        qrType = findViewById(R.id.qr_type);

        btnH = findViewById(R.id.btn_h);
        topbarPapersize = findViewById(R.id.topbar_papersize);
        btnH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnHClicked();
            }
        });
        topbarPapersize.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        // Must run after the findViewById calls, because it writes into the three EditText fields.
        loadFile();
    }
    /**
     * H按钮事件
     */
    public void onBtnHClicked() {
        String PATH_LabelSETTINGS = Config.RootFilePath + "/melvivia/local/labelSettings";
        String PATH_LOCALMSG = Config.RootFilePath + "/melvivia/local";
        // The fields must hold decimal integers; otherwise nothing is saved.
        try {
            // Fields are parsed in order. If a later one fails, the earlier values are already
            // changed in labelSettings even though nothing is written to the file.
            labelSettings.paperDisplayWidth = Integer.parseInt(paperWidth.getText().toString());
            labelSettings.paperDisplayHeight = Integer.parseInt(paperHeight.getText().toString());
            labelSettings.paperActualWidth = Integer.parseInt(actualWidth.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Folder plus file name resolve to the same path as PATH_LabelSETTINGS, which loadFile
            // and the discovery session read. A failed write is only printed.
            ReadWriteFile.saveStringToFile(PATH_LOCALMSG, "labelSettings", labelSettings.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ReadWriteFile.readFromSDString(PATH_LabelSETTINGS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * 读取已保存的标签设置并填入输入框
     */
    public void loadFile() {
        String settings = null;
        String PATH_LabelSETTINGS = Config.RootFilePath + "/melvivia/local/labelSettings";
        try {
            // A failed read leaves settings null, and that null is passed on to the LabelSettings
            // constructor.
            settings = ReadWriteFile.readFromSDString(PATH_LabelSETTINGS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        labelSettings = new LabelSettings(settings);
        // Fields are filled only for a positive stored width. A width of zero or less leaves them
        // as the layout defines them, so saving again needs all three typed in.
        if (labelSettings.paperDisplayWidth > 0) {
            paperWidth.setText(String.valueOf(labelSettings.paperDisplayWidth));
            paperHeight.setText(String.valueOf(labelSettings.paperDisplayHeight));
            actualWidth.setText(String.valueOf(labelSettings.paperActualWidth));
        }
    }

}
