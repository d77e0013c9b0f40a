/*
 * Shows one manga's chapters under a header row holding its name, detail and cover, and lets the
 * user read, download, pause or delete chapters. Rows come either from the database (first load of
 * a favorite) or from a RefreshJob queued on UIjobManager. Results arrive later as EventBus events
 * handled on the main thread, and each reload clears the adapter and refills it from cInfos. Taps
 * and contextual-action choices change chapter statuses through DBAction and queue DownloadJob or
 * CleanJob on DLjobManager. They then post UIEvents that make this fragment reload. The header
 * holds list position 0, so list position p is adapter index p - 1.
 */
package com.brivario.bbmanga.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.activity.KanTuActivity;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.adapter.ChapterListAdapter;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.RefreshEvent;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.job.CleanJob;
import com.brivario.bbmanga.job.DownloadJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.PermisionUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChapterListFragment extends SwipeRefreshListFragment {
    /**
     * Argument key for the serialized MangaInfo; it is reused as the extra key for the MangaData
     * passed to KanTuActivity.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * List position restored from saved state; INVALID_POSITION means nothing is activated and
     * nothing gets saved.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private MangaRest.MangaInfo mInfo;
    /**
     * Chapters last loaded, in adapter order; it is handed to the reader together with an index,
     * so it is replaced every time the adapter is refilled.
     */
    private List<MangaRest.ChapterInfo> cInfos;
    private View headerView;
    private ChapterListAdapter clAdapter;
    /**
     * DLjobManager takes DownloadJob and CleanJob work; UIjobManager takes RefreshJob.
     */
    private JobManager DLjobManager;
    private JobManager UIjobManager;

    public ChapterListFragment() {
    }

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DLjobManager = Application.getInstance().getDLJobManager();
        UIjobManager = Application.getInstance().getUIJobManager();

        // Inflated with no parent because it is attached to the ListView later, in
        // onActivityCreated.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.adapter_chapter_header, null);
        clAdapter = new ChapterListAdapter(getActivity(), new ArrayList<MangaRest.ChapterInfo>());

        // mInfo and the title are set only when the argument is present; the methods below all
        // read mInfo, so the fragment expects this argument.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mInfo = (MangaRest.MangaInfo) getArguments().getSerializable(ARG_ITEM_ID);
            getActivity().setTitle(mInfo.name);
        }
        // Enables delivery of RefreshEvent and UIEvent to the onEventMainThread methods; undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TextView nameTextView = (TextView) headerView.findViewById(android.R.id.text1);
        TextView detailTextView = (TextView) headerView.findViewById(android.R.id.text2);
        ImageView icon = (ImageView) headerView.findViewById(android.R.id.icon);
        nameTextView.setText(mInfo.name);
        detailTextView.setText(mInfo.detail);
        // A null or empty photo URL skips Picasso and shows the cancel drawable directly; Picasso
        // also shows it while loading and on error.
        if (mInfo.photo != null && mInfo.photo.length() != 0) {
            Picasso.with(getActivity()).load(mInfo.photo)
                    .placeholder(R.drawable.cancel_128).error(R.drawable.cancel_128)
                    .into(icon);
        } else {
            icon.setImageResource(R.drawable.cancel_128);
        }

        // Modal multiple choice starts the ModeCallback action mode on long press and lets several
        // chapters be checked at once.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(new ModeCallback());
        // Added before setListAdapter because on older platform versions ListView only accepts
        // headers added before an adapter is set; the header then sits at position 0.
        getListView().addHeaderView(headerView);
        getListView().setFastScrollEnabled(true);
        setListAdapter(clAdapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }

        // Pull-to-refresh passes false, so it always queues a network refresh instead of reading
        // the database.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateRefresh(false);
            }
        });
        // The first load prefers the database copy when the manga is a favorite.
        initiateRefresh(true);
    }

    /**
     * A favorite with fromCache true is filled synchronously from the database without touching
     * the refresh indicator. Otherwise a RefreshJob is queued, and the list changes only when a
     * RefreshEvent for this manga arrives.
     */
    private void initiateRefresh(Boolean fromCache) {
        if (fromCache && DBAction.checkMangaInFav(mInfo)) {
            cInfos = DBAction.getChapterList_toChapterInfo(mInfo);
            clAdapter.clear();
            clAdapter.addAll(cInfos);
        } else {
            UIjobManager.addJobInBackground(new RefreshJob(mInfo));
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
        // Position 0 is the header, not a chapter; tapping position 3 opens adapter index 2.
        if (position <= 0)
            return;

        // For manga outside favorites the tap skips all status handling and opens the reader at
        // this chapter.
        if (!DBAction.checkMangaInFav(mInfo)) {
            Intent intent = new Intent(getActivity(), KanTuActivity.class);
            intent.putExtra(ARG_ITEM_ID, new MainConfig.MangaData(mInfo, cInfos, position - 1));
            startActivity(intent);
        } else {
            // In download mode a tap moves the chapter through its status. Not downloaded or
            // paused starts a download, and downloading becomes paused. Downloaded marks it last
            // read and opens the reader. Any other status does nothing.
            if (ZhangJieActivity.getDownloadMode()) {
                switch (DBAction.getChapterStatus(clAdapter.getItem(position - 1))) {
                    case DBAction.STATUS_INTERNET:
                        // Storage permission is requested, then the status is set to downloading
                        // before the job is added, so a reload shows the new status.
                        PermisionUtils.verifyStoragePermissions(getActivity());
                        DBAction.setChapterStatus(clAdapter.getItem(position - 1), DBAction.STATUS_DOWNLOADING);
                        DLjobManager.addJobInBackground(new DownloadJob(clAdapter.getItem(position - 1)));
                        break;
                    case DBAction.STATUS_DOWNLOADING:
                        // Pausing only changes the stored status; no job is removed from
                        // DLjobManager here.
                        DBAction.setChapterStatus(clAdapter.getItem(position - 1), DBAction.STATUS_PAUSED);
                        break;
                    case DBAction.STATUS_PAUSED:
                        PermisionUtils.verifyStoragePermissions(getActivity());
                        DBAction.setChapterStatus(clAdapter.getItem(position - 1), DBAction.STATUS_DOWNLOADING);
                        DLjobManager.addJobInBackground(new DownloadJob(clAdapter.getItem(position - 1)));
                        break;
                    case DBAction.STATUS_DOWNLOAD: {
                        DBAction.setChapterLastread(clAdapter.getItem(position - 1));
                        Intent intent = new Intent(getActivity(), KanTuActivity.class);
                        intent.putExtra(ARG_ITEM_ID, new MainConfig.MangaData(mInfo, cInfos, position - 1));
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Outside download mode the chapter is marked last read and opened whatever its
                // status.
                DBAction.setChapterLastread(clAdapter.getItem(position - 1));
                Intent intent = new Intent(getActivity(), KanTuActivity.class);
                intent.putExtra(ARG_ITEM_ID, new MainConfig.MangaData(mInfo, cInfos, position - 1));
                startActivity(intent);
            }
            // Posted after every favorite tap; this fragment's own UIEvent handler then reloads
            // the chapter list from the database.
            EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER,
                    clAdapter.getItem(position - 1)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

    /**
     * Checks the item at the given position, or unchecks the previously
     * activated item when the position is invalid.
     */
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
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            //this may crash if registration did not go through. just be safe
        }
    }

    /**
     * Delivered on the main thread by EventBus. Events for other manga, matched by name, are
     * ignored. A null chapter list keeps the current rows but still stops the refresh indicator.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (mInfo.name.equals(event.getMangaInfo().name)) {
            if (event.getChapterInfos() != null) {
                cInfos = event.getChapterInfos();
                clAdapter.clear();
                clAdapter.addAll(cInfos);
            }
            onRefreshComplete();
        }
    }

    /**
     * Time of the last percent-driven redraw. It is static, so the two-second throttle is shared
     * by all instances of this fragment and counts from class load.
     */
    private static long mLastEventPercent = System.currentTimeMillis();

    public void onEventMainThread(UIEvent event) {
        // Manga and chapter events both reload the whole list from the database; chapter events
        // match on the chapter's name field against this manga's name.
        if (event.getType() == UIEvent.STATUS_MANGA) { // refresh all data
            if (mInfo.name.equals(event.getMangaInfo().name)) {
                cInfos = DBAction.getChapterList_toChapterInfo(mInfo);
                clAdapter.clear();
                clAdapter.addAll(cInfos);
            }
        } else if (event.getType() == UIEvent.STATUS_CHAPTER) { //refresh one chapter.
            if (mInfo.name.equals(event.getChapterInfo().name)) {
                cInfos = DBAction.getChapterList_toChapterInfo(mInfo);
                clAdapter.clear();
                clAdapter.addAll(cInfos);
            }
        } else if (event.getType() == UIEvent.STATUS_PERCENT) { //update downloading chapter percentage.
            // redraw the list at most once every two seconds
            if(mInfo.name.equals(event.getChapterInfo().name)) {
                // The test is strictly greater than two seconds: after a redraw at t=10000 ms,
                // events at 11500 and 12000 are dropped and one at 12001 redraws. Percent events
                // only redraw existing rows and never reload from the database.
                if(mLastEventPercent+2000<System.currentTimeMillis()) {
                    clAdapter.notifyDataSetChanged();
                    mLastEventPercent=System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Runs the contextual action bar for checked chapters; each action walks the checked
     * positions, updates statuses through DBAction, posts a reload and closes the mode.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.menu_manga_actionbar, menu);
            mode.setTitle("Select Chapters");
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_manga_action_downloading:
                    PermisionUtils.verifyStoragePermissions(getActivity());
                    int cnt = getListView().getCount();
                    SparseBooleanArray checked = getListView().getCheckedItemPositions();
                    // Starts at 1 to skip the header, so position i maps to adapter index i - 1.
                    // Only not-downloaded or paused chapters are queued; downloaded or downloading
                    // ones are left as they are.
                    for (int i = 1; i < cnt; i++) {
                        if (checked.get(i)) {
                            if (DBAction.checkChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_INTERNET)
                                    || DBAction.checkChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_PAUSED)) {
                                DBAction.setChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_DOWNLOADING);
                                DLjobManager.addJobInBackground(new DownloadJob(clAdapter.getItem(i - 1)));
                            }
                        }
                    }
                    // A manga-level UIEvent makes this fragment reload every row so the new
                    // statuses show.
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                    // Read before mode.finish() clears the checks; it counts checked rows,
                    // including any the status test skipped.
                    Toast.makeText(getActivity(), "Add " + getListView().getCheckedItemCount() + " chapters into downloading queue"
                            , Toast.LENGTH_SHORT).show();
                    mode.finish(); // Action picked, so close the CAB
                    break;
                case R.id.menu_manga_action_delete:
                    int cnt1 = getListView().getCount();
                    SparseBooleanArray checked1 = getListView().getCheckedItemPositions();
                    for (int i = 1; i < cnt1; i++) {
                        if (checked1.get(i)) {
                            // Downloaded, downloading or paused chapters go back to the
                            // not-downloaded status and get a CleanJob; chapters already not
                            // downloaded are skipped.
                            if (DBAction.checkChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_DOWNLOAD)
                                    || DBAction.checkChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_DOWNLOADING)
                                    || DBAction.checkChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_PAUSED)) {
                                DBAction.setChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_INTERNET);
                                DLjobManager.addJobInBackground(new CleanJob(CleanJob.STATUS_CHAPTER, clAdapter.getItem(i - 1)));
                            }
                        }
                    }
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                    Toast.makeText(getActivity(), "Remove " + getListView().getCheckedItemCount() + " chapters"
                            , Toast.LENGTH_SHORT).show();
                    mode.finish(); // Action picked, so close the CAB
                    break;
                case R.id.menu_manga_action_paused:
                    int cnt2 = getListView().getCount();
                    SparseBooleanArray checked2 = getListView().getCheckedItemPositions();
                    for (int i = 1; i < cnt2; i++) {
                        if (checked2.get(i)) {
                            // Only downloading chapters become paused; no queued DownloadJob is
                            // removed here.
                            if (DBAction.checkChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_DOWNLOADING)) {
                                DBAction.setChapterStatus(clAdapter.getItem(i - 1), DBAction.STATUS_PAUSED);
                            }
                        }
                    }
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                    Toast.makeText(getActivity(), "Remove " + getListView().getCheckedItemCount() + " chapters from downloading queue"
                            , Toast.LENGTH_SHORT).show();
                    mode.finish(); // Action picked, so close the CAB
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            // Show the number of selected chapters as the CAB subtitle
            final int checkedCount = getListView().getCheckedItemCount();
            // Called after each check change, so the count already includes the row just toggled.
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

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }


}
