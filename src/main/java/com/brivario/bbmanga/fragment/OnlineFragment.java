/*
 * Builds a tabbed manga browser with a FragmentTabHost that holds four MangaListFragment tabs, one
 * each for MainConfig's topMainItem, hotMainItem, lstMainItem and supMainItem. Each tab receives
 * its item as the ARG_ITEM_ID argument. The host creates a tab's fragment through the child
 * fragment manager when that tab is shown.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;

public class OnlineFragment extends Fragment {
	private ActionBar mActionBar;
	private FragmentTabHost mTabHost;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActionBar = getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		mView = inflater.inflate(R.layout.fragment_online_tabs, container, false);
		
		mTabHost = (FragmentTabHost) mView.findViewById(android.R.id.tabhost);
        // setup must run before addTab. The tab fragments are placed in the R.id.realtabcontent
        // container.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		
		Bundle args1 = new Bundle();
		args1.putSerializable(MangaListFragment.ARG_ITEM_ID, MainConfig.topMainItem);
		// The item's content text serves as both the tab tag and its label, so two items with the
		// same content would share one tag.
		mTabHost.addTab(mTabHost.newTabSpec(MainConfig.topMainItem.content).setIndicator(MainConfig.topMainItem.content), MangaListFragment.class, args1);

		Bundle args2 = new Bundle();
		args2.putSerializable(MangaListFragment.ARG_ITEM_ID, MainConfig.hotMainItem);
		mTabHost.addTab(mTabHost.newTabSpec(MainConfig.hotMainItem.content).setIndicator(MainConfig.hotMainItem.content), MangaListFragment.class, args2);
		
		Bundle args3 = new Bundle();
		args3.putSerializable(MangaListFragment.ARG_ITEM_ID, MainConfig.lstMainItem);
		mTabHost.addTab(mTabHost.newTabSpec(MainConfig.lstMainItem.content).setIndicator(MainConfig.lstMainItem.content), MangaListFragment.class, args3);

		Bundle args4 = new Bundle();
		args4.putSerializable(MangaListFragment.ARG_ITEM_ID, MainConfig.supMainItem);
		mTabHost.addTab(mTabHost.newTabSpec(MainConfig.supMainItem.content).setIndicator(MainConfig.supMainItem.content), MangaListFragment.class, args4);
		
		return mTabHost;
	}

	@Override  
    public void onDestroyView() { 
        super.onDestroyView();  
        // Drops the reference to the destroyed view hierarchy.
        mTabHost = null;  
    }  
	
}
