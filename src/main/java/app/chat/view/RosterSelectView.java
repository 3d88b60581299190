/*
 * Contract for a roster selection screen: empty and loading states, a selection adapter with a
 * refresh hook, and getService redeclared to return ChatServiceApi.
 */
package app.chat.view;

import com.example.adapter.RosterSelectionAdapter;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface RosterSelectView extends MvpView {

    @Override
    ChatServiceApi getService();

    RosterSelectionAdapter getRosterAdapter();

    void setEmptyState(boolean flag);

    void notifyDataSetChanged();

    void setLoadingState(boolean flag);

}
