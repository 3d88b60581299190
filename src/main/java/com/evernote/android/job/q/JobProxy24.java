package com.evernote.android.job.q;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.android.job.k_2;
import com.evernote.android.job.v21.a_2;

/**
 * Targets API 24, which adds flex periods and not-roaming networks to the platform job scheduler.
 */
@TargetApi(Build.VERSION_CODES.N)
public class JobProxy24 extends a_2 {

    public JobProxy24(Context context) {
        this(context, "JobProxy24");
    }

    public JobProxy24(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public boolean a(k_2 request) {
        try {
            // A lookup failure in the scheduler service is logged and reported as not scheduled
            // rather than thrown.
            JobInfo jobInfo = j().getPendingJob(request.n());
            return k(jobInfo, request);

        } catch (Exception e) {
            b_4.f(e);
            return false;
        }
    }

    @Override
    public void d(k_2 request) {
        // API 24 passes flex directly to setPeriodic, so reaching this path is unexpected and only
        // logged.
        b_4.j("plantPeriodicFlexSupport called although flex is supported");
        super.d(request);
    }

    @Override
    protected int f(@NonNull k_2.e networkType) {
        switch (networkType) {
            case NOT_ROAMING:
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;
        }
        return super.f(networkType);
    }

    @Override
    protected JobInfo.Builder i(JobInfo.Builder builder, long intervalMs, long flexMs) {
        // The scheduler applies the flex window itself, so no manual flex handling is needed.
        return builder.setPeriodic(intervalMs, flexMs);
    }
}
