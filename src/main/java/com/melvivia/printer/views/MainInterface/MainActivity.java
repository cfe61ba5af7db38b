/*
 * Thermal-printing host screen: a swipeable pager of four fragment pages with a bottom tab bar
 * bound to it. Intent extras choose the start page and can lock the screen into label-print mode.
 * That mode hides the tab bar, stops swiping and sets static flags readable from other classes.
 * The flags are reset on every onCreate, before the extras are applied.
 */
package com.melvivia.printer.views.MainInterface;

import adapter.MyGenericFragmentAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.AdvancedFunc.advanced;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.CustomViewPager;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.PrinterSetting.PrinterSetSelectActivity;
import com.melvivia.printer.views.ThermalPrint.ThermalPrintSelect;

public class MainActivity extends BaseAndPermission{

    private CustomViewPager vpager;
    private TabMenuLayout alphaTabsIndicator;
    private MyGenericFragmentAdapter mAdapter;
    private String mUpdateUrl = "http://203.0.113.10/AppUpdate/json/json.txt";
    private Context context = this;
    public static boolean labelPrinter;     //当前是否打印标签页面
    public static boolean labelEdit;        //编辑页面
    public static boolean cantClosePort;    //不允许断开
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Array order fixes the page indexes the "num" extra refers to: 0 port selection, 1
        // thermal print, 2 printer settings, 3 advanced.
        Fragment[] mFragments = {new PortSelectFra(),new ThermalPrintSelect(),new PrinterSetSelectActivity(),new advanced()};
        mAdapter = new MyGenericFragmentAdapter(getSupportFragmentManager(), mFragments);
        // Must follow creation of mAdapter, because bindViews attaches it to the pager.
        bindViews();
        // Being static, these flags outlive this activity; clearing them here keeps an earlier
        // label-mode launch from leaking into a plain one.
        labelPrinter = false;
        labelEdit = false;
        cantClosePort = false;
        Intent intent = getIntent();
        // A missing extra or 0 leaves the pager on its first page.
        if(intent.getIntExtra("num",0) != 0){
            vpager.setCurrentItem(intent.getIntExtra("num",0));
        }
        // Value 1 is label-print mode: tabs hidden, swiping off, port kept open. Value 2, below,
        // does the same and also sets labelEdit. Any other value keeps normal mode.
        if(intent.hasExtra("Labelprintactivity") && (intent.getIntExtra("Labelprintactivity",0) == 1)){
            cantClosePort = true;
            alphaTabsIndicator.setVisibility(View.GONE);
            vpager.setPagingEnabled(false);
            labelPrinter = true;
        }
        if(intent.hasExtra("Labelprintactivity") && (intent.getIntExtra("Labelprintactivity",0) == 2)){
            cantClosePort = true;
            alphaTabsIndicator.setVisibility(View.GONE);
            vpager.setPagingEnabled(false);
            labelPrinter = true;
            labelEdit = true;
        }
    }

    private void bindViews() {
        vpager = findViewById(R.id.vpager);
        vpager.setAdapter(mAdapter);

        alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        // The tab bar follows and drives the pager's pages.
        alphaTabsIndicator.setViewPager(vpager,null,LabelMainActivity.class);
        alphaTabsIndicator.setOnTabMenuChangedListener(new TabMenuLayout.OnTabMenuChangedListener() {

            @Override
            public void onTabMenuChange(boolean isPressed, boolean isDown, boolean isSelected, int index) {}
        });
    }

    public void checkPermission() {
        // Asks only for storage read and write; a denial shows a long toast and a grant does
        // nothing.
        requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {
            }

            @Override
            public void denied() {
                Toast.makeText(MainActivity.this, getString(R.string.permissionFailed),  Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the result with an empty tag and then does nothing else with it.
        Log.d("", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }

    public void updateDiy() {
    }
}
