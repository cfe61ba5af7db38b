/*
 * Launch chooser between label and thermal (receipt) printing, shown full-screen with one image
 * for each. onCreate sets Config.RootFilePath, which the settings readers build their paths from.
 * It then restores the login name and type into Config when the label settings text has a true
 * "userLogin" flag, and starts the first-entry flow for one exact package name. A back press shows
 * a toast the first time; a second press within five seconds sends the user home and kills the
 * process.
 */
package com.melvivia.printer.views.MainInterface;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.DialogSetting;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.UserInfoSharedPre;
import com.melvivia.printer.views.Glide.GlideApp;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.RegisterAndLogin.FirstEnterApp;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelOrThActivity extends BaseAndPermission {
    private Context context = this;

    private ImageView label;
    private ImageView thermal;

    /**
     * Time of the last back press that showed the exit toast; 0 at start, so the first press never
     * exits.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_label_or_th);
        label = findViewById(R.id.label_LOrT);
        thermal = findViewById(R.id.thermal_LOrT);
        GlideApp.with(context).load(R.mipmap.label_logo_circle).dontAnimate().into(label);
        GlideApp.with(context).load(R.mipmap.receipt_logo_circle).dontAnimate().into(thermal);
        // Parent of the app's external files directory, the app's own external folder. It must be
        // set before the read below and before other screens build paths like
        // "/melvivia/local/labelSettings".
        Config.RootFilePath = getExternalFilesDir(null).getParent();
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new activity instance and leaves this chooser on the back
                // stack.
                Intent intent = new Intent(context, LabelMainActivity.class);
                startActivity(intent);
            }
        });
        thermal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });
        DialogSetting.initDatas(context);
        try {
            // The label settings file also carries the login flag, parsed here as JSON; a null
            // result skips the restore.
            String ret = ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/labelSettings");
            if(null != ret) {
                JSONObject labelSettings = new JSONObject(ret);
                // The restore needs "userLogin" both present and true; a missing key or false
                // leaves Config.USERNAME and Config.USERTYPE as they were.
                if (labelSettings.has("userLogin") && labelSettings.getBoolean("userLogin")) {
                    JSONObject userInfo = null;
                    try {
                        userInfo = UserInfoSharedPre.getUserInfo(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (userInfo.has("username")) {
                        try {
                            Config.USERNAME = userInfo.get("username").toString();
                            // userType is parsed from its text form, and 1 is used when the stored
                            // user info has no such key.
                            if(userInfo.has("userType"))
                                Config.USERTYPE = Integer.parseInt(userInfo.get("userType").toString());
                            else
                                Config.USERTYPE = 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first-entry flow runs only when the package name is exactly "com.melvivia.printer".
        if (Objects.equals(AppUtils.getPackageName(this), "com.melvivia.printer")) {
            new FirstEnterApp(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores time; a second press at 14000 ms gives 4000 < 5000
        // and exits, while one at 16000 ms shows the toast again.
        if(System.currentTimeMillis() - time < 5000) {
            // Opens the home screen first so the user lands there, then ends this app's whole
            // process rather than just this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
        }
        else {
            Toast.makeText(context, R.string.exitApp, Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        }
    }

    /**
     * Asks for storage read/write and fine location under the File_Permission text. A grant does
     * nothing; a denial shows a long toast.
     */
    public void checkPermission() {
        //判断权限
        requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {
            }

            @Override
            public void denied() {
                Toast.makeText(context, getString(R.string.permissionFailed),  Toast.LENGTH_LONG).show();
            }
        });
    }
}
