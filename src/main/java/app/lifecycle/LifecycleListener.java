/*
 * Callbacks that follow an activity's lifecycle; only onCreate receives the activity and its saved
 * state.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * 跟随界面生命周期的回调（SyimBaseActivity.addLifecycleCallback）
 */
public interface LifecycleListener {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
