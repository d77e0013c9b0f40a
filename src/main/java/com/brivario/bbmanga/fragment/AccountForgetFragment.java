/*
 * Collects a username and asks the server side for account recovery. Pressing submit queues an
 * AccountForgetJob on the shared auth JobManager and shows a spinner and status text. The outcome
 * comes back as an AccountForgetEvent, which the default EventBus delivers to onEventMainThread on
 * the UI thread. On code 0 the screen pops back to the screen that opened it. Otherwise it stays
 * open and shows the returned message. The bus subscription runs from onCreate to onDestroy, and
 * the handler relies on the view fields that onCreateView assigns.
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
import com.brivario.bbmanga.event.AccountForgetEvent;
import com.brivario.bbmanga.job.AccountForgetJob;

import de.greenrobot.event.EventBus;

public class AccountForgetFragment extends Fragment {

    private ActionBar mActionBar;
    private View mView;
    /**
     * The auth job queue held by Application; adding a job returns at once and the job's work
     * happens off the UI thread.
     */
    private JobManager AuthjobManager;

    private EditText mUsernameEditText;
    private Button mSubmitButton;
    private Button mCancelButton;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthjobManager = Application.getInstance().getAuthJobManager();

        // Registering here, before any view or click exists, ensures a subscriber is in place
        // before a job can be queued and post its result.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActionBar = getActivity().getActionBar();

        // Standard mode plus removeAllTabs clears any tab bar that another screen left on the
        // activity's shared ActionBar.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mActionBar.setTitle("Settings");              //ActionBar Title是在这里呀 konw

        mActionBar.removeAllTabs();

        mView = inflater.inflate(R.layout.fragment_account_forget, container, false);

        mUsernameEditText    = (EditText)mView.findViewById(R.id.account_forget_username);
        mSubmitButton   = (Button)mView.findViewById(R.id.account_forget_submit);
        mCancelButton   = (Button)mView.findViewById(R.id.account_forget_cancel);
        mProgressBar    = (ProgressBar)mView.findViewById(R.id.account_forget_progressbar);
        mProgressTextView = (TextView)mView.findViewById(R.id.account_forget_progressstatus);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state marks the button as busy during the request; both branches of
                // the event handler clear it again.
                mSubmitButton.setSelected(true);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTextView.setVisibility(View.VISIBLE);
                // The username is read once at click time and copied into the config, so edits
                // made while the job runs do not change the request.
                AuthjobManager.addJobInBackground(new AccountForgetJob(
                        new AccountConfig.AccountForgetConfig(mUsernameEditText.getText().toString())));
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the back stack entry that the login screen's forget button pushed, which
                // returns to the login screen.
                getFragmentManager().popBackStack();
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any Throwable from unregister is caught and ignored, so onDestroy always finishes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread, so the views can be
     * changed directly. A code of 0 means success; any other value is treated as failure, and
     * result.msg is shown.
     */
    public void onEventMainThread(AccountForgetEvent event) {
        AccountConfig.AccountForgetResult result = event.getAccountForgetResult();
        if (result.code == 0) {
            mSubmitButton.setSelected(false);
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressTextView.setVisibility(View.INVISIBLE);
            getFragmentManager().popBackStack();
        } else {
            mSubmitButton.setSelected(false);
            mProgressBar.setVisibility(View.INVISIBLE);
            // The status text stays visible on failure but now shows the error message, so the
            // user can correct the username and submit again.
            mProgressTextView.setVisibility(View.VISIBLE);
            mProgressTextView.setText(result.msg);
        }
    }
}
