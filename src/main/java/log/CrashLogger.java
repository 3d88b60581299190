/*
 * Writes a throwable's formatted stack trace to the exception log file obtained from FileUtils.
 * When the extra note is non-empty, it is added after a separator.
 */
package log;

import android.text.TextUtils;

import app.util.ExceptionFormatter;
import app.util.FileUtils;

import java.io.File;

/**
 * 异常信息记录
 */
public class CrashLogger {
    /**
     * 记录异常堆栈信息
     */
    public static void logException(Throwable ex) {
        // A null note leaves only the stack trace.
        logExceptionWithMessage(ex, null);
    }

    /**
     * 记录异常堆栈信息及附加信息
     */
    public static void logExceptionWithMessage(Throwable ex, String message) {
        final File file = FileUtils.getExceptionLogFile();
        String exceptionStr = ExceptionFormatter.format(ex);
        if (!TextUtils.isEmpty(message)) {
            exceptionStr += " \n，附加信息：" + message;
        }

        FileUtils.writeStringToFile(file, exceptionStr, true);
    }
}
