/*
 * Runs the app's main screen, a tab host whose tabs depend on a stored check result and on whether
 * the favorite database holds any manga. onCreate builds the tabs, counts launches toward a rate
 * prompt, posts or clears an app-update notification, registers with EventBus and queues
 * background jobs. A later CheckEvent stores its result and rebuilds the tabs. onStart reads a
 * push payload from the launching intent and, by its type, queues a refresh job, shows a promo
 * dialog or opens a manga screen. The promo fields are kept across recreation through the saved
 * instance state.
 */
package com.brivario.bbmanga.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.Strings;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.CheckEvent;
import com.brivario.bbmanga.fragment.AccountFragment;
import com.brivario.bbmanga.fragment.LoadingListFragment;
import com.brivario.bbmanga.fragment.LocalFragment;
import com.brivario.bbmanga.fragment.Online2Fragment;
import com.brivario.bbmanga.fragment.OpenFragment;
import com.brivario.bbmanga.fragment.SearchFragment;
import com.brivario.bbmanga.job.CheckJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.brivario.bbmanga.job.UpgradeJob;
import com.brivario.bbmanga.rest.MangaRest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MainTabsActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	private NotificationManager manager;
	/**
	 * Fixed id for the update notification, so notificationUpdateApp and onCreate can replace or
	 * cancel the same entry.
	 */
	private static final int NOTIFICATION_UPDATE = 2;
	/**
	 * Request code checked in onActivityResult; it is also the request code of the update
	 * notification's PendingIntent.
	 */
	private static final int REQUEST_CODE = 291;
	
	// parse
	private String parse_promot_title,parse_promot_msg,parse_promot_url;
	
	/**
	 * Both job managers come from the Application singleton and are shared with the rest of the
	 * app, not owned by this activity.
	 */
	private JobManager DLjobManager;
	private JobManager UIjobManager;
	private ActionBar mActionBar;

	@SuppressLint("InflateParams")
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);

        mActionBar = this.getActionBar();
        mActionBar.setHomeButtonEnabled(false);
        
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        layoutInflater = LayoutInflater.from(this);
        // Last stored check result; CHECK_NONE both picks the initial tab set and decides below
        // whether a CheckJob is queued.
        int check = getPreferences(Activity.MODE_PRIVATE).getInt("check", Strings.CHECK_NONE);
        updateTabHost(check,true);
        // A promo dialog rebuilt after recreation reads the push fields saved with the state.
        if (savedInstanceState != null) {
            parse_promot_title = savedInstanceState.getString("parse_promot_title");
            parse_promot_msg = savedInstanceState.getString("parse_promot_msg");
            parse_promot_url = savedInstanceState.getString("parse_promot_url");
        }
        if(!getPreferences(Activity.MODE_PRIVATE).getBoolean("fdbk", false)){
			// rate
			long btnm = getPreferences(Activity.MODE_PRIVATE).getLong("btnm", 0);
			SharedPreferences.Editor ed =getPreferences(Activity.MODE_PRIVATE).edit();
			ed.putLong("btnm", btnm+1);
			ed.commit();
			// check google market installed
			long mybtnm = getPreferences(Activity.MODE_PRIVATE).getLong("btnm", 0);
			PackageInfo pi = null;
			try {
				// The market app's package is looked up only to see if it is installed; if it is
				// missing, "fdbk" is set so counting stops on later launches.
				pi = getPackageManager().getPackageInfo("com.android.vending", 0);
			} catch (PackageManager.NameNotFoundException e1) {
				SharedPreferences.Editor ee = getPreferences(Activity.MODE_PRIVATE).edit();
				ee.putBoolean("fdbk", true);
				ee.commit();
			}
			
			// Example: a stored count of 14 becomes 15 above, 15 > 14, so the count is reset to 0
			// and the prompt shows; choosing "no" therefore asks again after another fifteen
			// creations.
			if(pi!=null && mybtnm>14){
				SharedPreferences.Editor e =getPreferences(Activity.MODE_PRIVATE).edit();
				e.putLong("btnm", 0);
				e.commit();
				showRateDialog();
			}
        }
        
        manager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);

		
		try{			
			// "apvr" is read from the separate "apsc" preference file and compared with the
			// installed versionCode; a larger stored value means a newer build exists.
			int nver =  getSharedPreferences("apsc",Activity.MODE_PRIVATE).getInt("apvr", 0);
			int pver = this.getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode;
			
			if(nver>pver){
				notificationUpdateApp();
			}else{
				// When no newer version is known, any update notification left over from an
				// earlier run is removed.
				manager.cancel(NOTIFICATION_UPDATE);
			}
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
        
        // Registration must stay paired with the unregister in onDestroy so CheckEvent reaches
        // onEventMainThread only while this activity exists.
        EventBus.getDefault().register(this); 
        
        // downloading app update job
        DLjobManager = Application.getInstance().getDLJobManager();
        DLjobManager.addJobInBackground(new UpgradeJob());
        // The check job is queued only while no result has been stored; once onEventMainThread
        // saves one, later launches skip it.
        if(check==Strings.CHECK_NONE){
            DLjobManager.addJobInBackground(new CheckJob());
        }
        
        // update manga
        UIjobManager = Application.getInstance().getUIJobManager();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// detect parse push intent
        try{
        	// Parsing errors, including a missing or non-JSON payload, are caught at the end and
        	// only printed, so a bad push never stops the activity.
        	Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	
	        	String PUSHstring = extras.getString("com.parse.Data");
	        	
	        	// The extra is removed before handling so the same push is not processed again the
	        	// next time onStart runs for this intent.
	        	getIntent().removeExtra("com.parse.Data");
	        	
				// get type string
				String push_type =new JSONObject(PUSHstring).getString("type");
				
				// An "update" push refreshes only a manga already stored locally; an unknown name
				// gives null and nothing is queued.
				if(push_type.equals("update")){
					String name =new JSONObject(PUSHstring).getString("name");
					new JSONObject(PUSHstring).getString("chapter");
					// get MangaInfo
					MangaRest.MangaInfo rsi = DBAction.getMangaInfoByName(name);
		        	// add to compare job
					if(rsi!=null){
			            // UIjobManager is assigned in onCreate, which always runs before onStart,
			            // so it is set here.
			            UIjobManager.addJobInBackground(new RefreshJob(rsi));
					}
				}else if(push_type.equals("promot")){
					// The promo text goes into fields, not the dialog call, because
					// onCreateDialog(2) reads them when it builds the dialog.
					parse_promot_title =new JSONObject(PUSHstring).getString("title");
					parse_promot_msg =new JSONObject(PUSHstring).getString("msg");
					parse_promot_url =new JSONObject(PUSHstring).getString("url");
					// display
					showDialog(2);
				}else if(push_type.equals("mangaofday")){
					// A "mangaofday" push carries a whole manga record, built here without a
					// database lookup and handed to the chapter screen under "item_id".
					MangaRest.MangaInfo manga = new MangaRest.MangaInfo();
					manga.name = new JSONObject(PUSHstring).getString("name");
					manga.detail = new JSONObject(PUSHstring).getString("detail");
					manga.photo = new JSONObject(PUSHstring).getString("photo");
					manga.total = new JSONObject(PUSHstring).getInt("total");
					manga.chapter_max = new JSONObject(PUSHstring).getInt("chapter_max");
					manga.click = new JSONObject(PUSHstring).getInt("click");
					
		            Intent intent = new Intent(this,ZhangJieActivity.class);
		            intent.putExtra("item_id", manga);
		            this.startActivity(intent);
				}
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("parse_promot_title", parse_promot_title);
		outState.putString("parse_promot_msg", parse_promot_msg);
		outState.putString("parse_promot_url", parse_promot_url);
	}

	@Override
	protected void onDestroy(){
		try{
			EventBus.getDefault().unregister(this);
		}catch(Throwable e){
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// check with code
		if(requestCode!=REQUEST_CODE){
			// Results that are not this activity's request, were cancelled, or carry no data go
			// straight to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// check result
		if(resultCode!=Activity.RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// check data
		if(data==null){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		// get selected file uri
		Uri uri = data.getData();
		
		// The last path segment is cut off, so "/sdcard/books/a/001.jpg" yields "/sdcard/books/a";
		// any exception, such as a path without a slash, is swallowed and nothing is started.
		try {
			String path = uri.getPath();
			Toast.makeText(this, "File Selected: "+path , Toast.LENGTH_LONG).show();
			int pos = path.lastIndexOf("/");
			path = path.substring(0,pos);

			// goto create
			Intent intent = new Intent(this,TuPiao2Activity.class);
			intent.putExtra("item_id", path);
			this.startActivity(intent);
		} catch (Exception e) {
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateTabHost(int check,boolean updateCheck){
		// check manga count in favorite db
		int mangas = DBAction.getMangaNum();

		// The full five-tab set replaces whatever tabs are there when check is 0 or the favorite
		// database already holds mangas; otherwise only the "open" tab is added, and only on the
		// first call (updateCheck true).
		if(check==Strings.CHECK_PASS || mangas>0){
			// Clearing first lets a CheckEvent replace the single "open" tab, or an earlier full
			// set, without duplicating tabs.
			mTabHost.clearAllTabs();
	        View view1 = layoutInflater.inflate(R.layout.tab_content, null);
	        ImageView iv1 = (ImageView)view1.findViewById(R.id.tab_imageview);
	        iv1.setImageResource(R.drawable.ic_public_white_36pt);
	        
	        View view2 = layoutInflater.inflate(R.layout.tab_content, null);
	        ImageView iv2 = (ImageView)view2.findViewById(R.id.tab_imageview);
	        iv2.setImageResource(R.drawable.ic_search_white_36pt);

	        View view3 = layoutInflater.inflate(R.layout.tab_content, null);
	        ImageView iv3 = (ImageView)view3.findViewById(R.id.tab_imageview);
	        iv3.setImageResource(R.drawable.ic_grade_white_36pt);
	        
	        View view4 = layoutInflater.inflate(R.layout.tab_content, null);
	        ImageView iv4 = (ImageView)view4.findViewById(R.id.tab_imageview);
	        iv4.setImageResource(R.drawable.ic_file_download_white_36pt);
	        
	        View view5 = layoutInflater.inflate(R.layout.tab_content, null);
	        ImageView iv5 = (ImageView)view5.findViewById(R.id.tab_imageview);
	        iv5.setImageResource(R.drawable.ic_settings_white_36pt);
	        
	     	mTabHost.addTab(mTabHost.newTabSpec("online").setIndicator(view1),Online2Fragment.class, null);
	        mTabHost.addTab(mTabHost.newTabSpec("search").setIndicator(view2),SearchFragment.class, null);
	        mTabHost.addTab(mTabHost.newTabSpec("favorite").setIndicator(view3),LocalFragment.class, null);
	        mTabHost.addTab(mTabHost.newTabSpec("loading").setIndicator(view4),LoadingListFragment.class, null);
	        mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator(view5),AccountFragment.class, null);
	        // Users who already have favorites start on that tab; others start on the online list.
	        if(mangas>0){
	        	mTabHost.setCurrentTabByTag("favorite");
	        }else{
	        	mTabHost.setCurrentTabByTag("online");
	        }
        }else if(updateCheck){
	        // When updateCheck is false, as from onEventMainThread, this branch is skipped, so a
	        // failing result leaves the current tabs unchanged.
	        View view1 = layoutInflater.inflate(R.layout.tab_content, null);
	        ImageView iv1 = (ImageView)view1.findViewById(R.id.tab_imageview);
	        iv1.setImageResource(R.drawable.ic_folder_open_white_36pt);
        	mTabHost.addTab(mTabHost.newTabSpec("open").setIndicator(view1),OpenFragment.class, null);
        }
	}
	
	void showRateDialog() {
		RateAlertDialogFragment.newInstance().show(getFragmentManager(), "dialog");
    }
	
	/**
	 * Static so the framework can recreate it after a configuration change; it reads the host's
	 * preferences through getActivity().
	 */
	public static class RateAlertDialogFragment extends DialogFragment {
		public static RateAlertDialogFragment newInstance() {  
            return new RateAlertDialogFragment();
        } 
		
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_body)
            .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                // Accepting marks the prompt as settled before opening the store page, so the
                // rating question never appears again.
                public void onClick(DialogInterface dialog, int whichButton) {
        	
                	// pref
                	SharedPreferences.Editor e = getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
                	e.putBoolean("fdbk", true);
        			e.commit();
                	
        			// goto market
                    Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.brivario.bbmanga"));
					startActivity(intent);
                    } 
                }
            )
            .setNeutralButton(R.string.no,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    	// do nothing
                    }
                }
            )
            .setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                // "never" settles the prompt just like accepting, but without opening the store.
                public void onClick(DialogInterface dialog, int whichButton) {
                	// pref
                	SharedPreferences.Editor e = getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
                	e.putBoolean("fdbk", true);
        			e.commit();
                    }
                }
            )
            .create();
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

	    // Only id 2, used for the promo push, builds a dialog; any other id returns null.
	    switch (id) {
	    case 2:
	    	return new AlertDialog.Builder(MainTabsActivity.this)
			.setTitle(parse_promot_title)
			.setMessage(parse_promot_msg)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
			    // The button opens whatever URL the push supplied in an external viewer.
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(parse_promot_url));
					startActivity(intent);
			}
	
			})
			.setNegativeButton(R.string.no,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
					int whichButton) {
	
				}
	
			    }).create();
	    default:
	    	return null;
	    }
	}
	
	public void notificationUpdateApp() {
		
		// Cancelling first replaces any earlier update notification rather than stacking a second
		// one.
		manager.cancel(NOTIFICATION_UPDATE);
		
		// Auto-cancel removes the entry when tapped, and the one-shot PendingIntent can be used
		// only once.
		Notification notification = new NotificationCompat.Builder(getBaseContext())
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(getBaseContext().getString(R.string.app_update_notifycation_title))
				.setAutoCancel(true)
				.setContentTitle(getBaseContext().getString(R.string.app_update_notifycation_title))
				.setContentText(getBaseContext().getString(R.string.app_update_notifycation_content))
				.setContentIntent(
						PendingIntent.getActivity(getBaseContext(),
								REQUEST_CODE, createUpdateIntent(),
								PendingIntent.FLAG_ONE_SHOT))
				.build();

		manager.notify(NOTIFICATION_UPDATE, notification);
	}

	// download update page
	private Intent createUpdateIntent() {
		// NEW_TASK lets the notification start the activity outside an existing task; CLEAR_TOP
		// with SINGLE_TOP reuses an update screen already on top instead of stacking another.
		Intent intent = new Intent(getBaseContext(), GengXinActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * EventBus calls this on the main thread because of the method name, which is why the tab host
	 * can be changed directly here.
	 */
	public void onEventMainThread(CheckEvent event){
		// store value
		SharedPreferences.Editor e = getPreferences(Activity.MODE_PRIVATE).edit();
        // Storing the result first means the next onCreate builds the matching tabs and does not
        // queue another CheckJob.
        e.putInt("check", event.mResult);
		e.commit();
		// display
		updateTabHost(event.mResult,false);
	}
}
