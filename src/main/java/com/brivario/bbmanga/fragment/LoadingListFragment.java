/*
 * Shows the chapters in the download queue, read from the database, and lets the user pause,
 * resume, queue or remove them by tapping a single row or by using a multi-select contextual
 * action bar. Each action first writes the new chapter status through DBAction. It then queues a
 * DownloadJob or CleanJob on the shared download JobManager and posts a UIEvent. The fragment
 * listens to those same UIEvents on the main thread. Progress events only redraw the rows,
 * throttled, while every other event rebuilds the list from the database. The EventBus
 * registration lasts from onViewCreated to onDestroyView.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.adapter.LoadingListAdapter;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.job.CleanJob;
import com.brivario.bbmanga.job.DownloadJob;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.PermisionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LoadingListFragment extends ListFragment{
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private LoadingListAdapter mLoadingListAdapter;
	private int mActivatedPosition = ListView.INVALID_POSITION;
	private ActionBar mActionBar;
	/**
	 * Static, so the throttle timestamp is shared by every instance and survives view recreation.
	 * It starts at class load time, so the first progress redraw can wait up to two seconds.
	 */
	private static long mLastEventPercent = System.currentTimeMillis(); //最后一次刷新时间

	/**
	 * Set in onViewCreated, so row taps and CAB actions, which need it, only work once the view
	 * exists.
	 */
	private JobManager DLjobManager;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resets the activity's action bar to a plain titled bar and removes any tabs that another
		// screen added.
		mActionBar = getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setTitle("Loading Queue");
		mActionBar.removeAllTabs();

		// The adapter starts empty and is then filled with the queued chapters. It is built here,
		// before onActivityCreated attaches it to the list.
		mLoadingListAdapter = new LoadingListAdapter(getActivity(), new ArrayList<MangaRest.ChapterInfo>());
		mLoadingListAdapter.addAll(DBAction.getCChapterList_toChapterInfo());
		// Registered only after the adapter exists, because every non-progress UIEvent clears and
		// refills the adapter.
		EventBus.getDefault().register(this);
		DLjobManager = Application.getInstance().getDLJobManager();
	}

	@Override
    public void onDestroyView() {
    	// unregister throws if this object was never registered. That failure is swallowed so
    	// teardown always reaches super.onDestroyView.
    	try{
    		EventBus.getDefault().unregister(this);
    	}catch(Throwable e0){
    		// not registered
    	}
		super.onDestroyView();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// In modal multiple choice, a long press starts the contextual action bar handled by
		// ModeCallback, while a plain tap still goes to onListItemClick.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(new ModeCallback());
		getListView().setFastScrollEnabled(true);

		setListAdapter(mLoadingListAdapter);

		// Restored only when onSaveInstanceState stored a valid position.
		if(savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// chapter status 1: downloading, 2: paused
		switch(DBAction.getChapterStatus(mLoadingListAdapter.getItem(position))){
		case DBAction.STATUS_DOWNLOADING:
			DBAction.setChapterStatus(mLoadingListAdapter.getItem(position), DBAction.STATUS_PAUSED);
			break;
		case DBAction.STATUS_PAUSED:
			// Storage permission is requested before resuming. The job is queued right away,
			// without waiting for the user's answer.
			PermisionUtils.verifyStoragePermissions(getActivity());
			DBAction.setChapterStatus(mLoadingListAdapter.getItem(position), DBAction.STATUS_DOWNLOADING);
			DLjobManager.addJobInBackground(new DownloadJob(mLoadingListAdapter.getItem(position)));
			break;
		default:
			break;
		}
		// Posted for every tap, even when no status changed. This fragment's own handler receives
		// it and reloads the list from the database.
		EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, mLoadingListAdapter.getItem(position)));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// INVALID_POSITION is never saved, so a restore only happens for a real checked row.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}
	
	@Override  
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {  
        switch (requestCode) {  
            case 1: {  
                if (grantResults.length > 0  
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  
                } else {  
                 }  
                 return;  
             }  
        }  
    }  
	
	private void setActivatedPosition(int position) {
	    // Passing INVALID_POSITION unchecks the row stored earlier instead of checking anything.
	    if (position == ListView.INVALID_POSITION) {
	    	getListView().setItemChecked(mActivatedPosition, false);
	    } else {
	    	getListView().setItemChecked(position, true);
	    }
	    mActivatedPosition = position;
	}
	
	//////////////////////
	// MultiChoiceMode
	//////////////////////
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Respond to clicks on the actions in the CAB
			switch (item.getItemId()) {
			case R.id.menu_manga_action_delete:
				// The loop runs i from 1 to count and reads position i-1, so with 3 rows it tests
				// positions 0, 1 and 2. get returns false for positions that were never checked.
				int del_count = getListView().getCount();
				SparseBooleanArray del_item = getListView().getCheckedItemPositions();
				for (int i = 1; i <= del_count; i++) {
					if (del_item.get(i-1)) {
						// Only chapters that are queued, downloading or paused are reset to
						// STATUS_INTERNET and get a CleanJob. All other checked rows are skipped.
						if(DBAction.checkChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_DOWNLOAD)
								|| DBAction.checkChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_DOWNLOADING)
								|| DBAction.checkChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_PAUSED)){
						DBAction.setChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_INTERNET);
						DLjobManager.addJobInBackground(new CleanJob(CleanJob.STATUS_CHAPTER, mLoadingListAdapter.getItem(i-1)));
						}
					}
				}
				EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MISC));
				Toast.makeText(getActivity(), "Remove " + getListView().getCheckedItemCount() + " chapters", Toast.LENGTH_SHORT).show();
				mode.finish(); // Action picked, so close the CAB
				break;
			case R.id.menu_manga_action_downloading:
				// Storage permission is requested once for the whole batch, before any job is
				// queued.
				PermisionUtils.verifyStoragePermissions(getActivity());
				int des_count = getListView().getCount();
				SparseBooleanArray des_item = getListView().getCheckedItemPositions();
				for (int i = 1; i <= des_count; i++) {
					if (des_item.get(i-1)) {
						// Chapters that are not yet downloaded, or are paused, become downloading
						// and get a DownloadJob. Chapters already downloading are not queued a
						// second time.
						if(DBAction.checkChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_INTERNET)
								|| DBAction.checkChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_PAUSED)){
							DBAction.setChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_DOWNLOADING);
							DLjobManager.addJobInBackground(new DownloadJob(mLoadingListAdapter.getItem(i-1)));
						}
					}
				}
				EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MISC));
				Toast.makeText(getActivity(), "Add " + getListView().getCheckedItemCount() + " chapters into downloading queue", Toast.LENGTH_SHORT).show();
				mode.finish(); // Action picked, so close the CAB
				break;
			case R.id.menu_manga_action_paused:
				int puz_count = getListView().getCount();
				SparseBooleanArray puz_item = getListView().getCheckedItemPositions();
				for (int i = 1; i <= puz_count; i++) {
					if (puz_item.get(i-1)) {
						// Pausing only changes the stored status. No job is queued or cancelled
						// here.
						if(DBAction.checkChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_DOWNLOADING)){
							DBAction.setChapterStatus(mLoadingListAdapter.getItem(i-1), DBAction.STATUS_PAUSED);
						}
					}
				}
				EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MISC));
				Toast.makeText(getActivity(), "Remove " + getListView().getCheckedItemCount() + " chapters from downloading queue", Toast.LENGTH_SHORT).show();
				mode.finish(); // Action picked, so close the CAB
				break;
			default:
				break;
			}
			// Reapplied after any action, including unknown items, so the bar shows the queue
			// title once the action mode closes.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			mActionBar.setTitle("Loading Queue");
			mActionBar.removeAllTabs();
			return true;
		}
	
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate the menu for the CAB
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_manga_actionbar, menu);
			mode.setTitle("Select Chapters");
			return true;
		}
	
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Here you can make any necessary updates to the activity when
			// the CAB is removed. By default, selected items are deselected/unchecked.
		}
	
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Here you can perform updates to the CAB due to an invalidate() request
			return true;
		}
	
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id,boolean checked) {
			// Counts all checked rows, not just the one that changed. A count of 0 clears the
			// subtitle, 1 gives the singular text, and 4 gives "4 chapters selected".
			final int checkedCount = getListView().getCheckedItemCount();
			switch (checkedCount) {
			case 0:
				mode.setSubtitle(null);
				break;
			case 1:
				mode.setSubtitle("One chapter selected");
				break;
			default:
				mode.setSubtitle("" + checkedCount + " chapters selected");
				break;
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(UIEvent event) { 
		// progress updates redraw the list at most every 2 seconds
		if(event.getType() == UIEvent.STATUS_PERCENT){
			// Redraws at most once per 2000 ms. If the last redraw was at 10000 ms, an event at
			// 11500 is dropped, and one at 12001 redraws and moves the mark to 12001.
			if(mLastEventPercent+2000 < System.currentTimeMillis()){
				mLoadingListAdapter.notifyDataSetChanged();
				mLastEventPercent = System.currentTimeMillis();
			}
		}else{
			// Any other event type rebuilds the whole list from the database, so added, removed or
			// status-changed chapters appear.
			mLoadingListAdapter.clear();
			mLoadingListAdapter.addAll(DBAction.getCChapterList_toChapterInfo());
		}
	}

}
