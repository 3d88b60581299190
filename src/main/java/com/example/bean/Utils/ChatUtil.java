/*
 * Stores and reads chat messages in the SQLite table Chats, one row per account's copy of a
 * message, identified by package_id together with the owner account (ownerJid) and filtered by
 * peer (jid), port or the conversation key jidAndPort. Every read goes through getChatByCursor,
 * which turns a row into a Chat and fills its display name and picture or file info. Writes change
 * columns by package id or by conversation and call notifyDataChanged only when a row changed, so
 * listeners refresh. Deletions load the affected rows first, delete them, then hand the loaded
 * chats to deleteChatDetail, which removes their files, upload history and download task.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.PreferentialCard;
import com.example.bean.User;
import com.example.sxtdownloader.DownloadManager;

import app.db.syt.SytDbHelper;
import app.util.FileUtils;
import log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ChatUtil extends Util {
    /**
     * Page size used only by the deprecated getChatsPaging; the other paging methods take the size
     * from the caller.
     */
    private static final int CHAT_PAGE_COUNT = 10;

    public static final String DELETE_CORRELATION_FILE = "deleteCorrelationFile";

    public static final int DCF_TYPE_SELF = 1;
    public static final int DCF_TYPE_AWAY = 0;

    /**
     * Every query and update in this class names its table through this method.
     */
    private static String getTableName() {
        return "Chats";
    }

    /**
     * 把同一会话中早于该消息、发送状态为164的发出消息的发送状态改为165
     */
    public static int changeBeforeMessageStatus(String packageId) {
        // Stays 0 when the package id has no row, so the caller cannot tell a missing message from
        // one with no earlier matches.
        int updateResult = 0;
        // Takes the first row with this package id of any owner; its owner, peer, port and date
        // then scope the update below.
        Chat chat = getChatByPackageId(packageId);
        if (chat == null) {
            return updateResult;
        }

        // Only rows strictly earlier than this date are touched; the message itself and later ones
        // keep their status.
        long messageDate = chat.getDate();

        {
            // Arguments line up with the placeholders below: owner, peer, direction 1, date bound,
            // old status 164, port.
            String[] conditionStr = {chat.getOwnerJid(), chat.getJid(),
                    String.valueOf(1),
                    String.valueOf(messageDate),
                    String.valueOf(164), String.valueOf(chat.getPort())};
            String condition = "ownerJid = ? and jid = ? and direction = ? and date < ? and sendStatus = ? and port = ? ";
            ContentValues cv = new ContentValues();
            cv.put("sendStatus", 165);
            updateResult = getWritableDatabase().update(getTableName(), cv, condition, conditionStr);
        }

        if (updateResult > 0) {
            notifyDataChanged(null);
        }
        return updateResult;
    }

    public static int deleteAllChats(boolean deleteCorrelationFile) {
        // The rows are read before the delete because their file paths cannot be loaded
        // afterwards.
        List<Chat> chats = getChatsBy(null, null);
        int deleteResult = getWritableDatabase().delete(getTableName(), null, null);
        if (deleteCorrelationFile) {
            // With true, deleteChatDetail removes each file directly without the reference count,
            // which is enough here since no rows remain to share them.
            deleteChatDetail(chats, true);        // 删除相关文件
        }
        // The upload-history count is added to the result, so a nonzero return can come from
        // upload history alone with the table already empty.
        deleteResult += UploadFileUtil.deleteAllHistory();
        if (deleteResult > 0) {
            notifyDataChanged(null);
        }
        return deleteResult;
    }

    public static int deleteChatByPackageId(Chat chat) {
        int result;
        // A row is one account's copy of a message (two local accounts may hold the same package id): only the
        // row of the chat's owner goes.
        String conditionStr = ownerCondition(chat);
        String[] conditions = ownerArgs(chat);
        result = getWritableDatabase().delete(getTableName(), conditionStr, conditions);
        if (result > 0) {
            // after the delete: the reference count no longer sees this row, so its files go unless another row
            // still uses them
            deleteChatDetail(chat);                  // 删除相关文件
            notifyDataChanged(null);
        }
        return result;
    }

    /**
     * Per-chat cleanup in reference-counted mode (deleteDir false), so a file shared with a
     * surviving row is kept.
     */
    private static void deleteChatDetail(List<Chat> chats) {
        if (chats == null || chats.isEmpty()) {
            return;
        }

        for (Chat chat : chats) {
            deleteChatDetail(chat);
        }
    }

    public static int deleteChatsByRoster(String roster) {
        int result;
        // 查询与该联系人相关的聊天
        String conditionStr = "jidAndPort = ? ";
        String[] conditionStrs = {roster};
        // Loaded before the delete because afterwards these rows and their file paths are gone.
        List<Chat> chats = ChatUtil.getChatsBy(conditionStr, conditionStrs);

        result = getWritableDatabase().delete(getTableName(), conditionStr, conditionStrs);
        if (result > 0) {
            // False runs the reference count; the rows are already deleted, so only other
            // conversations' rows can keep a shared file alive.
            ChatUtil.deleteChatDetail(chats, false);
            ChatUtil.notifyDataChanged(null);
        }
        return result;
    }

    /** Deletes one account's chats with the contact or room (jidAndPort), as deleteChatsByRoster does. */
    public static int deleteChatsByRoster(String roster, String ownerJid) {
        // Adds the owner to the selection, so another local account's copy of the same
        // conversation stays.
        String conditionStr = "jidAndPort = ? and ownerJid = ? ";
        String[] conditionStrs = {roster, ownerJid};
        List<Chat> chats = ChatUtil.getChatsBy(conditionStr, conditionStrs);
        int result = getWritableDatabase().delete(getTableName(), conditionStr, conditionStrs);
        if (result > 0) {
            ChatUtil.deleteChatDetail(chats, false);
            ChatUtil.notifyDataChanged(null);
        }
        return result;
    }

    public static int deleteChatsByServerId(String serverId) {
        int result;
        // The argument must contain "@"; without it serverInfo[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] serverInfo = serverId.split("@");  // jid@serverId
        // The leading % turns the like into a suffix match: for "user@5222" every ownerJid ending
        // in "user" on port 5222 matches.
        String jidStr = "%" + serverInfo[0];
        String portStr = serverInfo[1];

        String conditionStr = "ownerJid like ? and port = ? ";
        String[] conditions = {jidStr, portStr};
        // Read with the same selection as the delete so the cleanup sees exactly the removed rows.
        List<Chat> chats2 = getChatsBy(conditionStr, conditions);
        result = getWritableDatabase().delete(getTableName(), conditionStr, conditions);
        if (result > 0) {
            deleteChatDetail(chats2);            // 删除相关文件
            notifyDataChanged(null);
        }
        return result;
    }

    public static int deleteChatsByUser(User user, long date) {
        int result;
        // 查询该用户相关的聊天
        String conditionStr = "ownerJid = ? and port = ? and date < ? ";
        // The port compared is the user's server P5222 value, so chats on other ports of the same
        // account are not touched.
        String[] conditionStrs = {user.getJid(), String.valueOf(user.getServerInfo().getP5222()), String.valueOf(date)};
        List<Chat> chats = ChatUtil.getChatsBy(conditionStr, conditionStrs);
        result = getWritableDatabase().delete(getTableName(), conditionStr, conditionStrs);
        if (result > 0) {
            ChatUtil.deleteChatDetail(chats);
            ChatUtil.notifyDataChanged(null);
        }
        return result;
    }

    /**
     * Reads the row the cursor currently points at; the caller must have moved it onto a row.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a query
     * with a column subset cannot use this method.
     */
    public static Chat getChatByCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String packageID = cursor.getString(cursor.getColumnIndexOrThrow("package_id"));
        int direction = cursor.getInt(cursor.getColumnIndexOrThrow("direction"));
        int sendStatus = cursor.getInt(cursor.getColumnIndexOrThrow("sendStatus"));
        String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
        int isGroup = cursor.getInt(cursor.getColumnIndexOrThrow("isGroup"));
        int port = cursor.getInt(cursor.getColumnIndexOrThrow("port"));
        String jidAndPort = cursor.getString(cursor.getColumnIndexOrThrow("jidAndPort"));
        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        String fromJid = cursor.getString(cursor.getColumnIndexOrThrow("fromJid"));
        String ownerJid = cursor.getString(cursor.getColumnIndexOrThrow("ownerJid"));
        int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("messageType"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndexOrThrow("deliveryStatus"));
        String fileLocalPath = cursor.getString(cursor.getColumnIndexOrThrow("fileLocalPath"));
        String thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailPath"));
        int messageStatus = cursor.getInt(cursor.getColumnIndexOrThrow("messageStatus"));
        int voiceTime = cursor.getInt(cursor.getColumnIndexOrThrow("voiceTime"));
        long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("fileSize"));

        int fileProgress = cursor.getInt(cursor.getColumnIndexOrThrow("fileProgress"));
        long downloadStartTime = cursor.getLong(cursor.getColumnIndexOrThrow("downloadStartTime"));
        long downloadEndTime = cursor.getLong(cursor.getColumnIndexOrThrow("downloadEndTime"));

        // The constructor takes the core fields; the rest are set one by one below, and the fields
        // listed here must match the columns saveMessageInfoToDB writes.
        Chat chat = new Chat(packageID, isGroup, jid, fromJid, ownerJid, content, direction, port, date, messageType, deliveryStatus);
        chat.set_id(_id);
        chat.setSendStatus(sendStatus);
        chat.setJidAndPort(jidAndPort);
        chat.setFileLocalPath(fileLocalPath);
        chat.setThumbnailPath(thumbnailPath);
        chat.setMessageStatus(messageStatus);

        chat.setVoiceTime(voiceTime);
        chat.setFileSize(fileSize);
        chat.setFileProgress(fileProgress);
        chat.setUrl(url);
        chat.setTitle(title);
        chat.setDownloadStartTime(downloadStartTime);
        chat.setDownloadEndTime(downloadEndTime);

        // In a group the name shown is the sender's (fromJid); in a one-to-one chat it is the
        // peer's (jid).
        if (chat.isGroup()) {
            chat.setShowName(RosterUtil.getRosterShowName(fromJid, port));
        } else {
            chat.setShowName(RosterUtil.getRosterShowName(jid, port));
        }

        // 撤回时，不需要操作
        if (sendStatus != 161) {
            if (messageType == 3) {  // 图片类型
                chat.initPicInfo();
            } else if (messageType == 4) {
                // Message type 4 is the one getFileName and resetDownloadFileStatus treat as a
                // file alongside type 3.
                chat.initFileInfo();
            }
        }
        return chat;
    }

    /** The row of this package id in the chat's owner's messages (any owner's when the chat names none). */
    private static String ownerCondition(Chat chat) {
        // An empty or null owner drops the owner filter, so the delete or update then hits this
        // package id in every account.
        return TextUtils.isEmpty(chat.getOwnerJid()) ? "package_id = ? " : "package_id = ? and ownerJid = ? ";
    }

    /**
     * Must stay in step with ownerCondition: one argument when the owner is empty, two otherwise,
     * matching the placeholders.
     */
    private static String[] ownerArgs(Chat chat) {
        return TextUtils.isEmpty(chat.getOwnerJid()) ? new String[]{chat.getPackageID()}
                : new String[]{chat.getPackageID(), chat.getOwnerJid()};
    }

    /** The row of this package id among the messages of the account ownerJid; null when it has none. */
    public static Chat getChatByPackageId(String packageID, String ownerJid) {
        Chat chat = null;
        Cursor cursor = getReadableDatabase().query(getTableName(), null, "package_id = ? and ownerJid = ? ",
                new String[]{packageID, ownerJid}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is read; package id plus owner is expected to name
                // one row.
                chat = getChatByCursor(cursor);
            }
            cursor.close();
        }
        return chat;
    }

    /**
     * 给定ID，该方法查询于该ID相关的聊天消息的内容
     */
    public static Chat getChatByPackageId(String packageID) {
        // No owner filter: with several accounts holding the same package id, whichever row the
        // database returns first wins.
        Chat chat = null;
        String conditionStr = "package_id = ? ";
        String[] conditionStrs = {packageID};
        Cursor cursor = getReadableDatabase().query(getTableName(), null, conditionStr, conditionStrs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                chat = getChatByCursor(cursor);
            }
            cursor.close();
        }
        return chat;
    }

    /**
     * 给定联系人和_id
     * 该方法查询，返回比_id大的消息个数
     *
     * @param roster 正在聊天的联系人
     * @param _id    本地保存的上一次读书据库的值
     */
    public static int getChatCountByJidAndPort(String roster, int _id) {
        int count = 0;
        String conditionStr = "jidAndPort = ? and _id > ? ";
        // The id is compared as a string argument, and SQLite's column affinity turns it back into
        // a number for the _id comparison.
        String[] conditions = {roster, _id + ""};
        // count(package_id) skips rows whose package_id is NULL.
        Cursor cursor = getReadableDatabase().query(getTableName(), new String[]{"count(package_id)"}, conditionStr, conditions, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    public static int getChatMaxIdByJidAndPort(String roster) {
        int maxId = 0;
        String conditionStr = "jidAndPort = ? ";
        String[] conditions = {roster};
        // With no rows for this contact max(_id) is NULL, which the cursor reads as 0, so 0 means
        // an empty conversation.
        Cursor cursor = getReadableDatabase().query(getTableName(), new String[]{"max(_id)"}, conditionStr, conditions, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0);
            }
            cursor.close();
        }

        return maxId;
    }

    /**
     * @param jidAndPort 用户标识和服务器端口
     * @param primaryKey 显示(或通知服务)用户最后一条消息的_id
     * @param pageIndex  页数
     * @param pageSize   每页记录数
     */
    public static List<Chat> getChats(String jidAndPort, long primaryKey, int pageIndex, int pageSize) {
        SQLiteDatabase readableDb = SytDbHelper.getInstance().getReadableDatabase();
        // Page indexes start at 0 and each call reloads every page up to the current one:
        // pageIndex 2 with pageSize 20 fetches up to 60 rows.
        int pageSize2 = (pageIndex + 1) * pageSize;
        // ASC从上到下，DESC从下到上
        Cursor historyList = readableDb.rawQuery("SELECT * FROM " + getTableName() + " WHERE jidAndPort = ? AND _id <= ? order by date DESC " + "LIMIT ?,? ", new String[]{jidAndPort, String.valueOf(primaryKey), String.valueOf(0), String.valueOf(pageSize2)});
        List<Chat> list = new ArrayList<>(pageSize2);
        if (historyList != null) {
            while (historyList.moveToNext()) {
                Chat iChat = getChatByCursor(historyList);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            historyList.close();
        }

        // Reverses the newest-first page into oldest-first order so the later newer rows can be
        // appended after it.
        list = upside(list);

        // Rows added after primaryKey come unpaged and in ascending date order, so the result runs
        // from the oldest loaded message to the newest.
        Cursor newChats = readableDb.rawQuery("SELECT * FROM " + getTableName() + " WHERE jidAndPort = ? AND _id > ?  ORDER BY date ASC ", new String[]{jidAndPort, String.valueOf(primaryKey)});
        if (newChats != null) {
            while (newChats.moveToNext()) {
                Chat iChat = getChatByCursor(newChats);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            newChats.close();
        }

        return list;
    }

    /**
     * A null selection returns every row; the result is null only when the query returns no
     * cursor, otherwise a possibly empty list.
     */
    private static List<Chat> getChatsBy(String conditionStr, String[] conditionStrs) {
        List<Chat> list = null;
        Cursor cursor = getReadableDatabase().query(getTableName(), null, conditionStr, conditionStrs, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            list = new ArrayList<>(count);
            while (cursor.moveToNext()) {
                Chat m = getChatByCursor(cursor);
                if (m != null) {
                    list.add(m);
                }
            }
            cursor.close();
        }

        return list;

    }

    /**
     * Filters on messageStatus, not sendStatus, and returns matches oldest first.
     */
    private static List<Chat> getChatsByStatus(String ownerJid, int port, int status) {
        List<Chat> chatList = new ArrayList<>();
        String[] args = {ownerJid, String.valueOf(port), String.valueOf(status)};
        Cursor cursor = getReadableDatabase().query(getTableName(), null, "ownerJid = ? and port = ? and messageStatus = ?", args, null, null, "date ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat iChat = getChatByCursor(cursor);
                if (iChat != null) {
                    chatList.add(iChat);
                }
            }
            cursor.close();
        }

        return chatList;
    }


    @Deprecated
    public static List<Chat> getChatsPaging(String roster, int totalPage, int currentPage, int offsetId, int offsetValue) {
        String conditionStr1 = "jidAndPort = ? and _id <= ?";
        String[] conditions1 = {roster, offsetId + ""};

        int offset;
        // Each later page enlarges the window by one page: currentPage 1 gives limit 20.
        int limit = CHAT_PAGE_COUNT * (currentPage + 1);

        if (totalPage == 1) {
            offset = 0;
        } else if (totalPage == 2) {
            offset = currentPage == 1 ? 0 : offsetValue;
        } else {
            // Skips the pages newer than the requested one plus the remainder offsetValue:
            // totalPage 5, offsetValue 3, currentPage 1 gives ((5 - 2) - 1) * 10 + 3 = 23; with
            // offsetValue 0 it gives (5 - 1 - 1) * 10 = 30.
            offset = ((totalPage - (offsetValue == 0 ? 1 : 2)) - currentPage) * CHAT_PAGE_COUNT + offsetValue;
        }

        // Limit and Offset are appended to the order-by text because this query method has no
        // separate offset argument.
        String orderBy = "date ASC" + " Limit " + limit + " Offset " + offset;
        Cursor historyList = getReadableDatabase().query(getTableName(), null, conditionStr1, conditions1, null, null, orderBy);
        List<Chat> list = new ArrayList<>(totalPage * CHAT_PAGE_COUNT + offsetValue);
        if (historyList != null) {
            while (historyList.moveToNext()) {
                Chat historyChat = getChatByCursor(historyList);
                if (historyChat != null) {
                    list.add(historyChat);
                }
            }
            historyList.close();
        }

        // Rows after offsetId follow unpaged in date order, as in getChats.
        String conditionStr2 = "jidAndPort = ? and _id > ? ";
        String[] conditions2 = {roster, offsetId + ""};
        String orderBy2 = "date ASC";
        Cursor newChats = getReadableDatabase().query(getTableName(), null, conditionStr2, conditions2, null, null, orderBy2);
        if (newChats != null) {
            while (newChats.moveToNext()) {
                Chat c = getChatByCursor(newChats);
                if (c != null) {
                    list.add(c);
                }
            }
            newChats.close();
        }

        return list;
    }

    public static String getFileName(String packageId) {
        String name;
        // Only message types 3 and 4 carry a stored file name; a package id of another type yields
        // null.
        String chatConditionStr = "package_id = ? and messageType in (?,?) ";
        String[] chatCondition = {packageId, "3", "4"};

        Cursor cursor = getReadableDatabase().query(ChatUtil.getTableName(), new String[]{"_id", "content"}, chatConditionStr, chatCondition, null, null, null);
        if (cursor != null) {
            String content = null;
            if (cursor.moveToFirst()) {
                content = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
            // A missing row and an empty content both give null before the content is parsed.
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            // OfflineFileMessageContent parses the stored content text to get the save name.
            name = OfflineFileMessageContent.getFileSaveName(content);
        } else {
            name = null;
        }

        return name;
    }

    public static List<Chat> getImageChatsByJidAndPort(String username, int port) {
        String dataCondition = "jidAndPort = ? and messageType = ? ";
        // Builds the conversation key as name@port, e.g. "user" and 5222 give "user@5222", the
        // same form updateOfflineMessageStatus uses.
        String[] dataArgs = {(username + "@" + port), String.valueOf(3)};
        String sort = "date ASC";

        Cursor cursor = ChatUtil.getReadableDatabase().query(ChatUtil.getTableName(), null, dataCondition, dataArgs, null, null, sort);

        List<Chat> chatList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat iChat = getChatByCursor(cursor);
                if (iChat != null) {
                    chatList.add(iChat);
                }
            }
            cursor.close();
        }

        return chatList;
    }

    public static List<Chat> getInitializedChats(String roster, long primaryKey, int pageSize) {
        // Inclusive, so the row primaryKey itself is the last entry of the first page.
        return getPreviousPageChats(roster, primaryKey, pageSize, true);
    }

    /**
     * Synchronized on the class, which serializes only callers of this method, not other reads or
     * writes here.
     */
    public static synchronized Chat getLastChat(String roster, int port) {
        Chat chat = null;

        // Matches by peer jid and port across all owner accounts.
        String conditionStr = "jid = ? and port = ? ";
        String[] conditionStrs = {roster, String.valueOf(port)};
        Cursor cursor = getReadableDatabase().query(getTableName(), null, conditionStr, conditionStrs, null, null, "date ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The loop keeps overwriting chat, so after ascending date order the latest
                // message remains; null when there is none.
                chat = getChatByCursor(cursor); // 只要最后一条数据
            }
            cursor.close();
        }

        return chat;
    }

    /**
     * 获取图片或视频
     */
    public static List<Chat> getMediaChats(String ownerJid, int port, String roster) {
        // Argument order follows the selection: peer, owner, port, then message types 3 and 8.
        String[] args = {roster, ownerJid, String.valueOf(port), String.valueOf(3), String.valueOf(8)};
        List<Chat> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(getTableName(), null
                , "jid = ? and ownerJid = ? and port = ? and messageType in (?,?)"
                , args, null, null, "date ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat iChat = getChatByCursor(cursor);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            cursor.close();
        }


        return list;
    }

    public static List<Chat> getMissChats(String ownerJid, int port, String roster) {
        // Arguments follow the selection: peer, direction 1, owner, port and send status 164.
        String[] args = {roster, String.valueOf(1), ownerJid, String.valueOf(port), String.valueOf(164)};
        List<Chat> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(getTableName(), null
                , "jid = ? and direction = ? and ownerJid = ? and port = ? and sendStatus = ?"
                , args, null, null, "date ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat iChat = getChatByCursor(cursor);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            cursor.close();
        }


        return list;
    }


    public static List<Chat> getNewChats(String roster, long primaryKey) {
        SQLiteDatabase readableDb = SytDbHelper.getInstance().getReadableDatabase();
        // Everything after primaryKey in date order, unpaged; with a null cursor the result is
        // null rather than empty.
        Cursor newChats = readableDb.rawQuery("SELECT * FROM " + getTableName() + " WHERE jidAndPort = ? AND _id > ?  ORDER BY date ASC ", new String[]{roster, String.valueOf(primaryKey)});
        List<Chat> list = null;
        if (newChats != null) {
            int count = newChats.getCount();
            list = new ArrayList<>(count);
            while (newChats.moveToNext()) {
                Chat iChat = getChatByCursor(newChats);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            newChats.close();
        }

        return list;
    }

    public static List<Chat> getOfflineChats(String ownerJid, int port) {
        List<Chat> chatList = new ArrayList<>();
        String[] args = {ownerJid, String.valueOf(port), String.valueOf(167)};
        // Picks rows with send status 167, the same value updateOfflineMessageStatus moves to 165.
        Cursor cursor = getReadableDatabase().query(getTableName(), null, "ownerJid = ? and port = ? and sendStatus = ?", args, null, null, "date ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat chat = getChatByCursor(cursor);
                if (chat != null) {
                    chatList.add(chat);
                }
            }
            cursor.close();
        }

        return chatList;
    }

    public static List<Chat> getPreviousPageChats(String roster, long primaryKey, int pageSize) {
        // Exclusive, so the page ends just before primaryKey and a caller can pass the first
        // visible row's id to load the page above it.
        return getPreviousPageChats(roster, primaryKey, pageSize, false);
    }

    public static List<Chat> getRangeChats(String jidAndPort, long endKey, int startKey) {
        SQLiteDatabase readableDb = SytDbHelper.getInstance().getReadableDatabase();
        // Both bounds are inclusive: endKey 50 and startKey 41 return the rows with ids 41 through
        // 50, ordered by date.
        Cursor newChats = readableDb.rawQuery("SELECT * FROM " + getTableName() + " WHERE jidAndPort = ? AND _id <= ? AND _id >= ? order by date ASC ", new String[]{jidAndPort, String.valueOf(endKey), String.valueOf(startKey)});
        List<Chat> list = null;
        if (newChats != null) {
            int count = newChats.getCount();
            list = new ArrayList<>(count);
            while (newChats.moveToNext()) {
                Chat iChat = getChatByCursor(newChats);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            newChats.close();
        }

        return list;
    }

    public static List<Chat> getSendSucceedChats(String ownerJid, int port) {
        List<Chat> chatList = new ArrayList<>();
        // Same shape as getOfflineChats but selecting send status 164 across this account's
        // conversations.
        String[] args = {ownerJid, String.valueOf(port), String.valueOf(164)};
        Cursor cursor = getReadableDatabase().query(getTableName(), null, "ownerJid = ? and port = ? and sendStatus = ?", args, null, null, "date ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat iChat = getChatByCursor(cursor);
                if (iChat != null) {
                    chatList.add(iChat);
                }
            }
            cursor.close();
        }

        return chatList;
    }

    public static int getUnReadMessageCount() {
        int count = 0;
        String conditionStr = "deliveryStatus = ?";
        // Counts unread rows of every conversation and direction together; updateChatAllToRead and
        // updateChatToReadByPackagetId set deliveryStatus to 1.
        String[] conditionStrs = {String.valueOf(0)};   // 未查阅
        Cursor query = getReadableDatabase().query(getTableName(), new String[]{"count(package_id)"}, conditionStr, conditionStrs, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                count = query.getInt(0);
            }
            query.close();
        }

        return count;
    }

    public static int markEndLoadTime(String packageId) {
        Logger2.info("ChatUtil", "结束下载或上传:" + packageId);
        // The log line above runs even for an empty id; the update does not.
        if (TextUtils.isEmpty(packageId)) {
            return 0;
        }
        int update;

        String[] conditions = {packageId};
        ContentValues values = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        // Ending a transfer also clears its progress to 0, and the update hits every owner's row
        // with this package id.
        values.put("fileProgress", 0);
        values.put("downloadEndTime", currentTimeMillis);
        update = getWritableDatabase().update(getTableName(), values, "package_id = ? ", conditions);

        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    /**
     * 记录该消息开始下载或上传的开始时间
     */
    public static int markFirstLoadTime(String packageId) {
        Logger2.info("ChatUtil", "开始下载或上传:" + packageId);
        if (TextUtils.isEmpty(packageId)) {
            return 0;
        }
        int update;

        String[] conditions = {packageId};
        ContentValues values = new ContentValues();
        // Only the start time is written; progress and end time keep their values until
        // markEndLoadTime.
        values.put("downloadStartTime", System.currentTimeMillis());
        update = getWritableDatabase().update(getTableName(), values, "package_id = ? ", conditions);
        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    private static void notifyDataChanged(Chat chat) {
        // Every change in this class goes through here with the fixed 3 as the first argument to
        // the inherited notify.
        notifyDataChanged(3, chat);
    }

    public static void printAll() {
        SQLiteDatabase readableDb = SytDbHelper.getInstance().getReadableDatabase();
        Cursor query = readableDb.query(getTableName(), null, null, null, null, null, null);
        // Dumps every row of the table through the inherited printCursor.
        printCursor(query, true);
    }

    public static void resetDownloadFileStatus() {
        ContentValues values = new ContentValues();
        int result = 0;
        values.put("messageStatus", 210);
        // Each update is added to result so a single notification covers all four resets.
        result += getWritableDatabase().update(getTableName(), values, "messageType = 4 and messageStatus = 211", null);

        values.put("messageStatus", 210);
        result += getWritableDatabase().update(getTableName(), values, "messageType = 3 and messageStatus = 211", null);

        values.put("messageStatus", 213);
        result += getWritableDatabase().update(getTableName(), values, "( messageType = 8 or messageType = 3 ) and messageStatus = 215", null);

        values.put("sendStatus", 165);
        // Send status 163 on picture, video or file messages is moved to 165.
        result += getWritableDatabase().update(getTableName(), values, "( messageType = 8 or messageType = 3 or messageType = 4 ) and sendStatus = 163", null);
        if (result > 0) {
            notifyDataChanged(null);
        }

    }

    public static int revocationMessage(Chat chat) {
        if (chat == null) {
            return 0;
        }
        // Scoped to the chat's owner like deleteChatByPackageId, so another account's copy of the
        // message keeps its status.
        String conditionStr = ownerCondition(chat);
        String[] conditions = ownerArgs(chat);

        int result;
        ContentValues cv = new ContentValues();
        cv.put("sendStatus", 161);
        // The row stays but gets status 161; deleteChatDetail's reference count skips rows with
        // 161, so this message's own files are released.
        result = getWritableDatabase().update(getTableName(), cv, conditionStr, conditions);
        if (result > 0) {
            // Runs after the update so the count above no longer counts this row.
            deleteChatDetail(chat);                  // 删除相关文件
            notifyDataChanged(null);
        }

        return result;
    }

    /**
     * 保存消息到本地数据库
     *
     * @param cm 消息实体
     * @return 成功/失败
     */
    public static boolean saveMessageInfoToDB(Chat cm) {

        // Every column set here must be read back in getChatByCursor; fileProgress is not written
        // on insert.
        ContentValues cv = new ContentValues();
        cv.put("package_id", cm.getPackageID());
        cv.put("direction", cm.getDirection());
        cv.put("sendStatus", cm.getSendStatus());
        cv.put("jid", cm.getJid());
        cv.put("isGroup", cm.getIsGroup());
        cv.put("port", cm.getPort());
        cv.put("jidAndPort", cm.getJidAndPort());
        cv.put("date", cm.getDate());
        cv.put("fromJid", cm.getFromJid());
        cv.put("ownerJid", cm.getOwnerJid());
        cv.put("messageType", cm.getMessageType());
        cv.put("url", cm.getUrl());
        cv.put("title", cm.getTitle());
        cv.put("content", cm.getContent());
        cv.put("deliveryStatus", cm.getDeliveryStatus());
        cv.put("fileLocalPath", cm.getFileLocalPath());
        cv.put("thumbnailPath", cm.getThumbnailPath());
        cv.put("messageStatus", cm.getMessageStatus());
        cv.put("voiceTime", cm.getVoiceTime());
        cv.put("fileSize", cm.getFileSize());
        cv.put("downloadStartTime", cm.getDownloadStartTime());
        cv.put("downloadEndTime", cm.getDownloadEndTime());

        long insertResult = getReadableDatabase().insert(getTableName(), null, cv);

        // insert 失败时返回 -1
        if (insertResult != -1) {
            // Unlike the other writes, the saved chat itself is passed to listeners.
            notifyDataChanged(cm);
        }
        return insertResult != -1;
    }

    /**
     * 更新名片信息的状态
     */
    public static int updateCardChatStatus(String packageId, PreferentialCard preferentialCard) {
        /**
         * 更新本地数据库，判断是否存在该消息ID的对话条目
         */
        Chat chat = getChatByPackageId(packageId);
        int result = 0;
        if (chat != null) {
            // The card replaces the message content as fastjson text, and messageStatus is set to
            // 225.
            String s = JSON.toJSONString(preferentialCard);
            String[] conditionStrs = {packageId};
            ContentValues cv = new ContentValues();
            cv.put("messageStatus", 225);
            cv.put("content", s);
            result = getWritableDatabase().update(ChatUtil.getTableName(), cv, "package_id = ? ", conditionStrs);
            if (result > 0) {
                notifyDataChanged(null);
            }
        }

        return result;
    }

    /**
     * 更新所有对话数据为已阅
     */
    public static int updateChatAllToRead(final String jidAndPort) {
        int result = 0;

        String conditionStr = "jidAndPort = ? and direction = ?";
        // Only received messages (direction 0) are marked read; sent ones keep their
        // deliveryStatus.
        String[] conditionStrs = {jidAndPort, "0"};
        ContentValues cv = new ContentValues();
        cv.put("deliveryStatus", 1);
        result += getWritableDatabase().update(ChatUtil.getTableName(), cv, conditionStr, conditionStrs);

        if (result > 0) {
            notifyDataChanged(null);
        }

        return result;
    }

    public static int updateChatFileProgress(String packetId, int progress) {
        String[] conditions = {packetId};
        ContentValues values = new ContentValues();
        values.put("fileProgress", progress);
        // Progress values are stored as given, with no range check.
        int update = getWritableDatabase().update(ChatUtil.getTableName(), values, "package_id = ? ", conditions);

        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    public static int updateChatFileTypeContent(String packageId, String fileLocalPath, String thumbnailPath, String content) {
        String conditionStr = "package_id = ? ";
        String[] conditions = {packageId};
        ContentValues cv = new ContentValues();
        // Empty arguments are skipped so they leave the stored value; if all three are empty the
        // values are empty and Android's update throws IllegalArgumentException, so at least one
        // must be set.
        if (!TextUtils.isEmpty(fileLocalPath)) {
            cv.put("fileLocalPath", fileLocalPath);
        }
        if (!TextUtils.isEmpty(thumbnailPath)) {
            cv.put("thumbnailPath", thumbnailPath);
        }
        if (!TextUtils.isEmpty(content)) {
            cv.put("content", content);
        }

        int result = getWritableDatabase().update(getTableName(), cv, conditionStr, conditions);
        if (result > 0) {
            notifyDataChanged(null);
        }
        return result;
    }

    public static int updateChatMessageStatus(String packageId, int status) {
        if (TextUtils.isEmpty(packageId)) {
            return 0;
        }
        int result;
        String[] conditions = {packageId};
        ContentValues values = new ContentValues();
        values.put("messageStatus", status);
        result = getWritableDatabase().update(ChatUtil.getTableName(), values, "package_id = ? ", conditions);
        // Statuses 213 and 209 also end the transfer timing, which runs even when no row matched
        // and may send its own notification before this one.
        if (status == 213 || status == 209) {
            markEndLoadTime(packageId);
        }

        if (result > 0) {
            notifyDataChanged(null);
        }
        return result;
    }

    public static int updateChatMessageStatusToObtain(String packageId) {
        if (TextUtils.isEmpty(packageId)) {
            return 0;
        }
        // 166 goes to sendStatus through the transfer-status update, not to messageStatus.
        return updateChatMessageTransferStatus(packageId, 166);
    }

    /**
     * 更改消息传输情况
     *
     * @param packetId 消息ID
     */
    public static int updateChatMessageTransferStatus(String packetId, int status) {
        if (TextUtils.isEmpty(packetId)) {
            return 0;
        }

        String[] conditions = {packetId};
        ContentValues values = new ContentValues();
        values.put("sendStatus", status);

        // Updates every account's row with this package id.
        int update = getWritableDatabase().update(ChatUtil.getTableName(), values, "package_id = ? ", conditions);

        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    public static int updateChatToReadByPackagetId(String packageId) {
        int result = 0;


        // A sent message (direction 1) with this id is left unchanged.
        String conditionStr1 = "package_id = ? and direction = ?";
        String[] conditionStrs1 = {packageId, "0"};

        ContentValues cv = new ContentValues();
        cv.put("deliveryStatus", 1);
        result += getWritableDatabase().update(getTableName(), cv, conditionStr1, conditionStrs1);

        if (result > 0) {
            notifyDataChanged(null);
        }

        return result;
    }

    public static int updateOfflineMessageStatus(String ownerJid, int port) {
        // The key is built from the owner account and port and compared with the conversation
        // column jidAndPort, e.g. ownerJid "user" and 5222 match rows whose jidAndPort is
        // "user@5222".
        String[] subArgs = {ownerJid + "@" + port, String.valueOf(167)};

        ContentValues cv = new ContentValues();
        cv.put("sendStatus", 165);
        int update = getWritableDatabase().update(getTableName(), cv, "jidAndPort = ? AND sendStatus = ?", subArgs);

        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    /**
     * 更新语音对话消息状态.
     */
    public static int updateVoiceCallMessageStatusSession(String packageId, int status) {
        if (TextUtils.isEmpty(packageId)) {
            return 0;
        }
        String[] conditions = {packageId};

        ContentValues values = new ContentValues();
        // The status argument is not the message status: it is stored as text in voiceTime, while
        // messageStatus is fixed at 195.
        values.put("messageStatus", 195);
        values.put("voiceTime", String.valueOf(status));

        int update = getWritableDatabase().update(getTableName(), values, "package_id = ? ", conditions);

        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    public static int updateVoiceCallMessageStatusSessionExitErr(String packageId, int status) {
        if (TextUtils.isEmpty(packageId)) {
            return 0;
        }
        String[] conditions = {packageId};

        ContentValues values = new ContentValues();
        // Same as updateVoiceCallMessageStatusSession except that messageStatus is fixed at 199.
        values.put("messageStatus", 199);
        values.put("voiceTime", String.valueOf(status));

        int update = getWritableDatabase().update(getTableName(), values, "package_id = ? ", conditions);

        if (update > 0) {
            notifyDataChanged(null);
        }
        return update;
    }

    /**
     * 更新语音消息状态为已阅
     */
    public static int updateVoiceMessageStatusToRead(String packetId) {
        // No empty-id guard, unlike the other single-message updates; an empty id simply matches
        // no row unless one is stored with an empty package_id.
        String[] conditions = {packetId};

        ContentValues values = new ContentValues();
        values.put("messageStatus", 177);

        int result = getWritableDatabase().update(getTableName(), values, "package_id = ? ", conditions);
        if (result > 0) {
            notifyDataChanged(null);
        }
        return result;
    }

    private static List<Chat> upside(List<Chat> list) {
        // Returns a new reversed list and leaves the argument unchanged; the argument must not be
        // null.
        List<Chat> list2 = new ArrayList<>(list.size());
        for (int i = list.size() - 1; i >= 0; i--) {      // 倒序思路
            list2.add(list.get(i));
        }
        return list2;
    }

    /**
     * 给定联系人和_id(最后一条可见消息)
     * 返回：除去大于_id的消息，从_id开始向前取pageSize条数据，按时间升序返回
     *
     * @param roster     消息参与人
     * @param primaryKey 当前查看记录的最后一条记录id
     * @param pageSize   页面条数
     * @param inclusive  结果集是否包含primaryKey
     * @return 结果集
     */
    private static List<Chat> getPreviousPageChats(String roster, long primaryKey, int pageSize, boolean inclusive) {
        SQLiteDatabase readableDb = SytDbHelper.getInstance().getReadableDatabase();
        int offset = 0;
        int pageSize2 = pageSize * 1;
        // The operator choice decides whether the row primaryKey itself is in the page.
        String primaryKeyOp = inclusive ? " <=" : " <";
        // ASC从上到下，DESC从下到上
        Cursor historyList = readableDb.rawQuery("SELECT * FROM " + getTableName() + " WHERE jidAndPort = ? AND _id" + primaryKeyOp + " ? order by date DESC " + "LIMIT ?,? ", new String[]{roster, String.valueOf(primaryKey), String.valueOf(offset), String.valueOf(pageSize2)});
        List<Chat> list = new ArrayList<>(historyList.getCount());
        if (historyList != null) {
            while (historyList.moveToNext()) {
                Chat iChat = getChatByCursor(historyList);
                if (iChat != null) {
                    list.add(iChat);
                }
            }
            historyList.close();
        }

        // Flipped so the page reads oldest first, like getChats.
        return upside(list);
    }

    // ----------------------------------------------------删除-------------------------------------------------

    private static void deleteChatDetail(List<Chat> chats, boolean deleteDir) {
        if (chats == null || chats.isEmpty()) {
            return;
        }

        for (Chat chat : chats) {
            deleteChatDetail(chat, deleteDir);
        }

    }

    public static int deleteChatByPackageId(String packageId) {
        // The first row of any owner is loaded, so its owner then scopes the delete in the
        // overload below.
        Chat chat = getChatByPackageId(packageId);
        if (chat == null) {
            return 0;
        }
        return deleteChatByPackageId(chat);
    }

    public static int deleteChatsByRoster(String roster, long time) {
        int result;
        // Only messages older than time go; the time value is part of the selection text while the
        // roster is a bound argument.
        String selection = "jidAndPort = ? and date < " + time;
        String[] conditionStrs = {roster};
        // Loaded before the delete so the removed rows' files can be released afterwards.
        List<Chat> chatList = getChatsBy(selection, conditionStrs);
        result = getWritableDatabase().delete(getTableName(), selection, conditionStrs);
        if (result > 0) {
            ChatUtil.deleteChatDetail(chatList);
            ChatUtil.notifyDataChanged(null);
        }
        return result;
    }

    public static int deleteChatsByUser(User user) {
        int result;
        // 查询该用户相关的聊天
        String conditionStr = "ownerJid = ? and port = ? ";
        // Like the dated overload but without a date limit, so every message of this account on
        // that port goes.
        String[] conditionStrs = {user.getJid(), String.valueOf(user.getServerInfo().getP5222())};
        List<Chat> chats = ChatUtil.getChatsBy(conditionStr, conditionStrs);
        result = getWritableDatabase().delete(getTableName(), conditionStr, conditionStrs);
        if (result > 0) {
            ChatUtil.deleteChatDetail(chats);
            ChatUtil.notifyDataChanged(null);
        }
        return result;
    }

    private static void deleteChatDetail(Chat chat) {
        // Reference-counted mode: a file is deleted only when no surviving non-revoked row uses
        // it.
        deleteChatDetail(chat, false);
    }

    public static int getUnReadMessageCount(String jidAndPort) {
        int count = 0;
        // An empty key returns 0 without querying.
        if (TextUtils.isEmpty(jidAndPort)) {
            return 0;
        }
        String conditionStr = "jidAndPort = ? and deliveryStatus = ?";
        String[] conditionStrs = {jidAndPort, String.valueOf(0)};   // 未查阅
        // Any failure in the query is caught and printed, and the method then returns 0.
        try {
            Cursor query = getReadableDatabase().query(getTableName(), new String[]{"count(package_id)"}, conditionStr, conditionStrs, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    count = query.getInt(0);
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * 删除消息相关的文件/图片<br>
     * thisDir为false时先查询文件/图片的引用计数，只删除不再被引用的文件
     */
    private static void deleteChatDetail(Chat chat, boolean thisDir) {
        int deleteResult = 0;
        if (thisDir) {
            // Direct mode skips the count and deletes both paths whatever other rows reference
            // them.
            deleteResult += FileUtils.deleteOwnedFile(chat.getThumbnailPath());
            deleteResult += FileUtils.deleteOwnedFile(chat.getFileLocalPath());
        } else {
            int count;
            Cursor cursor;
            String[] columns = new String[]{"count(package_id)"};
            if (!TextUtils.isEmpty(chat.getThumbnailPath())) {
                // Rows with status 161 are left out of the count, so a revoked message alone never
                // keeps a file alive.
                String conditionStr = "sendStatus<> 161 and thumbnailPath= ? ";
                String[] conditionStringArray = {chat.getThumbnailPath()};
                cursor = getReadableDatabase().query(getTableName(), columns, conditionStr, conditionStringArray, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    } else {
                        count = 0;
                    }
                    cursor.close();
                } else {
                    count = 0;
                }

                // The file is deleted only when no remaining live row shares this thumbnail path.
                if (count == 0) {
                    deleteResult += FileUtils.deleteOwnedFile(chat.getThumbnailPath());
                }
            }

            // The main file is checked on its own, so a shared thumbnail can stay while an
            // unshared file goes, or the other way round.
            if (!TextUtils.isEmpty(chat.getFileLocalPath())) {
                String conditionStr = "sendStatus<> 161 and fileLocalPath= ? ";
                String[] conditionStringArray = {chat.getFileLocalPath()};
                cursor = getReadableDatabase().query(getTableName(), columns, conditionStr, conditionStringArray, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    } else {
                        count = 0;
                    }
                    cursor.close();
                } else {
                    count = 0;
                }

                if (count == 0) {
                    deleteResult += FileUtils.deleteOwnedFile(chat.getFileLocalPath());
                }
            }
        }
        // Upload history is kept only for sent messages (direction 1), so only those have an entry
        // to remove.
        if (chat.getDirection() == 1) {
            UploadFileUtil.deleteHistory(chat.getPackageID());
        }
        // Runs in both modes so a download in progress for this chat is reset with its files.
        DownloadManager.getInstance().getHandler().resetTask(chat);

        Logger2.debug("ChatUtil", "删除与消息ID\"" + chat.getPackageID() + "\"相关的文件结果：" + deleteResult);
    }

}
