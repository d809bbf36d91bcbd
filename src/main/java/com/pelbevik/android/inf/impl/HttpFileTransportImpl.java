/*
 * Performs file transfers against the file server address in CommConst by building form parameter
 * maps and handing the HTTP work to FileServerUtil. Uploads run on HttpRequestImpl's shared
 * five-thread pool and report through the progress listener, while downloads are passed to
 * FileServerUtil without going through that pool. Cancellation works through shared maps keyed by
 * the short sequence from SequenceUtil: a cancel request sets a flag for its sequence, and the
 * upload task skips its own callbacks once that flag is present. uploadFile, downloadFile and
 * reqDownloadTrack first require a non-zero user id and a non-empty auth code.
 */
package com.pelbevik.android.inf.impl;

import com.pelbevik.android.inf.IHttpFile;
import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.listener.OnResultListener;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.android.sysconst.CommConst;
import com.pelbevik.android.toolclient.CountingOutputStream;
import com.pelbevik.android.toolclient.FileServerUtil;
import com.pelbevik.android.util.Logger;
import com.pelbevik.android.util.SequenceUtil;
import com.pelbevik.android.util.des.DESCoder;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件传输实现
 * 
 * 
 */
public class HttpFileTransportImpl implements IHttpFile {
	//定义log对象
	private static Logger log = Logger.getLogger(HttpFileTransportImpl.class);
	
