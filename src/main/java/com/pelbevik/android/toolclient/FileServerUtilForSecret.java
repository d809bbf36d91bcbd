/*
 * Uploads a file to a file server as a multipart POST and downloads files from it with GET
 * requests, in both cases sending the request parameters RSA-encrypted with a public key. The
 * upload returns the numeric id found in the response body, or 0 on any failure. Each download
 * resumes from the length of any existing local file, writes the remaining bytes at that offset
 * and reports progress, success or error codes to the listener. Two static maps hold shared state:
 * isCancelDownload holds a cancel flag per file id for the length of one download, and
 * downProcessBuf holds the last reported percentage per sequence number.
 */
package com.pelbevik.android.toolclient;

import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.sysconst.CommConst;
import com.pelbevik.android.util.Logger;
import com.pelbevik.rsa.RSACoder;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * 适用与文件服务器,上载
 */
public class FileServerUtilForSecret {
	private static Logger log = Logger.getLogger(FileServerUtilForSecret.class);

	// 上传和下载过程的控制参数

	private static ConcurrentMap<Short, Integer> downProcessBuf = new ConcurrentHashMap<Short, Integer>();// 用于加入本次下载的进度百分比(回显进度)
	/**
	 * Keyed by file id: false means a download is active, true means a cancel was requested. The
	 * concurrent map lets cancel() be called while a download loop polls it once per chunk.
	 */
	public static ConcurrentMap<Long, Boolean> isCancelDownload = new ConcurrentHashMap<Long, Boolean>();// 用于取消下载文件操作

	/**
	 * 
	 * 方法说明：是否取消下载
	 * 
	 * @return
	 */
	private static boolean isCancel(long key) {
		// An id with no entry counts as not cancelled, which also covers ids whose download has
		// finished and been removed.
		if (isCancelDownload.containsKey(key)) {
			return isCancelDownload.get(key);
		}
		return false;
	}

	/**
	 * 
	 * 方法说明：添加下载控制
	 * 
	 * @param key
	 */
	public static void addCancelMap(long key) {
		// Both download methods call this at their start, so any true flag left for the same id is
		// reset to false.
		isCancelDownload.put(key, false);
	}

	/**
	 * 
	 * 方法说明：下载取消
	 * 
	 * @param key
	 */
	public static void cancel(long key) {
		// Only ids that already have an entry are flagged, so cancelling an unknown or finished id
		// leaves the map unchanged.
		if (isCancelDownload.containsKey(key)) {
			isCancelDownload.put(key, true);
		}
	}

