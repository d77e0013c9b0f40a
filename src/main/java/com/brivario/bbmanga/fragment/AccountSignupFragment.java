/*
 * Shows a sign-up form. Pressing create sends the username, the password and the repeated password
 * as an AccountSignupJob on the shared auth JobManager, with a spinner and status text shown
 * meanwhile. The outcome arrives as an AccountSignupEvent on the main thread through the default
 * EventBus. On code 0 the screen pops back to the login screen that pushed it; otherwise it stays
 * open and shows result.msg. The bus registration lasts from onCreate to onDestroy.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.brivario.bbmanga.event.AccountSignupEvent;
import com.brivario.bbmanga.job.AccountSignupJob;

import de.greenrobot.event.EventBus;

public class AccountSignupFragment extends Fragment {

    private ActionBar mActionBar;
    private View mView;
    private JobManager AuthjobManager;

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mRePasswordEditText;
    private Button mCreateButton;
    private Button mCancelButton;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthjobManager = Application.getInstance().getAuthJobManager();

        // Registered before any click can queue a job, so the signup result has a subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActionBar = getActivity().getActionBar();

        // Resets the activity's shared bar to a plain titled state with no tabs, matching the
        // other account screens.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mActionBar.setTitle("Settings");

        mActionBar.removeAllTabs();

        mView = inflater.inflate(R.layout.fragment_account_signup, container, false);

        mUsernameEditText    = (EditText)mView.findViewById(R.id.account_signup_username);
        mPasswordEditText    = (EditText)mView.findViewById(R.id.account_signup_password);
        mRePasswordEditText  = (EditText)mView.findViewById(R.id.account_signup_repassword);
        mCreateButton    = (Button) mView.findViewById(R.id.account_signup_create);
        mCancelButton    = (Button) mView.findViewById(R.id.account_signup_cancel);
        mProgressBar     = (ProgressBar)mView.findViewById(R.id.account_signup_progressbar);
        mProgressTextView = (TextView)mView.findViewById(R.id.account_signup_progressstatus);

        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the button as busy; the event handler clears the selected state in both
                // outcomes.
                mCreateButton.setSelected(true);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTextView.setVisibility(View.VISIBLE);
                // This screen does not compare the two passwords itself; both go into the config
                // exactly as typed and are read at click time.
                AuthjobManager.addJobInBackground(new AccountSignupJob(
                        new AccountConfig.AccountSignupConfig(
                                mUsernameEditText.getText().toString(),
                                mPasswordEditText.getText().toString(),
                                mRePasswordEditText.getText().toString())));
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the entry that the login screen's signup button pushed, which returns to
                // the login form without sending anything.
                getFragmentManager().popBackStack();
            }
        });

        return mView;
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
     * Called by EventBus on the main thread. A code of 0 means the account was created; any other
     * value keeps the form open and shows result.msg.
     */
    public void onEventMainThread(AccountSignupEvent event) {
        AccountConfig.AccountSignupResult result = event.getAccountSignupResult();
        if (result.code == 0) {
            mCreateButton.setSelected(false);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressTextView.setVisibility(View.INVISIBLE);
            // Popping rebuilds the login view, which prefills the email saved by the last login
            // attempt rather than the username just registered.
            getFragmentManager().popBackStack();
        } else {
            mCreateButton.setSelected(false);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressTextView.setVisibility(View.VISIBLE);
            // The status text switches from the progress status to the error message, so the user
            // can edit the fields and try again.
            mProgressTextView.setText(result.msg);
        }
    }
}
