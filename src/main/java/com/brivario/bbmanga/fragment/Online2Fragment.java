/*
 * Shows the manga browser as swipeable pages, one MangaListFragment per entry of MainConfig.ITEMS,
 * with a matching action bar tab for each page. Swiping a page selects its tab, and selecting a
 * tab moves the pager, which keeps the two in step. The child fragment manager owns the page
 * fragments, so they belong to this fragment rather than to the activity.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;

public class Online2Fragment extends Fragment implements ActionBar.TabListener  {
	private ActionBar mActionBar;
	private ViewPager mViewPager;
	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mActionBar = getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setTitle("Manga Browser");
		// Tabs are cleared before new ones are added, so recreating the view does not duplicate
		// them.
		mActionBar.removeAllTabs();
		
		mView = inflater.inflate(R.layout.fragment_online2_tabs, container, false);
		
		mViewPager = (ViewPager) mView.findViewById(R.id.activity_main_pager);
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab calls onTabSelected, which sets the pager to the page it
				// already shows, so the round trip stops there.
				mActionBar.setSelectedNavigationItem(position);
			}
		});

		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			mActionBar.addTab(mActionBar.newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
		return mView;
	}
	
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Create a new fragment for the main item at this position
			Bundle args = new Bundle();
			// getItem runs only when no fragment exists yet for position i. The section item is
			// passed as an argument so MangaListFragment can read it in onCreate.
			args.putSerializable(MangaListFragment.ARG_ITEM_ID, MainConfig.ITEMS.get(i));
			MangaListFragment fragment = new MangaListFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return MainConfig.ITEMS.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab label for each page is the content text of its MainConfig item, read by the
			// loop that builds the tabs.
			return MainConfig.ITEMS.get(position).content;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position equals the page index, because the tabs were added in the same order as
		// the pages.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
