/*
 * Reuses MangaListFragment unchanged and, once its view exists, sets the activity's action bar to
 * standard navigation titled "Favorite List", removing all tabs.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

public class FavoriteFragment extends MangaListFragment {
    private ActionBar mActionBar;
    public FavoriteFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = getActivity().getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setTitle("Favorite List");
        mActionBar.removeAllTabs();
    }
}
