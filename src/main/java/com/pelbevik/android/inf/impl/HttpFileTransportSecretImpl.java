/*
 * Transfers files by passing a caller-supplied public key to FileServerUtilForSecret, and unlike
 * the other implementation it adds no user id or auth code. Its uploadFile runs on the calling
 * thread and returns only after the listener has been told the outcome. Downloads come in two
 * forms: one draws a new sequence, and one runs under a sequence the caller gives. Upload
 * cancellation still uses CountingOutputStream's flag map keyed by sequence, while download
 * cancellation is keyed by file id.
 */
package com.pelbevik.android.inf.impl;

import com.pelbevik.android.inf.IHttpFileForSecret;
import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.listener.OnResultListener;
import com.pelbevik.android.sysconst.CommConst;
import com.pelbevik.android.toolclient.CountingOutputStream;
import com.pelbevik.android.toolclient.FileServerUtilForSecret;
import com.pelbevik.android.util.Logger;
import com.pelbevik.android.util.SequenceUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件传输实现
 * 
 * 
 */
public class HttpFileTransportSecretImpl implements IHttpFileForSecret {
	private static Logger log = Logger.getLogger(HttpFileTransportSecretImpl.class);
	
	@Override
	public Short uploadFile(final String filePath,final int fileType,final String strPublicKey,final OnFileProgressListener listener) {
		final short sequence = SequenceUtil.getSequence();
		// The sequence is registered before the readability check, so this happens even when the
		// file cannot be read.
		CountingOutputStream.addCancel(sequence);
		final File file = new File(filePath);
		if (!file.canRead()) {
			listener.onError(2, "文件不存在");
			return sequence;
		}

		try {
            String urlStr = "http://"+ CommConst.FILE_SVR_ADDRESS+"/f/u2";
            String specStr = "0";
            // File types 0 and 4 upload with spec 1, and every other type uses spec 0, so type 3
            // sends spec 0.
            if (fileType == 0 || fileType == 4) {
                specStr = "1";
            }
			Map<String, String> params = new HashMap<String, String>();
            //文件分类
            params.put("fileType", fileType + "");
            //规格
            params.put("spec", specStr);
            //urlString
			params.put("urlString", urlStr);
            //strPublicKey
            params.put("publicKey", strPublicKey);
			// Blocks until the upload ends, where a result below 1 is a failure and -1 also logs a
			// not-logged-in message.
			long fid = FileServerUtilForSecret.uploadFile(file, params, sequence, listener);
			if (fid < 1) {
				if (fid==-1&&log.isInfoEnabled()) {
					log.info("Illegal user, please confirm that you login.");
				}
				if (listener != null&&CountingOutputStream.isCancelUpload.get(sequence)==null) {
					listener.onError(1001, "上传失败");
				}
				return sequence;
			}
			// Success is skipped only when the flag is present and true, so a flag stored as false
			// still lets onSuccess run, whereas the failure paths skip on any present flag.
			if (listener != null&&(CountingOutputStream.isCancelUpload.get(sequence)==null ||
                    !CountingOutputStream.isCancelUpload.get(sequence) )) {
				listener.onSuccess(fid);
			}
		} catch (Exception e) {
			if (CountingOutputStream.isCancelUpload.get(sequence)==null) {
				listener.onError(1002, "发送失败");
			}
			e.printStackTrace();
		}finally{
			// The flag is cleared after success, failure and exception alike.
			CountingOutputStream.isCancelUpload.remove(sequence);
		}
		return sequence;		
	}
	
	@Override
	public Short downloadFile(long fileid,byte fileType,String strSavePath,byte DownPara,long fileSize,String strPublicKey, OnFileProgressListener listener) {
		short sequence = SequenceUtil.getSequence();
		Map<String, String> params = new HashMap<String, String>();
		// Only spec and fileType go into the map, while the file id, save path, size and key
		// travel as separate arguments.
		params.put("spec", String.valueOf(DownPara));
		params.put("fileType", String.valueOf(fileType));
		try {
			FileServerUtilForSecret.downloadFile(sequence, params, fileid,strSavePath, fileSize, strPublicKey, listener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sequence;
	}

    @Override
    public void downloadFileInSync(short sequence,long fileid,byte fileType,String strSavePath,byte DownPara,long fileSize,String strPublicKey, OnFileProgressListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("spec", String.valueOf(DownPara));
        params.put("fileType", String.valueOf(fileType));
        try {
            // Runs under the caller's sequence instead of drawing a new one and returns nothing,
            // so results reach only the listener.
            FileServerUtilForSecret.downloadFileInSync(sequence, params, fileid,strSavePath, fileSize, strPublicKey, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public boolean validate(long userId, String authCode){
		boolean validateResult = false;
		if(userId!=0 && authCode!=null && !"".equals(authCode)){
			validateResult=true;
		}
        return validateResult;
    }

	@Override
	public Short reqCancelUpload(short sequence,OnResultListener listener) {
		// Because uploadFile blocks its caller, this has to run on another thread to flag an
		// upload in progress; it then sleeps 500 ms and confirms with status 0.
		CountingOutputStream.isCancelUpload.put(sequence, true);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		listener.onResponse(sequence, 0, "");
		return sequence;
	}
    
	@Override
	public Short reqCancelDownload(long fileId, OnResultListener listener) {
		// A fresh sequence is drawn only to label the confirmation, since the cancel itself is by
		// file id, and a null listener is allowed.
		short sequence = SequenceUtil.getSequence();
		FileServerUtilForSecret.cancel(fileId);
		if(listener!=null){
			listener.onResponse(sequence, 0, "");
		}
		return sequence;
	}

}
