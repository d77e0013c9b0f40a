/*
 * Lists manga from reading history, loaded with DBAction.getIHistory_toMangaInfo, and opens the
 * reader at the last-read chapter when a row is tapped. The adapter is filled in onCreate. It is
 * refilled wholesale when a RefreshEvent, or a UIEvent of manga or history type, arrives on the
 * main thread through EventBus. Registration in onCreate is undone in onDestroy.
 */
package com.brivario.bbmanga.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.activity.KanTuActivity;
import com.brivario.bbmanga.adapter.HistoryListAdapter;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.RefreshEvent;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.models.IHistory;
import com.brivario.bbmanga.rest.MangaRest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends ListFragment {
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private HistoryListAdapter mlAdapter;

    public HistoryListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is set and filled from history in onCreate, before the view exists.
        mlAdapter = new HistoryListAdapter(getActivity(), new ArrayList<MangaRest.MangaInfo>());
        setListAdapter(mlAdapter);
        mlAdapter.clear();
        mlAdapter.addAll(DBAction.getIHistory_toMangaInfo());

        EventBus.getDefault().register(this);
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }

    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // There is no header here, so the position is the adapter index directly.
        MangaRest.MangaInfo inf = mlAdapter.getItem(position);
        List<MangaRest.ChapterInfo> clist = DBAction.getChapterList_toChapterInfo(inf);
        // A manga with no stored chapters does nothing when tapped.
        if (clist.size() > 0) {
            // j counts chapters before the one recorded in history. With five chapters and the
            // history chapter third, j is 2. If none matches, j reaches 5 and is clamped to the
            // last index, 4.
            int j = 0;
            IHistory ihi = DBAction.getIHistory(inf);
            if (ihi != null) {
                for (MangaRest.ChapterInfo ci : clist) {
                    if (!ci.chapter.equals(ihi.chapter)) j++;
                    else break;
                }
                if (j >= clist.size()) j = clist.size() - 1;
            } else {
                // Without a history entry the reader opens at the last index of the list.
                j = clist.size() - 1;
            }
            MainConfig.MangaData md = new MainConfig.MangaData(inf, clist, j);
            Intent detailIntent = new Intent(getActivity(), KanTuActivity.class);
            // "item_id" matches the key ChapterListFragment uses for the same MangaData extra.
            detailIntent.putExtra("item_id", md);
            startActivity(detailIntent);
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

    /**
     * Any RefreshEvent, for any manga, reloads the whole history list.
     */
    public void onEventMainThread(RefreshEvent event) {
        mlAdapter.clear();
        mlAdapter.addAll(DBAction.getIHistory_toMangaInfo());
    }

    public void onEventMainThread(UIEvent event) {
        // Chapter and percent events are ignored; only manga or history events change this list.
        if (event.getType() == UIEvent.STATUS_MANGA || event.getType() == UIEvent.STATUS_HISTORY) {
            mlAdapter.clear();
            mlAdapter.addAll(DBAction.getIHistory_toMangaInfo());
        }
    }

}
