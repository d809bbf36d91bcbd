/*
 * Holds the update description that the server returns as XML, read by Simple XML's Persister into
 * the annotated fields. parse is the entry point and returns null when reading fails, so callers
 * must check for null. The download path is stored relative to UpgradeConfig.URL_PRE and becomes
 * absolute only through the getter.
 */
package com.pelbevik.tbulu.pgy.logic.update;

import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 版本更新bean
 * 
 *
 */
public class Update {
	/**服务器新版本号*/
	@Element(required=false)
	private int serverVersion;
	/**下载新版本的路径*/
	@Element(required=true)
	private String downloadUrl;
	/**新版本发布时间*/
	@Element(required=false)
	private String publishTime;
	/**新版本的消息*/
	@Element(required=false)
	private String description;
	/**强制升级标志*/
	@Element(required=false)
	private int enforce;
	
	/**
	 * Any exception here yields null, and the pre-built instance is discarded. That covers
	 * malformed XML, a stream error and a missing required downloadUrl element.
	 */
	public static Update parse(InputStream inStream){
		Serializer serializer = new Persister();
		Update update = new Update();
		try {
			update = serializer.read(Update.class, inStream);
		} catch (Exception e) {
			update = null;
		}
		return update;
	}
	
	public Update(){
		
	}
	
	public int getServerVersion() {
		return serverVersion;
	}
	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}
	public String getDownloadUrl() {
		// Prefixes URL_PRE on every call. If downloadUrl was never set, the result ends in the
		// text "null".
		return UpgradeConfig.URL_PRE +downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getEnforce() {
		return enforce;
	}
	public void setEnforce(int enforce) {
		this.enforce = enforce;
	}
	@Override
	public String toString() {
		// Prints the raw, unprefixed downloadUrl, and the fields run together with no separators.
		return "serverVersion=" + serverVersion + "downloadUrl=" + downloadUrl
				+ "publishTime=" + publishTime + "description=" + description
				+ "enforce=" + enforce;
	}
	
}
