/*
 * Feeds a five-page pager from five fragments that are all created once, in the constructor.
 * getItem hands back the matching prebuilt instance for positions 0 to 4 and null for any other
 * position. instantiateItem and destroyItem just delegate to FragmentPagerAdapter, and destroyItem
 * also prints the position.
 */
package adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvivia.printer.views.AdvancedFunc.advanced;
import com.melvivia.printer.views.LabelPrint.LabelBlankFragment;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.PrinterSetSelectActivity;
import com.melvivia.printer.views.ThermalPrint.ThermalPrintSelect;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final int PAGER_COUNT =5;
    private PortSelectFra myFragment1=null;
    private LabelBlankFragment myFragment2=null;
    private ThermalPrintSelect myFragment3=null;
    private PrinterSetSelectActivity myFragment4=null;
    private advanced myFragment5=null;
    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        // Built eagerly, so every page's fragment exists even if the user never opens that page.
        myFragment1 = new PortSelectFra();
        myFragment2 = new LabelBlankFragment();
        myFragment3 = new ThermalPrintSelect();
        myFragment4 = new PrinterSetSelectActivity();
        myFragment5 = new advanced();

    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Object obj =  super.instantiateItem(container, position);

        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // FragmentPagerAdapter detaches rather than removes the fragment here, so the same
        // instance can be shown again later.
        System.out.println("position Destory" + position);
        super.destroyItem(container, position, object);
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = myFragment1;
                break;
            case 1:
                fragment = myFragment2;
                break;
            case 2:
                fragment = myFragment3;
                break;
            case 3:
                fragment = myFragment4;
                break;
            case 4:
                fragment = myFragment5;
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }
}
