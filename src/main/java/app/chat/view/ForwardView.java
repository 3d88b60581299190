/*
 * Contract for a forwarding screen: it clears the selection, exposes the session adapter and shows
 * a file value-added service.
 */
package app.chat.view;

import com.example.adapter.ForwardSessionAdapter;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.MvpView;

public interface ForwardView extends MvpView {
    void clearSelection();

    ForwardSessionAdapter getForwardAdapter();

    void showFile(ValueAddedService.FileVAS fileVAS);
}