	@Override
	public Short uploadFile(final String filePath, final int fileType,final String appVersion, final OnFileProgressListener listener) {
		// The sequence is drawn before validation, so even a rejected call returns an id that
		// matches its error callback.
		final short sequence = SequenceUtil.getSequence();
		if (!validate(BusinessConst.getUserId(), BusinessConst.getAuthCode())) {
			listener.onError(1, "用户认证失败,请先认证");
			return sequence;
		} 
		final File file = new File(filePath);
		// canRead is false both for a missing file and for an unreadable one, and either way error
		// 2 is reported before any task is queued.
		if (!file.canRead()) {
			listener.onError(2, "文件不存在");
			return sequence;
		}
		
		Runnable r = new Runnable() {
			public void run() {
				try {
					String urlString = "http://"+CommConst.FILE_SVR_ADDRESS+"/f/upfile";
					Map<String, String> params = new HashMap<String, String>();
					params.put("p_userId", String.valueOf( BusinessConst.getUserId()));
					params.put("p_productType", "2");
					params.put("p_terminalType", "2");
					params.put("p_appVersion", appVersion);
					params.put("urlString", urlString);
					// The file type is sent only in DES-encrypted form under upParams, alongside
					// the fixed product and terminal type values of 2.
					params.put("upParams", DESCoder.encrypt(String.valueOf(fileType)));
					long fid = FileServerUtil.uploadFile(file, params, sequence, listener);
					// FileServerUtil returns the new file id, so any value below 1 is a failure,
					// and -1 also logs that the user is not logged in.
					if (fid < 1) {
						if (fid==-1&&log.isInfoEnabled()) {
							log.info("Illegal user, please confirm that you login.");
						}
						// A non-null entry for this sequence means reqCancelUpload was called, so
						// a cancelled upload gets no failure callback.
						if (listener != null&&CountingOutputStream.isCancelUpload.get(sequence)==null) {
							listener.onError(1001, "上传失败");
						}
						return;
					}
					if (listener != null&&CountingOutputStream.isCancelUpload.get(sequence)==null) {
						listener.onSuccess(fid);
					}
				} catch (Exception e) {
					// Exceptions become error 1002 unless the upload was cancelled.
					if (CountingOutputStream.isCancelUpload.get(sequence)==null) {
						listener.onError(1002, "发送失败");
					}
					e.printStackTrace();
				}finally{
					// Removing the entry in finally stops the shared map from keeping every
					// finished sequence, cancelled ones included.
					CountingOutputStream.isCancelUpload.remove(sequence);
				}
			}
		};

		// This uses the static executor, which rejects new tasks once Client.stop has shut it
		// down, so uploads must start before stop.
		HttpRequestImpl.getServices().submit(r);
		// Returns at once, and the outcome arrives later through onSuccess with the file id or
		// through onError.
		return sequence;
	}
	
	
	@Override
	public Short downloadFile(long fileid,String filePath,byte DownPara,long fileSize, OnFileProgressListener listener) {
		final short sequence = SequenceUtil.getSequence();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(BusinessConst.getUserId()));
		params.put("authCode", BusinessConst.getAuthCode());
		params.put("fileid", String.valueOf(fileid));
		// The file type is fixed at 0 here, unlike downloadFileNoAuth, where the caller chooses
		// it.
		params.put("fileType", String.valueOf(0));
		params.put("spec", String.valueOf(DownPara));
		// The parameters are built first, but a failed validation only reports error 1 and never
		// contacts the server.
		if (!validate(BusinessConst.getUserId(), BusinessConst.getAuthCode())) {
			listener.onError(1, "用户认证失败,请先认证");
		} else {
			try {
				FileServerUtil.downloadFile(sequence, params, filePath, fileSize, listener);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sequence;
	}
    
	@Override
	public Short downloadFileNoAuth(long fileid, String filePath, byte DownPara, byte fileType,long fileSize,
			OnFileProgressListener listener) {
		final short sequence = SequenceUtil.getSequence();
		Map<String, String> params = new HashMap<String, String>();
		// No user id or auth code is sent, only the file id, type and spec.
		params.put("fileid", String.valueOf(fileid));
		params.put("fileType", String.valueOf(fileType));
		params.put("spec", String.valueOf(DownPara));
		try {
			FileServerUtil.downloadFile(sequence, params, filePath, fileSize, listener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sequence;
	}
	
	
	/**
	 * A user id of 0 fails whatever the code, and a non-zero id also needs a non-null, non-empty
	 * auth code.
	 */
	public boolean validate(long userId, String authCode){
		boolean validateResult = false;
		if(userId!=0 && authCode!=null && !"".equals(authCode)){
			validateResult=true;
		}
        return validateResult;
    }


	@Override
	public Short reqCancelUpload(short sequence,OnResultListener listener) {
		// Only sets the flag that the upload task checks before its callbacks.
		CountingOutputStream.isCancelUpload.put(sequence, true);
		try {
			// The 500 ms pause blocks the caller before it confirms with status 0, and the
			// confirmation does not depend on the transfer having stopped.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		listener.onResponse(sequence, 0, "");
		return sequence;
	}
    
	@Override
	public Short reqCancelDownload(short sequence, OnResultListener listener) {
		// Download cancellation uses FileServerUtil's own flag map, keyed by the sequence that
		// downloadFile returned.
		FileServerUtil.isCancelDownload.put(sequence, true);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		listener.onResponse(sequence, 0, "");
		return sequence;
	}
	
	/**
	 * 同步请求下载文件
	 * @param downPara 文件规格
	 */
	@Override
	public InputStream reqDownloadFile(long fileid,byte fileType, byte downPara,String appVersion) {
		InputStream inputStream = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("p_productType", "2");
			params.put("p_terminalType", "2");
			params.put("p_appVersion", appVersion);
			// The file id and spec are joined as fileid_spec before encryption, so file 123 with
			// spec 3 becomes 123_3.
			params.put("downParams", DESCoder.encrypt(String.format("%s_%s", String.valueOf(fileid),String.valueOf(downPara))) );
			// Any failure while building or sending the request is printed and leaves the result
			// null instead of throwing.
			inputStream = FileServerUtil.downloadFile(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	@Override
	public Short reqDownloadTrack(long trackId,Byte type, Byte remark, String filePath,
			final OnFileProgressListener listener) {
		final short sequence = SequenceUtil.getSequence();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(BusinessConst.getUserId()));
		params.put("authCode", BusinessConst.getAuthCode());
		params.put("trackId", String.valueOf(trackId));
		// type and remark are converted with toString, so both must be non-null.
		params.put("type", type.toString());
		params.put("remark", remark.toString());
		if (!validate(BusinessConst.getUserId(), BusinessConst.getAuthCode())) {
			listener.onError(1, "用户认证失败,请先认证");
		} else {
			try {
				FileServerUtil.downloadTrack(params, filePath, listener, sequence);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sequence;
	}
}
