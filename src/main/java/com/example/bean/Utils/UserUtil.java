/*
 * Stores and reads accounts in the "Account" SQLite table, where each row is identified by a
 * server_id string that most methods build as name@port. Readers query through the database
 * handles inherited from Util and turn each row into a User with readUserByCursorCurrentRow, which
 * also derives a display server name when none is stored. Most writers build ContentValues, update
 * or delete rows by server_id or by the main_server flag, and fire a change notification with code
 * 0 when at least one row changed. The status, deleted and main_server columns split accounts into
 * the normal, error, main-server and sub-server lists.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.example.app.SyimApp;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.ljs.sxt.R;

import app.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserUtil extends Util {
	/**
	 * Columns fetched for full User reads; readUserByCursorCurrentRow looks each one up by name,
	 * so order does not matter to it, but any column it reads must stay in this list. max_user,
	 * lastMessageTime and date are not here and are read or written only by their own methods.
	 */
	private static final String[] PROJECTION_ALL = new String[] {
		// 0
		"_id",
		// 1
		"server_id",
		// 2
		"user_name",
		// 3
		"nick_name",
		// 4
		"user_password",
		// 5
		"remind",
		// 6
		"status",
		// 7
		"server_url",
		// 8
		"main_server",
		// 9
		"server_name",
		// 10
		"serverKey",
		// 11
		"p5222",
		// 12
		"p7777",
		// 13
		"p9090",
		// 14
		"pcum",
		// 15
		"connect_token",
		// 16
		"auto_clear",
		// 17
		"s_imei",

		// 18
		"new_user",

		// 19
		"deleted",

		// 20
		"friend_to_admin",

		// 21
		"server_name_setup",

		// 22
		"ava_and_nickname_setuped",
		
		// 23
		"inviter",
		// 24
		"be_nicknamed",
		//25
		"pwd_is_reset"

	};

	//删除所有用户
	public static int deleteAllUsers() {
		// A null where clause removes every row; the returned count is the number of rows deleted.
		int result = getWritableDatabase().delete(getTableName(), null, null);
		// Listeners are told only when something was actually removed, so deleting from an empty
		// table stays silent.
		if(result > 0) notifyDataChanged(null);
		return result;
	}

	public static int deleteUserByServerId(String serverId) {
		String selection = "server_id = ?";
		// serverId must be the full stored key (name@port), because it is compared as given.
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().delete(getTableName(), selection, selectionArgs);
		if(result > 0) notifyDataChanged(null);
		return result;
	}

	public static ArrayList<User> getAllUserInfoFromDB() {
		// Rows come back in insertion order by _id, so list positions follow the order in which
		// accounts were saved.
		Cursor cursor = getReadableDatabase()
				.query(getTableName(), PROJECTION_ALL, null, null, null, null, "_id ASC");
		ArrayList<User> userDatas = new ArrayList<User>();
		// An empty table yields an empty list rather than null.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				userDatas.add(readUserByCursorCurrentRow(cursor));
			}
			cursor.close();
		}
		return userDatas;
	}

	/** The accounts stopped (status 4 refused, 5 logged in elsewhere) or without a password; not those exited (deleted). */
	public static ArrayList<User> getErrorStateUsers() {
		// A row counts as an error if its status is anything but 0 or its password is empty, and
		// it is never one marked deleted. For example, status 4 with deleted 0 is returned, status
		// 0 with an empty password is returned, and any row with deleted 1 is skipped.
		String selection = "(status <> ? or user_password = ?) and deleted = ?";
		String[] selectionArgs = new String[] { String.valueOf(0), "", String.valueOf(0) };
		Cursor cursor = getReadableDatabase()
				.query(getTableName(), PROJECTION_ALL, selection, selectionArgs, null, null, "_id ASC");
		ArrayList<User> userDatas = new ArrayList<User>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				userDatas.add(readUserByCursorCurrentRow(cursor));
			}
			cursor.close();
		}
		return userDatas;
	}

	public static long getLastMessageTime(String jid, String host, int port) {
		String[] projection = new String[] { "_id", "lastMessageTime" };
		String selection = "user_name = ? and server_url = ? and p5222 = ?";
		// The port is bound as text; the stored row must match name, host and port together.
		String[] selectionArgs = new String[] { jid, host, port + "" };
		Cursor cursor = getReadableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, null);
		// Stays 0 when no row matches.
		long lastMessageTime = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastMessageTime = cursor.getLong(cursor.getColumnIndex("lastMessageTime"));
			}
			cursor.close();
		}
		return lastMessageTime;
	}

	public static User getMainServerUser() {
		String selection = "main_server = ? ";
		// Only the first row by _id is returned if several rows carry main_server = 1; null if
		// none does.
		String[] selectionArgs = new String[] { 1 + "" };
		Cursor cursor = getReadableDatabase().query(getTableName(), PROJECTION_ALL, selection, selectionArgs, null, null, "_id ASC");
		User user = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				user = readUserByCursorCurrentRow(cursor);
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * 获得指定私有云账号的服务器限制的最大用户量
	 */
	public static int getMaxUserSize(String serverId) {
		String[] projection = new String[] { "_id", "max_user" };
		String selection = "server_id = ?";
		// Unlike most lookups here, the key is not built from a port, so the caller passes the
		// full server_id.
		String[] selectionArgs = new String[] { serverId };
		Cursor cursor = getReadableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, null);
		// -1 is returned when no row matches, the same value removeMaxUserSize stores to mean no
		// limit.
		int maxUserSize = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				maxUserSize = cursor.getInt(cursor.getColumnIndexOrThrow("max_user"));
			}
			cursor.close();
		}
		return maxUserSize;
	}

	/**
	 * 获取所有正常账号(正常账号指账号状态正常且没被删除的账号)
	 */
	public static ArrayList<User> getNormalUserInfoFromDB() {
		String selection = "status = ? and deleted = ? ";
		String[] selectionArgs = new String[] { String.valueOf(0), String.valueOf(0) };
		Cursor cursor = getReadableDatabase().query(getTableName(), PROJECTION_ALL, selection, selectionArgs, null, null, "_id ASC");
		ArrayList<User> userDatas = new ArrayList<User>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				userDatas.add(readUserByCursorCurrentRow(cursor));
			}
			cursor.close();
		}
		return userDatas;
	}

	public static List<String> getReminds() {
		List<String> reminds = new ArrayList<String>();
		String[] projection = new String[] { "_id", "server_id" };
		String selection = "remind = ?";
		// Returns the server_id of every row whose remind flag is 1, in no set order; an empty
		// list if none.
		String[] selectionArgs = new String[] { 1 + "" };
		Cursor cursor = getReadableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				reminds.add(cursor.getString(cursor.getColumnIndex("server_id")));
			}
			cursor.close();
		}
		return reminds;
	}

	/**
	 * 获取指定私有云账号的sIMEI
	 */
	public static String getServerImei(String serverId, int port) {
		String[] projection = new String[] { "_id", "s_imei" };
		String selection = "server_id = ?";
		// The key is built as serverId@port; null is returned when no row matches.
		String[] selectionArgs = new String[] { serverId + "@" + port };
		Cursor cursor = getReadableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, null);
		String sImei = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				sImei = cursor.getString(cursor.getColumnIndexOrThrow("s_imei"));
			}
			cursor.close();
		}
		return sImei;
	}

	public static String getServerNameByServerId(String serverId, int port) {
		String[] projection = new String[] { "_id", "server_name", "main_server", "user_name" };
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port };
		Cursor cursor = getReadableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, null);
		// Starts empty so that a missing row falls through to the fallback naming below.
		String serverName = "";
		boolean is_main_server = false;
		// The stored user_name is kept so a sub-server admin can be looked up by
		// user_name@serverId when no name is stored.
		String admin_jid = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				serverName = cursor.getString(cursor.getColumnIndexOrThrow("server_name"));
				admin_jid = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
				is_main_server = cursor.getInt(cursor.getColumnIndexOrThrow("main_server")) == 1 ? true : false;
			}
			cursor.close();
		}

		// A stored name wins. Otherwise a main-server row gets the main_server string resource, a
		// sub-server gets the who_server resource formatted with its admin's show name, and with
		// no admin found the result is empty. A missing row leaves is_main_server false and
		// admin_jid null, so only the roster lookup can still supply a name.
		if(TextUtils.isEmpty(serverName)) {
			if(is_main_server)
				serverName = SyimApp.getAppInstance().getString(R.string.main_server);
			else if(RosterUtil.getSubServerAdmin(admin_jid + "@" + serverId, port) != null) {
				String who = RosterUtil.getSubServerAdmin(admin_jid + "@" + serverId, port).getShowName();
				serverName = SyimApp.getAppInstance().getString(R.string.who_server, who);
			} else serverName = "";
		}
		return serverName;
	}

	/**
	 * 获取所有所有子服用户
	 */
	public static List<User> getSubServerUsers() {
		String selection = "main_server = ? and deleted = ?";
		// Sub-server accounts are those with main_server 0 that are not marked deleted.
		String[] selectionArgs = new String[] { String.valueOf(0), String.valueOf(0) };
		Cursor cursor = getReadableDatabase().query(getTableName(), PROJECTION_ALL, selection, selectionArgs, null, null, "_id ASC");
		ArrayList<User> users = new ArrayList<User>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				users.add(readUserByCursorCurrentRow(cursor));
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 获取指定用户
	 */
	public static User getUser(String NodeName, int port) {
		String selection = "server_id = ?";
		// The stored key is NodeName@port, e.g. ("abc", 5222) looks up "abc@5222".
		String[] selectionArgs = new String[] { NodeName + "@" + port };
		Cursor cursor = null;
		try {
			// A null projection returns every column, which readUserByCursorCurrentRow needs.
			cursor = getReadableDatabase().query(getTableName(), null, selection, selectionArgs, null, null, null);
			User user = null;
			if (cursor != null) {
				if (cursor.moveToNext()) {
					user = readUserByCursorCurrentRow(cursor);
				}
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static User getUser(String user_copy) {
		User u = null;
		// Null, empty or @-free input returns null without touching the database.
		if(!TextUtils.isEmpty(user_copy) && user_copy.contains("@")) {
			// split drops trailing empty parts, so "abc@" gives one part and "a@b@5222" gives
			// three, and both return null; "abc@5222" becomes getUser("abc", 5222). A non-numeric
			// port part makes Integer.valueOf throw NumberFormatException.
			String[] serverId_port = user_copy.split("@");
			if(serverId_port.length != 2)
				return null;
			u =	getUser(serverId_port[0], Integer.valueOf(serverId_port[1]));
		}
		return u;
	}
	
	public static boolean isAutoClearChats(String serverID, int p5222) {
		String[] projection = new String[] { "_id", "auto_clear" };
		String selection = "server_id = ?";
		// Returns false when no row matches, as well as when the flag is 0.
		String[] selectionArgs = new String[] { serverID + "@" + p5222 };
		Cursor cursor = getReadableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, null);
		boolean cleaner = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cleaner = cursor.getInt(cursor.getColumnIndexOrThrow("auto_clear")) == 1;
			}
			cursor.close();
		}
		return cleaner;
	}

	private static void notifyDataChanged(User u) {
		// Every change from this class is reported with code 0; a null user means the listeners
		// get no specific account.
		notifyDataChanged(0, u);
	}

	/**
	 * The cursor must already sit on a row and contain every column read below, as PROJECTION_ALL
	 * or a null projection provides. Integer flags are stored as 1 or 0 and turned back into
	 * booleans with == 1, so any other value reads as false.
	 */
	public static User readUserByCursorCurrentRow(Cursor cursor) {
		if (cursor == null) return null;
		String jid_node = cursor.getString(cursor.getColumnIndex("user_name"));
		String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
		String password = cursor.getString(cursor.getColumnIndex("user_password"));
		int remind = cursor.getInt(cursor.getColumnIndex("remind"));
		int auto = cursor.getInt(cursor.getColumnIndex("auto_clear"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		String serverUrl = cursor.getString(cursor.getColumnIndex("server_url"));
		String s_imei = cursor.getString(cursor.getColumnIndex("s_imei"));
		int mainServer = cursor.getInt(cursor.getColumnIndex("main_server"));
		String serverName = cursor.getString(cursor.getColumnIndex("server_name"));
		String inviter = cursor.getString(cursor.getColumnIndex("inviter"));
		String serverKey = cursor.getString(cursor.getColumnIndex("serverKey"));
		String be_nicknamed = cursor.getString(cursor.getColumnIndex("be_nicknamed"));
		int p5222 = cursor.getInt(cursor.getColumnIndex("p5222"));
		int p7777 = cursor.getInt(cursor.getColumnIndex("p7777"));
		int p9090 = cursor.getInt(cursor.getColumnIndex("p9090"));
		int privateCloudUnreadCount = cursor.getInt(cursor.getColumnIndex("pcum"));
		int newUser = cursor.getInt(cursor.getColumnIndex("new_user"));
		int pwdReset = cursor.getInt(cursor.getColumnIndex("pwd_is_reset"));
		int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
		int friendToAdmin = cursor.getInt(cursor.getColumnIndex("friend_to_admin"));
		int serverNameSetup = cursor.getInt(cursor.getColumnIndex("server_name_setup"));
		int avaAndNicknameSetuped = cursor.getInt(cursor.getColumnIndex("ava_and_nickname_setuped"));
		String token = cursor.getString(cursor.getColumnIndex("connect_token"));
		ServerInfo serverInfo = new ServerInfo(serverUrl, p5222, p7777, p9090);

		// The same fallback naming as getServerNameByServerId, but the admin is looked up by
		// user_name@server_url with the row's p5222 port.
		if(TextUtils.isEmpty(serverName)) {
			if(mainServer == 1) {
				serverName = SyimApp.getAppInstance().getString(R.string.main_server);
			
			} else if(RosterUtil.getSubServerAdmin(jid_node + "@" + serverUrl, p5222) != null) {
				serverName = SyimApp.getAppInstance().getString(R.string.who_server, RosterUtil.getSubServerAdmin(jid_node + "@" + serverUrl, p5222).getShowName());
			} else serverName = "";
		}
		
		// The derived name goes only into the returned ServerInfo; the row itself is left
		// unchanged.
		serverInfo.setServerName(serverName);
		serverInfo.setKey(serverKey);
		User user = new User(jid_node, password, serverInfo);
		user.setRemind(remind);
		user.setIsMainServer(mainServer);
		user.setConnectToken(token);
		user.setNickName(nickName);
		user.setInviter(inviter);
		user.setBeNicknamed(be_nicknamed);
		user.setServerAutoClearChats(auto);
		user.setServerImei(s_imei);
		// The avatar file name is derived from the User's jid and port, so it is set after the
		// User and its ServerInfo exist.
		user.setAvatarFileName(ImageUtils.getImageFileName(user.getJid(), user.getServerInfo().getP5222()));
		user.setNewUser(newUser == 1 ? true : false);
		user.setDeleted(deleted == 1 ? true : false);
		user.setFriendToAdmin(friendToAdmin == 1 ? true : false);
		user.setServerNameSetup(serverNameSetup == 1 ? true : false);
		user.setAvaAndNicknameSetuped(avaAndNicknameSetuped == 1 ? true : false);
		user.setNewUser(newUser == 1 ? true : false);
		user.setPrivateCloudUnreadCount(privateCloudUnreadCount);
		return user;
	}

	public static int removeMaxUserSize() {
		// Applies to every row, since the update has no where clause.
		ContentValues values = new ContentValues();
		values.put("max_user", -1);//服务器限制的最大用户量(-1代表服务器未开启用户数量限制)
		int result = getWritableDatabase().update(getTableName(), values, null, null);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 保存用户信息入库
	 */
	public static long saveUserInfoToDB(User user) {
		ContentValues values = new ContentValues();
		values.put("server_id", user.getServerInfo().getServerId());
		values.put("user_name", user.getUserName());
		values.put("nick_name", "");
		values.put("user_password", user.getPassword());
		values.put("auto_clear", user.getServerAutoClearChats());
		values.put("status", 0);
		values.put("server_url", user.getServerInfo().getServerUrl());
		values.put("main_server", user.getIsMainServer());
		values.put("server_name", user.getServerInfo().getServerName());
		values.put("s_imei", user.getServerImei());
		values.put("serverKey", user.getServerInfo().getKey());
		values.put("p5222", user.getServerInfo().getP5222());
		values.put("p7777", user.getServerInfo().getP7777());
		values.put("p9090", user.getServerInfo().getP9090());
		values.put("new_user", user.isNewUser() ? 1 : 0);
		values.put("deleted", user.isDeleted() ? 1 : 0);
		values.put("friend_to_admin", user.isFriendToAdmin() ? 1 : 0);
		
		values.put("server_name_setup", user.isServerNameSetup() ? 1 : 0);
		values.put("ava_and_nickname_setuped", user.isAvaAndNicknameSetuped() ? 1 : 0);
		values.put("connect_token", user.getConnectToken());
		values.put("inviter", user.getInviter());
		values.put("be_nicknamed", user.getBeNicknamed());
		values.put("date", System.currentTimeMillis() + "");
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; on failure no name
		// fill-in and no notification happen.
		long id = getWritableDatabase().insert(getTableName(), null, values);
		if (id != -1) {
			// the account in hand (a logged-in session's) takes the name a load of it gives
			if (TextUtils.isEmpty(user.getServerInfo().getServerName())) {
				// The lookup key is server_url@p5222, so a row saved with a matching server_id can
				// supply a name through the fallback naming.
				user.getServerInfo().setServerName(getServerNameByServerId(user.getServerInfo().getServerUrl(), user.getServerInfo().getP5222()));
			}
			// Unlike the other writers, this passes the saved User to listeners.
			notifyDataChanged(user);
		}
		return id;
	}

	public static int updateUserStatus(User user, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// status 0 stores the current password, status 2 clears it
		if (status == 0) {
			values.put("user_password", user.getPassword());
		} else if (status == 2) {
			// Any other status, e.g. 4, updates only the status column and leaves the password as
			// it is.
			values.put("user_password", "");
		}
		String serverId = user.getServerInfo().getServerId();
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新用户账号昵称
	 */
	public static int updateNickName(String jid_node, int port, String nickName) {
		ContentValues values = new ContentValues();
		values.put("nick_name", nickName);
		// Builds the key from node and port, whereas updateUserNickName takes the full server_id.
		String serverId = jid_node + "@" + port;
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 设置是否为主服
	 */
	public static int updatePermission(String serverId, int port, boolean isMainServer) {
		ContentValues values = new ContentValues();
		// Only this row is changed; other rows keep their main_server flag, and getMainServerUser
		// returns the lowest _id if several are set.
		values.put("main_server", isMainServer ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新用户账号服务器信息
	 */
	public static int updateUserPort(String oldServerId, int oldPort, int newPort, int newPort9090) {
		ContentValues values = new ContentValues();
		values.put("p5222", newPort);
		values.put("p9090", newPort9090);
		values.put("server_id", oldServerId + "@" + newPort);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { oldServerId + "@" + oldPort };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 设置最大用户量
	 */
	public static int updateMaxUserSize(String serverId, int maxSize) {
		ContentValues values = new ContentValues();
		values.put("max_user", maxSize);
		String selection = "server_id = ?";
		// The key is compared as given, so the caller passes the full server_id.
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新推送消息状态
	 */
	public static int updateRemind(String serverId, int v, boolean is_rimind) {
		ContentValues values = new ContentValues();
		values.put("remind", is_rimind ? 1 : 0);
		String selection = "server_id = ?";
		// v is the port used to build the server_id key.
		String[] selectionArgs = new String[] { serverId + "@" + v };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新用户昵称
	 */
	public static int updateUserNickName(String serverId, String nickname) {
		ContentValues values = new ContentValues();
		values.put("nick_name", nickname);
		String selection = "server_id = ?";
		// The key is compared as given, so the caller passes the full server_id.
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新服务器名称
	 */
	public static int updateServerName(String serverId, int port, String name) {
		ContentValues values = new ContentValues();
		values.put("server_name", name);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新服务器名称是否已设置状态
	 */
	public static boolean updateServerNameSetupStatus(String serverId, int port, boolean isSetup) {
		ContentValues values = new ContentValues(1);
		values.put("server_name_setup", isSetup ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		// True when at least one row changed, so a missing key returns false.
		return result <= 0 ? false : true;

	}

	/**
	 * 更新头像和昵称是否已设置状态
	 */
	public static boolean updatAvaAndNicknameSetupStatus(String serverId, int port, boolean isSetup) {
		ContentValues values = new ContentValues(1);
		values.put("ava_and_nickname_setuped", isSetup ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result <= 0 ? false : true;
	}

	public static boolean updateFriendToAdminStatus(String serverId, int port, boolean isFriendToAdmin) {
		ContentValues values = new ContentValues(1);
		values.put("friend_to_admin", isFriendToAdmin ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port};
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result <= 0 ? false : true;
	}
	
	/**
	 * 设置是否自动清除聊天记录
	 */
	public static boolean updateAutoClearChatsStatus(String serverId, int port, boolean auto) {
		ContentValues values = new ContentValues(1);
		values.put("auto_clear", auto ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId + "@" + port };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result <= 0 ? false : true;

	}

	/**
	 * 设置用户新密码
	 */
	public static int updateUserPassword(String serverId, int port, String newPassword, boolean pwdIsReset) {
		// Builds the key as serverId@port and delegates to the overload below.
		return updateUserPassword(serverId + "@" + port, newPassword, pwdIsReset);
	}

	/**
	 * 设置用户新密码
	 */
	public static int updateUserPassword(String serverId, String newPassword, boolean pwdIsReset) {
		ContentValues values = new ContentValues();
		values.put("user_password", newPassword);
		// Records whether this password came from a reset; readUserByCursorCurrentRow reads this
		// column too.
		values.put("pwd_is_reset", pwdIsReset ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	public static int updateMainUserPassword(String newPassword) {
		ContentValues values = new ContentValues();
		values.put("user_password", newPassword);
		// Goes through updateMainUserInfo, so every row with main_server = 1 gets the new
		// password.
		return updateMainUserInfo(values);
	}

	public static int updateMainUserRemind(boolean remind) {
		ContentValues values = new ContentValues();
		values.put("remind", remind ? 1 : 0);
		return updateMainUserInfo(values);
	}

	/**
	 * Shared writer for the main-server account: applies the given values to all rows with
	 * main_server = 1 and returns how many changed.
	 */
	private static int updateMainUserInfo(ContentValues values) {
		String selection = "main_server = ?";
		String[] selectionArgs = new String[] { 1 + "" };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result;
	}

	/**
	 * 更新用户禁用状态
	 */
	public static boolean updateUserToExitStatus(String serverId, boolean disable) {
		ContentValues values = new ContentValues(1);
		// The row is kept and only flagged; the normal, error and sub-server queries skip rows
		// with deleted = 1, while getAllUserInfoFromDB still returns them.
		values.put("deleted", disable ? 1 : 0);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { serverId };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if (result > 0) {
			notifyDataChanged(null);
		}
		return result <= 0 ? false : true;
	}

	/**
	 * 更新指定账号的sIMEI
	 */
	public static boolean updateImei(String serverId, int port, String imei) {
		ContentValues values = new ContentValues(1);
		values.put("s_imei", imei);
		String selection = "server_id = ?";
		// The key is serverId@port; the return is false when no row matches.
		String[] selectionArgs = new String[] { serverId + "@" + port };
		int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
		if(result > 0) notifyDataChanged(null);
		return result <= 0 ? false : true;
	}


	/**
	 * 更新离线消息最后时间
	 */
	@Deprecated
	public static int updateLastMessageTimeByRoomd(String roomId, long time) {
		ContentValues values = new ContentValues();
		values.put("lastMessageTime", time);
		String selection = "server_id = ?";
		String[] selectionArgs = new String[] { roomId };
		// Only the update runs inside the class-level lock, and the row count is returned without
		// sending a change notification.
		synchronized (UserUtil.class) {
			int result = getWritableDatabase().update(getTableName(), values, selection, selectionArgs);
			return result;
		}
	}

	private static String getTableName() {
		// The single table that every query and update in this class uses.
		return "Account";
	}

}
