/*
 * Account settings screen for a signed-in user: it shows the account email and lets the user log
 * out, change the password, back up to the cloud or restore from it. Each account action is queued
 * as a job on the auth job manager, and the results come back as EventBus events handled on the
 * main thread by the onEventMainThread overloads. The fragment is registered on the bus from
 * onCreate to onDestroy. onResume sends the user to the login screen whenever no token is stored,
 * and a successful restore saves the returned manga list and queues a RefreshJob for every stored
 * manga.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.AccountConfig.AccountCloudbackupConfig;
import com.brivario.bbmanga.AccountConfig.AccountCloudbackupResult;
import com.brivario.bbmanga.AccountConfig.AccountCloudrestoreConfig;
import com.brivario.bbmanga.AccountConfig.AccountCloudrestoreResult;
import com.brivario.bbmanga.AccountConfig.AccountLogoutConfig;
import com.brivario.bbmanga.AccountConfig.AccountLogoutResult;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.AccountCloudbackupEvent;
import com.brivario.bbmanga.event.AccountCloudrestoreEvent;
import com.brivario.bbmanga.event.AccountLogoutEvent;
import com.brivario.bbmanga.job.AccountCloudbackupJob;
import com.brivario.bbmanga.job.AccountCloudrestoreJob;
import com.brivario.bbmanga.job.AccountLogoutJob;
import com.brivario.bbmanga.job.RefreshJob;
import com.brivario.bbmanga.models.IManga;
import com.brivario.bbmanga.rest.MangaRest;

import de.greenrobot.event.EventBus;

public class AccountAdminFragment extends Fragment {
    /**
     * Runs the logout, backup and restore jobs; taken from Application once in onCreate.
     */
    private JobManager AuthjobManager;
    /**
     * Used only for the RefreshJobs queued after a successful cloud restore.
     */
    private JobManager OnejobManager;

    private View mView;
    private ActionBar mActionBar;

    private TextView mUsernameTextView;
    private Button mLogoutButton;
    private Button mChangepwdButton;
    private Button mCloudbackupButton;
    private Button mCloudrestoreButton;

    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthjobManager = Application.getInstance().getAuthJobManager();
        OnejobManager = Application.getInstance().getOneJobManager();

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the activity action bar each time the view is built: standard navigation, this
        // screen's title, and no tabs left over from a previous screen.
        mActionBar = getActivity().getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setTitle("Settings");
        mActionBar.removeAllTabs();

        mView = inflater.inflate(R.layout.fragment_account_admin, container, false);
        mUsernameTextView = (TextView)mView.findViewById(R.id.account_admin_username);
        mLogoutButton = (Button)mView.findViewById(R.id.account_admin_logout);
        mChangepwdButton = (Button)mView.findViewById(R.id.account_admin_changepwd);
        mCloudbackupButton = (Button)mView.findViewById(R.id.account_admin_cloudbackup);
        mCloudrestoreButton = (Button)mView.findViewById(R.id.account_admin_cloudrestore);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.account_admin_progressbar);
        mProgressTextView = (TextView)mView.findViewById(R.id.account_admin_progressstatus);

        mUsernameTextView.setText(Application.getInstance().getAuthEmail());
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read here before the next line clears it; swapping the two lines
                // would hand the logout job a null token.
                AuthjobManager.addJobInBackground(new AccountLogoutJob(new AccountLogoutConfig(Application.getInstance().getAuthToken())));
                Application.getInstance().setAuthToken(null);

                // Leaves this screen at once rather than waiting for AccountLogoutEvent.
                getFragmentManager().popBackStack();
            }
        });
        mChangepwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                Fragment fragment = new AccountChangepwdFragment();
                // Swaps in the password screen inside the container id held by AccountFragment;
                // the back-stack entry lets that screen's Cancel button, which pops the stack,
                // return here.
                trans.replace(AccountFragment.mAccountFragmentContainer, fragment);
                trans.addToBackStack(null);
                trans.commit();
            }
        });
        mCloudbackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state plus the visible spinner and status text mark the backup as
                // running until AccountCloudbackupEvent resets them.
                mCloudbackupButton.setSelected(true);
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                mProgressTextView.setVisibility(TextView.VISIBLE);

                AuthjobManager.addJobInBackground(new AccountCloudbackupJob(new AccountCloudbackupConfig(Application.getInstance().getAuthToken())));
            }
        });
        mCloudrestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCloudrestoreButton.setSelected(true);
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                mProgressTextView.setVisibility(TextView.VISIBLE);

                // As with backup, the token is read at click time; the restore result arrives as
                // AccountCloudrestoreEvent.
                AuthjobManager.addJobInBackground(new AccountCloudrestoreJob(new AccountCloudrestoreConfig(Application.getInstance().getAuthToken())));
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the check also covers returning from the password screen: a
        // successful change clears the token, the pop brings this fragment back, and this branch
        // then replaces it with AccountLoginFragment.
        if (Application.getInstance().getAuthToken() == null || Application.getInstance().getAuthToken().isEmpty()) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            Fragment fragment = new AccountLoginFragment();
            trans.replace(AccountFragment.mAccountFragmentContainer, fragment);
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped so that any failure in it cannot break fragment teardown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
    }

    public void onEventMainThread(AccountLogoutEvent event) {
        AccountLogoutResult result = event.getAccountLogoutResult();
        int status = result.code;
    }

    public void onEventMainThread(AccountCloudbackupEvent event) {
        AccountCloudbackupResult result = event.getAccountCloudbackupResult();

        // Success and failure end the same way here: the busy state is cleared and the message
        // returned with the result is shown.
        if (result.code == 0) {
            mCloudbackupButton.setSelected(false);
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            mProgressTextView.setVisibility(TextView.VISIBLE);
            mProgressTextView.setText(result.msg);

        } else {
            mCloudbackupButton.setSelected(false);
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            mProgressTextView.setVisibility(TextView.VISIBLE);
            mProgressTextView.setText(result.msg);
        }
    }

    public void onEventMainThread(AccountCloudrestoreEvent event) {
        AccountCloudrestoreResult result = event.getAccountCloudrestoreResult();

        // Only code 0 touches the database; on failure the local manga list is left as it was and
        // only the message is shown.
        if (result.code == 0) {
            mCloudrestoreButton.setSelected(false);
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            mProgressTextView.setVisibility(TextView.VISIBLE);
            mProgressTextView.setText(result.msg);

            // The restored list is saved first so the loop below reads it back from the database.
            DBAction.saveMangeList_JSONObject(result.mangalist);

            // One RefreshJob per manga now stored, each converted to MangaInfo; a restore that
            // leaves five manga in the database queues five jobs on the one-job manager.
            for (IManga manga : DBAction.getMangaList()) {
               OnejobManager.addJobInBackground(new RefreshJob(MangaRest.IMangaToMangaInfo(manga)));
            }
        } else {
            mCloudrestoreButton.setSelected(false);
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            mProgressTextView.setVisibility(TextView.VISIBLE);
            mProgressTextView.setText(result.msg);
        }
    }
}
