/*
 * Turns a share Intent into a Chat and lists the stored users a shared item can be sent to.
 * parseChat logs the intent's action, type and extras at debug level and leaves the parsing to
 * ShareIntentParser. openChat loads users from the database in a task passed to
 * SyimApp.executeAsync and forwards them to ChatHistoryPresenter.showUsers.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.presenter.ChatHistoryPresenter;
import app.util.ShareIntentParser;
import app.view.IntentChatView;
import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import log.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 根据意图打开聊天界面
 */
public class ShareIntentPresenter extends LifecycleAwarePresenter<ChatHistoryPresenter> implements IntentChatView {

    private final String TAG = ShareIntentPresenter.class.getSimpleName();

    public ShareIntentPresenter(ChatHistoryPresenter presenter) {
        super(presenter);
    }

    /**
     * Builds one debug line such as Intent{action=A,type=T,extras={k1=v1 , k2=v2}; a null value
     * prints as null, and an intent without extras gives extras={}.
     */
    private void logIntent(Intent intent) {
        if (intent == null) {
            Logger2.debug(TAG, "Intent is null");
            return;
        }
        Bundle extras = intent.getExtras();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Intent{");
        strBuilder.append("action=");
        strBuilder.append(intent.getAction());
        strBuilder.append(",");
        strBuilder.append("type=");
        strBuilder.append(intent.getType());
        strBuilder.append(",");
        strBuilder.append("extras={");
        if (extras != null && !extras.isEmpty()) {
            boolean first = true;
            final Set<String> keys = extras.keySet();
            final Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                // first suppresses the separator before the first key only.
                if (!first) {
                    strBuilder.append(" , ");
                }
                first = false;
                final String key = it.next();
                final Object value = extras.get(key);

                strBuilder.append(key);
                strBuilder.append("=");

                if (value != null) {
                    strBuilder.append(value.toString());
                } else {
                    strBuilder.append("null");
                }
            }
        }
        strBuilder.append("}");
        Logger2.debug(TAG, strBuilder.toString());
    }

    @Override
    public Chat parseChat(Intent intent) {
        intent.getType();
        intent.getAction();
        intent.getStringExtra("summary");
        intent.getStringExtra("sms_body");
        intent.getIntExtra("source_type", 0);
        intent.getStringExtra("url");
        intent.getStringExtra("file");
        intent.getStringExtra(Intent.EXTRA_SUBJECT);
        intent.getStringExtra("isUCM");
        intent.getStringExtra("title");
        intent.getStringExtra(Intent.EXTRA_TEXT);
        intent.getStringExtra("content");
        intent.getStringExtra("share_source_from");
        // Logging comes before parsing, so the intent is recorded whatever the parser does with
        // it.
        logIntent(intent);
        return ShareIntentParser.parseShareIntent(intent);
    }

    public void showUsers(List<User> users) {
        presenter.showUsers(users);
    }

    @Override
    public void openChat() {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                // The list comes from getNormalUserInfoFromDB and is passed on as loaded.
                ArrayList<User> users = UserUtil.getNormalUserInfoFromDB();
                showUsers(users);
            }
        };
        SyimApp.executeAsync(pollTask);
    }
}
