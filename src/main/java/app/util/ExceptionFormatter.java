/*
 * Builds one exception-log entry: the current local time on the first line, then the throwable's
 * full stack trace with its causes.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExceptionFormatter {

    /**
     * 时间与异常的完整堆栈，写入异常日志用
     */
    public static String format(Throwable ex) {
        StringWriter writer = new StringWriter();
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        writer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).append('\n');
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
