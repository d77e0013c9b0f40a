/*
 * Shows a MangaListFragment, passing on the intent's "item_id" extra as the fragment's argument.
 * The fragment is added only on first creation; after recreation the fragment manager restores the
 * existing one, so no duplicate is stacked.
 */
package com.brivario.bbmanga.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brivario.bbmanga.R;
import com.brivario.bbmanga.fragment.MangaListFragment;

/**
 * Hosts a {@link MangaListFragment} for the item passed in the intent.
 */
public class LieBiaoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listactivity_manga);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("item_id",
					getIntent().getSerializableExtra(
							"item_id"));
			MangaListFragment fragment = new MangaListFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.listactivity_manga_fl, fragment).commit();
		}
	}
}
