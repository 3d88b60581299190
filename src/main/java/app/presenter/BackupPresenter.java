/*
 * Writes a backup of the stored normal users to a file in the backup directory, then reports the
 * file name, a formatted date and the backup content to the presenter. The work runs on SyimApp's
 * background executor, and the title argument is used as the backup builder's private key.
 */
package app.presenter;

import android.text.TextUtils;

import com.example.app.SyimApp;
import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.data.sp.AppPreferences;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.ljs.sxt.R;
import app.mvp.presenter.ForwardPresenter;
import app.util.DateUtils;
import app.util.FileUtils;
import app.view.TitleView;

import java.io.File;
import java.util.ArrayList;

public class BackupPresenter extends LifecycleAwarePresenter<ForwardPresenter> implements TitleView {

    public BackupPresenter(ForwardPresenter presenter) {
        super(presenter);
    }

    @Override
    public void showTitle(final String title) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<User> users = UserUtil.getNormalUserInfoFromDB();
                CodeInfo.BackupBuilder builder = new CodeInfo.BackupBuilder();
                builder.setPrivateKey(title).setUsers(users);
                String info = builder.build().getContent();
                // The file name is the backup_file_name resource, formatted with the serial number
                // that AppPreferences returns.
                String fileName = SyimApp.getAppInstance().getString(R.string.backup_file_name, "" + AppPreferences.nextBackupSerialNumber());
                File dir = FileUtils.getBackupDir();
                File file = new File(dir, fileName);
                boolean res = FileUtils.writeStringToFile(file, info, false);
                // Only after a successful write are all other files in the backup directory
                // deleted, so older backups go away; a failed write leaves them in place.
                if (res) {
                    File[] files = dir.listFiles();
                    if(files != null){
                        for (File f : files) {
                            if (!TextUtils.equals(f.getAbsolutePath(), file.getAbsolutePath())) {
                                f.delete();
                            }
                        }
                    }
                }
                // The result is reported whether or not the write succeeded, with the date in
                // DateUtils format 1.
                String date = DateUtils.formatDate(DateUtils.getNow(), 1);
                notifyBackupResult(fileName, date, info);
            }
        });
    }

    public void notifyBackupResult(final String fileName, final String date, final String info) {
        presenter.submitForm(fileName, date, info);
    }
}
