package app.view;

import com.example.mvp.base.Releasable;

import java.io.File;

/**
 * 备份文件接口
 */
public interface CodeFileView extends Releasable {
    /**
     * 解析备份文件
     */
    void parseCodeFile(File file);

    /**
     * 加载备份文件列表
     */
    void loadCodeFiles();
}
