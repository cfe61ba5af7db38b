/*
 * Splash screen that plays a launcher animation and then opens the label/thermal chooser. A shared
 * Handler runs two delayed steps: the animation starts at 500 ms, and at 4000 ms the version check
 * runs. When the installed version code is newer than the stored one and the stored one is below
 * 53, data is moved from the shared external "/melvivia" folder into the app's own folder.
 * LabelOrThActivity is then opened and this screen finishes.
 */
package com.melvivia.printer.views.MainInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.launcher.LauncherView;

import java.io.File;

public class startActivity extends AppCompatActivity {

    private Context context = this;

    /**
     * Filled by firstTimeRun, so it is read only after that call in the 4000 ms step.
     */
    private int lastVersionCode = 0;
    /**
     * Created during construction on the main thread, so both delayed steps run on the UI thread.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        final LauncherView launcherView = findViewById(R.id.load_view);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launcherView.start();
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This call both reports an upgrade and records the new version code, so the
                // migration check runs at most once per upgrade.
                if(firstTimeRun()) {
                    // Below version 53, including the stored default of 0, data moves from the
                    // shared external /melvivia folder into the app directory. The old folder is
                    // then deleted.
                    if(lastVersionCode < 53) {
                        // Same base as Config.RootFilePath set in LabelOrThActivity, so moved
                        // files land where the settings readers look.
                        File newDir = new File(context.getExternalFilesDir(null).getParent() + "/melvivia");
                        File oldDir = new File(Environment.getExternalStorageDirectory() + "/melvivia");
                        ReadWriteFile.moveData(oldDir, newDir);
                        ReadWriteFile.deleteDirWihtFile(oldDir);
                    }
                }
                // Runs whether or not a migration happened, right after it on the same thread.
                Intent intent = new Intent(startActivity.this, LabelOrThActivity.class);
                startActivity(intent);
                finish();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early drops its pending steps, so no next screen opens.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isShowPwdTip() {
        // The preferences object is created once and cached in a static field on GuideActivity.
        if (GuideActivity.shared == null) {
            GuideActivity.shared = getSharedPreferences("info2", Activity.MODE_PRIVATE);
        }
        // A missing key counts as true.
        return GuideActivity.shared.getBoolean(GuideActivity.isFirstTime,true);
    }

    /**
     * Returns true only when the installed version code exceeds the stored "VERSION_CODE". A fresh
     * install has nothing stored, reads 0, and so counts as a first run. Example: stored 52 and
     * installed 60 give true and store 60; the next launch compares 60 to 60 and gives false. A
     * NameNotFoundException gives false.
     */
    public boolean firstTimeRun() {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int curVersionCode = pi.versionCode;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            lastVersionCode = sp.getInt("VERSION_CODE", 0);
            if (curVersionCode > lastVersionCode) {
                // Store new version code in preferences.
                sp.edit()
                        .putInt("VERSION_CODE", curVersionCode).apply();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
