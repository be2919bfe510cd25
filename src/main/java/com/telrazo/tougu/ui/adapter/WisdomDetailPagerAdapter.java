/*
 * Supplies a two-page pager where page 0 is the rate fragment and page 1 the income fragment, both
 * built from the same detail bean. instantiateItem records whichever fragment the FragmentManager
 * actually returns for each page, so updateBean pushes new data to the fragments on screen.
 */
package com.telrazo.tougu.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telrazo.tougu.bean.WisdomDetailInfo;
import com.telrazo.tougu.ui.fragment.DetailIncomeFragment;
import com.telrazo.tougu.ui.fragment.DetailRateFragment;

public class WisdomDetailPagerAdapter extends FragmentPagerAdapter {
    /**
     * Reassigned in instantiateItem, so it can point to a restored fragment rather than the one
     * built in the constructor.
     */
    private DetailRateFragment rateFragment;
    private DetailIncomeFragment incomeFragment;

    /**
     * Both fragments are built once here, and getItem always returns these same instances. After
     * the activity is recreated the pager shows the restored fragments instead, and
     * instantiateItem then holds those.
     */
    public WisdomDetailPagerAdapter(FragmentManager fm, WisdomDetailInfo.ResultBean data) {
        super(fm);
        this.rateFragment = DetailRateFragment.newInstance(data);
        this.incomeFragment = DetailIncomeFragment.newInstance(data);
    }

    public void updateBean(WisdomDetailInfo.ResultBean data) {
        // A null bean is ignored and both fragments keep their current data.
        if (data == null)
            return;
        this.rateFragment.bindData(data);
        this.incomeFragment.bindData(data);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Any position other than 0 is treated as the income page, which with a count of 2 means
        // position 1.
        if (position == 0) {
            rateFragment = (DetailRateFragment) fragment;
        } else {
            incomeFragment = (DetailIncomeFragment) fragment;
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? rateFragment : incomeFragment;
    }

    @Override
    public int getCount() {
        // Fixed page count; getItem and instantiateItem rely on positions being only 0 and 1.
        return 2;
    }
}
