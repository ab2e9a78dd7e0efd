/*
 * Maps pager positions 0 to 4 to StudentInfoFragment, ClassInfoFragment, BusInfoFragment,
 * BankInfoFragment and ProfilePhotoFragment, building a new instance on each request; the page
 * count is whatever the caller passes in.
 */
package liveon.does.com.ssacademy.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import liveon.does.com.ssacademy.fragments.BankInfoFragment;
import liveon.does.com.ssacademy.fragments.BusInfoFragment;
import liveon.does.com.ssacademy.fragments.ClassInfoFragment;
import liveon.does.com.ssacademy.fragments.ProfilePhotoFragment;
import liveon.does.com.ssacademy.fragments.StudentInfoFragment;

public final class FixedTabPagerAdapter extends FragmentStatePagerAdapter {
	
	int tabCount;
	
	public FixedTabPagerAdapter(FragmentManager fragmentManager, int tabCount) {
		super(fragmentManager);
		
		this.tabCount = tabCount;
		
	}

	@Override
	public final Fragment getItem(int position) {
		
		// Positions 0 to 4 each yield a fragment; any other position reaches the null return
		// below, so a tabCount of 5 covers every mapped page.
		switch (position) {
	      case 0:
	    	  
	        return new StudentInfoFragment();
	      case 1:
	    	  
	        return new ClassInfoFragment();
	      case 2:
	    	  
	    	return new BusInfoFragment();
	      case 3:

		    return new BankInfoFragment();
			  
		  case 4:

			return new ProfilePhotoFragment();
	      
	    }
		return null;
	
	}

	@Override
	public final int getCount() {
		return tabCount;
	}

}
