/*
 * Shows the loading and refresh states and a count flagged as client or not.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;

public interface ConnectionView extends MvpView {

    void setLoadingVisible(boolean flag);

    void setCount(boolean isClient, int count);

    void setRefreshing(boolean refreshing);
}
