package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that asks for runtime permissions and reports the outcome to one callback.
 */
public class BaseAndPermission extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 100;
    private RequestPermissionCallBack mCallBack;

    public interface RequestPermissionCallBack {
        void granted();

        void denied();
    }

    /**
     * The permissions this screen needs on its first entry. Screens that need some override it.
     */
    public void checkPermission() {
    }

    /**
     * Calls granted() at once when every permission is held. Otherwise shows the rationale and
     * asks the system; the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermissions(Context context, String[] permissions, String rationale, RequestPermissionCallBack callback) {
        mCallBack = callback;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.granted();
            return;
        }
        Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || mCallBack == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mCallBack.denied();
                return;
            }
        }
        mCallBack.granted();
    }
}
