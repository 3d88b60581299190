/*
 * Reports a content id and switches to a page by index.
 */
package app.server.view;

import com.example.mvp.base.MvpView;

public interface ServerPageView extends MvpView {

    int getContentId();

    void setPage(int pageIndex);
}
