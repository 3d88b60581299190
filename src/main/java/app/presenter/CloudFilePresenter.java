/*
 * Carries out cloud file actions for the wrapped FileTransferPresenter, each as a task on
 * SyimApp.executeAsync: removing a file, changing its share property, uploading, and refreshing a
 * server's cloud. Results go back through presenter callbacks (setRecording, updateStatus,
 * setSelected), except upload, which only writes status to the FileInfo rows through
 * CloudFileUtil. A successful removal chains into removeRoster, so the cloud list is refreshed in
 * a second task.
 */
package app.presenter;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.chat.xmpp.XmppService;
import app.mvp.presenter.FileTransferPresenter;
import app.util.FileUtils;
import app.view.CloudFileView;
import com.example.app.SyimApp;
import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.CloudFileUtil;
import com.example.mvp.base.LifecycleAwarePresenter;

import java.io.File;
import java.util.UUID;

/**
 * 云文件列表Presenter
 */
public class CloudFilePresenter extends LifecycleAwarePresenter<FileTransferPresenter> implements CloudFileView {
    public CloudFilePresenter(FileTransferPresenter presenter) {
        super(presenter);
    }

    @Override
    public void removeFile(final FileInfo fileInfo) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                boolean deleted;
                // The account's own files are removed from the server and the database; for other
                // files only the status, the action and the local copy are reset.
                if (CloudFileUtil.isOwnerFile(fileInfo)) {
                    // a file whose upload failed (6) is on no server: only its row goes
                    deleted = fileInfo.getStatus() == 6 || getService().deleteFile(fileInfo.getServerId(), fileInfo.getId());
                    if (deleted) {
                        // its cloud users no longer list a file that was shared with them
                        if (fileInfo.getFileProperty() == 0 || fileInfo.getFileProperty() == 4) {
                            getService().shareCloudFile(fileInfo.getServerId(), fileInfo, 3);
                        }
                        // The local copy is deleted only when CloudFileUtil.isDownloadFile holds
                        // for this file.
                        if (CloudFileUtil.isDownloadFile(fileInfo)) {
                            FileUtils.deleteOwnedFile(fileInfo.getLocalPath());
                        }
                        CloudFileUtil.deleteFileInfoByFileId(fileInfo);
                    }
                } else {
                    // Here deleted means at least one row took status 0; the action reset and the
                    // local copy deletion happen whatever that count is.
                    deleted = CloudFileUtil.updateFileInfoStatus(fileInfo, 0) > 0;
                    CloudFileUtil.updateFileInfoAction(fileInfo, 0);
                    FileUtils.deleteOwnedFile(fileInfo.getLocalPath());
                }
                // removeRoster schedules its own task, so setRecording below runs without waiting
                // for the refresh.
                if (deleted)
                    removeRoster(fileInfo.getServerId());
                presenter.setRecording(deleted);
            }
        });
    }

    @Override
    public void updateFileProperty(final String serverId, final FileInfo fileInfo, final int property) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The local row and the FileInfo object take the new property only when the server
                // accepts it; updateStatus gets the requested property either way.
                boolean updated = getService().shareCloudFile(serverId, fileInfo, property);
                if (updated) {
                    fileInfo.setFileProperty(property);
                    CloudFileUtil.updateFileInfo(fileInfo);
                }
                presenter.updateStatus(updated, property);
            }
        });
    }

    /**
     * Puts the file into the account's cloud (jid: the server id): listed at once as the account's own file, not
     * shared (property 3), uploading (status 4), then uploaded (5) or failed (6). Its id on the server is new, so
     * files of the same name stay apart.
     */
    @Override
    public void uploadFile(final String jid, final File file, final String name) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                XmppService session = getService().getChatSession(jid);
                // With no session for this jid, no row is written and nothing is reported.
                if (session == null) {
                    return;
                }
                User user = session.getCurrentUser();
                FileInfo info = new FileInfo();
                // The id is "c" followed by the 32 hex digits of a random UUID with its dashes
                // stripped.
                info.setId("c" + UUID.randomUUID().toString().replace("-", ""));
                // TextUtils.isEmpty covers both null and empty, so either falls back to the file's
                // own name.
                info.setFileName(TextUtils.isEmpty(name) ? file.getName() : name);
                info.setCreator(user.getJid());
                info.setUserJidAndPort(user.getJidAndPort());
                info.setFileSize(file.length());
                info.setCreateDate(System.currentTimeMillis());
                info.setFileProperty(3);
                info.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(file)));
                info.setLocalPath(file.getAbsolutePath());
                // The row is saved before the transfer, so it shows as uploading (4) while it
                // runs; the final status depends only on uploadCloudFile's result.
                CloudFileUtil.saveFileInfoToDB(info);
                CloudFileUtil.updateFileInfoStatus(info, 4);
                boolean uploaded = getService().uploadCloudFile(jid, file, info.getId());
                CloudFileUtil.updateFileInfoStatus(info, uploaded ? 5 : 6);
            }
        });
    }

    @Override
    public void removeRoster(final String jid) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                boolean removed = getService().refreshCloud(jid);
                presenter.setSelected(removed);
            }
        });
    }
}
