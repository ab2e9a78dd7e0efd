package liveon.does.com.ssacademy.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import liveon.does.com.ssacademy.fragments.PastHolidayFragment;
import liveon.does.com.ssacademy.fragments.UpcomingHolidayFragment;

/**
 * Two fixed tabs: position 0 is upcoming holidays and 1 is past holidays.
 */
public final class TabsPagerAdapter extends FragmentStatePagerAdapter {
    int count;

    public TabsPagerAdapter(FragmentManager fragmentManager, int i) {
        super(fragmentManager);
        this.count = i;
    }

    @Override
    public final Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new UpcomingHolidayFragment();
            case 1:
                return new PastHolidayFragment();
            default:
                // count must not exceed 2, or the pager asks for a position that gets null.
                return null;
        }
    }

    @Override
    public final int getCount() {
        return this.count;
    }
}
