package com.example.bean;

/**
 * 离线文件
 */
public class OfflineFile {
	/**
	 * 文件ID
	 */
	private String fileId;
	/**
	 * 文件分块大小
	 */
	private long blockSize;
	/**
	 * 文件类型
	 */
	private String fileType;
	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 文件大小
	 */
	private long fileSize;
	/**
	 * 文件高
	 */
	private int height;
	/**
	 * 文件宽
	 */
	private int width;
}
