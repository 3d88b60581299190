/*
 * Opens the local SQLite database syt.db and creates its ten tables. getInstance lazily builds one
 * helper bound to the application context, so callers share it. onCreate runs each CREATE TABLE
 * statement in array order; onUpgrade reruns them, and because each uses IF NOT EXISTS, existing
 * tables and rows are kept while missing tables are added.
 */
package app.db.syt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.app.SyimApp;

/**
 * 本地数据库：创建 com.example.bean.Utils 读写的各张表
 */
public class SytDbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper resolves this name inside the app's database directory; DatabaseMigrator
     * treats every other .db file there as legacy.
     */
    private static final String DB_NAME = "syt.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open; there is no onDowngrade
     * override, so lowering it makes opening fail.
     */
    private static final int DB_VERSION = 1;

    /**
     * Because IF NOT EXISTS skips the whole statement for a table that already exists, a column
     * added to one of these statements does not reach an already-created table; running the array
     * again only creates missing tables. Every table has an autoincrement _id key, which
     * DatabaseMigrator leaves out when copying rows.
     */
    private static final String[] CREATE_TABLES = {
            // 本地账号，每个服务器一个
            "CREATE TABLE IF NOT EXISTS Account (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, user_name TEXT,"
                    + " nick_name TEXT, user_password TEXT, remind INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
                    + " server_url TEXT, main_server INTEGER DEFAULT 0, server_name TEXT, serverKey TEXT, p5222 INTEGER,"
                    + " p7777 INTEGER, p9090 INTEGER, pcum INTEGER DEFAULT 0, connect_token TEXT, auto_clear INTEGER DEFAULT 0,"
                    + " s_imei TEXT, new_user INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, friend_to_admin INTEGER DEFAULT 0,"
                    + " server_name_setup INTEGER DEFAULT 0, ava_and_nickname_setuped INTEGER DEFAULT 0, inviter TEXT,"
                    + " be_nicknamed TEXT, pwd_is_reset INTEGER DEFAULT 0, max_user INTEGER DEFAULT -1,"
                    + " lastMessageTime INTEGER DEFAULT 0, date TEXT)",
            // 联系人
            "CREATE TABLE IF NOT EXISTS Roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, nick_name TEXT, alias TEXT,"
                    + " status_mode INTEGER DEFAULT 0, status_message TEXT, roster_group TEXT, owner_jid TEXT,"
                    + " stikynot TEXT DEFAULT '', Subscription TEXT, startchat TEXT, jid_and_port TEXT, p5222 INTEGER,"
                    + " remind INTEGER DEFAULT 0, blacklist INTEGER DEFAULT 0)",
            // 群组
            "CREATE TABLE IF NOT EXISTS Room (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, room_id TEXT, alias TEXT,"
                    + " subject TEXT, status_mode INTEGER DEFAULT 0, lasttime INTEGER DEFAULT 0, status_message TEXT,"
                    + " owner_jid TEXT, p5222 INTEGER, remind INTEGER DEFAULT 0, Subscription TEXT, startchat TEXT,"
                    + " stikynot TEXT DEFAULT '', admin INTEGER DEFAULT 0)",
            // 聊天消息
            "CREATE TABLE IF NOT EXISTS Chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_id TEXT, direction INTEGER,"
                    + " sendStatus INTEGER, jid TEXT, isGroup INTEGER DEFAULT 0, port INTEGER, jidAndPort TEXT, date INTEGER,"
                    + " fromJid TEXT, ownerJid TEXT, messageType INTEGER, url TEXT, title TEXT, content TEXT,"
                    + " deliveryStatus INTEGER DEFAULT 0, fileLocalPath TEXT, thumbnailPath TEXT, messageStatus INTEGER DEFAULT 0,"
                    + " voiceTime INTEGER DEFAULT 0, fileSize INTEGER DEFAULT 0, fileProgress INTEGER DEFAULT 0,"
                    + " downloadStartTime INTEGER DEFAULT 0, downloadEndTime INTEGER DEFAULT 0)",
            // 好友申请
            "CREATE TABLE IF NOT EXISTS Audit (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageId TEXT, fromJid TEXT, toJid TEXT,"
                    + " auditorJid TEXT, content TEXT, port INTEGER, type INTEGER DEFAULT 0, auditWay INTEGER DEFAULT 0, date INTEGER)",
            // 私有云文件
            "CREATE TABLE IF NOT EXISTS CloudFile (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileId TEXT, fileName TEXT,"
                    + " creatorJid TEXT, userJidAndPort TEXT, createTime INTEGER, fileProperty INTEGER, fileType TEXT, fileUrl TEXT,"
                    + " fileSize INTEGER DEFAULT 0, newFlag INTEGER DEFAULT 0, fileStatus INTEGER DEFAULT 0,"
                    + " creatorDeleted INTEGER DEFAULT 0, process INTEGER DEFAULT 0, userAction INTEGER DEFAULT 0,"
                    + " readContent INTEGER DEFAULT 0, localPath TEXT)",
            // 私有云文件事件
            "CREATE TABLE IF NOT EXISTS Pcm (_id INTEGER PRIMARY KEY AUTOINCREMENT, packetId TEXT, serverId TEXT, fileId TEXT,"
                    + " fileName TEXT, actionType INTEGER, readFlag INTEGER DEFAULT 0)",
            // 分块上传记录
            "CREATE TABLE IF NOT EXISTS UploadFile (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_id TEXT, file_path TEXT,"
                    + " file_name_md5 TEXT, block_count INTEGER, block_length INTEGER, block_no INTEGER, p_start INTEGER,"
                    + " p_end INTEGER, write_length INTEGER DEFAULT 0, done INTEGER DEFAULT 0)",
            // 增值服务
            "CREATE TABLE IF NOT EXISTS vas (_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, type TEXT, value INTEGER,"
                    + " expiry_Date INTEGER)",
            // 白名单好友
            "CREATE TABLE IF NOT EXISTS WhiteFriends (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerJid TEXT, friendJid TEXT,"
                    + " port INTEGER, status INTEGER DEFAULT 0, date INTEGER, expiryDate INTEGER)"
    };

    /**
     * Created on the first getInstance call and then reused.
     */
    private static SytDbHelper instance;

    /**
     * Synchronized so that two threads calling at once get the same helper over the same file.
     */
    public static synchronized SytDbHelper getInstance() {
        if (instance == null) {
            instance = new SytDbHelper(SyimApp.getAppInstance());
        }
        return instance;
    }

    /**
     * Uses the application context, so the helper holds no activity.
     */
    SytDbHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure in any statement rolls
        // back the whole set.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from version 1 to 2, for example, reruns the same ten statements: only tables
        // missing from the old file are created, and existing data stays.
        onCreate(db);
    }
}
