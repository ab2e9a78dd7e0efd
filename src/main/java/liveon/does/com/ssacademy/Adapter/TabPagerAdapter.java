/*
 * Supplies the two leave tabs to a ViewPager: position 0 gets a new LeaveFragment and position 1 a
 * new ApplyLeaveFragment. The number of tabs comes from the caller.
 */
package liveon.does.com.ssacademy.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import liveon.does.com.ssacademy.fragments.ApplyLeaveFragment;
import liveon.does.com.ssacademy.fragments.LeaveFragment;

public final  class TabPagerAdapter extends FragmentStatePagerAdapter {
    int tabCount;

    public TabPagerAdapter(FragmentManager fragmentManager,int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    // Fragment shown for the given tab
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. Any position past 1 returns null, so tabCount
        // must not exceed 2.
        switch (position){
            case 0:
                LeaveFragment leaveFragment = new LeaveFragment();
                return leaveFragment;
            case 1:
                ApplyLeaveFragment applyLeaveFragment = new ApplyLeaveFragment();
                return applyLeaveFragment;
            default:
                return null;
        }

    }

    // Number of tabs
    @Override
    public int getCount() {
        return tabCount;
    }
}
