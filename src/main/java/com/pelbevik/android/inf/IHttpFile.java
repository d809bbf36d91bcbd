package com.pelbevik.android.inf;

import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.listener.OnResultListener;

import java.io.InputStream;

/**
 * 文件传输接口
 * 
 * 
 */
public interface IHttpFile {
	/**
	 * 文件上传
	 *
	 * @return sequence
	 */
	public Short uploadFile(String filePath, int fileType,String appVersion, OnFileProgressListener listener);

	/**
	 * 文件下载
	 * @param DownPara  0:原图下载 1:小图下载 2:缩略图下载
	 * @param fileSize 文件大小
	 * @return sequence
	 */
	public Short downloadFile(long fileid,String filePath,byte DownPara,long fileSize, OnFileProgressListener listener);
	
	/**
	 * 文件下载（无任何权限验证）
	 * @param DownPara 0:原图下载 1:小图下载 2:缩略图下载
	 * @param fileType fileType=0：user (DownPara=2,为user头像） fileType=1：shang（DownPara=2,为shang缩略图）
	 * @return sequence
	 */
	public Short downloadFileNoAuth(long fileid,String filePath,byte DownPara, byte fileType,long fileSize, OnFileProgressListener listener);
	
	/**
	 * 请求取消文件上传
	 */
	public Short reqCancelUpload(short sequence,OnResultListener listener);
	
	/**
	 * 请求取消文件下载
	 */
	public Short reqCancelDownload(short sequence,OnResultListener listener);
	
	/**
	 * 同步请求下载文件
	 * @param downPara 文件规格
	 *                  别名 描述	文件大小	      值  	           缺失时显示图片
                        1.	原图	     1M	       1 	   无
						2.	二进制	 1M	       2 	   无(直接为二进制流的文件)
						3.	小图	 100K	   3 	   原图
						4.	缩略图	 20K	   4 	   小图
						5.	缩略图 	 8K	   5 	   小图
	 */
	public InputStream reqDownloadFile(long fileid,byte fileType, byte downPara,String appVersion);

	/**
	 * 分段下载轨迹文件
	 * @param trackId 轨迹文件id
	 * @param type 0 案例图片  1 运动单元 2 用户 
	 * @param remark 1:原图下载（每段总大小50K ） 2:小图下载（每段总大小=16k）
	 * @return sequence
	 */
	public Short reqDownloadTrack(long trackId,Byte type,Byte remark,String filePath,OnFileProgressListener listener);

}
