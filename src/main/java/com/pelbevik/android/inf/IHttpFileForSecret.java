package com.pelbevik.android.inf;

import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.listener.OnResultListener;

/**
 * 文件传输接口
 * 
 *
 */
public interface IHttpFileForSecret {
	/**
	 * 文件上传
	 *
	 * @param filePath
	 * @param listener
	 * @return sequence
	 */
	public Short uploadFile(String filePath,int fileType,String strPublicKey,OnFileProgressListener listener);

	/**
	 * 文件下载
	 * @param fileid
	 * @param fileType 文件类型（0：user, 1：shang, 2：song, 3：image）
	 * @param strSavePath 文件保存路径
	 * @param DownPara 0:原图下载 1:小图下载 2:缩略图下载
	 * @param fileSize 文件大小
	 * @param strPublicKey 公钥
	 * @param listener
	 * @return sequence
	 */
	public Short downloadFile(long fileid,byte fileType,String strSavePath,byte DownPara,long fileSize,String strPublicKey, OnFileProgressListener listener);

    /**
     * 同步下载文件
     * @param sequence
     * @param fileid
     * @param fileType 文件类型（0：user, 1：shang, 2：song, 3：image）
     * @param strSavePath 文件保存路径
     * @param DownPara 0:原图下载 1:小图下载 2:缩略图下载
     * @param fileSize 文件大小
     * @param strPublicKey 公钥
     * @param listener
     */
    public void downloadFileInSync(short sequence,long fileid,byte fileType,String strSavePath,byte DownPara,long fileSize,String strPublicKey, OnFileProgressListener listener);

	/**
	 * 请求取消文件上传
	 */
	public Short reqCancelUpload(short sequence,OnResultListener listener);
	
	/**
	 * 请求取消文件下载
     * @param fileId
     * @param listener
     * @return sequence
     */
	public Short reqCancelDownload(long fileId,OnResultListener listener);
}
