/*
 * Shows the login form, prefilled with the email saved from the last login attempt, and sends the
 * credentials as an AccountLoginJob on the shared auth JobManager. The result arrives as an
 * AccountLoginEvent on the main thread through the default EventBus. On success it stores the
 * returned token in Application and replaces itself with AccountAdminFragment in the frame that
 * AccountFragment published. On failure it shows the returned message. The signup and forget
 * buttons replace this screen and push a back stack entry, so those screens return here with
 * popBackStack; onResume skips the form whenever a non-empty token is already stored.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.brivario.bbmanga.AccountConfig;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.event.AccountLoginEvent;
import com.brivario.bbmanga.job.AccountLoginJob;

import de.greenrobot.event.EventBus;

public class AccountLoginFragment extends Fragment {

    private ActionBar mActionBar;
    private View mView;
    private JobManager AuthjobManager;

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private Button mSignupButton;
    private Button mForgetButton;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthjobManager = Application.getInstance().getAuthJobManager();

        // Registered in onCreate so a subscriber exists before any click can queue a login job.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These calls put the activity's shared bar into a plain titled state with no tabs, the
        // same state the signup and forget screens set.
        mActionBar = getActivity().getActionBar();

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mActionBar.setTitle("Settings");

        mActionBar.removeAllTabs();

        mView = inflater.inflate(R.layout.fragment_account_login, container, false);

        mUsernameEditText    = (EditText)mView.findViewById(R.id.account_login_username);
        mPasswordEditText    = (EditText)mView.findViewById(R.id.account_login_password);
        mLoginButton    = (Button) mView.findViewById(R.id.account_login_login);
        mSignupButton   = (Button)mView.findViewById(R.id.account_login_signup);
        mForgetButton   = (Button)mView.findViewById(R.id.account_login_forget);
        mProgressBar    = (ProgressBar)mView.findViewById(R.id.account_login_progressbar);
        mProgressTextView = (TextView)mView.findViewById(R.id.account_login_progressstatus);
        // Prefills the email saved by the last login attempt, whether that attempt succeeded or
        // not.
        mUsernameEditText.setText(Application.getInstance().getAuthEmail());

        mLoginButton.setOnClickListener(new View.OnClickListener() {           //Login   if Login success, then switch to AdminFragment
            @Override
            public void onClick(View v) {
                mLoginButton.setSelected(true);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTextView.setVisibility(View.VISIBLE);
                // The email is saved before the job runs, so it persists even when the login
                // fails.
                Application.getInstance().setAuthEmail(mUsernameEditText.getText().toString());

                // Both fields are read at click time into a new config. The job runs in the
                // background, and its outcome comes back through onEventMainThread.
                AuthjobManager.addJobInBackground(new AccountLoginJob(
                        new AccountConfig.AccountLoginConfig(
                                mUsernameEditText.getText().toString(),
                                mPasswordEditText.getText().toString())));
            }
        });

        mSignupButton.setOnClickListener(new View.OnClickListener() {         //Signup
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Uses the fragment manager that holds this screen and the static frame id.
                // Because of addToBackStack(null), the signup screen's cancel and success paths
                // can pop back here.
                transaction.replace(AccountFragment.mAccountFragmentContainer, new AccountSignupFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        mForgetButton.setOnClickListener(new View.OnClickListener() {           //Forget
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Same pattern as signup: the forget screen returns here when it pops its back
                // stack entry.
                transaction.replace(AccountFragment.mAccountFragmentContainer, new AccountForgetFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null or empty token counts as logged out. Any non-empty token, such as one stored by
        // an earlier successful login, sends the user straight to the admin screen each time this
        // screen resumes.
        if (Application.getInstance().getAuthToken() != null && !Application.getInstance().getAuthToken().isEmpty()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(AccountFragment.mAccountFragmentContainer, new AccountAdminFragment());
            // Because this transaction goes on the back stack, popping back to the login screen
            // runs onResume again, which repeats the redirect while a token is still stored.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any Throwable from unregister is caught and ignored, so onDestroy always finishes.
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
    }

    /**
     * Called by EventBus on the main thread. A code of 0 means success; any other value shows
     * result.msg and leaves the form in place.
     */
    public void onEventMainThread(AccountLoginEvent event) {
        AccountConfig.AccountLoginResult result = event.getAccountLoginResult();
        if (result.code == 0) {
            mLoginButton.setSelected(false);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressTextView.setVisibility(View.INVISIBLE);
            // The token is stored before the switch, so onResume and other readers of Application
            // see the logged-in state.
            Application.getInstance().setAuthToken(result.token);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(AccountFragment.mAccountFragmentContainer, new AccountAdminFragment());
            transaction.addToBackStack(null);
            // commitAllowingStateLoss is used because the event can arrive after the activity has
            // saved its state, for example if the app went to the background while the job ran; a
            // plain commit throws IllegalStateException in that case.
            transaction.commitAllowingStateLoss();
        } else {
            mLoginButton.setSelected(false);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressTextView.setVisibility(View.VISIBLE);
            // The status text now carries the error message instead of the progress status, and
            // the button is usable again for another try.
            mProgressTextView.setText(result.msg);
        }
    }

}
