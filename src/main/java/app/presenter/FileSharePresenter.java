/*
 * Copies a chat's local file into the picture directory under the same file name and hands the
 * copy's path to the chat presenter. The presenter gets null instead when there is no chat, no
 * source file, no picture directory or the copy fails. The copy runs in a task passed to
 * SyimApp.executeAsync.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.ChatPresenter;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.view.ChatForwardView;

import java.io.File;

public class FileSharePresenter extends LifecycleAwarePresenter<ChatPresenter> implements ChatForwardView {

    public FileSharePresenter(ChatPresenter presenter) {
        super(presenter);
    }

    /**
     * 将聊天文件复制到图片目录，复制失败时回传null
     */
    @Override
    public void showChat(final Chat chat) {
        Runnable copyTask = new Runnable() {
            @Override
            public void run() {
                if (chat != null) {
                    File originalFile = new File(chat.getFileLocalPath());
                    File replyDir = ImageUtils.getPictureDir();
                    if (originalFile.exists() && replyDir != null) {
                        // The target keeps the source name, so a source ending in "a.png" becomes
                        // "a.png" inside the picture directory.
                        File parentFile = new File(replyDir, originalFile.getName());
                        boolean filePath = FileUtils.copyFile(originalFile, parentFile);
                        if (filePath) {
                            // Returning here keeps the null fallback below from also being sent,
                            // so sendMessage is called exactly once per task.
                            presenter.sendMessage(chat, parentFile.getAbsolutePath());
                            return;
                        }
                    }
                }
                presenter.sendMessage(chat, null);
            }
        };
        SyimApp.executeAsync(copyTask);

    }
}
