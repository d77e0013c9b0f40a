/*
 * Shows one manga chapter as a swipeable pager of zoomable images, with fading on-screen controls.
 * The chapter arrives as a serialized MangaRest.ChapterInfo in the intent. GetPageListTask then
 * builds the image URI list off the main thread: it reads the chapter directory on disk when
 * DBAction reports the manga as a favorite, and otherwise fetches a JSON array over HTTP.
 * onPostExecute installs ImagePagerAdapter. Every pager change posts a ClickEvent, and
 * onEventMainThread answers it by showing the controls and scheduling them to hide through
 * cHandler. On destroy, favorites get their reading position recorded and a UIEvent posted.
 */
package com.brivario.bbmanga.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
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

import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.ClickEvent;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.Base64;
import com.brivario.bbmanga.util.DownloadFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TuPiaoActivity extends AdActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key whose value must be a serialized MangaRest.ChapterInfo, because onCreate
	 * dereferences it right away.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * Chapters' Infomation
	 */
	private MangaRest.ChapterInfo cInfo;
	/**
	 * Derived from cInfo in onCreate and used twice: to pick the local or remote page source and
	 * to decide whether onDestroy records history.
	 */
	private MangaRest.MangaInfo mInfo;
	
	HackyViewPager pager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	UnderlinePageIndicator indicator;
	
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Page to open once the adapter is set: 0 on a fresh start, or the value restored from the
	 * saved bundle.
	 */
	private int pagerPosition = 0;
	/**
	 * Stays 0 until onPostExecute runs, so controls shown before loading finishes read "1/0" and
	 * show no arrows.
	 */
	private int pagerCount = 0;
	
	private View mNextImageView;
	private View mPrevImageView;
	private TextView mIndexTextView;

	/**
	 * These animation objects are reused on every show and hide, and each call sets a 500 ms
	 * duration before starting one.
	 */
	private final Animation mHideNextImageViewAnimation = new AlphaAnimation(1.0f, 0.0f);
	private final Animation mHidePrevImageViewAnimation = new AlphaAnimation(1.0f, 0.0f);
	private final Animation mHideIndexTextViewAnimation = new AlphaAnimation(1.0f, 0.0f);
	private final Animation mShowNextImageViewAnimation = new AlphaAnimation(0.0f, 1.0f);
	private final Animation mShowPrevImageViewAnimation = new AlphaAnimation(0.0f, 1.0f);
	private final Animation mShowIndexTextViewAnimation = new AlphaAnimation(0.0f, 1.0f);
	/**
	 * Created with the activity on the main thread, so the delayed dismiss runner posted to it
	 * touches views on that thread.
	 */
	private final GetterHandler cHandler = new GetterHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pager);
		mAdLayout = (LinearLayout) findViewById(R.id.ad);
		super.onCreate(savedInstanceState);
	
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Hides the status bar and keeps the display awake while reading.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|
							 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setupOnScreenControls(findViewById(R.id.rootLayout));

		// Registered before any page callback can post a ClickEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		// cInfo.chapter is read just below, so starting the activity without this extra fails
		// here.
		cInfo = (MangaRest.ChapterInfo) getIntent().getSerializableExtra(ARG_ITEM_ID);
		mInfo = DBAction.getManga_toMangaInfo(cInfo);
		
		setTitle(cInfo.chapter);

		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
		}
		
		// Empty URIs and failed loads show the cancel icon, and results are cached on disk.
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory for large pages.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.cancel_128)
			.showImageOnFail(R.drawable.cancel_128)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();

		pager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		// All three callbacks post a ClickEvent, so any swipe, scroll or settle reveals the
		// controls and restarts the 2 s hide timer. The listener only fires after onPostExecute
		// binds the indicator to the pager.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pagerPosition = position;
				EventBus.getDefault().post(new ClickEvent());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				EventBus.getDefault().post(new ClickEvent());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				EventBus.getDefault().post(new ClickEvent());
			}
		});
		new GetPageListTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		// Only favorited manga get history: cInfo is stored with pagerPosition, and a UIEvent with
		// code 4 is posted.
		if (DBAction.checkMangaInFav(mInfo)) {
			DBAction.recordHistory(cInfo, pagerPosition);
			EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_HISTORY, cInfo));
		}
		// Any failure while unregistering is swallowed so the rest of teardown still runs.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Throwable t) {
			/* Nothing */
		}
		// Drops a pending dismiss so hideOnScreenControls cannot run against a destroyed activity.
		cHandler.removeCallbacks(mDismissOnScreenControlRunner);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The current page is read back into pagerPosition by onCreate.
		outState.putInt(STATE_ACTIVATED_POSITION, pager.getCurrentItem());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pager, menu);

		MenuItem shareItem = menu.findItem(R.id.menu_pager_share_action);
		// The share intent is built once, when the menu is created.
		ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());
		return true;
	}
	
	private Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String suffix = "";
        try {
        	// URLEncoder encodes spaces as "+", so the replace turns them into %20; for example
        	// "One Piece" becomes "One%20Piece". If encoding throws, the suffix stays empty and
        	// only the base address is shared.
        	suffix = "/c/" + URLEncoder.encode(cInfo.name, "utf-8").replace("+", "%20")
        		+ "/" + URLEncoder.encode(cInfo.chapter, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        intent.putExtra(Intent.EXTRA_SUBJECT, cInfo.name + " : New Chapter Updated!");
        intent.putExtra(Intent.EXTRA_TEXT, cInfo.name + " : New Chapter Updated!\n" + cInfo.chapter + " : " + 
        		new String(Base64.decode("aHR0cDovL3d3dy5tYW5nYXNlYXJjaGVyLmNvbQ==")) + suffix);
        return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_pager_action_lock:
	      // Toggles between a sensor-ignoring orientation and the system default, and swaps the
	      // icon to show which state is active.
	      if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
	      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	      	item.setIcon(R.drawable.unlock_32);
	      } else {
	      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	      	item.setIcon(R.drawable.lock_32);
	      }
	      return true;
		// Clears both image caches, so every page is fetched or decoded again the next time it is
		// shown.
		case R.id.menu_pager_clear_cache:
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Routes taps on all three overlay views to onClick.
	 */
	private void setupOnScreenControls(View rootLayout) {
		mNextImageView = rootLayout.findViewById(R.id.next_image);
		mPrevImageView = rootLayout.findViewById(R.id.prev_image);
		mIndexTextView = (TextView) rootLayout.findViewById(R.id.index_total);
		
		mNextImageView.setOnClickListener(this);
		mPrevImageView.setOnClickListener(this);
		mIndexTextView.setOnClickListener(this);
	}
	
	private void showOnScreenControls() {
		// For a 5-page chapter on item 0, mPrevImageView stays hidden and mNextImageView shows. On
		// item 4 the reverse happens, and the label reads "5/5".
		final boolean prevExists = pager.getCurrentItem() > 0;
		final boolean nextExists = pager.getCurrentItem() < pagerCount - 1;

		// Current visibility is checked first so a view that is already visible is not animated
		// again.
		final boolean isPrevImageViewShowedOrShowing = mPrevImageView.getVisibility() == View.VISIBLE;
		final boolean isNextImageViewShowedOrShowing = mNextImageView.getVisibility() == View.VISIBLE;
		final boolean isIndexTextViewShowedOrShowing = mIndexTextView.getVisibility() == View.VISIBLE;
		
		if (prevExists && !isPrevImageViewShowedOrShowing) {
			mShowPrevImageViewAnimation.setDuration(500);
			mPrevImageView.startAnimation(mShowPrevImageViewAnimation);
			mPrevImageView.setVisibility(View.VISIBLE);
		} else if (!prevExists && isPrevImageViewShowedOrShowing) {
			mHidePrevImageViewAnimation.setDuration(500);
			mPrevImageView.startAnimation(mHidePrevImageViewAnimation);
			// Out-of-range arrows become GONE here, while the timed hide uses INVISIBLE.
			mPrevImageView.setVisibility(View.GONE);
		}

		if (nextExists && !isNextImageViewShowedOrShowing) {
			mShowNextImageViewAnimation.setDuration(500);
			mNextImageView.startAnimation(mShowNextImageViewAnimation);
			mNextImageView.setVisibility(View.VISIBLE);
		} else if (!nextExists && isNextImageViewShowedOrShowing) {
			mHideNextImageViewAnimation.setDuration(500);
			mNextImageView.startAnimation(mHideNextImageViewAnimation);
			mNextImageView.setVisibility(View.GONE);
		}
		
		if (!isIndexTextViewShowedOrShowing) {
            mShowIndexTextViewAnimation.setDuration(500);
            mIndexTextView.startAnimation(mShowIndexTextViewAnimation);
            mIndexTextView.setVisibility(View.VISIBLE);
        }

		// The label is 1-based, while pager items are 0-based.
		mIndexTextView.setText((pager.getCurrentItem() + 1) + "/" + pagerCount);
	}

	/**
	 * Fades out only the views that are visible. INVISIBLE keeps their layout space, so showing
	 * them again does not shift the layout.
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
	
	/**
	 * Carries a Runnable in Message.obj under what = 1, and handleMessage casts and runs it on the
	 * handler's thread.
	 */
	static class GetterHandler extends Handler {

		private static final int IMAGE_GETTER_CALLBACK = 1;
		
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case IMAGE_GETTER_CALLBACK:
				((Runnable) message.obj).run();
				break;
			}
		}

		public void postGetterCallback(Runnable getterRunnable) {
			postDelayedGetterCallback(getterRunnable, 0);
		}

		public void postDelayedGetterCallback(Runnable getterRunnable, long delay) {
			// A null is rejected at post time because handleMessage would otherwise fail later
			// while casting and running it.
			if (getterRunnable == null) {
				throw new NullPointerException();
			}

			Message message = Message.obtain();
			message.what = IMAGE_GETTER_CALLBACK;
			message.obj = getterRunnable;
			sendMessageDelayed(message, delay);
		}

		/**
		 * Removes only messages queued through the getter methods, not Runnables posted with
		 * postDelayed.
		 */
		public void removeAllGetterCallbacks() {
			removeMessages(IMAGE_GETTER_CALLBACK);
		}
	}
	
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		@Override
		public void run() {
			hideOnScreenControls();
		}
	};

	/**
	 * Acts as a debounce: every event cancels the pending hide and posts a new one, so the
	 * controls vanish 2 s after the last event.
	 */
	private void scheduleDismissOnScreenControls() {
		// Unschedule any previous dismissControlsRunner
		cHandler.removeCallbacks(mDismissOnScreenControlRunner);

		// Schedule a new one, 2s from now
		cHandler.postDelayed(mDismissOnScreenControlRunner, 2000);
	}

	/**
	 * One page per image URI; each page is an ImageViewTouch with a loading spinner.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView done in instantiateItem for the same page.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, because the view is added explicitly with MATCH_PARENT
			// size before being returned.
			View imageLayout = inflater.inflate(R.layout.adapter_pager, view, false);
			ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.image);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// Loading is asynchronous: the spinner shows when loading starts and is hidden on both
			// failure and completion.
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The failure type is mapped to a short message for the toast.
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
					Toast.makeText(TuPiaoActivity.this, message, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object that instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}
	
	private class GetPageListTask extends AsyncTask<Object, Void, List<String>> {
		
		/**
		 * Each file name is decoded as Base64, its first character is dropped, and the rest is
		 * compared as a string. That is lexicographic, so a decoded "x10" sorts before "x2",
		 * because "10" is less than "2".
		 */
		Comparator<? super File> filecomparator = new Comparator<File>() {
			
			@Override
			public int compare(File file1, File file2) {
				String filename1 = file1.getName();
				filename1 = new String(Base64.decode(filename1)).substring(1);
				String filename2 = file2.getName();
				filename2 = new String(Base64.decode(filename2)).substring(1);
				return filename1.compareTo(filename2); 
			}
		};

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected List<String> doInBackground(Object... params) {
			// The source depends on favorite status: the local chapter directory, or the remote
			// JSON list.
			List<String> arrayjson = null;
			if (DBAction.checkMangaInFav(mInfo)) {
				String uri = DownloadFile.getChapterDir(cInfo).toString();
				arrayjson = buildImageListFromUri(uri);
			} else {
				Uri.Builder builder = new Uri.Builder();
				// The host is assembled from three decoded pieces. The path is
				// /_c/<name>/<chapter>, and appendPath percent-encodes each segment.
				builder.scheme("http").authority(new String(Base64.decode("YXBpLg=="))
						+ new String(Base64.decode("aHVtbGFuZC4="))
						+ new String(Base64.decode("Y29t"))).appendPath("_c")
						.appendPath(cInfo.name)
						.appendPath(cInfo.chapter);

				String url = builder.build().toString();
				String userAgent;
				// Builds the User-Agent as "bbmanga/<versionName> <http.agent>". If the package
				// lookup fails, the version falls back to 1.0.
				try {
					PackageInfo packageInfo = Application.getInstance().getPackageManager()
						.getPackageInfo(Application.getInstance().getPackageName(), 0);
					userAgent = "bbmanga/" + packageInfo.versionName + " " + System.getProperty("http.agent");
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
					userAgent = "bbmanga/1.0 " + System.getProperty("http.agent");
				}
				
				Request request = new Request.Builder()
					.url(url)
					.addHeader("User-Agent", userAgent)
					.build();

				OkHttpClient client = new OkHttpClient();
				// Defaults to an empty JSON array so a network failure still parses into an empty
				// list.
				String responseString = "[]";
				try {
					Call call = client.newCall(request);
					// A blocking call, which is acceptable here because doInBackground runs off
					// the main thread.
					Response response = call.execute();
					responseString = response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					JSONArray jsonArray = new JSONArray(responseString);
					arrayjson = new ArrayList<String>(jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						arrayjson.add(jsonArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					arrayjson = new ArrayList<String>(0);
				}
			}
			return arrayjson;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// An empty result gives an adapter with zero pages.
			pager.setAdapter(new ImagePagerAdapter(result.toArray(new String[result.size()])));
			// Runs after the adapter is set so the restored position applies; ViewPager clamps
			// out-of-range indexes.
			pager.setCurrentItem(pagerPosition);
			// Binding the indicator here is what activates the page-change listener set in
			// onCreate.
			indicator.setViewPager(pager);
			// pagerCount is assigned here and then used for arrow bounds and the label.
			pagerCount = result.size(); 
		}
		
		private List<String> buildImageListFromUri(String uri) {
			List<String> imageList = new ArrayList<String>();
			File imageFile = new File(uri);
			if (imageFile.exists()) {
				File[] imageFiles = imageFile.listFiles();
			    if (imageFiles != null) {
			        Arrays.sort(imageFiles, filecomparator);
			        for (int i = 0 ; i < imageFiles.length ; ++i) {
			            if (imageFiles[i].isFile()) {
			                imageList.add("file://" + imageFiles[i].getPath());
			            }
			        }
			    }
			}
		    return imageList;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume up moves forward and volume down moves back. At either end, ViewPager's
			// clamping leaves the page unchanged, and the key is still consumed.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the index label does nothing.
		case R.id.index_total:
			break;
		case R.id.next_image:
			/* Go Forward */
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		case R.id.prev_image:
			/* Back */
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;
		}
	}
	
	/**
	 * EventBus delivers this on the main thread whatever thread posted the event, so view updates
	 * here are allowed.
	 */
	public void onEventMainThread(ClickEvent event) {
		showOnScreenControls();
		scheduleDismissOnScreenControls();
	}
}
