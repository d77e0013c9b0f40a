/*
 * Shows a search screen inside the host activity. When its view is built, it switches the host
 * action bar to standard navigation with a fixed title and no tabs, then inflates the search
 * layout. Pressing the search button reads the typed text, hides the soft keyboard, and starts
 * LieBiaoActivity. The query travels in a MainConfig.MainItem stored under the extra key
 * "item_id".
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brivario.bbmanga.MainConfig;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.activity.LieBiaoActivity;

public class SearchFragment extends Fragment {

    private ActionBar mActionBar;
    private View mView;
    private EditText mEditText;
    private ImageButton mImageButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The action bar belongs to the host activity, so these settings stay in place after this
        // fragment goes away. Nothing in onDestroyView puts them back. removeAllTabs clears any
        // tabs an earlier screen added, which is why standard navigation mode is set first.
        mActionBar = getActivity().getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setTitle("Search Engine");
        mActionBar.removeAllTabs();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        mView = inflater.inflate(R.layout.fragment_search, container, false);
        mEditText = (EditText) mView.findViewById(R.id.search_text);
        mImageButton = (ImageButton) mView.findViewById(R.id.search_btn);
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty field is not rejected, so an empty string is passed on as the query.
                String query = mEditText.getText().toString();
                InputMethodManager imn = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden with the field's window token before the next activity
                // starts, so it does not stay open over the results.
                imn.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                Intent intent = new Intent(getActivity(), LieBiaoActivity.class);
                // The typed text is the fourth constructor argument. The first three are the same
                // fixed values for every search.
                MainConfig.MainItem item = new MainConfig.MainItem("7", "Search", "_search", query);
                intent.putExtra("item_id", item);
                startActivity(intent);
            }
        });
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
