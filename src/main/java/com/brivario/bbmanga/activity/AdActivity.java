package com.brivario.bbmanga.activity;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad banner base of the readers: the ad networks are not part of this build, so
 * the banner container the subclasses set before onCreate stays empty.
 */
public class AdActivity extends Activity {
    protected LinearLayout mAdLayout;
}
