/*
 * Password-change form: it reads the old password, the new one and its repeat, and sends them with
 * the stored token as an AccountChangepwdJob on the auth job manager. The outcome returns as an
 * AccountChangepwdEvent handled on the main thread. On code 0 the stored token is cleared and the
 * screen pops off the back stack; otherwise the form stays and shows the returned message. Cancel
 * pops back without queuing anything.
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
import com.brivario.bbmanga.AccountConfig.AccountChangepwdConfig;
import com.brivario.bbmanga.AccountConfig.AccountChangepwdResult;
import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.event.AccountChangepwdEvent;
import com.brivario.bbmanga.job.AccountChangepwdJob;

import de.greenrobot.event.EventBus;

public class AccountChangepwdFragment extends Fragment {
    private JobManager AuthjobManager;

    private View mView;
    private ActionBar mActionBar;

    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mReNewPasswordEditText;
    private Button mConfirmButton;
    private Button mCancelButton;

    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthjobManager = Application.getInstance().getAuthJobManager();

        // Registered from onCreate to onDestroy so the result event reaches onEventMainThread for
        // the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActionBar = getActivity().getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setTitle("Settings");
        mActionBar.removeAllTabs();

        mView = inflater.inflate(R.layout.fragment_account_changepwd, container, false);
        mOldPasswordEditText = (EditText)mView.findViewById(R.id.account_changepwd_oldpassword);
        mNewPasswordEditText = (EditText)mView.findViewById(R.id.account_changepwd_newpassword);
        mReNewPasswordEditText = (EditText)mView.findViewById(R.id.account_changepwd_renewpassword);
        mConfirmButton = (Button)mView.findViewById(R.id.account_changepwd_confirm);
        mCancelButton = (Button)mView.findViewById(R.id.account_changepwd_cancel);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.account_changepwd_progressbar);
        mProgressTextView = (TextView)mView.findViewById(R.id.account_changepwd_progressstatus);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the form busy until AccountChangepwdEvent arrives and resets these views.
                mConfirmButton.setSelected(true);
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                mProgressTextView.setVisibility(TextView.VISIBLE);

                // All three strings go to the job exactly as typed; this fragment compares or
                // checks none of them.
                AuthjobManager.addJobInBackground(new AccountChangepwdJob(new AccountChangepwdConfig(
                        Application.getInstance().getAuthToken(),
                        mOldPasswordEditText.getText().toString(),
                        mNewPasswordEditText.getText().toString(),
                        mReNewPasswordEditText.getText().toString())));
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Wrapped so a failing unregister cannot break fragment teardown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
    }

    public void onEventMainThread(AccountChangepwdEvent event) {
        AccountChangepwdResult result = event.getAccountChangepwdResult();
        int status = result.code;

        // A result code of 0 is treated as success; any other value keeps the user on this form.
        if (status == 0) {
            mConfirmButton.setSelected(false);
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            mProgressTextView.setVisibility(TextView.INVISIBLE);

            // Clearing the token ends the session here: once the pop returns to
            // AccountAdminFragment, its onResume finds no token and opens the login screen.
            Application.getInstance().setAuthToken(null);
            getFragmentManager().popBackStack();

        } else {
            // The token is kept and the fields are not cleared, so the user can correct the input
            // and confirm again while the status text shows the returned message.
            mConfirmButton.setSelected(false);
            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
            mProgressTextView.setVisibility(TextView.VISIBLE);
            mProgressTextView.setText(result.msg);
        }
    }
}
