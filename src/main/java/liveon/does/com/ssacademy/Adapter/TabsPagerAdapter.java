/*
 * Gives the holiday tab pager two fragments: upcoming holidays at position 0 and past holidays at
 * position 1. The page count comes from the constructor value, not from the switch.
 */
package liveon.does.com.ssacademy.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import liveon.does.com.ssacademy.fragments.PastHolidayFragment;
import liveon.does.com.ssacademy.fragments.UpcomingHolidayFragment;

public final class TabsPagerAdapter extends FragmentStatePagerAdapter {
    int tabCount;

    public TabsPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        // FragmentStatePagerAdapter may destroy and later rebuild pages that are not nearby, so
        // getItem creates a new fragment each time it is asked.
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new UpcomingHolidayFragment();
            case 1:
                return new PastHolidayFragment();
            default:
                // tabCount must not exceed 2, or the pager asks for a position that gets null.
                return null;
        }
    }

    @Override
    public final int getCount() {
        return this.tabCount;
    }
}
