/*
 * Deletes downloaded files in the background: either a whole manga folder or a single chapter
 * folder. The constructor picks which by the type code and casts the info to the matching class,
 * so an object that does not fit the code throws ClassCastException. onRun then acts on whichever
 * field was set; any other type code leaves both fields null, and the run does nothing.
 */
package com.brivario.bbmanga.job;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.rest.MangaRest;
import com.brivario.bbmanga.util.DownloadFile;

public class CleanJob extends Job {

    public static final int STATUS_MANGA = 0;
    public static final int STATUS_CHAPTER = 1;

    private int mType = STATUS_MANGA;
    private MangaRest.MangaInfo mInfo;
    private MangaRest.ChapterInfo cInfo;

    public CleanJob (int type, Object info) {
        // persist() asks the queue to store the job so it outlives the process, and the shared
        // "clean" group runs deletions one at a time.
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy("clean"));
        mType = type;
        if (type == STATUS_MANGA) {
            mInfo = (MangaRest.MangaInfo) info;
        } else if (type == STATUS_CHAPTER) {
            cInfo = (MangaRest.ChapterInfo) info;
        }
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        if (mType == STATUS_MANGA) {
            DownloadFile.deleteDirectory(DownloadFile.getMangaDir(mInfo));
        } else if (mType == STATUS_CHAPTER) {
            // A chapter folder is removed only while DBAction reports the chapter as
            // STATUS_INTERNET, whereas the manga branch deletes its folder with no status check.
            if (DBAction.checkChapterStatus(cInfo, DBAction.STATUS_INTERNET)) {
                DownloadFile.deleteDirectory(DownloadFile.getChapterDir(cInfo));
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
