package app.chat.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;

import java.util.List;

/**
 * Screen contract that displays a chat's member list.
 */
public interface MemberListView extends MvpView {

    /**
     * Display the list of members.
     *
     * @param members list of members
     */
    void showMembers(List<User> members);
}
