/*
 * Shared constants: message codes, intent actions and extra keys for the package named by
 * PKG_TOOLS, service URLs, a timeout, and directory names used under the save root. The codes that
 * use the 0x1234 high half each have a different low half, so they do not collide with one
 * another. Any new code should keep that pattern.
 */
package com.pelbevik.tbulu.pgy.configuration;

public class GlobalConstant {
	
	public static final int MSG_FILE_PROCESS=0x12340001;//发送语音or图片消息的进度
	/**
	 * Continues the same 0x1234 numbering as the code above it.
	 */
	public static final int MSG_PLAY_RECORD=0x12340002;

	public static final int MSG_IMAGE_PROCESS = 0x12340003;// 发送图片消息的进度

	
	public static final int MSG_USER_STATU_CHANGED=0x12340020;//用户状态改变
	public static final int MSG_USER_INFO_CHANGED=0x12340021;//用户信息改变
	public static final int MSG_EXIT_APP=0x12340022;//退出应用程序
	public static final int MSG_BIND_PHONE=0x12340023;//绑定手机

	public static final int MSG_MSG_DELETE=0x12340024;//消息数目变化

	public static final int MSG_TOOLS_CHECK=0x12340025; //轨迹工具插件运行检测
	public static final int MSG_FAIL_RESEND=0x12340019;//重新发送失败的消息

	public static final String ACTION_SAVE_LOCUS="com.pelbevik.tbulu.tools.MapHisTrackActivity";
	public static final String ACTION_SEE_LOCUS="com.pelbevik.tbulu.tools.ShowKmlMapActivity";
	public static final String ACTION_SEL_LOCUS="com.pelbevik.tbulu.tools.SelectTrackToKmlActivity";
    public static final String RESULT_KML_PATH="select_kml_path";

	public static final String SAVE_KML_PATH="extra_kml_path";
    /**
     * Has the same value as SAVE_KML_PATH, so saving and viewing pass the KML path under one extra
     * key.
     */
    public static final String VIEW_KML_PATH="extra_kml_path";

	public static final int TOOLS_MIN_VERSION=19;

	public static final String MSG_SYS_TITLE="系统消息";
	public static final String PKG_TOOLS="com.pelbevik.tbulu.tools";
	
	/**
	 * Uses the same host as APP_URL_PRE.
	 */
	public static final String URL_TBULU_GROUP = "http://app-upgrade.vendor.example/version/getAppInfo.htm";
	public static final String APP_URL_PRE = "http://app-upgrade.vendor.example/";
	/**
	 * Ends with the parameter name and an equals sign, so a value is appended directly.
	 */
	public static final String PUB_URL_ROOT = "http://files.vendor.example/f/d1?downParams=";

	/**
	 * 超时时间
	 */
	public static final int DEFAULT_TIMEOUT=30*1000;
	/**
	 * 默认系统群组id
	 */
	public static final long ID_SYSTEM_ASSIENT=-1;
	
	public static final int CROP_IMG_SIZE=100;//裁剪后的文件尺寸
	
	/**
	 * Starts and ends with a slash. The directory names below are relative and end with a slash,
	 * so they can be appended straight after a root.
	 */
	public static final String FileSaveRoot="/2bulu/pgy/";
	public static final String DownFileDir="downCache/";
	/**
	 * Every subdirectory is built on DownFileDir. For example, TempFileDir becomes
	 * "downCache/tmp/", and renaming DownFileDir moves all of them.
	 */
	public static final String TempFileDir=DownFileDir+"tmp/";
	public static final String PhotoFileDir=DownFileDir+"photo/";
	public static final String PhizFileDir=DownFileDir+"phiz/";
	public static final String UpdateFileDir=DownFileDir+"update/";
	public static final String ImageFileDir=DownFileDir+"image/";
	public static final String PhareFileDir=DownFileDir+"phare/";
	public static final String ObjectFileDir=DownFileDir+"object/";
	public static final String LocalFileDir=DownFileDir+"local/";
	public static final String GUIDEFileDir = DownFileDir + "guide/";
	public static final String GUIDEIconFileDir = DownFileDir + "guide_icon/";
	public static final String KMLFileDir = DownFileDir + "kml/";

    /**
     * Further codes in the same 0x1234 numbering. They are not in numeric order, so check every
     * existing value before adding one.
     */
    public static final int MSG_AUTO_LOGIN=0x12340028; //自动登陆
	public static final int MSG_ONRECEIVE_MSG=0x12340010;
	public static final int MSG_RESPONSE_FIREND_REQUEST_MSG=0x12340011;
	public static final int MSG_RESPONSE_GROUP_DISMISS_MSG=0x12340012;
	public static final int MSG_RESPONSE_GROUP_PASSIV_QUIT_MSG=0x12340013;
	public static final int MSG_RESPONSE_GROUP_JOIN_MSG = 0;
	public static final int MSG_RESPONSE_GROUP_INITIATIVE_QUIT_MSG=0;
	public static final int MSG_RESPONSE_GROUP_INVITE_TO_GROUP_MSG=0x12340015;
	public static final int MSG_RESPONSE_GROUP_CHANGE_INFO=0x12340017;
	public static final int MSG_GROUP_LOC_CHANGE=0x12340018;
	public static final int MSG_SAVE_TRACK=0x12340027;
    public static final int MSG_TAB_CHANGED=0x12340026;
    public static final int MSG_FILE_CANCEL=0x12340029;
}
