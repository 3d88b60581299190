package com.evernote.android.job.r;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.k_2;
import com.evernote.android.job.q.JobProxy24;

/**
 * Targets API 26, adding battery, storage and metered constraints plus transient extras.
 */
@TargetApi(Build.VERSION_CODES.O)
public class JobProxy26 extends JobProxy24 {

    public JobProxy26(Context context) {
        super(context, "JobProxy26");
    }

    @NonNull
    @Override
    protected JobInfo.Builder g(k_2 request, boolean flexSupport) {
        // Adds the battery-not-low and storage-not-low requirements on top of everything the
        // parent builder sets.
        return super.g(request, flexSupport)
                .setRequiresBatteryNotLow(request.D())
                .setRequiresStorageNotLow(request.G());
    }

    @Override
    protected boolean k(@Nullable JobInfo jobInfo, @NonNull k_2 request) {
        // A job counts as pending only when the scheduler returns a job with the same id as the
        // request.
        return jobInfo != null && jobInfo.getId() == request.n();
    }

    @Override
    protected int f(@NonNull k_2.e networkType) {
        switch (networkType) {
            case METERED:
                return JobInfo.NETWORK_TYPE_METERED;
        }
        return super.f(networkType);
    }

    @Override
    protected JobInfo.Builder n(k_2 request, JobInfo.Builder builder) {
        // Transient extras are not persisted, so they are lost if the job outlives a reboot.
        return builder.setTransientExtras(request.t());
    }
}