	/**
	 * 
	 * 方法说明：上传文件
	 * 
	 * @param file
	 * @param params
	 * @param sequence
	 * @param listener
	 * @return
	 * @throws Exception
	 */
	public static long uploadFile(File file, Map<String, String> params, short sequence, OnFileProgressListener listener)
			throws Exception {
		// A return of 0 signals failure: a missing public key, a non-200 status, a non-numeric
		// body or an exception all end with this value.
		long fid = 0;
		String UPLOADURL = params.get("urlString");
		// The URL entry is removed from the caller's map, so a map reused for a second call no
		// longer contains urlString.
		params.remove("urlString");
		PostMethod method = new PostMethod(UPLOADURL) {
			// Forces UTF-8 for the request's string content, such as the encrypted upParams part.
			public String getRequestCharSet() {
				return "UTF-8";
			}
		};
		long fileLen = file.length();
		fileLen += params.size();

		FilePart fp = new FilePart("Filedata", file);
		List<Part> partList = new ArrayList<Part>();
		partList.add(fp);
		// Holds "fileType_spec" encrypted with params' publicKey, or null when no usable key is
		// present or encryption throws. In that case the listener gets error 1006 and no request
		// is sent.
		String upParams = getRSAUploadParam(params);
		if (upParams == null) {
			listener.onError(1006, "非法公钥");
			return fid;
		} else {
			// 'fileType','spec'
			partList.add(new StringPart("upParams", upParams));
		}

		CustomMultipartEntity entity = new CustomMultipartEntity(partList.toArray(new Part[0]), method.getParams(),
				sequence, fileLen, listener);
		method.setRequestEntity(entity);// 指定请求实体

		HttpClient client = new HttpClient();
		// Connection timeout in milliseconds, so 15 seconds.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
		try {
			int status = client.executeMethod(method);
			if (status == HttpStatus.SC_OK) {
				try {
					// The body is read as decimal text: "12345" gives id 12345, while any text
					// that does not parse gives 0.
					fid = Long.parseLong(new String(method.getResponseBody()));
				} catch (Exception ep) {
					fid = 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			method.releaseConnection();
		}
		return fid;
	}

	/**
	 * 
	 * 方法说明：下载文件
	 * 
	 * @param sequence
	 * @param params
	 * @param fileId
	 * @param filePath
	 * @param fileSize
	 * @param publicKey
	 *            公钥
	 * @param filelistener
	 * @throws UnsupportedEncodingException
	 */
	public static void downloadFile(short sequence, Map<String, String> params, long fileId, String filePath,
			long fileSize, String publicKey, OnFileProgressListener filelistener) throws UnsupportedEncodingException {
		// 支持断点续传
		String url = "http://" + CommConst.FILE_SVR_ADDRESS + "/f/d2";
		HttpMethod method = null;
		HttpClient client = null;
		// The flag is registered before any network work, so cancel() takes effect from the first
		// request onward.
		addCancelMap(fileId);
		try {
			File file = new File(filePath);
			long downloadSize = 0;

			// Resume support: if 3000 bytes are already on disk, offset 3000 is sent to the server
			// and writing starts at byte 3000.
			if (file.exists() && file.canRead()) {// 已下载部分的长度
				downloadSize = file.length();
			}
			// The plaintext has the form id_fileType_spec_offset, for example "42_img_s_3000". It
			// is sent as the single URL-encoded query parameter downParams.
			String paramsBeforeEncode = String.valueOf(fileId) + "_" + params.get("fileType") + "_" + params.get("spec")
					+ "_" + String.valueOf(downloadSize);
			String paramsAfterEncode = RSACoder.encryptByPublicKey(paramsBeforeEncode, publicKey);
			Map<String, String> encodeParams = new HashMap<String, String>();
			encodeParams.put("downParams", paramsAfterEncode);
			String urlStr = postParams(url, encodeParams);
			method = new GetMethod(urlStr);
			client = new HttpClient();

			client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
			int status = client.executeMethod(method);
			if (status != HttpStatus.SC_OK) {
				if (log.isInfoEnabled()) {
					log.info("下载失败,没有回收正常http响应(200)! ");
				}
				// With a non-200 status the listener gets 1004 unless the download was cancelled.
				// The finally block still removes the flag and releases the connection.
				if (filelistener != null & !isCancel(fileId)) {
					filelistener.onError(1004, "下载失败");
				}
				return;
			}
			// Content-Length is the number of bytes still to come, so the total is remaining plus
			// offset: 7000 + 3000 = 10000. A missing header throws here and is reported by the
			// outer catch as 1005.
			String lengthString = method.getResponseHeader("Content-Length").getValue();// 服务器发送的文件大小
			int fileLen = Integer.parseInt(lengthString);
			int fileTotalSize = fileLen + (int) downloadSize;

			// Nothing left to send means the local file is already complete, so success is
			// reported without opening it.
			if (fileLen == 0) {
				filelistener.onSuccess(fileId);
				return;
			}
			InputStream in = null;
			RandomAccessFile out = null;

			try {
				in = null;
				out = null;
				in = method.getResponseBodyAsStream();// 获得下载文件流
				if (in != null) {
					int before_process = 0;
					if (fileLen != 0) {
						out = new RandomAccessFile(file, "rw");
						out.seek(downloadSize);
					}
					byte b[] = new byte[4096];
					long realFileSize = downloadSize; // 已经下载好了的文件大小，用于进度百分比计算
					int len;
					// Cancellation is checked once per chunk of up to 4096 bytes; a cancelled
					// download stops after its current chunk is written.
					while ((len = in.read(b)) != -1 && !isCancel(fileId)) {
						realFileSize += len;
						if (null != downProcessBuf.get(sequence)) {
							before_process = downProcessBuf.get(sequence);
						}
						int process = 0;
						if (fileLen != 0) {
							// Percent of the whole file, truncated: with total 10000 and 3000 on
							// disk, the first 4096-byte chunk gives 7096, which is 70%.
							process = (int) (realFileSize / (double) fileTotalSize * 100);// 文件进度百分比
						}
						downProcessBuf.put(sequence, process);
						// Progress is reported only when the percentage changes from the value
						// stored for this sequence, and 100 is never reported here; completion is
						// signalled by onSuccess. Entries in downProcessBuf are not removed, so a
						// reused sequence compares against its previous download's last value.
						if (before_process != process && process < 100) {
							// 此处在每个百分点只回显一次,在下载过程中最多回显100次
							filelistener.onProgressChanged(process);
						}
						out.write(b, 0, len);
						// Counts down the expected bytes; reaching exactly 0 means the full
						// Content-Length arrived.
						fileLen = fileLen - len;
						// Pauses 20 ms per chunk, so a 1 MB body (256 full chunks) takes at least
						// about 5 seconds.
						Thread.sleep(20);
					}
					if (filelistener != null) {
						// Success requires the countdown to reach exactly 0. A short stream or a
						// cancel leaves it above 0, giving 1003, or no callback at all when
						// cancelled.
						if (realFileSize > 0 && fileLen == 0) {
							if (!isCancel(fileId)) {
								filelistener.onSuccess(fileId);
							}
						} else {
							if (!isCancel(fileId)) {
								filelistener.onError(1003, "下载失败");
							}
						}
					}
				} else {
					if (!isCancel(fileId)) {
						filelistener.onError(1003, "下载失败");
					}
				}

			} catch (Exception e) {
				// Failures while streaming or writing map to 1003. Failures before streaming, such
				// as encryption, the request or header parsing, reach the outer catch and map to
				// 1005.
				if (log.isInfoEnabled()) {
					log.info("下载过程中失败，一般为网络状况不好.");
					log.info(e.getMessage());
				}
				if (filelistener != null) {
					if (!isCancel(fileId)) {
						filelistener.onError(1003, "下载失败");
					}
				}
				e.printStackTrace();
			} finally {
				// The output file and the input stream are closed in separate try blocks, so a
				// failure closing one still lets the other close.
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info(e.getMessage());
			}
			if (filelistener != null) {
				if (!isCancel(fileId)) {
					filelistener.onError(1005, "网络异常");
				}
			}
			e.printStackTrace();
		} finally {
			// Removing the flag keeps the map from growing and makes later cancel() calls for this
			// id do nothing.
			isCancelDownload.remove(fileId);
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	/**
	 * 
	 * 方法说明：下载文件
	 * 
	 * @param sequence
	 * @param params
	 * @param fileId
	 * @param filePath
	 * @param fileSize
	 * @param publicKey
	 *            公钥
	 * @param filelistener
	 * @throws UnsupportedEncodingException
	 */
	public static void downloadFileInSync(short sequence, Map<String, String> params, long fileId, String filePath,
			long fileSize, String publicKey, OnFileProgressListener filelistener) throws UnsupportedEncodingException {
		// 支持断点续传
		String url = "http://" + CommConst.FILE_SVR_ADDRESS + "/f/d2";
		HttpMethod method = null;
		HttpClient client = null;
		// Follows the same sequence of steps, error codes and callbacks as downloadFile, and runs
		// on the caller's thread until the transfer ends.
		addCancelMap(fileId);
		try {
			File file = new File(filePath);
			long downloadSize = 0;

			if (file.exists() && file.canRead()) {// 已下载部分的长度
				downloadSize = file.length();
			}
			String paramsBeforeEncode = String.valueOf(fileId) + "_" + params.get("fileType") + "_" + params.get("spec")
					+ "_" + String.valueOf(downloadSize);
			String paramsAfterEncode = RSACoder.encryptByPublicKey(paramsBeforeEncode, publicKey);
			Map<String, String> encodeParams = new HashMap<String, String>();
			encodeParams.put("downParams", paramsAfterEncode);
			String urlStr = postParams(url, encodeParams);
			method = new GetMethod(urlStr);
			client = new HttpClient();

			client.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
			// The request runs after the resume offset has been read from disk and encrypted into
			// the downParams query string.
			int status = client.executeMethod(method);
			if (status != HttpStatus.SC_OK) {
				if (log.isInfoEnabled()) {
					log.info("下载失败,没有回收正常http响应(200)! ");
				}
				if (filelistener != null & !isCancel(fileId)) {
					filelistener.onError(1004, "下载失败");
				}
				return;
			}
			String lengthString = method.getResponseHeader("Content-Length").getValue();// 服务器发送的文件大小
			int fileLen = Integer.parseInt(lengthString);
			int fileTotalSize = fileLen + (int) downloadSize;

			if (fileLen == 0) {
				filelistener.onSuccess(fileId);
				return;
			}
			InputStream in = null;
			RandomAccessFile out = null;

			try {
				in = null;
				out = null;
				in = method.getResponseBodyAsStream();// 获得下载文件流
				if (in != null) {
					int before_process = 0;
					if (fileLen != 0) {
						out = new RandomAccessFile(file, "rw");
						out.seek(downloadSize);
					}
					byte b[] = new byte[4096];
					long realFileSize = downloadSize; // 已经下载好了的文件大小，用于进度百分比计算
					int len;
					// Same per-chunk loop: read up to 4096 bytes, check the cancel flag, update
					// the percentage, write at the current file position, then pause 20 ms.
					while ((len = in.read(b)) != -1 && !isCancel(fileId)) {
						realFileSize += len;
						if (null != downProcessBuf.get(sequence)) {
							before_process = downProcessBuf.get(sequence);
						}
						int process = 0;
						if (fileLen != 0) {
							process = (int) (realFileSize / (double) fileTotalSize * 100);// 文件进度百分比
						}
						downProcessBuf.put(sequence, process);
						if (before_process != process && process < 100) {
							// 此处在每个百分点只回显一次,在下载过程中最多回显100次
							filelistener.onProgressChanged(process);
						}
						out.write(b, 0, len);
						fileLen = fileLen - len;
						Thread.sleep(20);
					}
					if (filelistener != null) {
						if (realFileSize > 0 && fileLen == 0) {
							if (!isCancel(fileId)) {
								filelistener.onSuccess(fileId);
							}
						} else {
							if (!isCancel(fileId)) {
								filelistener.onError(1003, "下载失败");
							}
						}
					}
				} else {
					if (!isCancel(fileId)) {
						filelistener.onError(1003, "下载失败");
					}
				}

			} catch (Exception e) {
				if (log.isInfoEnabled()) {
					log.info("下载过程中失败，一般为网络状况不好.");
					log.info(e.getMessage());
				}
				if (filelistener != null) {
					if (!isCancel(fileId)) {
						filelistener.onError(1003, "下载失败");
					}
				}
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info(e.getMessage());
			}
			if (filelistener != null) {
				if (!isCancel(fileId)) {
					filelistener.onError(1005, "网络异常");
				}
			}
			e.printStackTrace();
		} finally {
			isCancelDownload.remove(fileId);
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	public static String getDownloadTrackUrl(Map<String, String> params) throws UnsupportedEncodingException {

		// Builds the query string in the map's iteration order, URL-encoding each value as UTF-8,
		// so {a: "x y"} gives ".../downtrack2?a=x+y". A null or empty map returns the bare URL.
		String DOWNLOADURL = "http://" + CommConst.COMMON_SVR_ADDRESS + "/downtrack2";
		StringBuilder paramStr = new StringBuilder("");
		// 判断参数是否空，并加入参数
		if (params != null) {
			for (String key : params.keySet()) {// 为每个参数赋值
				if (paramStr.length() > 0) {
					paramStr.append("&");
				}
				paramStr.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
		}
		// 判断是否有参数，有就加？，没有就“”
		return DOWNLOADURL + (paramStr != null && paramStr.length() > 0 ? "?" + paramStr.toString() : "");
	}

	/**
	 * 
	 * 方法说明：得到下载文件url
	 * 
	 * 
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */

	public static String getDownloadFileUrl(Map<String, String> params) throws UnsupportedEncodingException {

		String DOWNLOADURL = "http://" + CommConst.FILE_SVR_ADDRESS + "/f/d1";
		Map<String, String> encodeParams = new HashMap<String, String>();
		String paramsBeforeEncode = params.get("fileid") + "_" + params.get("fileType") + "_"
				+ params.get("down_spec");
		String paramsAfterEncode = null;
		params.put("downParams", paramsAfterEncode);
		return DOWNLOADURL;
	}

	/**
	 * 
	 * 方法说明：把参数设置到url中
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String postParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
		// 创建拼接参数存储容器
		StringBuilder paramStr = new StringBuilder("");
		// 判断参数是否空，并加入参数
		if (params != null) {
			// Same joining as getDownloadTrackUrl but on the given URL; downloads use it to attach
			// the encrypted downParams value, whose base64-style characters are percent-encoded
			// here.
			for (String key : params.keySet()) {// 为每个参数赋值
				if (paramStr.length() > 0) {
					paramStr.append("&");
				}
				paramStr.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
		}
		// 判断是否有参数，有就加？，没有就“”
		return url + (paramStr != null && paramStr.length() > 0 ? "?" + paramStr.toString() : "");
	}

	/**
	 * 
	 * 方法说明：返回空字节数组
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] lessenPack(byte[] b) {

		return new byte[] {};
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            :要删除的文件路径名
	 */
	public static void deleteFile(String filePath) {
		// A missing path does nothing, and the boolean from delete() is not checked, so a failed
		// delete is silent.
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 
	 * 方法说明：获取用rsa加密的上传参数
	 * 
	 * @param params
	 * @return
	 */

	public static String getRSAUploadParam(Map<String, String> params) {
		// String concatenation turns missing keys into the text "null", so an empty map yields
		// "null_null".
		String rst = params.get("fileType") + "_" + params.get("spec");
		String encodeData = null;
		try {
			String publicKey = params.get("publicKey");
			// The literal string "null" is treated the same as an absent or empty key, so no
			// encryption is tried.
			if (publicKey != null && !"null".equals(publicKey) && !publicKey.isEmpty()) {
				encodeData = RSACoder.encryptByPublicKey(rst, publicKey);
			} else {
				encodeData = null;
			}

		} catch (UnsupportedEncodingException e) {
			// Any exception is printed and the method returns null, which uploadFile reports as
			// error 1006.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodeData;
	}

	public static void main(String[] args) {
		deleteFile("D:/1ac.bmp");

	}
}
