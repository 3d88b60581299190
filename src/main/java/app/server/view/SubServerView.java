/*
 * Exposes the sub-server adapter and a hook to refresh its displayed data.
 */
package app.server.view;

import com.example.adapter.SubServerAdapter;
import com.example.mvp.base.MvpView;

public interface SubServerView extends MvpView {
    void notifyDataSetChanged();

    SubServerAdapter getSubServerAdapter();
}
