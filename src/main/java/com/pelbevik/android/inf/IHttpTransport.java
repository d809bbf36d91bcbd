package com.pelbevik.android.inf;

import java.util.List;
import java.util.Map;

/**
 * 传输接口
 * 
 *
 */
public interface IHttpTransport {
	/**
	 * map 信息上传
	 * @param params 参数
	 * @param urlString
	 * @return 结果map
	 */
	public Map<String, Object> uploadRefReqForBase(Map<String, String> params, String urlString);
	
	/**
	 * 
	 * @param params 参数
	 * @param data
	 * @param urlString 上传信息
	 * @return 结果map
	 */
	public Map<String, Object> uploadRefReqForLongArr(Map<String, String> params, String key, List<Long> data, String urlString);
	
	/**
	 * 
	 * @param params 参数
	 * @param data
	 * @param urlString 上传信息
	 * @return 结果map
	 */
	public Map<String, Object> uploadRefReqForStringArr(Map<String, String> params, String key, List<String> data, String urlString);
	
	/**
	 * 
	 * @param params 参数
	 * @param list_data
	 * @param urlString 上传信息
	 * @return 结果map
	 */
	public Map<String, Object> uploadRefReqForObjectArr(Map<String, String> params, List<Object> list_data,String urlString);
	
	/**
	 * @param params 参数
	 * @param list_data 添加内容数组
	 * @param params_data 额外参数
	 * @param urlString 上传信息
	 * @return 结果map
	 */
	public Map<String, Object> uploadRefReqForMultiObject(Map<String, String> params, List<Object> list_data, Map<String, String> params_data,String urlString);

}
