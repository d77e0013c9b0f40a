/*
 * Shows a single button that opens the system content picker for one image, and sets the action
 * bar to a plain titled bar. The pick is started on the hosting activity, so the result, with
 * request code 291, goes to the activity's onActivityResult rather than to this fragment.
 */
package com.brivario.bbmanga.fragment;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.brivario.bbmanga.R;

public class OpenFragment extends Fragment {
	private static final int REQUEST_CODE = 291;

	private View mView;
	private ImageButton mImageButton;
	private ActionBar mActionBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_open, container, false);
		mImageButton = (ImageButton) mView.findViewById(R.id.open_btn);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					// Throws ActivityNotFoundException when no installed app handles the intent.
					// The exception is caught, so the tap then does nothing.
					getActivity().startActivityForResult(intent, REQUEST_CODE);
				} catch (ActivityNotFoundException ex) {
					// no app available to pick an image
				}
			}
		});
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Removes any tabs another screen added and sets this screen's title.
		mActionBar = getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setTitle("Open Folder");
		mActionBar.removeAllTabs();
	}

	@Override  
    public void onDestroyView() {  
        super.onDestroyView();
    }  
}
