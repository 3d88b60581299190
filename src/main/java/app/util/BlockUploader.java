/*
 * Uploads one block of a local file to the chat server as a multipart/form-data POST, then reports
 * the outcome through a ProgressListener. Each upload method builds the server URL from the XMPP
 * session, opens an HTTP or HTTPS connection depending on whether the session supplies an
 * SSLSocketFactory, and writes the text fields followed by the block's bytes. For chats of message
 * type 8 or 3 it may add a thumbnail part. It then reads the response and calls onSucceed or
 * onError. uploadFileBlock sends any block with a Range descriptor, while uploadSingleBlock
 * accepts only one-block files and needs a JSON success reply.
 */
package app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bean.Chat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.chat.xmpp.BaseXmppSession;
import log.Logger2;
import app.net.ssl.SslContextManager;
import okhttp3.progress.ProgressListener;
import okhttp3.subsection.FileBlock;

import android.util.Log;

/**
 * Has only static methods and keeps no state between calls; the log tag is its only field.
 */
public class BlockUploader {
    private static final String logTag = "t";

    /**
     * Uploads the byte range [fb.getStart(), fb.getStart() + fb.getBlockLength()) of fb's file in
     * one request. Every path that reaches the request body ends in exactly one listener call,
     * either onSucceed or onError, as long as listener is non-null. onProgress may be called
     * several times before that. The call blocks on network I/O, so it must run off the UI thread.
     */
    public static void uploadFileBlock(final BaseXmppSession xmppSession, FileBlock fb, String fileId, String roomId,
                                       ProgressListener listener, Chat chat) {
        long beginTime = System.currentTimeMillis();
        // A null block, a null file or a missing file reports onError with the possibly null fb
        // and opens no connection.
        if (fb == null || fb.getFile() == null || !fb.getFile().exists()) {
            if (listener != null) {
                listener.onError(fb);
            }

            return;
        }

        String fileExt = FileUtils.getFileExtension(fb.getFile());

        Logger2.debug(logTag, "上传文件大小：" + fb.getFile().length() + ",ThreadName:" + Thread.currentThread().getName() + ",chat="+(chat == null ? "null" : chat.toString()));

        // A fresh random boundary per request keeps the delimiter unlikely to occur inside the
        // file bytes; the same value must appear in the Content-Type header and in every part
        // delimiter.
        String BOUNDARY = UUID.randomUUID().toString();
        final String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        HttpURLConnection conn=null;
        try {
            // 获取SSLSocketFactory
            SSLSocketFactory socketFactory = xmppSession.getSslSocketFactoryProvider().getSSLSocketFactory();
            // 有socketFactory时使用https协议
            String requestServerUrl = socketFactory != null?"https://":"http://";
            // Host and port come from getServerInfo2(), unlike uploadSingleBlock, which reads them
            // from the current user's server info.
            requestServerUrl += xmppSession.getServerInfo2().getServerUrl() + ":" + xmppSession.getServerInfo2().getP9090() + "/plugins/sample/servlet?action=" + 888;

            // fileId + fileExt,fileBlock
            final String fileBlockStr = fileId + "." + fileExt + "," + fb.getBlockCount() + "," + fb.getBlockNo()
                    + "," + fb.getFile().length() + "," + fb.getStart() + "," + fb.getEnd();

            URL url = new URL(requestServerUrl);
            // Without a socket factory the scheme is http, so the plain HttpURLConnection cast is
            // valid; with one it is https, and the cast to HttpsURLConnection holds.
            if (socketFactory == null) {
                conn = (HttpURLConnection) url.openConnection();
            }else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                // 设置socketFactory
                httpsConn.setSSLSocketFactory(socketFactory);
                // 设置host验证
                httpsConn.setHostnameVerifier(SslContextManager.hostnameVerifier);

                conn = httpsConn;
            }

            /* 允许Input、Output，不使用Cache */
            conn.setReadTimeout(30000);
            // Connect and read each time out after 30 seconds; a timeout throws and ends in the
            // catch block's onError.
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            /* 设置传送的method=POST */
            conn.setRequestMethod("POST");
            /* setRequestProperty */
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            // The boundary parameter here is how the server splits the body, so it must match the
            // BOUNDARY written below.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            /* 设置BufferedOutputStream */
            OutputStream outputStream = conn.getOutputStream();
            BufferedOutputStream output = new BufferedOutputStream(outputStream);

            // 开始分段上传
            // 处理文本字段
            StringBuilder text = new StringBuilder();
            // allText mirrors everything written, with file bytes replaced by a placeholder, so
            // the request layout can be logged without the binary data.
            StringBuilder allText = new StringBuilder();
            // Each text part is "--boundary", CRLF, the Content-Disposition header, a blank line,
            // the value and CRLF.
            text.append(PREFIX);
            text.append(BOUNDARY);
            text.append(LINE_END);
            text.append("Content-Disposition: form-data; name=\"");
            text.append("jid\"");
            text.append(LINE_END);
            text.append(LINE_END);
            text.append(xmppSession.getCurrentUser().getJid());
            text.append(LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            // The roomId part is sent only for a non-null roomId; an empty string is still sent.
            if (roomId != null) {
                text.delete(0, text.length());
                text.append(PREFIX);
                text.append(BOUNDARY);
                text.append(LINE_END);
                text.append("Content-Disposition: form-data; name=\"");
                text.append("roomId\"");
                text.append(LINE_END);
                text.append(LINE_END);
                text.append(roomId);
                text.append(LINE_END);

                allText.append(text);
                output.write(text.toString().getBytes());
            }

            text.delete(0, text.length());
            text.append(PREFIX);
            text.append(BOUNDARY);
            text.append(LINE_END);
            text.append("Content-Disposition: form-data; name=\"");
            text.append("fileId\"");
            text.append(LINE_END);
            text.append(LINE_END);
            text.append(fileId);
            text.append(LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            text.delete(0, text.length());
            text.append(PREFIX);
            text.append(BOUNDARY);
            text.append(LINE_END);
            text.append("Content-Disposition: form-data; name=\"");
            text.append("Range\"");
            text.append(LINE_END);
            text.append(LINE_END);
            // The Range value has the form fileId.ext,blockCount,blockNo,fileLength,start,end; for
            // example "abc.mp4,4,1,1000,250,499".
            text.append(fileBlockStr);
            text.append(LINE_END);
            // This part ends with "--boundary" but no CRLF; the next write begins with LINE_END to
            // finish that delimiter line before the file part's headers.
            text.append(PREFIX);
            text.append(BOUNDARY);

            allText.append(text);
            output.write(text.toString().getBytes());

            text.delete(0, text.length());
            text.append(LINE_END);

            String fileName = fileId + "." + fileExt;
            text.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"");
            text.append(LINE_END);
            text.append("Content-Type: application/octet-stream");
            text.append(LINE_END);
            text.append(LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            text.delete(0, text.length());

            // 处理二进制文件流
            allText.append("...FILE_DATA...");
            // Only this block's slice is read: seeking to getStart() positions the first read at
            // the block's first byte.
            RandomAccessFile raf = new RandomAccessFile(fb.getFile(), "r");
            // 上传的开始位置
            long startPosition = fb.getStart();
            raf.seek(startPosition);
            long fileLength = fb.getFile().length();

            long blockLength = fb.getBlockLength();
            // 分批次读取并上传
            long time = 0;
            int currProgress = 0;
            // The buffer is capped at 8192 bytes; a 3000-byte block gets a 3000-byte buffer, so
            // one full read completes it.
            byte[] bufferOut = blockLength > 8192?new byte[8192]:new byte[(int) blockLength];
            int bytes = 0;
            // time counts bytes of this block sent so far; the loop ends when it equals
            // blockLength or the file hits end-of-file first.
            while ((bytes = raf.read(bufferOut)) != -1) {
                output.write(bufferOut, 0, bytes);
                // 单次上传进度
                time += bytes;

                // The percentage is measured against the whole file length and must rise by at
                // least 2 points; for a 1,000,000-byte file read in 8192-byte chunks, the first
                // report comes at 24576 bytes (2%).
                if (blockLength != time && listener != null 
                        && currProgress < (int) (100 * time / fileLength)
                        && (int) (100 * time / fileLength) - currProgress >= 2) {
                    listener.onProgress(fb, time, blockLength, false);
                    
                    currProgress = (int) (100 * time / fileLength);
                }
                // 当前块已读完
                if (blockLength == time) {
                    // Stops once the block is complete, so bytes belonging to the next block are
                    // never read.
                    break;
                }
                // Shrinks the buffer to the remaining count; for a 20000-byte block, after 16384
                // bytes the buffer becomes 3616 bytes, so the final read cannot pass the block
                // end.
                if (blockLength != time && blockLength - time < bufferOut.length) {
                    bufferOut = new byte[(int) (blockLength - time)];
                }
            }

            // The in-loop report skips the final chunk because blockLength != time fails, so the
            // 100%-of-block progress is sent here.
            if (blockLength == time) {
                if (listener != null) {
                    listener.onProgress(fb, time, blockLength, false);
                }
            }

            raf.close();

            // A shorter file than the block expects leaves time below blockLength; the upload is
            // abandoned, and the finally block still disconnects.
            if (blockLength != time) {
                if (listener != null) {
                    listener.onError(fb);
                }

                return;
            }

            // 是否发送缩略图
            boolean isSendThumbnail = chat != null
                    && ((chat.getMessageType() == 8
                    || chat.getMessageType() == 3) && fb.isFirstBlock());
            // A thumbnail is tried only for a non-null chat of message type 8 or 3 on the first
            // block, and only if the thumbnail path is non-empty and names an existing file.
            File thumb = null;
            if (isSendThumbnail){
                thumb = !TextUtils.isEmpty(chat.getThumbnailPath()) ? new File(chat.getThumbnailPath()):null;
                isSendThumbnail = thumb != null && thumb.exists();
            }
            if (isSendThumbnail) {
                // 上传缩略图
                String filename;
                // Type 8 thumbnails always use a .jpg name, while type 3 keeps the original
                // extension; with fileId "abc" and ext "mp4" they become "small_abc.jpg" and
                // "small_abc.mp4".
                if (chat.getMessageType() == 8) {
                    filename = "small_" + fileId + ".jpg";
                } else if (chat.getMessageType() == 3 ) {
                    filename = "small_" + fileId + "." + fileExt;
                }else {
                    filename = fileName;
                }

                // Terminates the raw file bytes with CRLF so the following "--boundary" starts on
                // its own line.
                output.write(LINE_END.getBytes());

                text.delete(0, text.length());
                text.append(PREFIX);
                text.append(BOUNDARY);
                text.append(LINE_END);
                text.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"");
                text.append(LINE_END);
                text.append("Content-Type: application/octet-stream");
                text.append(LINE_END);
                text.append(LINE_END);

                allText.append(text);
                output.write(text.toString().getBytes());

                text.delete(0, text.length());

                // Streams the entire thumbnail file, not a slice; it throws if fewer bytes are
                // read than the file length.
                writeFileContent(thumb, output);
                allText.append("...FILE_DATA...");

                Logger2.debug(logTag, "原文件大小：" + FileUtils.formatFileSize(fileLength) + ",fileLength=" + fileLength
                        + "；缩略图文件大小：" + FileUtils.formatFileSize(thumb.length()) + ",fileLength=" + thumb.length());
            }

            /* 传输结束分隔符 */
            text.append(LINE_END);
            // Written after either the block data or the thumbnail data, the closing
            // "--boundary--" ends the multipart body.
            text.append(PREFIX + BOUNDARY + PREFIX + LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            /* 刷新输出流 */
            output.flush();

            // 输出上传文件的信息到日志中
            Log.d(logTag, allText.toString());

            // Measures the time from method entry to the end of writing, covering URL setup,
            // connection and body output.
            long endTime = System.currentTimeMillis();
            Log.d(logTag, "文件写出消耗时间：" + (endTime - beginTime) + ",写出数据量：" + time);

            /* 向服务端写出数据 */
            int responseCode = conn.getResponseCode();

            Log.d(logTag, "等待服务器响应时间：" + (System.currentTimeMillis() - endTime));

            // For error statuses HttpURLConnection's getInputStream throws, so such responses end
            // in the catch block's onError rather than the else branch below.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String fileNamesStr = "", result = "";
            while ((result = br.readLine()) != null) {
                fileNamesStr += result;
            }
            is.close();
            br.close();

            Log.d(logTag, "upload file,responseCode=" + responseCode + ",response=" + fileNamesStr);

            // Only status 200 or 206 counts as success; the response body is logged but not
            // inspected.
            if (responseCode == 200 || responseCode == 206) {
                if (listener != null) {
                    listener.onSucceed(fb);
                }
            } else {
                if (listener != null) {
                    listener.onError(fb);
                }
            }
        } catch (Exception e) {
            // Any exception in setup, I/O or response handling turns into onError; the finally
            // block disconnects on every path, including the early returns.
            e.printStackTrace();

            if (listener != null)
                listener.onError(fb);
        }finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Uploads a file that fits in one block to the server's "offlineFile" action. Unlike
     * uploadFileBlock, it sends no Range part and throttles progress reports to one per second. It
     * also skips the thumbnail for proxy addresses and needs a JSON body with result "success" in
     * addition to a 200 or 206 status.
     */
    public static void uploadSingleBlock(final BaseXmppSession xmppSession, FileBlock fb, String fileId, String roomId,
                                       ProgressListener listener, Chat chat) {
        long beginTime = System.currentTimeMillis();
        if (fb == null || fb.getFile() == null || !fb.getFile().exists()) {
            if (listener != null) {
                listener.onError(fb);
            }

            return;
        }

        String fileExt = FileUtils.getFileExtension(fb.getFile());

        Logger2.debug(logTag, "上传文件大小：" + fb.getFile().length() + ",ThreadName:" + Thread.currentThread().getName());

        String BOUNDARY = UUID.randomUUID().toString();
        final String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        // A block count other than 1 throws IllegalStateException before the try, so the caller
        // receives the exception and the listener is not notified.
        boolean isSmallBlock = fb.getBlockCount() == 1;
        if (!isSmallBlock){
            throw new IllegalStateException("该方法只能上传单个文件，不能分块");
        }

        HttpURLConnection conn=null;
        try {
            File thumb = null;

            // 获取SSLSocketFactory
            SSLSocketFactory socketFactory = xmppSession.getSslSocketFactoryProvider().getSSLSocketFactory();
            // 有socketFactory时使用https协议
            String apiAction = isSmallBlock?"offlineFile":"888";
            String requestServerUrl = socketFactory != null?"https://":"http://";
            // Host and port come from getCurrentUser().getServerInfo(), whereas uploadFileBlock
            // reads them from getServerInfo2().
            requestServerUrl += xmppSession.getCurrentUser().getServerInfo().getServerUrl() + ":" + xmppSession.getCurrentUser().getServerInfo().getP9090() + "/plugins/sample/servlet?action=" + apiAction;

            // fileId + fileExt,fileBlock
            final String fileBlockStr = isSmallBlock?null:fileId + "." + fileExt + "," + fb.getBlockCount() + "," + fb.getBlockNo()
                    + "," + fb.getFile().length() + "," + fb.getStart() + "," + fb.getEnd();

            URL url = new URL(requestServerUrl);
            if (socketFactory == null) {
                conn = (HttpURLConnection) url.openConnection();
            }else {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                // 设置socketFactory
                httpsConn.setSSLSocketFactory(socketFactory);
                // 设置host验证
                httpsConn.setHostnameVerifier(SslContextManager.hostnameVerifier);

                conn = httpsConn;
            }

            /* 允许Input、Output，不使用Cache */
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            /* 设置传送的method=POST */
            conn.setRequestMethod("POST");
            /* setRequestProperty */
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            /* 设置BufferedOutputStream */
            OutputStream outputStream = conn.getOutputStream();
            BufferedOutputStream output = new BufferedOutputStream(outputStream);

            // 开始分段上传
            // 处理文本字段
            StringBuilder text = new StringBuilder();
            StringBuilder allText = new StringBuilder();
            text.append(PREFIX);
            text.append(BOUNDARY);
            text.append(LINE_END);
            text.append("Content-Disposition: form-data; name=\"");
            text.append("jid\"");
            text.append(LINE_END);
            text.append(LINE_END);
            text.append(xmppSession.getCurrentUser().getJid());
            text.append(LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            if (roomId != null) {
                text.delete(0, text.length());
                text.append(PREFIX);
                text.append(BOUNDARY);
                text.append(LINE_END);
                text.append("Content-Disposition: form-data; name=\"");
                text.append("roomId\"");
                text.append(LINE_END);
                text.append(LINE_END);
                text.append(roomId);
                text.append(LINE_END);

                allText.append(text);
                output.write(text.toString().getBytes());
            }

            text.delete(0, text.length());
            text.append(PREFIX);
            text.append(BOUNDARY);
            text.append(LINE_END);
            text.append("Content-Disposition: form-data; name=\"");
            text.append("fileId\"");
            text.append(LINE_END);
            text.append(LINE_END);
            text.append(fileId);
            text.append(LINE_END);

            // With no Range part following, the fileId part is closed here with "--boundary", and
            // the CRLF at the start of the next write completes that line.
            if (isSmallBlock) {
                text.append(PREFIX);
                text.append(BOUNDARY);
            }

            allText.append(text);
            output.write(text.toString().getBytes());

            if (!isSmallBlock) {
                text.delete(0, text.length());
                text.append(PREFIX);
                text.append(BOUNDARY);
                text.append(LINE_END);
                text.append("Content-Disposition: form-data; name=\"");
                text.append("Range\"");
                text.append(LINE_END);
                text.append(LINE_END);
                text.append(fileBlockStr);
                text.append(LINE_END);
                text.append(PREFIX);
                text.append(BOUNDARY);

                allText.append(text);
                output.write(text.toString().getBytes());
            }

            text.delete(0, text.length());
            text.append(LINE_END);

            String fileName = fileId + "." + fileExt;
            text.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"");
            text.append(LINE_END);
            text.append("Content-Type: application/octet-stream");
            text.append(LINE_END);
            text.append(LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            text.delete(0, text.length());

            // 处理二进制文件流
            allText.append("...FILE_DATA...");
            // As in uploadFileBlock, reading starts at the block's start offset, which for the
            // only block is expected to be the file start.
            RandomAccessFile raf = new RandomAccessFile(fb.getFile(), "r");
            // 上传的开始位置
            long startPosition = fb.getStart();
            raf.seek(startPosition);
            long fileLength = fb.getFile().length();

            long blockLength = fb.getBlockLength();
            // 分批次读取并上传
            long time = 0, lastTime=0;
            int currProgress = 0;
            // Same sizing rule: at most 8192 bytes, or exactly blockLength for smaller blocks.
            byte[] bufferOut = blockLength > 8192?new byte[8192]:new byte[(int) blockLength];
            int bytes = 0;
            boolean isShowProgress;
            long currCutTime;
            while ((bytes = raf.read(bufferOut)) != -1) {
                output.write(bufferOut, 0, bytes);
                // 单次上传进度
                time += bytes;

                isShowProgress = blockLength != time && listener != null
                        && currProgress < (int) (100 * time / fileLength)
                        && (int) (100 * time / fileLength) - currProgress >= 2;
                // lastTime starts at 0, so the first eligible report fires at once and then sets
                // lastTime to the current time; later reports need both a 2-point rise and at
                // least 1000 ms since the previous one.
                currCutTime = System.currentTimeMillis() - lastTime;
                if (isShowProgress && (currCutTime >= 1000)){
                    listener.onProgress(fb, time, blockLength, false);
                    lastTime += currCutTime;

                    currProgress = (int) (100 * time / fileLength);
                }
                // 当前块已读完
                if (blockLength == time) {
                    break;
                }
                if (blockLength != time && blockLength - time < bufferOut.length) {
                    // Shrinks the buffer to the remaining byte count so the last read ends exactly
                    // at blockLength.
                    bufferOut = new byte[(int) (blockLength - time)];
                }
            }

            if (blockLength == time) {
                // The completion report is also throttled, so a block finishing within a second of
                // the last report gets no final onProgress.
                isShowProgress = System.currentTimeMillis() - lastTime >= 1000;
                if (listener != null && isShowProgress) {
                    listener.onProgress(fb, time, blockLength, false);
                }
            }

            raf.close();

            // Premature end-of-file leaves time below blockLength; this path reports onError
            // without sending a request.
            if (blockLength != time) {
                if (listener != null) {
                    listener.onError(fb);
                }

                return;
            }

            // 是否发送缩略图
            boolean isSendThumbnail = chat != null && !ServerChecks.isProxyAddress(chat.getServerUrl(), chat.getPort());
            isSendThumbnail = isSendThumbnail  && (chat.getMessageType() == 8
                    || chat.getMessageType() == 3) && (isSmallBlock || fb.isFirstBlock());
            if (isSendThumbnail){
                thumb = !TextUtils.isEmpty(chat.getThumbnailPath()) ? new File(chat.getThumbnailPath()):null;
                // Downgrades to no thumbnail when the path is empty or the file is missing, so
                // writeFileContent is called only on an existing file.
                isSendThumbnail = thumb != null && thumb.exists();
            }
            if (isSendThumbnail) {
                // 上传缩略图
                String filename;
                if (chat.getMessageType() == 8) {
                    filename = "small_" + fileId + ".jpg";
                } else if (chat.getMessageType() == 3 ) {
                    filename = "small_" + fileId + "." + fileExt;
                }else {
                    filename = fileName;
                }

                // Ends the main file data with CRLF before the thumbnail part's delimiter.
                output.write(LINE_END.getBytes());

                text.delete(0, text.length());
                text.append(PREFIX);
                text.append(BOUNDARY);
                text.append(LINE_END);
                text.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"");
                text.append(LINE_END);
                text.append("Content-Type: application/octet-stream");
                text.append(LINE_END);
                text.append(LINE_END);

                allText.append(text);
                output.write(text.toString().getBytes());

                text.delete(0, text.length());

                // Writes the whole thumbnail; an incomplete read throws and leads to onError.
                writeFileContent(thumb, output);
                allText.append("...FILE_DATA...");
            }

            /* 传输结束分隔符 */
            text.append(LINE_END);
            // The closing delimiter "--boundary--" plus CRLF ends the body whether or not a
            // thumbnail was added.
            text.append(PREFIX + BOUNDARY + PREFIX + LINE_END);

            allText.append(text);
            output.write(text.toString().getBytes());

            /* 刷新输出流 */
            output.flush();

            // 输出上传文件的信息到日志中
            Log.d(logTag, allText.toString());

            long endTime = System.currentTimeMillis();
            Log.d(logTag, "文件写出消耗时间：" + (endTime - beginTime) + ",写出数据量：" + time);

            /* 向服务端写出数据 */
            int responseCode = conn.getResponseCode();

            Log.d(logTag, "等待服务器响应时间：" + (System.currentTimeMillis() - endTime));

            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String fileNamesStr = "", result = "";
            // The lines are joined without separators, which is enough for the single-line JSON
            // reply parsed below.
            while ((result = br.readLine()) != null) {
                fileNamesStr += result;
            }
            is.close();
            br.close();

            Log.d(logTag, "upload file,responseCode=" + responseCode + ",response=" + fileNamesStr);

            // isSmallBlock is always true at this point, so success needs status 200 or 206, a
            // non-empty body and a JSON "result" field equal to "success"; anything else falls
            // through to onError.
            if (isSmallBlock) {
                // 获取小文件响应
                if (responseCode == 200 || responseCode == 206) {
                    if (!TextUtils.isEmpty(fileNamesStr)) {
                        // A body that is not valid JSON makes parseObject throw, which the catch
                        // block turns into onError.
                        JSONObject json = JSON.parseObject(fileNamesStr);
                        if (json != null && "success".equals(json.getString("result"))) {
                            if (listener != null) {
                                listener.onSucceed(fb);
                            }

                            return;
                        }
                    }
                }
            }else {
                // 获取切片响应
                if (responseCode == 200 || responseCode == 206) {
                    if (listener != null) {
                        listener.onSucceed(fb);
                    }

                    return;
                }
            }

            // 上传失败
            if (listener != null) {
                listener.onError(fb);
            }
        } catch (Exception e) {
            // Exceptions anywhere in the try, including JSON parsing, become onError; finally
            // disconnects after both the success return and the failure path.
            e.printStackTrace();

            if (listener != null)
                listener.onError(fb);
        }finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Copies a whole file into the multipart stream in chunks of up to 8192 bytes. It throws
     * IllegalStateException when the bytes read differ from the length measured before reading.
     */
    private static void writeFileContent(File file, BufferedOutputStream output) throws Exception {
        // 处理二进制文件流
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // 上传的开始位置
        raf.seek(0);
        long fileLength = file.length();

        long blockLength = fileLength;
        // 分批次读取并上传，缓冲区至少1字节，避免空文件时read一直返回0
        long time = 0;
        // For a 100-byte file the buffer is 100 bytes; for an empty file it is 1 byte, so the
        // first read returns -1 and the loop ends.
        byte[] bufferOut = blockLength > 8192?new byte[8192]:new byte[(int) Math.max(blockLength, 1)];
        int bytes = 0;
        while ((bytes = raf.read(bufferOut)) != -1) {
            output.write(bufferOut, 0, bytes);
            // 单次上传进度
            time += bytes;
        }

        // Catches a file whose length changed while it was read; the exception propagates to the
        // upload method's catch block.
        if (time != fileLength) {
            throw new IllegalStateException("写出文件不完整");
        }

        raf.close();
    }
}
