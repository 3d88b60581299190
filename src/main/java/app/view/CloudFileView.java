/*
 * Contract for cloud file actions, namely removing, resharing, uploading and the cloud refresh
 * step, implemented by CloudFilePresenter.
 */
package app.view;

import com.example.bean.FileInfo;
import com.example.mvp.base.Releasable;

import java.io.File;

/**
 * 云文件列表接口
 */
public interface CloudFileView extends Releasable {
    /**
     * 删除文件
     */
    void removeFile(FileInfo fileInfo);

    /**
     * 更新文件属性
     */
    void updateFileProperty(String serverId, FileInfo fileInfo, int property);

    /**
     * 上传文件
     */
    void uploadFile(String jid, File file, String name);

    /**
     * Takes a server id; CloudFilePresenter refreshes that cloud and reports through setSelected.
     */
    void removeRoster(String jid);
}
