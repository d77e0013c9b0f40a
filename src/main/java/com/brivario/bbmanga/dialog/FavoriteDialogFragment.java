/*
 * Asks the user to confirm taking one manga out of favorites, shown as an alert with OK and
 * Cancel. The manga arrives through newInstance, which stores it as a Serializable under the
 * "mangainfo" key, and onCreateDialog reads it back into mInfo. OK runs three steps in order: the
 * favorite is removed in the database, a CleanJob for the manga is queued on the download job
 * manager, and a STATUS_MANGA UIEvent is posted so subscribers can redraw that manga.
 */
package com.brivario.bbmanga.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brivario.bbmanga.Application;
import com.brivario.bbmanga.R;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.event.UIEvent;
import com.brivario.bbmanga.job.CleanJob;
import com.brivario.bbmanga.rest.MangaRest.MangaInfo;

import de.greenrobot.event.EventBus;

public class FavoriteDialogFragment extends DialogFragment {
    private MangaInfo mInfo;

    public static FavoriteDialogFragment newInstance(MangaInfo info) {
        FavoriteDialogFragment dialog = new FavoriteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mangainfo", info);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null when the fragment was built with its constructor instead of
        // newInstance, so this line would then throw NullPointerException.
        mInfo = (MangaInfo) getArguments().getSerializable("mangainfo");
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_favorite_nofavorite_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DBAction.removeMangaFromFav(mInfo);
                        Application.getInstance().getDLJobManager().addJobInBackground(new CleanJob(CleanJob.STATUS_MANGA, mInfo));
                        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MANGA, mInfo));
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }
}
