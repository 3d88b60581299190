/*
 * Runnable that UserMergeTask posts to the UI thread to hand the merged code back to its
 * activity's finishWithUsers.
 */
package com.example.mvp.view.activity.impl;

class UiUpdateTask implements Runnable {
    final UserMergeTask mergeTask;

    UiUpdateTask(UserMergeTask mergeTask) {
        this.mergeTask = mergeTask;
    }

    @Override
    public void run() {
        mergeTask.activity.finishWithUsers(mergeTask.info);
    }
}
