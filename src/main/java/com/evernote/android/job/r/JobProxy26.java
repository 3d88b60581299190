/*
 * Extends the N proxy with platform O features. Every built job gets battery-not-low and
 * storage-not-low constraints, METERED maps to the metered network type, and transient extras go
 * onto the builder. A pending job counts as scheduled only when the scheduler returns one whose id
 * matches the request.
 */
package com.evernote.android.job.r;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.q.JobProxy24;

@TargetApi(Build.VERSION_CODES.O)
public class JobProxy26 extends JobProxy24 {

    public JobProxy26(Context context) {
        super(context, "JobProxy26");
    }

    @NonNull
    @Override
    protected JobInfo.Builder createBaseBuilder(JobRequest request, boolean flexSupport) {
        // Takes the builder from the parent chain and adds both O constraints straight from the
        // request's flags.
        return super.createBaseBuilder(request, flexSupport)
                .setRequiresBatteryNotLow(request.requiresBatteryNotLow())
                .setRequiresStorageNotLow(request.requiresStorageNotLow());
    }

    @Override
    protected boolean isJobInfoScheduled(@Nullable JobInfo jobInfo, @NonNull JobRequest request) {
        // A null result from getPendingJob means no job with this id is pending.
        return jobInfo != null && jobInfo.getId() == request.getJobId();
    }

    @Override
    protected int convertNetworkType(@NonNull JobRequest.NetworkType networkType) {
        switch (networkType) {
            // Only METERED is handled here; NOT_ROAMING goes through JobProxy24, and other types
            // go further up the chain.
            case METERED:
                return JobInfo.NETWORK_TYPE_METERED;
        }
        return super.convertNetworkType(networkType);
    }

    @Override
    protected JobInfo.Builder setTransientBundle(JobRequest request, JobInfo.Builder builder) {
        // Transient extras come from the request as they are.
        return builder.setTransientExtras(request.getTransientExtras());
    }
}
