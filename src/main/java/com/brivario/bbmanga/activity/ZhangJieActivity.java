/*
 * Shows one manga's chapter list and a bottom bar for resuming, favoriting and toggling download
 * mode. The manga arrives as a serialized MangaInfo under "item_id" and is handed on to a
 * ChapterListFragment that draws the list. Menu actions and the bottom bar act only when the manga
 * is in favorites. They change rows through DBAction, queue jobs on the application's job
 * managers, and post a type-0 UIEvent. The activity also listens for that event to redraw the bar,
 * so changes made elsewhere reach it too.
 */
package com.brivario.bbmanga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.dialog.FavoriteDialogFragment;
import com.brivario.bbmanga.dialog.RemoveAllDialogFragment;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.fragment.ChapterListFragment;
import com.brivario.bbmanga.job.DownloadJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.brivario.bbmanga.models.IHistory;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.PermisionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ZhangJieActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bundle key under which mInfo survives recreation; it must match between onSaveInstanceState
     * and onCreate.
     */
    private static final String STATE_MINFO = "minfo";

    private ImageView mContinueImageView;
    private ImageView mFavoriteImageView;
    private ToggleButton mDownloadToggleButton;

    private MangaRest.MangaInfo mInfo;
    /**
     * Static, so other code can read it through getDownloadMode without an instance; the value is
     * shared by every instance of this activity.
     */
    private static Boolean mDownloadMode = false;
    /**
     * Taken from the Application singleton in onCreate: DLjobManager runs chapter downloads and
     * UIjobManager runs the refresh queued when a manga is first favorited.
     */
    private JobManager DLjobManager;
    private JobManager UIjobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listactivity_chapter);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        mContinueImageView = (ImageView)findViewById(R.id.chapterlist_bottombar_continue);
        mFavoriteImageView = (ImageView)findViewById(R.id.chapterlist_bottombar_favorite);
        mDownloadToggleButton = (ToggleButton)findViewById(R.id.chapterlist_bottombar_toggle);
        mContinueImageView.setOnClickListener(this);
        mFavoriteImageView.setOnClickListener(this);
        // The toggle only mirrors its checked state into the static flag; nothing else happens
        // here.
        mDownloadToggleButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked) {
                    mDownloadMode = true;
                } else {
                    mDownloadMode = false;

                }
            }
        });

        // Each new screen starts with download mode off, even though the flag is static and may
        // hold a value from an earlier instance.
        mDownloadMode = false;
        DLjobManager = Application.getInstance().getDLJobManager();
        UIjobManager = Application.getInstance().getUIJobManager();
        // Registered before any event can be posted from this screen; onDestroy unregisters so the
        // bus does not keep delivering to a finished activity.
        EventBus.getDefault().register(this);


        // On first launch the manga comes from the intent; after recreation it comes from the
        // saved bundle, so a relaunch with no extra still has it.
        if (savedInstanceState==null) {
            mInfo = (MangaRest.MangaInfo)getIntent().getSerializableExtra("item_id");
        } else {
            mInfo = (MangaRest.MangaInfo)savedInstanceState.getSerializable(STATE_MINFO);
        }

        // The bar is shown only for favorites, because the continue and download controls depend
        // on database rows that exist only then.
        if (DBAction.checkMangaInFav(mInfo)) updateBottomBar(true);
        else updateBottomBar(false);

        // The fragment reads the same MangaInfo under the same "item_id" key the activity was
        // started with. After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle datas = new Bundle();
            datas.putSerializable("item_id", mInfo);
            ChapterListFragment fragment = new ChapterListFragment();
            fragment.setArguments(datas);
            getSupportFragmentManager().beginTransaction().add(R.id.listactivity_chapter_fl, fragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any Throwable from unregistering is swallowed so teardown always finishes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_MINFO, mInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manga, menu);
        return true;
    }

    /**
     * Shows or hides continue and the toggle with INVISIBLE, so the layout keeps their space.
     * Hiding also clears download mode, so a removed favorite cannot stay in download mode.
     */
    private void updateBottomBar(Boolean visible) {
        if (visible) {
            mContinueImageView.setVisibility(View.VISIBLE);
            mFavoriteImageView.setImageResource(R.drawable.favorite_32);
            mDownloadToggleButton.setVisibility(View.VISIBLE);
        } else {
            mContinueImageView.setVisibility(View.INVISIBLE);
            mFavoriteImageView.setImageResource(R.drawable.nofavorite_32);
            mDownloadToggleButton.setVisibility(View.INVISIBLE);
            mDownloadToggleButton.setChecked(false);
            mDownloadMode = false;
        }
    }

    public static Boolean getDownloadMode() {
        return mDownloadMode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_deleteall: {
                // Every action below is a no-op for a manga that is not in favorites, but it still
                // returns true to mark the item as handled.
                if (DBAction.checkMangaInFav(mInfo)) {
                    RemoveAllDialogFragment.newInstance(mInfo).show(getFragmentManager(), "dialog");
                }
                return true;
            }
            case R.id.action_readall: {
                if (DBAction.checkMangaInFav(mInfo)) {
                    DBAction.setReadall(mInfo);
                    // Type-0 UIEvent lets listeners, including onEventMainThread here, refresh
                    // views for this manga after the bulk update.
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                }
                return true;
            }
            case R.id.action_unreadall: {
                if (DBAction.checkMangaInFav(mInfo)) {
                    DBAction.setUnreadall(mInfo);
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                }
                return true;
            }
            case R.id.action_downloadall: {
                // Storage permission is requested before the favorites check, so it is asked for
                // even when nothing is queued.
                PermisionUtils.verifyStoragePermissions(this);
                if (DBAction.checkMangaInFav(mInfo)) {
                    // DBAction.setDownloadall returns the chapters to fetch, and each is queued as
                    // its own DownloadJob in the background.
                    List<MangaRest.ChapterInfo> chapters = DBAction.setDownloadall(mInfo);
                    for(MangaRest.ChapterInfo chapter : chapters) {
                        DLjobManager.addJobInBackground(new DownloadJob(chapter));
                    }
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                }
                return true;
            }
            case R.id.action_pauseall: {
                if (DBAction.checkMangaInFav(mInfo)) {
                    DBAction.setPauseall(mInfo);
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.chapterlist_bottombar_continue: {
                if (!DBAction.checkMangaInFav(mInfo)) break;
                List<MangaRest.ChapterInfo> chapters = DBAction.getChapterList_toChapterInfo(mInfo);
                // An empty chapter list starts nothing.
                if (chapters.size() > 0) {
                    // Resume at the last read chapter, or the last entry in the list if unknown
                    int i=0;
                    IHistory history = DBAction.getIHistory(mInfo);
                    if (history != null) {
                        for (MangaRest.ChapterInfo chapter : chapters) {
                            if (chapter.chapter.equals(history.chapter)) break;
                            i++;
                        }
                        // With 5 chapters and a history chapter at index 2, the loop stops with
                        // i=2. If no chapter matches, i ends at 5 and is clamped to 4. With no
                        // history at all, i is 4 as well.
                        if (i >= chapters.size()) i = chapters.size()-1;
                    } else {
                        i = chapters.size()-1;
                    }
                    // The full chapter list and start index go together under "item_id", so the
                    // reader can move between chapters.
                    MainConfig.MangaData data = new MainConfig.MangaData(mInfo, chapters, i);
                    Intent intent = new Intent(this, KanTuActivity.class);
                    intent.putExtra("item_id", data);
                    startActivity(intent);
                }
                break;
            }
            case R.id.chapterlist_bottombar_favorite: {
                // Already a favorite: the dialog takes over. Otherwise the manga is saved, the bar
                // appears, and a RefreshJob is queued to load its data.
                if (DBAction.checkMangaInFav(mInfo)) {
                    FavoriteDialogFragment.newInstance(mInfo).show(getFragmentManager(), "dialog");
                } else {
                    DBAction.saveMangaToFav(mInfo);
                    updateBottomBar(true);
                    UIjobManager.addJobInBackground(new RefreshJob(mInfo));
                }
                break;
            }
        }
    }

    /**
     * Called by EventBus on the main thread, so updating views here is allowed.
     */
    public void onEventMainThread(UIEvent event) {
        if (event.getType() == UIEvent.STATUS_MANGA) {
            // Events for another manga, matched by name, are ignored.
            if (!mInfo.name.equals(event.getMangaInfo().name)) return;
            if (DBAction.checkMangaInFav(mInfo)) {
                updateBottomBar(true);
            } else {
                updateBottomBar(false);
            }
        }
    }
}
