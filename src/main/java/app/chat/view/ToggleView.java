/*
 * Drives the checked, enabled and hidden states of one toggle independently.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;

public interface ToggleView extends MvpView {
    void setChecked(boolean checked);

    void setEnabledState(boolean enabledState);

    void setHidden(boolean hidden);
}
