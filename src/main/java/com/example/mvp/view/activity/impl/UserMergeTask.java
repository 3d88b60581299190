/*
 * Merges the users carried in a restore code with the users the chat service already has, matching
 * on server id and user name. A matched device user takes the code's password, is marked reset and
 * is saved through UserUtil. An unmatched code user is marked reset and kept. The code's user list
 * is then replaced by the unmatched users only, and UiUpdateTask is posted to the UI thread.
 */
package com.example.mvp.view.activity.impl;

import android.text.TextUtils;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

class UserMergeTask implements Runnable {
    final ResumptiveAccountActivity activity;
    final CodeInfo info;


    UserMergeTask(ResumptiveAccountActivity activity, CodeInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        List<User> clientUsers = this.activity.getChatService().getAllUsers();
        List<User> codeUsers = this.info.getUsers();
        List<User> mergeUsers = new ArrayList<>();
        for (User codeUser : codeUsers) {//遍历码内容中的用户
            User matchUser = null;
            if (!clientUsers.isEmpty()) {
                for (User clientUser : clientUsers) {
                    // Example: code users A on s1 and B on s2 with A on s1 already on the device;
                    // A updates the device copy and B alone stays in the code.
                    if (TextUtils.equals(clientUser.getServerInfo().getServerId(), codeUser.getServerInfo().getServerId()) && TextUtils.equals(clientUser.getUserName(), codeUser.getUserName())) {
                        matchUser = clientUser;
                        break;
                    }
                }
            }
            //根据服务器和用户名找到和客户端重复的用户
            if (matchUser == null) {
                //客户端没有重复用户，以码内容为准
                codeUser.setPasswordReseted(true);
                mergeUsers.add(codeUser);
            } else {
                //如果有重复用户，以码内容中密码为准
                matchUser.setPassword(codeUser.getPassword());
                matchUser.setPasswordReseted(true);
                UserUtil.updateUserPassword(matchUser.getServerInfo().getServerId(), codeUser.getPassword(), true);
            }
        }
        // This changes the CodeInfo shared with the activity, which finishWithUsers then reads.
        this.info.setUsers(mergeUsers);
        this.activity.runOnUiThread(new UiUpdateTask(this));
    }
}
