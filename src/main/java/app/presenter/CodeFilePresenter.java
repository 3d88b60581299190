/*
 * Lists backup files and parses the one the user picks, each as a task on SyimApp.executeAsync,
 * handing results to the wrapped FileSelectPresenter: setFiles for the list, showCode for the
 * parsed CodeInfo. A file that fails to parse is reported as a null CodeInfo instead of an
 * exception.
 */
package app.presenter;

import app.mvp.presenter.FileSelectPresenter;
import app.util.FileUtils;
import app.util.QrCodeParser;
import app.view.CodeFileView;
import com.example.app.SyimApp;
import com.example.bean.CodeInfo;
import com.example.mvp.base.LifecycleAwarePresenter;
import log.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * 备份文件Presenter
 */
public class CodeFilePresenter extends LifecycleAwarePresenter<FileSelectPresenter> implements CodeFileView {
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            // Accepts names made of one or more characters from U+0391 to U+FFE5, then digits,
            // then the backup suffix: 备份12.backup passes, backup12.backup does not.
            Pattern pattern = Pattern.compile("^[\\u0391-\\uFFE5]+[0-9]+.backup$");
            return pattern.matcher(name).matches();
        }
    };

    public CodeFilePresenter(FileSelectPresenter presenter) {
        super(presenter);
    }

    @Override
    public void parseCodeFile(final File file) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                String json = FileUtils.readFileAsUtf8(file);
                try {
                    CodeInfo info = QrCodeParser.parseQrCode(json);
                    showCodeInfo(info);
                    Logger2.debug("AAA", json);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from parseQrCode or showCodeInfo lands here, and the view then
                    // gets null.
                    showCodeInfo(null);
                }
            }
        });
    }

    public void showCodeInfo(CodeInfo info) {
        presenter.showCode(info);
    }

    public void showCodeFiles(File[] files) {
        presenter.setFiles(files);
    }

    @Override
    public void loadCodeFiles() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // File.listFiles returns null when the backup directory is missing or unreadable,
                // and that null goes on to setFiles.
                File[] files = FileUtils.getBackupDir().listFiles(fileFilter);
                showCodeFiles(files);
            }
        });
    }
}
