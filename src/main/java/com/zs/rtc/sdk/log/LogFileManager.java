/*
 * Lazily created singleton that turns on file logging under a directory and writes each message
 * tagged with its caller's file, line and method. enableFileLogging must run first, since writeLog
 * does nothing while sdkLogger is null. close disposes both sinks and clears them, after which
 * writes are dropped until logging is enabled again.
 */
package com.zs.rtc.sdk.log;

import java.io.File;

import org.sfhrtc.CallSessionFileRotatingLogSink;
import org.sfhrtc.Logging;
import org.sfhrtc.SFHRTCSDKLogger;

public class LogFileManager {
    private static LogFileManager instance;
    private static SFHRTCSDKLogger sdkLogger;
    private org.sfhrtc.CallSessionFileRotatingLogSink fileSink;


    public static LogFileManager getInstance() {
        if (instance == null)
            instance = new LogFileManager();
        return instance;
    }

    private LogFileManager() {
    }

    public void enableFileLogging(String logDir) {
        File logFile = new File(logDir);
        // If the directory neither exists nor can be created, nothing is enabled and later writes
        // are silently dropped.
        if (!logFile.exists() && !logFile.mkdirs())
            return;
        Logging.enableLogTimeStamps();
        Logging.enableLogThreads();
        // The sinks accept everything from verbose up; Logger2's mask does the filtering.
        Logging.Severity severity = Logging.Severity.LS_VERBOSE;
        fileSink = new org.sfhrtc.CallSessionFileRotatingLogSink(logDir, severity);
        sdkLogger = new SFHRTCSDKLogger(logDir, severity);
    }

    public void writeLog(int severity, String msg) {
        if (sdkLogger == null) {
            return;
        }
        // Built only for its stack trace: frame 0 is writeLog, 1 the Logger2 method that called
        // it, and 2 the code that called Logger2, whose location is logged. A direct call to
        // writeLog records the frame one step above its caller.
        Exception instanceFile = new Exception();
        Logging.Severity logSeverity = null;
        // Codes 1, 2, 4 and 8 match Logger2's mask bits.
        switch (severity) {
            case 1:
                logSeverity = Logging.Severity.LS_VERBOSE;
                break;
            case 2:
                logSeverity = Logging.Severity.LS_INFO;
                break;
            case 4:
                logSeverity = Logging.Severity.LS_WARNING;
                break;
            case 8:
                logSeverity = Logging.Severity.LS_ERROR;
                break;
        }
        SFHRTCSDKLogger.Log(logSeverity, instanceFile.getStackTrace()[2].getFileName(), instanceFile.getStackTrace()[2].getLineNumber(), instanceFile.getStackTrace()[2].getMethodName(),msg);

    }

    public void close() {
        if (fileSink != null) {
            fileSink.dispose();
            fileSink = null;
        }
        if (sdkLogger != null) {
            sdkLogger.dispose();
            sdkLogger = null;
        }
    }
}
