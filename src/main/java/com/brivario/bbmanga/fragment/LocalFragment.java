package com.brivario.bbmanga.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;

/**
 * The favorite tab: the favourites list and the reading history, in a FragmentTabHost as
 * OnlineFragment hosts its lists.
 */
public class LocalFragment extends Fragment {
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_online_tabs, container, false);

		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

		// The uri "_fav" makes the list read the favourites database instead of the server.
		Bundle args = new Bundle();
		args.putSerializable(MangaListFragment.ARG_ITEM_ID, new MainConfig.MainItem("5", "Favorite", "_fav", ""));
		mTabHost.addTab(mTabHost.newTabSpec("Favorite").setIndicator("Favorite"), FavoriteFragment.class, args);
		mTabHost.addTab(mTabHost.newTabSpec("History").setIndicator("History"), HistoryListFragment.class, null);

		return mTabHost;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTabHost = null;
	}
}
