/*
 * Shows one manga chapter as a swipeable pager of zoomable images. A background task loads the
 * page list, either from a local chapter directory or from a remote JSON endpoint. onCreate reads
 * the MangaData from the intent and takes the saved page index from history, then starts
 * GetPageListTask; its onPostExecute installs a PhotoPagerAdapter and jumps to mViewPagerStart.
 * Pager callbacks post ClickEvents, which this activity receives on the main thread to show the
 * action bar, bottom bar and arrows, and cHandler hides them again two seconds later. The chapter
 * buttons move mData and rerun the task from page 0, and onDestroy saves the current page for
 * favourited manga.
 */
package com.brivario.bbmanga.activity;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.ClickEvent;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.models.IHistory;
import com.brivario.bbmanga.util.Base64;
import com.brivario.bbmanga.util.DownloadFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 看图Activity
 *
 */
public class KanTuActivity extends AdActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Intent extra key carrying the manga data to show.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	private ActionBar mActionBar;
	private LinearLayout mBottomLinearLayout;
	private View mNextChapterImageView;
	private View mPrevChapterImageView;
	private TextView mCurrentChapterTextView;
	private View mNextImageView;
	private View mPrevImageView;
	private HackyViewPager mViewPager;
	private UnderlinePageIndicator mPageIndicator;

	/**
	 * Page to select after the next page list finishes loading; set from history in onCreate and
	 * reset to 0 whenever the chapter changes.
	 */
	private int mViewPagerStart = 0;
	/**
	 * Number of pages in the loaded list, 0 until the first onPostExecute; feeds the "n/count"
	 * label and the hasNext test.
	 */
	private int mViewPagerCount = 0;
	private MainConfig.MangaData mData;

	/**
	 * Arrow fades run between alpha 0 and 0.5, so visible arrows stay half transparent; each
	 * duration is set to 500 ms right before the animation starts.
	 */
	private final Animation mHideNextImageViewAnimation = new AlphaAnimation(
			0.5f, 0.0f);
	private final Animation mHidePrevImageViewAnimation = new AlphaAnimation(
			0.5f, 0.0f);
	private final Animation mShowNextImageViewAnimation = new AlphaAnimation(
			0.0f, 0.5f);
	private final Animation mShowPrevImageViewAnimation = new AlphaAnimation(
			0.0f, 0.5f);
	protected ImageLoader mImageLoader;
	/**
	 * Drives the delayed hiding of the on-screen controls; a Handler built with no arguments binds
	 * to the Looper of the thread that constructs the activity.
	 */
	private final KanTuActivity.GetterHandler cHandler = new GetterHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated and mAdLayout is looked up before super.onCreate runs, so the
		// field is already set while the superclass's onCreate executes.
		setContentView(R.layout.activity_photopager);

		this.mAdLayout = (LinearLayout) this.findViewById(R.id.ad);
		super.onCreate(savedInstanceState);

		this.mActionBar = getActionBar();

		this.mActionBar.setDisplayHomeAsUpEnabled(true);

		// Fullscreen and keep-screen-on stay in effect for as long as this window is shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.mImageLoader = ImageLoader.getInstance();

		this.mViewPager = (HackyViewPager) this.findViewById(R.id.pager);
		this.mPageIndicator = (UnderlinePageIndicator) this
				.findViewById(R.id.indicator);
		// Every pager callback, including each scroll step, posts a ClickEvent, so any swipe shows
		// the controls again and restarts the two-second hide timer.
		this.mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				EventBus.getDefault().post(new ClickEvent());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				EventBus.getDefault().post(new ClickEvent());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				EventBus.getDefault().post(new ClickEvent());
			}
		});

		this.setupOnScreenControls(this.findViewById(R.id.rootLayout));

		// Registration lets onEventMainThread receive ClickEvents; onDestroy unregisters.
		EventBus.getDefault().register(this);

		this.mData = (MainConfig.MangaData) this.getIntent().getSerializableExtra(
				ARG_ITEM_ID);
		this.setTitle(this.mData.mangainfo.name);
		// remember holds the page index that onDestroy stored through recordHistory; with no
		// history the chapter opens at page 0.
		IHistory ihistory = DBAction.getIHistory(mData.getCurrentChapter());
		if (ihistory != null) {
			this.mViewPagerStart = ihistory.remember;
		} else {
			this.mViewPagerStart = 0;
		}
		// The list loads asynchronously, so until onPostExecute the pager has no adapter and
		// mViewPagerCount is 0.
		new GetPageListTask().execute();
	}

	@Override
	protected void onDestroy() {
		this.mImageLoader.clearMemoryCache();

		// History is recorded only for manga in favourites; the saved value is the pager's current
		// index, and the UIEvent tells other subscribers about the change.
		if (DBAction.checkMangaInFav(mData.mangainfo)) {
			DBAction.recordHistory(mData.getCurrentChapter(), mViewPager.getCurrentItem());
			EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_HISTORY, mData.getCurrentChapter()));
		}

		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable t) {
			// this may crash if registration did not go through. just be safe
		}
		// Drops a pending hide runnable so it cannot run against views of a destroyed activity.
		cHandler.removeCallbacks(mDismissOnScreenControlRunner);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_photopager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_pager_action_lock:
			// NOSENSOR is treated as the locked state: tapping again returns to UNSPECIFIED, and
			// the icon is changed to match the new state.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				item.setIcon(R.drawable.unlock_32);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				item.setIcon(R.drawable.lock_32);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Wires the two chapter buttons in the bottom bar and the two page arrows; onClick handles all
	 * four.
	 */
	private void setupOnScreenControls(View rootView) {
		this.mBottomLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.photopager_bottombar);
		this.mNextChapterImageView = rootView
				.findViewById(R.id.photopager_bottombar_nextimage);
		this.mPrevChapterImageView = rootView
				.findViewById(R.id.photopager_bottombar_previmage);
		this.mCurrentChapterTextView = (TextView) rootView
				.findViewById(R.id.photopager_bottombar_text);
		this.mNextChapterImageView.setOnClickListener(this);
		this.mPrevChapterImageView.setOnClickListener(this);

		this.mNextImageView = rootView.findViewById(R.id.next_image);
		this.mPrevImageView = rootView.findViewById(R.id.prev_image);
		this.mNextImageView.setOnClickListener(this);
		this.mPrevImageView.setOnClickListener(this);
	}

	private void showOnScreenControls() {
		this.mActionBar.show();
		this.mBottomLinearLayout.setVisibility(View.VISIBLE);
		final int currentItem = this.mViewPager.getCurrentItem();
		// For example, index 4 of 20 pages in chapter "12" shows "5/20  Ch.12".
		this.mCurrentChapterTextView.setText((currentItem + 1) + "/"
				+ this.mViewPagerCount + "  Ch." + mData.getCurrentChapter().chapter);
		// With 20 pages and index 19, hasNext is false and the next arrow fades out; before any
		// load the count is 0, so hasNext is 0 < -1, which is false.
		final boolean hasPrev = this.mViewPager.getCurrentItem() > 0;
		final boolean hasNext = this.mViewPager.getCurrentItem() < this.mViewPagerCount - 1;
		final boolean isPrevFadedIn = this.mPrevImageView.getVisibility() == View.VISIBLE;
		final boolean isNextFadedIn = this.mNextImageView.getVisibility() == View.VISIBLE;
		// A fade runs only when visibility actually changes, so repeated ClickEvents during a
		// scroll do not restart animations that are already shown.
		if (hasPrev && !isPrevFadedIn) {
			this.mShowPrevImageViewAnimation.setDuration(500);
			this.mPrevImageView.startAnimation(this.mShowPrevImageViewAnimation);
			this.mPrevImageView.setVisibility(View.VISIBLE);
		} else if (!hasPrev && isPrevFadedIn) {
			this.mHidePrevImageViewAnimation.setDuration(500);
			this.mPrevImageView.startAnimation(this.mHidePrevImageViewAnimation);
			this.mPrevImageView.setVisibility(View.GONE);
		}
		if (hasNext && !isNextFadedIn) {
			this.mShowNextImageViewAnimation.setDuration(500);
			this.mNextImageView.startAnimation(this.mShowNextImageViewAnimation);
			this.mNextImageView.setVisibility(View.VISIBLE);
		} else if (!hasNext && isNextFadedIn) {
			this.mHideNextImageViewAnimation.setDuration(500);
			this.mNextImageView.startAnimation(this.mHideNextImageViewAnimation);
			this.mNextImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Arrows become INVISIBLE here but GONE in showOnScreenControls; both count as hidden there
	 * because it tests only for VISIBLE.
	 */
	private void hideOnScreenControls() {
		this.mActionBar.hide();
		this.mBottomLinearLayout.setVisibility(View.INVISIBLE);
		if (this.mNextImageView.getVisibility() == View.VISIBLE) {
			this.mHideNextImageViewAnimation.setDuration(500);
			this.mNextImageView.startAnimation(this.mHideNextImageViewAnimation);
			this.mNextImageView.setVisibility(View.INVISIBLE);
		}
		if (this.mPrevImageView.getVisibility() == View.VISIBLE) {
			this.mHidePrevImageViewAnimation.setDuration(500);
			this.mPrevImageView.startAnimation(this.mHidePrevImageViewAnimation);
			this.mPrevImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Scheduled through cHandler.postDelayed, not through the getter message path.
	 */
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		@Override
		public void run() {
			hideOnScreenControls();
		}
	};

	/**
	 * Removing before posting restarts the timer, so the controls hide 2000 ms after the most
	 * recent event rather than after the first one.
	 */
	private void scheduleDismissOnScreenControls() {
		final int mDismissControlsTime = 2000;
		cHandler.removeCallbacks(mDismissOnScreenControlRunner);
		cHandler.postDelayed(mDismissOnScreenControlRunner,
				mDismissControlsTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photopager_bottombar_nextimage:
			// When moveToNextChapter returns false the chapter stays the same and a toast is
			// shown. Otherwise, for favourited manga, the new chapter is stored as last read
			// before its pages reload.
			if (this.mData.moveToNextChapter()) {
				if (DBAction.checkMangaInFav(mData.mangainfo)) {
					DBAction.setChapterLastread(mData.getCurrentChapter());
					EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, mData.getCurrentChapter()));
				}
				// A newly entered chapter always opens at its first page and ignores any saved
				// history.
				mViewPagerStart = 0;
				new GetPageListTask().execute();
			} else {
				Toast.makeText(this, "End of all", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.photopager_bottombar_previmage:
			if (this.mData.moveToPrevChapter()) {
				if (DBAction.checkMangaInFav(mData.mangainfo)) {
					DBAction.setChapterLastread(mData.getCurrentChapter());
					EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, mData.getCurrentChapter()));
				}
				mViewPagerStart = 0;
				new GetPageListTask().execute();
			} else {
				Toast.makeText(this, "Begin of all", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.next_image:
			this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
			break;
		case R.id.prev_image:
			this.mViewPager
					.setCurrentItem(this.mViewPager.getCurrentItem() - 1);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch straight to the view's own handler and returns its result.
		return v.onTouchEvent(event);
	}

	// Volume keys turn the pages
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume up moves forward and volume down moves back; returning true consumes the key, so
		// the system volume does not change.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			this.mViewPager
					.setCurrentItem(this.mViewPager.getCurrentItem() - 1);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs Runnables that arrive as IMAGE_GETTER_CALLBACK messages; messages with any other what
	 * value are ignored.
	 */
	static class GetterHandler extends Handler {
		private static final int IMAGE_GETTER_CALLBACK = 1;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == IMAGE_GETTER_CALLBACK) {
				((Runnable) msg.obj).run();
			}
		}

		public void postGetterCallback(Runnable runnable) {
			postDelayedGetterCallback(runnable, 0);
		}

		public void postDelayedGetterCallback(Runnable runnable, long delayMillis) {
			// Null is rejected here because handleMessage casts msg.obj to Runnable and runs it.
			if (runnable == null) {
				throw new NullPointerException();
			}
			Message message = Message.obtain();
			message.what = IMAGE_GETTER_CALLBACK;
			message.obj = runnable;
			sendMessageDelayed(message, delayMillis);
		}

		/**
		 * Removes only the getter messages; Runnables posted through post or postDelayed are left
		 * in the queue.
		 */
		public void removeAllGetterCallbacks() {
			removeMessages(IMAGE_GETTER_CALLBACK);
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		private String[] images;
		/**
		 * Images are cached in memory only, never on disk. RGB_565 uses two bytes per pixel, and
		 * an empty URI or a failed load shows the cancel drawable. Each image fades in over 300
		 * ms.
		 */
		private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.cancel_128)
				.showImageOnFail(R.drawable.cancel_128).cacheInMemory(true)
				.cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		PhotoPagerAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return this.images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates a fresh layout without attaching it; the container.addView call
			// below attaches it.
			View imageLayout = getLayoutInflater().inflate(
					R.layout.adapter_photopager, container, false);
			final ImageViewTouch imageView = (ImageViewTouch) imageLayout
					.findViewById(R.id.image);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The spinner shows when loading starts and hides on both completion and failure.
			mImageLoader.displayImage(this.images[position], imageView,
					this.imageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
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
							Toast.makeText(KanTuActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are the
			// same.
			return view.equals(object);
		}

		/**
		 * Nothing is saved or restored, so after recreation the page position comes only from
		 * mViewPagerStart.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * EventBus delivers each ClickEvent here on the main thread, so the views can be touched
	 * directly.
	 */
	public void onEventMainThread(ClickEvent event) {
		this.showOnScreenControls();
		this.scheduleDismissOnScreenControls();
	}

	private class GetPageListTask extends
			AsyncTask<Object, Void, List<String>> {

		/**
		 * Orders downloaded files by Base64-decoding each name, dropping the first decoded
		 * character and comparing the rest as strings. Strings compare character by character, so
		 * "10" sorts before "2".
		 */
		Comparator<? super File> filecomparator = new Comparator<File>() {

			@Override
			public int compare(File f1, File f2) {
				String s1 = f1.getName();
				s1 = new String(Base64.decode(s1)).substring(1);
				String s2 = f2.getName();
				s2 = new String(Base64.decode(s2)).substring(1);
				return s1.compareTo(s2);
			}
		};

		@Override
		protected void onPreExecute() {
			// The chapter buttons stay disabled while a load runs, so they cannot start a second
			// task; onPostExecute enables them again.
			mNextChapterImageView.setEnabled(false);
			mPrevChapterImageView.setEnabled(false);
		}

		@Override
		protected List<String> doInBackground(Object... params) {
			List<String> piclist = null;
			// Favourited chapters marked as downloaded are read from their local directory; all
			// others are fetched over HTTP.
			if (DBAction.checkMangaInFav(mData.mangainfo) && DBAction.getChapterStatus(mData.getCurrentChapter()) == DBAction.STATUS_DOWNLOAD) {
				piclist = buildImageListFromUri(DownloadFile.getChapterDir(
						mData.getCurrentChapter()).toString());
			} else {
				Uri.Builder builder = new Uri.Builder();
				// The host is joined from three Base64-decoded parts, and the path is "_c", then
				// the chapter's name, then its chapter value.
				builder.scheme("http").authority(new String(Base64.decode("YXBpLg=="))+ new String(Base64.decode("aHVtbGFuZC4="))+new String(Base64.decode("Y29t"))).appendPath("_c").appendPath(mData.getCurrentChapter().name).appendPath(mData.getCurrentChapter().chapter);

		    	String url = builder.build().toString();
		    	
		    	String userAgent;
				try {
					// Gives "bbmanga/<versionName> <system http.agent>", with "1.0" used as the
					// version if the package lookup fails.
					userAgent = "bbmanga/" + Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					userAgent = "bbmanga/1.0 " + System.getProperty("http.agent");
				}
				
		    	Request request = new Request.Builder().url(url).addHeader("User-Agent", userAgent).build();
		    	// Starts as "[]", so a failed request parses as an empty page list instead of
		    	// throwing.
		    	String resultStr = "[]";

				try {
					// A blocking execute is acceptable here because doInBackground runs off the
					// main thread.
					Response response = new OkHttpClient().newCall(request).execute();
					resultStr = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	
				try {
					// The body is expected to be a JSON array of image URI strings. Any
					// JSONException, even partway through, replaces the list with an empty one, so
					// this path never returns null.
					JSONArray jArray = new JSONArray(resultStr);
					piclist = new ArrayList<String>(jArray.length());
					for (int i = 0; i < jArray.length(); ++i) {
						piclist.add(jArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					piclist = new ArrayList<String>(0);
				}
			}
			return piclist;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// An empty result gives an adapter with zero pages and leaves the pager blank.
			String[] images = new String[result.size()];
			images = result.toArray(images);

			mViewPager.setAdapter(new PhotoPagerAdapter(images));
			// setCurrentItem follows setAdapter so the saved index applies to the new chapter's
			// pages.
			mViewPager.setCurrentItem(mViewPagerStart);
			mPageIndicator.setViewPager(mViewPager);
			mViewPagerCount = result.size();
			mNextChapterImageView.setEnabled(true);
			mPrevChapterImageView.setEnabled(true);
		}

		private List<String> buildImageListFromUri(String uri) {
			List<String> piclist = new ArrayList<String>();
			File file = new File(uri);
			if (file.exists()) {
				File[] fileslist = file.listFiles();
				if (fileslist != null) {
					Arrays.sort(fileslist, filecomparator);
					for (int i = 0; i < fileslist.length; ++i) {
						if (fileslist[i].isFile()) {
							piclist.add("file://" + fileslist[i].getPath());
						}
					}
				}
			}

			return piclist;
		}
	}

}
