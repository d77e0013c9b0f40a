/*
 * Hosts the account screens. It inflates a layout containing a frame and puts a new
 * AccountLoginFragment into that frame through the child fragment manager. It also publishes the
 * frame's id in a static field, which the child screens use as the target of their own replace
 * transactions.
 */
package com.brivario.bbmanga.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivario.bbmanga.R;

public class AccountFragment extends Fragment {

    private View mView;
    /**
     * Public and static so that child fragments can read it without holding a reference to this
     * fragment. It holds a layout id, not a view, and is reassigned on every onCreateView.
     */
    public static int mAccountFragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_account, container, false);

        mAccountFragmentContainer = R.id.account_frame;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Every onCreateView commits a fresh login screen into the frame.
        transaction.replace(R.id.account_frame, new AccountLoginFragment());
        transaction.commit();

        return mView;
    }
}
