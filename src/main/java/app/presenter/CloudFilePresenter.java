package app.presenter;

import app.mvp.presenter.FileTransferPresenter;
import app.util.FileUtils;
import app.view.CloudFileView;
import com.example.app.SyimApp;
import com.example.bean.FileInfo;
import com.example.bean.Utils.CloudFileUtil;
import com.example.mvp.base.LifecycleAwarePresenter;

import java.io.File;

/**
 * 云文件列表Presenter
 */
public class CloudFilePresenter extends LifecycleAwarePresenter<FileTransferPresenter> implements CloudFileView {
    public CloudFilePresenter(FileTransferPresenter presenter) {
        super(presenter);
    }

    @Override
    public void removeFile(final FileInfo fileInfo) {
        // Runs off the calling thread. The result is always reported through setRecording, whether
        // the delete succeeded or not.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                boolean deleted;
                // Owner files are removed through the service. The local copy is deleted only when
                // the file had also been downloaded.
                if (CloudFileUtil.isOwnerFile(fileInfo)) {
                    deleted = getService().deleteFile(fileInfo.getServerId(), fileInfo.getId());
                    if (CloudFileUtil.isDownloadFile(fileInfo)) {
                        FileUtils.deleteOwnedFile(fileInfo.getLocalPath());
                    }
                } else {
                    // For other files, status and action are reset to 0 and the local copy is
                    // always deleted. Success means the status update changed more than 0 entries.
                    deleted = CloudFileUtil.updateFileInfoStatus(fileInfo, 0) > 0;
                    CloudFileUtil.updateFileInfoAction(fileInfo, 0);
                    FileUtils.deleteOwnedFile(fileInfo.getLocalPath());
                }
                // Roster removal is queued as a separate background task, only after a successful
                // delete.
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
                // The local property is saved only after the service accepts it. Otherwise the
                // caller just gets false with the requested property.
                boolean updated = getService().shareCloudFile(serverId, fileInfo, property);
                if (updated) {
                    fileInfo.setFileProperty(property);
                    CloudFileUtil.updateFileInfo(fileInfo);
                }
                presenter.updateStatus(updated, property);
            }
        });
    }

    @Override
    public void uploadFile(final String jid, final File file, final String name) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                getService().uploadFile(jid, file, name);
            }
        });
    }

    @Override
    public void removeRoster(final String jid) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The service result is passed to setSelected unchanged.
                boolean removed = getService().refreshCloud(jid);
                presenter.setSelected(removed);
            }
        });
    }
}
