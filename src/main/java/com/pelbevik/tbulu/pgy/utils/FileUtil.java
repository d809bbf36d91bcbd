/*
 * Static file helpers for directories, byte-for-byte copies, Java serialization, size totals and
 * recursive deletion. getAutoFileOrFilesSize combines the recursive getSize with formatByte.
 */
package com.pelbevik.tbulu.pgy.utils;

import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具.
 */
public class FileUtil {

	/**
	 * 创建目录 (含父目录), 返回以 "/" 结尾的路径.
	 */
	public static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The separator is appended only when missing: "a/b" becomes "a/b/", and "a/b/" stays as
		// it is.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * 复制文件. 目标已存在且 overwrite 为 false 时不复制.
	 */
	public static void asSaveFile(String src, String dst, boolean overwrite) throws IOException {
		File to = new File(dst);
		// With overwrite false, an existing target is left untouched and the method returns
		// silently.
		if (to.exists() && !overwrite) {
			return;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(src));
		try {
			// The nested try blocks close the output before the input, and still close the input
			// if opening the output throws.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(to));
			try {
				byte[] buf = new byte[8 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 序列化保存对象.
	 */
	public static void objectToSave(Object obj, File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}

	/**
	 * 读取序列化对象; 文件不存在或读取失败时返回 null.
	 */
	public static Object readToObject(File file) {
		// A null or missing file yields null without logging.
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			// Any exception, such as a corrupt stream or a class that cannot be resolved, is
			// logged and turned into null. Callers cannot tell a failure from a stored null.
			return in.readObject();
		} catch (Exception e) {
			Logger.w(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 字节数转为可读字符串, 如 0B, 512B, 1.50KB, 3.20MB.
	 */
	public static String formatByte(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Worked case: 1536 is not below 1024, so it prints 1536/1024 as 1.50KB; exactly 1024
		// gives 1.00KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * 文件或目录 (递归) 的总大小, 已格式化; 不存在时为 "0B".
	 */
	public static String getAutoFileOrFilesSize(String path) {
		return formatByte(getSize(new File(path)));
	}

	private static long getSize(File f) {
		if (!f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory, which then counts as 0 bytes.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * 递归删除文件或目录 (包括目录本身).
	 */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete only removes an empty directory;
					// failed deletes are ignored.
					deleteDir(child);
				}
			}
		}
		dir.delete();
	}
}
