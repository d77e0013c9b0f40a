/*
 * Shows every file in one directory as a swipeable, zoomable page. onCreate reads the directory
 * path from the launching intent and builds the pager. GetPageListTask then lists and sorts the
 * files off the main thread and installs an ImagePagerAdapter that loads each page through the
 * shared ImageLoader. Every page selection, scroll or scroll-state change posts a ClickEvent on
 * the default EventBus. onEventMainThread receives it, fades the prev/next arrows and the
 * "n/total" counter in, and re-arms a 2000 ms timer on cHandler that fades them out again.
 */
package com.brivario.bbmanga.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.brivario.bbmanga.R;
import com.brivario.bbmanga.event.ClickEvent;
import com.brivario.bbmanga.util.Base64;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TuPiao2Activity extends AdActivity implements View.OnClickListener {

    public static final String ARG_ITEM_ID = "item_id";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final String TITLE = "Photo Browser";
    /**
     * Process-wide singleton, so the cache clearing in onOptionsItemSelected empties the same
     * caches that every other user of ImageLoader reads.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    UnderlinePageIndicator indicator;
    DisplayImageOptions options;
    private String fPath;
    /**
     * Page to open once the list is built; it stays 0 unless a saved state supplies another value,
     * and onPostExecute applies it after the adapter exists.
     */
    private int pagerPosition = 0;
    /**
     * Stays 0 until the file list arrives, so before then showOnScreenControls computes hasNext as
     * 0 < -1, false, and shows no next arrow.
     */
    private int pagerCount = 0;

    private TextView mIndexTextView;
    private View mNextImageView,mPrevImageView;
    HackyViewPager pager;

    /**
     * Each fading view has its own show and hide Animation instance; the duration is set right
     * before every start.
     */
    private final Animation mHideNextImageViewAnimation = new AlphaAnimation(1, 0);
    private final Animation mHidePrevImageViewAnimation = new AlphaAnimation(1, 0);
    private final Animation mHideIndexTextViewAnimation = new AlphaAnimation(1, 0);
    private final Animation mShowNextImageViewAnimation = new AlphaAnimation(0, 1);
    private final Animation mShowPrevImageViewAnimation = new AlphaAnimation(0, 1);
    private final Animation mShowIndexTextViewAnimation = new AlphaAnimation(0, 1);

    private final GetterHandler cHandler = new GetterHandler();

    private final Runnable mDismissOnScreenControlRunner = new Runnable() {

        @Override
        public void run() {
            hideOnScreenControls();
        }
    };

    /**
     * Wraps a Runnable in a Message whose what is IMAGE_GETTER_CALLBACK and runs it in
     * handleMessage. Runnables passed to the inherited post or postDelayed carry their own
     * callback and are run by Handler.dispatchMessage without reaching handleMessage, so
     * removeAllGetterCallbacks does not cancel them.
     */
    static class GetterHandler extends Handler {

        private static final int IMAGE_GETTER_CALLBACK = 1;

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == GetterHandler.IMAGE_GETTER_CALLBACK) {
                ((Runnable) msg.obj).run();
            }
        }

        public void postGetterCallback(final Runnable r) {
            postDelayedGetterCallback(r, 0);
        }

        /**
         * Rejects a null Runnable at once instead of failing later when the message is handled; a
         * delay of 0 still goes through the message queue.
         */
        public void postDelayedGetterCallback(final Runnable r, final long delayMillis) {
            if (r == null) {
                throw new NullPointerException();
            }
            final Message m = Message.obtain();
            m.what = GetterHandler.IMAGE_GETTER_CALLBACK;
            m.obj = r;
            sendMessageDelayed(m, delayMillis);
        }

        public void removeAllGetterCallbacks() {
            removeMessages(GetterHandler.IMAGE_GETTER_CALLBACK);
        }
    }

    private class GetPageListTask extends AsyncTask<Object, Void, java.util.List<String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected java.util.List<String> doInBackground(final Object... params) {
            // Runs on a worker thread, so listing and sorting a large directory does not block the
            // UI.
            return buildImageListFromUri(fPath);
        }

        @Override
        protected void onPostExecute(final java.util.List<String> result) {
            // Everything here runs on the main thread after doInBackground returns. The adapter
            // must be set before setCurrentItem and before the indicator is bound, because both
            // read the pager's page count.
            pager.setAdapter(new ImagePagerAdapter(result.toArray(new String[result.size()])));
            pager.setCurrentItem(pagerPosition);
            indicator.setViewPager(pager);
            // Set last, so arrows shown during this call would still see the old count of 0 until
            // the next ClickEvent.
            pagerCount = result.size();
        }

        private java.util.List<String> buildImageListFromUri(final String uri) {
            final java.util.List<String> list = new ArrayList<String>();

            final File f = new File(uri);

            // A missing path gives an empty list. So does a path that is a plain file, because
            // listFiles returns null for it. Either way the pager gets zero pages.
            if (f.exists()) {
                final File[] files = f.listFiles();

                if (files != null) {
                    // Sorting happens before subdirectories are filtered out, so the order among
                    // the kept files is the comparator's order.
                    Arrays.sort(files, this.filecomparator);

                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            list.add("file://" + files[i].getPath());
                        }
                    }
                }
            }
            return list;
        }

        // longer names are Base64-encoded; they sort by their decoded text without its first character
        Comparator<? super File> filecomparator = new Comparator<File>() {
            @Override
            public int compare(final File lhs, final File rhs) {
                // When both names are longer than 2, both are decoded, their first character is
                // dropped, and the rest is compared as text. Otherwise the raw names are compared,
                // which is lexicographic: "10" sorts before "9".
                if (lhs.getName().length() > 2 && rhs.getName().length() > 2) {
                    return new String(Base64.decode(lhs.getName())).substring(1)
                            .compareTo(new String(Base64.decode(rhs.getName())).substring(1));
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped because unregister can throw if the subscriber never registered, for example
            // when onCreate failed before the register call.
            EventBus.getDefault().unregister(this);
        } catch (final Throwable t) {
            // unregister may throw if registration did not go through
        }
        // Cancels a pending fade-out so it cannot run against this activity's views after
        // destruction.
        cHandler.removeCallbacks(mDismissOnScreenControlRunner);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only the current page index is kept; onCreate reads it back into pagerPosition.
        outState.putInt(STATE_ACTIVATED_POSITION, pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pager, menu);
        final ShareActionProvider mShareActionProvider = (ShareActionProvider) menu.findItem(
                R.id.menu_pager_share_action).getActionProvider();

        // The provider records chosen share targets in its default history file so recent choices
        // are ranked first.
        mShareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);

        mShareActionProvider.setShareIntent(createShareIntent());

        return true;
    }

    private Intent createShareIntent() {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, TITLE);
        // The text is decoded from a fixed Base64 constant at every call, then a trailing slash is
        // appended.
        sendIntent.putExtra(Intent.EXTRA_TEXT, new String(Base64.decode("aHR0cDovL3d3dy5tYW5nYXNlYXJjaGVyLmNvbQ==")) + "/");
        return sendIntent;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_pager_clear_cache:
                // Clears both the memory and the disk layers. Pages already on screen keep their
                // bitmaps until they are loaded again.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                return true;
            case R.id.menu_pager_action_lock:
                // Toggles between NOSENSOR, which ignores rotation, and UNSPECIFIED, which lets
                // the system rotate. The icon is changed to match the new state.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    item.setIcon(R.drawable.unlock_32);

                } else {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    item.setIcon(R.drawable.lock_32);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_pager);

        // The layout is inflated and mAdLayout assigned before the superclass onCreate runs, so
        // both already exist while it executes.
        mAdLayout=(LinearLayout)findViewById(R.id.ad);
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupOnScreenControls(findViewById(R.id.rootLayout));

        // Registration must come before any ClickEvent is posted. The page listeners set below
        // post them as soon as the pager moves.
        EventBus.getDefault().register(this);

        // Read as a serializable extra and cast to String; this is the directory that
        // GetPageListTask lists.
        fPath = (String) getIntent().getSerializableExtra(ARG_ITEM_ID);
        setTitle(TITLE);

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
        }

        // Missing and failed images show the same placeholder. Pages are cached on disk and scaled
        // to the view's exact size. RGB_565 uses 2 bytes per pixel instead of 4. EXIF orientation
        // is honored, and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.cancel_128)
                .showImageOnFail(R.drawable.cancel_128)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

        // The listener is set on the indicator, not on the pager, because the indicator takes over
        // the pager's listener once setViewPager is called.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                EventBus.getDefault().post(new ClickEvent());
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
                // Fires repeatedly while a swipe is in progress. Each event restarts the 2000 ms
                // dismiss timer, so the controls stay visible until 2 s after movement stops.
                EventBus.getDefault().post(new ClickEvent());
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                EventBus.getDefault().post(new ClickEvent());
            }
        });

        // Started last, once pager, indicator and options exist, because onPostExecute uses all
        // three.
        new GetPageListTask().execute();

    }

    private void setupOnScreenControls(final View rootView) {
        mNextImageView = rootView.findViewById(R.id.next_image);
        mPrevImageView = rootView.findViewById(R.id.prev_image);
        mIndexTextView = (TextView) rootView.findViewById(R.id.index_total);
        mNextImageView.setOnClickListener(this);
        mPrevImageView.setOnClickListener(this);
        mIndexTextView.setOnClickListener(this);
    }

    private void showOnScreenControls() {
        // With pagerCount 5: on item 0, hasPrev is false and hasNext is 0 < 4, true; on item 4,
        // hasNext is 4 < 4, false. The counter then reads "1/5" or "5/5".
        final boolean hasPrev = pager.getCurrentItem() > 0;
        final boolean hasNext = pager.getCurrentItem() < pagerCount - 1;
        final boolean showingPrev = mPrevImageView.getVisibility() == View.VISIBLE;
        final boolean showingNext = mNextImageView.getVisibility() == View.VISIBLE;
        final boolean showingIndex = mIndexTextView.getVisibility() == View.VISIBLE;

        // A view counts as hidden whether it is INVISIBLE or GONE. So an arrow hidden earlier by
        // either method fades back in, and one that is already visible is not animated again.
        if (hasPrev && !showingPrev) {
            mShowPrevImageViewAnimation.setDuration(500);
            mPrevImageView.startAnimation(mShowPrevImageViewAnimation);
            mPrevImageView.setVisibility(View.VISIBLE);
        } else if (!hasPrev && showingPrev) {
            mHidePrevImageViewAnimation.setDuration(500);
            mPrevImageView.startAnimation(mHidePrevImageViewAnimation);
            // At either end of the list, the unavailable arrow is removed with GONE. The timed
            // hide uses INVISIBLE.
            mPrevImageView.setVisibility(View.GONE);
        }
        if (hasNext && !showingNext) {
            mShowNextImageViewAnimation.setDuration(500);
            mNextImageView.startAnimation(mShowNextImageViewAnimation);
            mNextImageView.setVisibility(View.VISIBLE);
        } else if (!hasNext && showingNext) {
            mHideNextImageViewAnimation.setDuration(500);
            mNextImageView.startAnimation(mHideNextImageViewAnimation);
            mNextImageView.setVisibility(View.GONE);
        }
        if (!showingIndex) {
            mShowIndexTextViewAnimation.setDuration(500);
            mIndexTextView.startAnimation(mShowIndexTextViewAnimation);
            mIndexTextView.setVisibility(View.VISIBLE);
        }
        // The pager index is 0-based, while the counter is shown 1-based.
        mIndexTextView.setText((pager.getCurrentItem() + 1) + "/" + pagerCount);
    }

    /**
     * Fades out only controls that are fully VISIBLE, so repeated calls do not restart animations
     * on views that are already hidden.
     */
    private void hideOnScreenControls() {
        if (mNextImageView.getVisibility() == View.VISIBLE) {
            mHideNextImageViewAnimation.setDuration(500);
            mNextImageView.startAnimation(mHideNextImageViewAnimation);
            mNextImageView.setVisibility(View.INVISIBLE);
        }
        if (mPrevImageView.getVisibility() == View.VISIBLE) {
            mHidePrevImageViewAnimation.setDuration(500);
            mPrevImageView.startAnimation(mHidePrevImageViewAnimation);
            mPrevImageView.setVisibility(View.INVISIBLE);
        }
        if (mIndexTextView.getVisibility() == View.VISIBLE) {
            mHideIndexTextViewAnimation.setDuration(500);
            mIndexTextView.startAnimation(mHideIndexTextViewAnimation);
            mIndexTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void scheduleDismissOnScreenControls() {
        // Removing first keeps at most one dismiss pending, so the 2 s countdown always runs from
        // the latest ClickEvent.
        cHandler.removeCallbacks(mDismissOnScreenControlRunner);
        cHandler.postDelayed(mDismissOnScreenControlRunner, 2000);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.index_total:
                break;
            case R.id.next_image:
                // ViewPager clamps the index to the valid range, so next on the last page and
                // previous on the first page leave the page unchanged.
                pager.setCurrentItem(pager.getCurrentItem()+1);
                break;
            case R.id.prev_image:
                pager.setCurrentItem(pager.getCurrentItem()-1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up moves forward and volume down moves back. Returning true consumes the
                // key, so the media volume does not change.
                pager.setCurrentItem(pager.getCurrentItem()+1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                pager.setCurrentItem(pager.getCurrentItem()-1);
                return true;
        }
        return super.onKeyDown(keyCode, event);
	}

    /**
     * The MainThread suffix makes EventBus deliver this on the UI thread even if a ClickEvent is
     * posted from another thread, which the view changes require.
     */
    public void onEventMainThread(final ClickEvent event) {
        showOnScreenControls();
        scheduleDismissOnScreenControls();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * File URIs in the comparator's order; the page position is the array index.
         */
        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(final String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The object handed back here is the page layout returned by instantiateItem, so it
            // can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null stores no adapter state; on recreation the pages are rebuilt from the
            // directory and pagerPosition restores the page.
            return null;
        }

        @Override
        public Object instantiateItem(final ViewGroup view, final int position) {
            final View imageLayout = inflater.inflate(R.layout.adapter_pager, view, false);
            final ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.image);
            // Each page opens scaled to fit the screen, and pinch-zoom then starts from that fit.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The spinner is shown on start and hidden again on both completion and failure, so it
            // never stays visible after a load ends.
            imageLoader.displayImage(images[position], imageView, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(final String imageUri, final View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(final String imageUri, final View view,
                                                    final FailReason failReason) {
                            // Any failure type not listed leaves message null.
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "IO Error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image Decode Error";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Network Error";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown Error";
                                    break;
                            }
                            Toast.makeText(TuPiao2Activity.this, message, Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }
                    });
            // The page is added at full size inside the pager before it is returned.
            // isViewFromObject depends on the returned object being this same layout.
            view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // The object returned by instantiateItem is the page view itself, so identity with the
            // child view decides the match.
            return view.equals(object);
        }
    }

}
