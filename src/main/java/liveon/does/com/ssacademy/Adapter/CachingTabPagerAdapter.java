/*
 * Supplies a fragment pager with tabCount pages, each a LectureFragment built from its position;
 * the state-saving base adapter keeps the fragments once they are returned.
 */
package liveon.does.com.ssacademy.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import liveon.does.com.ssacademy.fragments.LectureFragment;

public final class CachingTabPagerAdapter extends FragmentStatePagerAdapter {
	
	int tabCount;
	
	public CachingTabPagerAdapter(FragmentManager fragmentManager,
                                  int tabCount) {
		super(fragmentManager);
		
		this.tabCount = tabCount;
		
	}
	
	/**
	 * Holds the last fragment built; a position outside 0 to tabCount-1 gets this earlier fragment
	 * back, or null if none was built yet.
	 */
	Fragment currentFragment = null;

	@Override
	public final Fragment getItem(int position) {
		
		for (int index = 0; index < tabCount; index++) {
			if (index == position) {
				currentFragment = LectureFragment.newInstance(position);
				break;
			}
		}
		
		return currentFragment;
	}
	
	@Override
	public final CharSequence getPageTitle(int position) {
		// Delegates to PagerAdapter's default, which returns null.
		return super.getPageTitle(position);
	}

	@Override
	public final int getCount() {
		return tabCount;
	}

}
