// Stand-in for CircleDialog's subtitle style callback (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.SubTitleParams;

public interface ConfigSubTitle {
    void onConfig(SubTitleParams params);
}
