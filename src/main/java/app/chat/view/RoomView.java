/*
 * Exposes the room adapter and a hook to refresh its displayed data.
 */
package app.chat.view;

import com.example.adapter.RoomAdapter;
import com.example.mvp.base.MvpView;

public interface RoomView extends MvpView {
    void notifyDataSetChanged();

    RoomAdapter getRoomAdapter();
}
