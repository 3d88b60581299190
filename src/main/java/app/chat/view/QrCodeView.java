/*
 * Shows the QR code details from a CodeInfo and an array of files.
 */
package app.chat.view;

import com.example.bean.CodeInfo;
import com.example.mvp.base.MvpView;

import java.io.File;

public interface QrCodeView extends MvpView {

    void showCodeInfo(CodeInfo codeInfo);

    void showFiles(File[] files);

}
