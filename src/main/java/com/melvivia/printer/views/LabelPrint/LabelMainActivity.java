/*
 * Main label screen. It puts three fragments, for saved labels, templates and settings, into a
 * CustomViewPager. A TabMenuLayout is bound to that pager along with the indices 2 and 3, paired
 * with LabelPrintActivity and LabelScanActivity. The activity also offers an optional Play Store
 * flexible update, whose result returns under request code 1000, a storage-permission request, and
 * a back button that exits only on a second press within five seconds.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.MyGenericFragmentAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.CustomViewPager;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;

import java.util.Objects;

public class LabelMainActivity extends BaseAndPermission {

    /**
     * Field initializers run after the superclass constructor, so this refers to the finished
     * activity instance.
     */
    private Context context = this;
    private String mUpdateUrl = "http://203.0.113.10/AppUpdate/json/json.txt";
    private CustomViewPager vpager;
    private MyGenericFragmentAdapter mAdapter;
    private TabMenuLayout alphaTabsIndicator;
    private static final int MY_REQUEST_CODE = 1000;
    private long time=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_main);
        // The array order sets the pager positions: 0 for saved labels, 1 for templates, 2 for
        // settings.
        Fragment frags[] = {new SavedLabelFragment(), new LabelTemplateFragment(),  new LabelSetFragment()};//把Fragment放入集合里面
        // The adapter has to exist before bindViews runs, because bindViews hands it to the pager.
        mAdapter = new MyGenericFragmentAdapter(getSupportFragmentManager(), frags);

        bindViews();

        if (networkInfoUtil.isNetworkConnected(context)){
            if(Objects.equals(AppUtils.getPackageName(this), "com.melvivia.printer")){
            }
        }

        if (getIntent().getBooleanExtra("login", false)){
            vpager.setCurrentItem(4);
        }


    }

    public void updateDiy(){

    }

    /**
     * Fetches update info asynchronously and starts the flexible flow only when an update is
     * available and that type is allowed; the outcome arrives in onActivityResult under
     * MY_REQUEST_CODE.
     */
    private void updateByGoogle(){
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context); //获取AppUpdateManager对象
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> { //当有可用更新时启动更新流程
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult( // Will start the update
                            appUpdateInfo, //AppUpdateType.IMMEDIATE 或者AppUpdateType.FLEXIBLE
                            AppUpdateType.FLEXIBLE,
                            LabelMainActivity.this, MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException exception) { exception.printStackTrace(); }
            }
        });
    }

    private void bindViews() {
        vpager = findViewById(R.id.vpager);
        vpager.setAdapter(mAdapter);
        // A limit of 3 on each side is more than two neighbours, so with three pages none of the
        // fragments is torn down while swiping.
        vpager.setOffscreenPageLimit(3);
        alphaTabsIndicator = findViewById(R.id.alphaIndicator);

        int[] TabNumber = {2,3};

        Class[] TabLink = { LabelPrintActivity.class, LabelScanActivity.class};

        // The two arrays are paired by position, so index 2 goes with LabelPrintActivity and index
        // 3 with LabelScanActivity.
        alphaTabsIndicator.setViewPager(vpager, TabNumber, TabLink);

        alphaTabsIndicator.setOnTabMenuChangedListener(new TabMenuLayout.OnTabMenuChangedListener() {
            @Override
            public void onTabMenuChange(boolean initSelectFirst, boolean initSelectSecond, boolean initSelectThird, int currentitem) {

            }
        });
    }

    public void checkPermission() {

        String[] LabelPermission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // The granted callback does nothing, and denial only shows a long toast.
        requestPermissions(context, LabelPermission, getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {

            }

            @Override
            public void denied() {
                Toast.makeText(context, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // time starts at 0, so the first press always shows the toast and records the time; a
        // second press within 5000 ms exits, and a later press starts the window again.
        if (System.currentTimeMillis()-time<5000){
            super.onBackPressed();
        }else {
            Toast.makeText(context,R.string.exitApp,Toast.LENGTH_SHORT).show();
            time=System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("", "onActivityResult() called with: requestCode = ["
                + requestCode + "], resultCode = [" + resultCode + "], data = [" + intent + "]");
        // Results for any other request code are ignored; a non-OK update result is only logged.
        if (requestCode != MY_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            Log.e("", "Update flow failed! Result code: " + resultCode);
        }
    }
}
