/*
 * Receives scheduled jobs, logs their parameters when the SDK debug flag is set, and does no
 * further work.
 */
package com.privotix.unityplugin;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    /**
     * Returning false reports the job as finished at once. onStopJob's false asks for no
     * reschedule.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (com.weltara.sdk.Utile.isDebug()) {
            com.weltara.sdk.Utile.LogDebug(TAG, "onStartJob, jobParameters: " + jobParameters.toString());
        }

        // 任务处理完毕，返回 false
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
