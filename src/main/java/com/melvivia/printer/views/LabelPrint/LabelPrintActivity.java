package com.melvivia.printer.views.LabelPrint;

import adapter.MyListAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;

/**
 * Shows one saved label (a local file from "LabelLocalTemplateMap" or a cloud key from
 * "LabelUserTemplateMap") and prints its thumbnail through PortSelectFra's printer connection.
 * Opened without either extra it only says that no label is chosen.
 */
public class LabelPrintActivity extends BaseAndPermission {
    private ImageView labelImage;
    private TextView labelName;
    private ButtonBgUi printButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A holder over the page, so a label is read as the grid's rows read theirs.
        MyListAdapter.ViewHolder holder = MyListAdapter.ViewHolder.bind(this, null, null, R.layout.activity_label_print, 0);
        setContentView(holder.getItemView());
        labelImage = findViewById(R.id.label_print_image);
        labelName = findViewById(R.id.label_print_name);
        printButton = findViewById(R.id.label_print_btn);
        TopBar topBar = findViewById(R.id.topbar_labelPrint);
        topBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });

        String localPath = getIntent().getStringExtra("LabelLocalTemplateMap");
        String userKey = getIntent().getStringExtra("LabelUserTemplateMap");
        try {
            if (localPath != null) {
                holder.setImageByGlide(R.id.label_print_image, R.id.label_print_name, localPath);
            } else if (userKey != null) {
                // Shown from the grid's loader: at once when cached, else when its download arrives.
                holder.loadViewAsync(R.id.label_print_image, R.id.label_print_name, userKey);
            }
        } catch (Exception e) {
            // A missing loader, an unreadable file or bad JSON all leave "no label chosen".
            e.printStackTrace();
        }
    }

    /**
     * Sends the shown label as one TSPL job. Without a connection nothing is sent and the port
     * page opens to connect one.
     */
    private void print() {
        if (!PortSelectFra.isConnected || PortSelectFra.myBinder == null) {
            Toast.makeText(this, R.string.labelprint_no_printer, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class).putExtra("Labelprintactivity", 1));
            return;
        }
        if (labelImage.getDrawable() == null) {
            Toast.makeText(this, R.string.labelprint_none, Toast.LENGTH_SHORT).show();
            return;
        }
        LabelSettings labelSettings;
        try {
            labelSettings = new LabelSettings(ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/labelSettings"));
        } catch (Exception e) {
            labelSettings = new LabelSettings();
        }
        Bitmap thumbnail = AdjustPicture.drawable2Bitmap(labelImage.getDrawable());
        byte[] bytes = labelBytes(labelSettings.paperDisplayWidth, labelSettings.paperDisplayHeight, thumbnail);
        PortSelectFra.myBinder.Write(bytes, new TaskCallback() {
            @Override
            public void OnSucceed() {
                Toast.makeText(LabelPrintActivity.this, R.string.labelprint_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnFailed() {
                Toast.makeText(LabelPrintActivity.this, R.string.labelprint_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One label: "SIZE w mm,h mm", CLS, the bitmap at 0,0 and PRINT 1. Also used by
     * LabelPrintService for each page.
     */
    public static byte[] labelBytes(int widthMm, int heightMm, Bitmap bitmap) {
        byte[] bytes = StringConvert.strTobytes("SIZE " + widthMm + " mm," + heightMm + " mm\r\nCLS\r\n", "utf-8");
        bytes = StringConvert.byteMerger(bytes, LabelBitmap.bitmap(0, 0, 0, bitmap, BitmapToByteData.BmpType.Threshold));
        return StringConvert.byteMerger(bytes, StringConvert.strTobytes("PRINT 1\r\n", "utf-8"));
    }
}
