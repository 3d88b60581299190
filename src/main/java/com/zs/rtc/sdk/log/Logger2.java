/*
 * Static front end that drops messages whose level bit is clear and passes the rest to the
 * LogFileManager singleton, using the bit value as the severity code. initLogging must run for
 * anything to reach the file.
 */
package com.zs.rtc.sdk.log;

/**
 * Writes messages of the enabled log levels to the log file.
 *
 *
 * 将已启用等级的日志写入日志文件。
 */
public class Logger2 {
    /**
     * Starts at 0, so every call is dropped until setLogLevel is called.
     */
    private static int logMask ;

    public static void logVerbose(String str){
        if((logMask & 1) == 1){
            LogFileManager.getInstance().writeLog(1, str);
        }
    }

    public static void logError(String str){
        if((logMask & 8) == 8){
            LogFileManager.getInstance().writeLog(8, str);
        }
    }

    public static void logInfo(String str){
        if((logMask & 2) == 2){
            LogFileManager.getInstance().writeLog(2, str);
        }
    }
    public static void logWarning(String str){
        if((logMask & 4) == 4){
            LogFileManager.getInstance().writeLog(4, str);
        }
    }

    public static void initLogging(String logFilePath){
        LogFileManager.getInstance().enableFileLogging(logFilePath);
    }



    /**
     * 日志等级掩码:
     * 1:VERBOSE
     * 2:INFO
     * 4:WARNING
     * 8:ERROR
     */
    public static void setLogLevel(LogLevel level){
        // Each level sets its own bit and those of more severe levels and clears the rest; WARN
        // gives 4 | 8 = 12, so logWarning and logError pass and logInfo is dropped. NONE clears
        // every bit.
        if(level.equals(LogLevel.ERROR)){
            logMask &= ~1;
            logMask &= ~2;
            logMask &= ~4;
            logMask |=8;
        }else if(level.equals(LogLevel.WARN)){
            logMask &= ~1;
            logMask &= ~2;
            logMask |=4;
            logMask |=8;
        }else if(level.equals(LogLevel.INFO)){
            logMask &= ~1;
            logMask |=2;
            logMask |=4;
            logMask |=8;
        }else if(level.equals(LogLevel.DEBUG)){
            logMask |=1;
            logMask |=2;
            logMask |=4;
            logMask |=8;
        }else {
            logMask &= ~1;
            logMask &= ~2;
            logMask &= ~4;
            logMask &= ~8;
        }
    }
}
