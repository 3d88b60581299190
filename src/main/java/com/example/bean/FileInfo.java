/*
 * Holds one file record that belongs to a user account: its name, creator, local path, download
 * status and progress, size, type, URL and flags for reading, thumbnails and a deleted creator.
 * The record's identity is the pair userJidAndPort and id. equals compares those two,
 * getDownloadKey joins them, and getPort, getServerId and getServerUrl split userJidAndPort or
 * creator on '@'. Instances can be shallow-cloned or sent through an Android Parcel.
 */
package com.example.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import log.Logger2;

public class FileInfo implements Parcelable, Cloneable {
	private String id;
	private String fileName;// 文件名
	private String creator;// 创建者jid
	/**
	 * Read by splitting on '@'. getServerUrl takes the second segment, getPort parses the third,
	 * and getServerId keeps everything after the first '@'.
	 */
	private String userJidAndPort; // 所属用户，用来区分用户
	private String localPath; // 本地下载地址
	private int status = -1; // 在表中的状态(1：下载的不完整，0：下载的完整的,2：下载失败)
	private int process = 0; // 下载进度
	private int userAction = -1;// 0:用户未采取行动 1:用户同意下载
								// 2:正在下载(下载中的键值对存放在内存中)，在程序启动时应转换为0
	private int readContent = -1;// 1已读
	private int fileProperty = -1;// 0为是缩略图，1为原图
	/**
	 * Only the value 1 makes isNewFile true, so the default -1 reads as not new. This field is not
	 * written to the Parcel, so a copy rebuilt from one comes back with -1.
	 */
	private int newFlag = -1;// 1为新文件(接收文件时)
	private long createDate = 0; // 创建日期
	private long fileSize = 0; // 文件大小（字节）
	private String fileType; // 文件类型（MIME）
	private String fileUrl;
	private boolean creatorDeleted;// 文件的创建者是否已删除。true=已删除，false=未删除

	/**
	 * Returns a shallow copy, or null when cloning throws, which includes a null argument. The
	 * fields are primitives or immutable Strings, so changing the copy leaves the original
	 * untouched.
	 */
	public static FileInfo getCloneInstance(FileInfo fileInfo) {
		try {
			return (FileInfo) fileInfo.clone();
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && (o instanceof FileInfo)) {
			if (this == o) {
				return true;
			}
			FileInfo fi = (FileInfo) o;
			boolean diff = TextUtils.equals(fi.getUserJidAndPort(), this.getUserJidAndPort());
			if (!diff) {
				return false;
			}
			diff = TextUtils.equals(fi.getId(), this.getId());
			if (!diff) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getCreator() {
		return creator;
	}

	/**
	 * For example, "a@h@80" and "7" give "a@h@80@7". A null part shows up as the text "null".
	 */
	public String getDownloadKey() {
		return userJidAndPort + "@" + id;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileProperty() {
		return fileProperty;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getNewFlag() {
		return newFlag;
	}

	/**
	 * For example, "a@h@80" gives 80. A null value, fewer than three segments, or a third segment
	 * that is not a number gives 0.
	 */
	public int getPort() {
		int port = 0;
		if (userJidAndPort != null) {
			String[] strs = userJidAndPort.split("@");
			if (strs.length >= 3) {
				try {
					port = Integer.valueOf(strs[2]);
				} catch (Exception e) {
					port = 0;
				}
			}
		}

		return port;
	}

	/**
	 * 下载进度（0~100）
	 * 
	 * @return
	 */
	public int getProcess() {
		return process;
	}

	public int getReadContent() {
		return readContent;
	}

	/**
	 * For example, "a@h@80" gives "h@80". With no '@', indexOf returns -1, so the whole string
	 * comes back. The result, possibly null, is passed to Logger2.debug before returning.
	 */
	public String getServerId() {
		String jidAndPort = null;
		if (userJidAndPort != null) {
			jidAndPort = userJidAndPort.substring(userJidAndPort.indexOf("@") + 1);
		}
		Logger2.debug("sss", jidAndPort);
		return jidAndPort;
	}

	/**
	 * Prefers creator's second '@' segment and falls back to that of userJidAndPort; for example,
	 * creator "a@h" gives "h". split drops trailing empty segments, so "a@" counts as one segment
	 * and falls through. Returns null when neither string has a second segment.
	 */
	public String getServerUrl() {
		if (creator != null) {
			String[] strs = creator.split("@");
			if (strs.length >= 2) {
				return strs[1];
			}
		}
		if (userJidAndPort != null) {
			String[] strs = userJidAndPort.split("@");
			if (strs.length >= 2) {
				return strs[1];
			}
		}
		return null;
	}

	/**
	 * 状态(1：没下载完整，0：下载完整，2：下载失败)
	 * 
	 * @return
	 */
	public int getStatus() {
		return status;
	}

	public int getUserAction() {
		return userAction;
	}

	public String getUserJidAndPort() {
		return userJidAndPort;
	}

	/**
	 * 文件的创建者是否已删除。true=已删除，false=未删除
	 * 
	 * @return
	 */
	public boolean isCreatorDeleted() {
		return creatorDeleted;
	}

	public boolean isNewFile() {
		return newFlag == 1;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setCreatorDeleted(boolean creatorDeleted) {
		this.creatorDeleted = creatorDeleted;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileProperty(int fileProperty) {
		this.fileProperty = fileProperty;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public void setReadContent(int readContent) {
		this.readContent = readContent;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserAction(int userAction) {
		this.userAction = userAction;
	}

	public void setUserJidAndPort(String userJidAndPort) {
		this.userJidAndPort = userJidAndPort;
	}

	@Override
	public String toString() {
		return "FileInfo{" +
				"id='" + id + '\'' +
				", fileName='" + fileName + '\'' +
				", creator='" + creator + '\'' +
				", userJidAndPort='" + userJidAndPort + '\'' +
				", localPath='" + localPath + '\'' +
				", status=" + status +
				", process=" + process +
				", userAction=" + userAction +
				", readContent=" + readContent +
				", fileProperty=" + fileProperty +
				", createDate=" + createDate +
				", fileSize=" + fileSize +
				", fileType='" + fileType + '\'' +
				", fileUrl='" + fileUrl + '\'' +
				", creatorDeleted=" + creatorDeleted +
				'}';
	}

	public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel source) {
			return new FileInfo(source);
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.fileName);
		dest.writeString(this.creator);
		dest.writeString(this.userJidAndPort);
		dest.writeString(this.localPath);
		dest.writeInt(this.status);
		dest.writeInt(this.process);
		dest.writeInt(this.userAction);
		dest.writeInt(this.readContent);
		dest.writeInt(this.fileProperty);
		dest.writeLong(this.createDate);
		dest.writeLong(this.fileSize);
		dest.writeString(this.fileType);
		dest.writeString(this.fileUrl);
		dest.writeByte(this.creatorDeleted ? (byte) 1 : (byte) 0);
	}

	public FileInfo() {
	}

	protected FileInfo(Parcel in) {
		this.id = in.readString();
		this.fileName = in.readString();
		this.creator = in.readString();
		this.userJidAndPort = in.readString();
		this.localPath = in.readString();
		this.status = in.readInt();
		this.process = in.readInt();
		this.userAction = in.readInt();
		this.readContent = in.readInt();
		this.fileProperty = in.readInt();
		this.createDate = in.readLong();
		this.fileSize = in.readLong();
		this.fileType = in.readString();
		this.fileUrl = in.readString();
		this.creatorDeleted = in.readByte() != 0;
	}
}
