package app.mvp.presenter;

import app.view.BlankView;

import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

/**
 * No model is created; applySettings() makes changed developer settings take effect.
 */
public class ChatInfoPresenter2 extends BasePresenter<Object, BlankView> {

    @Override
    protected BlankView createModel() {
        // model stays null here, so any model call throws NullPointerException.
        return null;
    }

    // 重置所有会话，使新的开发者设置生效
    public void applySettings() {
        ChatServiceApi service = getService();
        // Without a service, nothing is reset.
        if (service != null) {
            service.resetAllSessions();
        }
    }
}
