/*
 * Lists the manga for one browser section, given by a MainConfig.MainItem in the fragment
 * arguments, and opens a chapter screen when a row is tapped. The section whose uri is "_fav" is
 * built from favourites stored in the database, and a swipe queues one RefreshJob per favourite.
 * Any other section queues a MainJob and fills itself from the MainEvent that comes back. Events
 * arrive on the main thread through EventBus, registered from onCreate to onDestroy, and a
 * matching event stops the swipe spinner.
 */
package com.brivario.bbmanga.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.adapter.MangaListAdapter;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.MainEvent;
import com.brivario.bbmanga.event.RefreshEvent;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.job.MainJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.brivario.bbmanga.models.IManga;
import com.brivario.bbmanga.rest.MangaRest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MangaListFragment extends SwipeRefreshListFragment {
	public static final String ARG_ITEM_ID = "item_id";

	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	private MangaListAdapter mlAdapter;
	private MainConfig.MainItem mItem;
	private int mActivatedPosition = ListView.INVALID_POSITION;

	private JobManager UIjobManager;
	private JobManager OnejobManager;
	
	public MangaListFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIjobManager = Application.getInstance().getUIJobManager();
		OnejobManager = Application.getInstance().getOneJobManager();
		
		// Created in onCreate, so the adapter and its rows outlive view recreation within the same
		// fragment instance.
		mlAdapter = new MangaListAdapter(getActivity(), new ArrayList<>());
		setListAdapter(mlAdapter);
		
		// getArguments() must be non-null here. mItem must also be set, because every refresh and
		// event handler reads mItem.uri.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = (MainConfig.MainItem) getArguments().getSerializable(ARG_ITEM_ID);
        }
		EventBus.getDefault().register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initiateRefresh(false);
			}
		});
		
		// The first load passes true. The favourites section then reads the database directly
		// without queuing jobs, while other sections ignore the flag and always queue a MainJob.
		initiateRefresh(true);
	}
	
	/**
	 * By abstracting the refresh process to a single method, both the initial load and the
	 * SwipeRefreshLayout onRefresh() method can refresh the content.
	 */
	private void initiateRefresh(Boolean fromDB) {
		// "_fav" marks the favourites section, whose content comes from DBAction rather than from
		// a MainJob.
		if(mItem.uri.equals("_fav")){
			if(fromDB){
				mlAdapter.clear();
				mlAdapter.addAll(DBAction.getMangaList_toMangaInfo());
			}else{
				// A swipe refresh queues a refresh for each favourite on the OneJobManager. The
				// results come back as RefreshEvents.
				List<IManga> mangas = DBAction.getMangaList();
				for(IManga manga:mangas){
					OnejobManager.addJobInBackground(new RefreshJob(MangaRest.IMangaToMangaInfo(manga)));
			    }
				// With no favourite no job runs and no event comes back, so the spinner stops here.
				if(mangas.isEmpty()) onRefreshComplete();
			}
		}else{
			// The result of this MainJob is matched back to this section by uri in the MainEvent
			// handler.
			UIjobManager.addJobInBackground(new MainJob(mItem));
		}
	}
	
	private void onRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}


	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		Intent intent = new Intent(getActivity(), ZhangJieActivity.class);
		// The tapped adapter item is handed to ZhangJieActivity under the same key used for the
		// section argument.
		intent.putExtra(ARG_ITEM_ID, mlAdapter.getItem(position));
		startActivity(intent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}
	
	private void setActivatedPosition(int position) {
	    if (position == ListView.INVALID_POSITION) {
	    	getListView().setItemChecked(mActivatedPosition, false);
	    } else {
	    	getListView().setItemChecked(position, true);
	    }
	    mActivatedPosition = position;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			EventBus.getDefault().unregister(this);
		}catch(Throwable e){
			// not registered
		}
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(MainEvent event) { 
		// Every section instance receives each MainEvent, so the uri check keeps a result only in
		// the section that requested it.
		if(mItem.uri.equals(event.getMainItem().uri)){
			mlAdapter.clear();
			mlAdapter.addAll(event.getMangaInfos());
			onRefreshComplete();
		}
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(RefreshEvent event) { 
		// For favourites, the list is rebuilt from the database and the spinner is stopped. Other
		// sections only redraw their existing rows.
		if(mItem.uri.equals("_fav")){
			mlAdapter.clear();
			mlAdapter.addAll(DBAction.getMangaList_toMangaInfo());
			onRefreshComplete();
		}else{
			mlAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(UIEvent event) { 
		// Splits the same way as the RefreshEvent handler, but leaves the spinner alone.
		if(mItem.uri.equals("_fav")){
			mlAdapter.clear();
			mlAdapter.addAll(DBAction.getMangaList_toMangaInfo());
		}else{
			mlAdapter.notifyDataSetChanged();
		}
	}
}
