/*
 * Adapts job requests to the Android N JobScheduler. A request counts as planted when the
 * scheduler returns a pending job for its id and isJobInfoScheduled accepts it. NOT_ROAMING maps
 * to the platform's not-roaming network type, and periodic jobs get a native flex window. Other
 * network types and all remaining behaviour fall through to JobProxy21.
 */
package com.evernote.android.job.q;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.JobProxy21;

@TargetApi(Build.VERSION_CODES.N)
public class JobProxy24 extends JobProxy21 {

    /**
     * Uses this proxy's own tag; subclasses such as JobProxy26 call the two-argument constructor
     * instead.
     */
    public JobProxy24(Context context) {
        this(context, "JobProxy24");
    }

    public JobProxy24(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public boolean isPlatformJobScheduled(JobRequest request) {
        // Any exception from the lookup is passed to mCat.e and reported as not scheduled, so
        // callers never see it thrown.
        try {
            JobInfo jobInfo = getJobScheduler().getPendingJob(request.getJobId());
            return isJobInfoScheduled(jobInfo, request);

        } catch (Exception e) {
            mCat.e(e);
            return false;
        }
    }

    @Override
    public void plantPeriodicFlexSupport(JobRequest request) {
        // Logs a warning, then still defers to the parent's handling.
        mCat.w("plantPeriodicFlexSupport called although flex is supported");
        super.plantPeriodicFlexSupport(request);
    }

    @Override
    protected int convertNetworkType(@NonNull JobRequest.NetworkType networkType) {
        switch (networkType) {
            case NOT_ROAMING:
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;
        }
        return super.convertNetworkType(networkType);
    }

    @Override
    protected JobInfo.Builder createBuilderPeriodic(JobInfo.Builder builder, long intervalMs, long flexMs) {
        // Interval and flex go to setPeriodic together.
        return builder.setPeriodic(intervalMs, flexMs);
    }
}
