/*
 * Links a ConnectionView screen with a CloudFileView model built as CloudFilePresenter.
 * startTransfer, cancelTransfer, deleteFile and shareFile forward their arguments to the model
 * through getModel(). updateStatus, setRecording and setSelected push counts and flags to the
 * view.
 */
package app.mvp.presenter;

import app.view.CloudFileView;
import app.presenter.CloudFilePresenter;
import app.chat.view.ConnectionView;

import com.example.bean.FileInfo;
import com.example.mvp.base.BasePresenter;

import java.io.File;

public class FileTransferPresenter extends BasePresenter<ConnectionView, CloudFileView> {

    public void startTransfer(String roomName, FileInfo fileInfo, int unreadCount) {
        getModel().updateFileProperty(roomName, fileInfo, unreadCount);
    }

    public void cancelTransfer(FileInfo info) {
        getModel().removeFile(info);
    }

    @Override
    protected CloudFileView createModel() {
        return new CloudFilePresenter(this);
    }

    public void updateStatus(boolean approved, int count) {
        // These view calls test isViewAttached and return early instead of null-checking getView,
        // so they rely on getView being non-null whenever that test passes.
        if (!isViewAttached()) {
            return;
        }

        getView().setCount(approved, count);
    }

    public void setRecording(boolean visible) {
        if (!isViewAttached()) {
            return;
        }

        getView().setRefreshing(visible);
    }

    public void setSelected(boolean loading) {
        if (!isViewAttached()) {
            return;
        }

        getView().setLoadingVisible(loading);
    }

    public void deleteFile(String parentDirId) {
        getModel().removeRoster(parentDirId);
    }

    public void shareFile(String nickname, File file, String status) {
        getModel().uploadFile(nickname, file, status);
    }
}
