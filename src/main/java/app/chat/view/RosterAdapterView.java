/*
 * Exposes a roster selection adapter and a hook to refresh its displayed data.
 */
package app.chat.view;

import com.example.adapter.RosterSelectionAdapter;
import com.example.mvp.base.MvpView;

public interface RosterAdapterView extends MvpView {
    RosterSelectionAdapter getRosterAdapter();

    void notifyDataSetChanged();
}
