/*
 * Joins a QR code screen (QrCodeView) with a CodeFileView model from CodeFilePresenter. uploadFile
 * and openFilePicker ask the model to parse one file or to load the code files. showCode and
 * setFiles show the results on the view when one is attached.
 */
package app.mvp.presenter;

import app.view.CodeFileView;
import app.presenter.CodeFilePresenter;
import app.chat.view.QrCodeView;

import com.example.bean.CodeInfo;
import com.example.mvp.base.BasePresenter;

import java.io.File;

public class FileSelectPresenter extends BasePresenter<QrCodeView, CodeFileView> {

    public void uploadFile(File file) {
        model.parseCodeFile(file);
    }

    @Override
    protected CodeFileView createModel() {
        return new CodeFilePresenter(this);
    }

    public void openFilePicker() {
        model.loadCodeFiles();
    }

    public void showCode(CodeInfo code) {
        QrCodeView view = getView();

        if (view != null) {
            view.showCodeInfo(code);
        }
    }

    public void setFiles(File[] files) {
        QrCodeView view = getView();

        if (view != null) {
            view.showFiles(files);
        }
    }
}
