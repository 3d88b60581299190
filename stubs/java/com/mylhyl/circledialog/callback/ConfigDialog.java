// Stand-in for CircleDialog's dialog style callback (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.DialogParams;

public interface ConfigDialog {
    void onConfig(DialogParams params);
}
