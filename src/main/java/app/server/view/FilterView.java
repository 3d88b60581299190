/*
 * Contract for a filter list: refresh calls and an adapter exposed only as Refreshable.
 */
package app.server.view;

import com.example.adapter.Refreshable;
import com.example.mvp.base.MvpView;

public interface FilterView extends MvpView {
    void refreshFilter();

    void notifyDataSetChanged();

    Refreshable getFilterAdapter();
}
