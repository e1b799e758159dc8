/*
 * Supplies the main screen's fragments to a ViewPager. getItem builds a new fragment for a
 * position when the pager has none for it.
 */
package com.quaretix.myenergica.adapters.pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaretix.myenergica.fragments.FragmentMain_1;
import com.quaretix.myenergica.fragments.FragmentMain_3;
import com.quaretix.myenergica.fragments.OdometerFragment;

/**
 * Pages of the main screen: 0 dashboard, 1 odometer, 2 charge.
 */
public class ViewPagerAdapterMain extends FragmentPagerAdapter {

    public ViewPagerAdapterMain(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentMain_1();
            case 1:
                return new OdometerFragment();
            // Covers position 2 and any other index.
            default:
                return new FragmentMain_3();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem.
        return 3;
    }
}
