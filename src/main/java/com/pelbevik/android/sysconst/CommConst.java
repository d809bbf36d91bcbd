/*
 * Shared constants for message types, packet layout, server addresses, timeouts, callback method
 * names, error codes and file types. All are final except the three server address fields, which
 * are public and are rewritten by the BusinessConst setters.
 */
package com.pelbevik.android.sysconst;

/**
 * 系统参数
 */
public class CommConst {

	/**
	 * ZERO is a short while the other counters are int.
	 */
	public static final short ZERO = 0;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;

	public static final byte TXT_MESSAGE = 0; // 消息类型
	public static final byte POS_MESSAGE = 1;
	public static final byte INTEREST_MESSAGE = 2;
	public static final byte TRACE_MESSAGE = 3;
	public static final byte FILE_MESSAGE = 4;

	/**
	 * Byte widths of Java's short, int and long; a long takes 8 bytes.
	 */
	public static final int SIZE_OF_SHORT = 2;
	public static final int SIZE_OF_INT = 4;
	public static final int SIZE_OF_LONG = 8;

	public static final String EMPTY = "";
	public static final String SPACE = " ";
	public static final char ZERO_SYMBOL = '0';

	public static final int ONE_PACKAGE_LENGTH = 1048;
	public static final int FILESERVER_ONE_PACKAGE_LENGTH = 1500;
	public static final int DEFAULT_QUEUE_MAX_COUNT = 500;
	public static final int RESENDTASK_QUEUE_MAX_COUNT = 1000;

	/**
	 * The header is 28 bytes; the 16-byte session id starts at offset 5 and so fills offsets 5 to
	 * 20, and the packet length starts at offset 23.
	 */
	public static final byte HEAD_LEN = 28;
	public static final byte SESSION_ID_LEN = 16;
	public static final byte PACK_LEN_START_INDEX = 23;
	public static final byte SESSION_ID_START_INDEX = 5;

	public static final byte USER_TYPE = 0;
	public static final byte STATIC_GROUP = 1;
	public static final byte INTER_GROUP = 2;

	/**
	 * BIG_ENDIAN_INDEX is a separate constant that holds the same number as BIG_ENDIAN.
	 */
	public static final byte LITTLE_ENDIAN = 0x00; // 小端
	public static final byte BIG_ENDIAN = 0x01; // 大端

	public static final byte BIG_ENDIAN_INDEX = 1;

	// 终端服务器地址
	public static String CL_SVR_ADDRESS = "helper.example";

	// 公用服务器地址
	public static String COMMON_SVR_ADDRESS = "helper.example";

	// 文件服务器地址
	public static String FILE_SVR_ADDRESS = "files.example";

	/**
	 * Both timeouts are in milliseconds: 20 000 here and 900 000 for files.
	 */
	public static final int SVR_RESP_TIME_OUT = 20 * 1000; // 执行http下的请求到服务器上的超时时间，20秒
	public static final int SVR_FILE_RESP_TIME_OUT = 15 * 60 * 1000; // 下载文件到服务器上的超时时间，15分钟

	public static final int CLIENT_AGAIN_CONNECT = 10000;

	public static final String LOG_PREFIX = "CL->";

	/**
	 * 0X10 is 16 in decimal.
	 */
	public static final byte HEX_ = 0X10;

	/**
	 * These strings match the names of OnResultListenerImpl's onResponse and
	 * OnFileProgressListener's onProgressChanged, so renaming a method on either side breaks the
	 * match.
	 */
	public static final String CALL_BACK_METHOD_NAME = "onResponse";
	public static final String CALL_BACK_File_METHOD_NAME = "onProgressChanged";
	public static final String CALL_BACK_Track_METHOD_NAME = "onResponseForObjArr";

	/**
	 * The connection error codes run from -1 to -3, and each is paired with the user-facing
	 * message that follows it.
	 */
	public static final int CONNECT_TIME_OUT_ERROR = -1;
	public static final String CONNECT_TIME_OUT_MSG_ERROR = "响应超时";

	public static final int CONNECT_TIME_OUT_AND_RECONNECT_ERROR = -2;
	public static final String CONNECT_TIME_OUT_AND_RECONNECT_MSG_ERROR = "网络断开，系统正在重连...";

	public static final int CONNECT_NET_ERROR = -3;
	public static final String CONNECT_TIME_NET_EXCEPTION_ERROR = "网络不给力，请查看网络是否连接良好！";

	/** 终端请求参数下发类型：原始 */
	public static final byte DownPara_ORIGINAL = (byte) 0;
	/** 终端请求参数下发类型：压缩 */
	public static final byte DownPara_SHRUNKEN = (byte) 1;

	//文件类型：图片
	public static final byte FileType_PIC = (byte) 0;
	//文件类型：音频
	public static final byte FileType_AUDIO = (byte) 1;
	//文件类型：视频
	public static final byte FileType_VIDEO = (byte) 2;
	//文件类型：轨迹
	public static final byte FileType_TRACE = (byte) 3;
	//文件类型：地图打点
	public static final byte FileType_MAPSCRAWL = (byte) 4;
	//文件类型：普通文件
	public static final byte FileType_COMMON = (byte) -1;
}
