// Stand-in for CircleDialog's popup style callback (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.PopupParams;

public interface ConfigPopup {
    void onConfig(PopupParams params);
}
