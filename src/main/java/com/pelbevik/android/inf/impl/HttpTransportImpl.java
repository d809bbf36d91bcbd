/*
 * Sends form data to a server URL as one multipart POST and returns the reply as a map.
 * uploadRefReq builds the parts in a fixed order: the first plain-parameter map, then one repeated
 * part per array element under a shared label, then the fields of each listed object, then the
 * second plain-parameter map. Each public uploadRefReqFor method fills only some of these inputs.
 * Objects are flattened by reflection: putObjects2PartList, putObject2PartList and
 * putArray2PartList call one another, and isBaseType decides which values become text parts. The
 * reply map always holds status, and holds resultStr or exception only when they exist.
 */
package com.pelbevik.android.inf.impl;

import com.pelbevik.android.inf.IHttpTransport;
import com.pelbevik.android.util.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.io.IOUtils;

/**
 * Http传输层接口的实现
 */
public class HttpTransportImpl implements IHttpTransport {

	/**
	 * Static so the static reflection helpers can log too; uploadRefReq logs the message of any
	 * exception it catches here.
	 */
	private static Logger log = Logger.getLogger(HttpTransportImpl.class);

	/**
	 * upload:上传参数
	 * @param reqParams1 普通参数
	 * @param svrUrl 服务器路径
	 * @param beanArrLabel 数组参数标识
	 * @param dataArr 数组参数
	 * @param dataList 对象列表
	 * @param reqParams2 普通参数
	 * @return 包含resultStr、exception、status的结果
	 */
	private Map<String, Object> uploadRefReq(Map<String, String> reqParams1, String svrUrl, String beanArrLabel, List<Object> dataArr, List<Object> dataList, Map<String, String> reqParams2) {

		// Stays null unless the reply is 200 and its body is read, so callers can test for the
		// resultStr key.
		String reStr = null;//返回结果
		Exception reqException = null;
		// Left at 0 when executeMethod never returns, e.g. the connection fails or a part cannot
		// be built; if reading the body fails after a 200, the map holds 200 and an exception
		// together.
		int status = 0;
		// Declared outside the try so finally can release its connection on every outcome.
		PostMethod filePost = null;
		try {

			// Anonymous subclass whose only change is to report UTF-8 as the request charset.
			filePost = new PostMethod(svrUrl) {

				@Override
				public String getRequestCharSet() {
					return "UTF-8";
				}
			};
			//设置请求压缩格式
			filePost.setRequestHeader("Accept-Encoding", "gzip, deflate");
			// The order of this list is the order of the parts in the body; within one map, parts
			// follow the order of its key set.
			List<Part> partList = new ArrayList<Part>();

			/**
			 * 填充普通参数
			 */
			if (reqParams1 != null && !reqParams1.isEmpty()) {
				for (String key : reqParams1.keySet()) {
					// Each entry becomes one UTF-8 text part named by its key.
					partList.add(new StringPart(key, reqParams1.get(key), "utf-8"));
				}
			}

			/**
			 * 填充数组参数
			 */
			if (beanArrLabel != null && dataArr != null && dataArr.size() > 0) {
				// Every element becomes its own part under the same name, e.g. label ids with [3,
				// 7] sends ids=3 and then ids=7.
				for (Object val : dataArr) {
					partList.add(new StringPart(beanArrLabel, String.valueOf(val), "utf-8"));
				}
			}

			/**
			 * 遍历对象列表
			 */
			if (dataList != null && dataList.size() > 0) {
				// Each object adds one part per non-null simple field, named after the field.
				putObjects2PartList(dataList, partList);
			}

			/**
			 * 填充普通参数
			 */
			if (reqParams2 != null && !reqParams2.isEmpty()) {
				// Placed after the object parts, so these parameters come last in the body.
				for (String key : reqParams2.keySet()) {
					partList.add(new StringPart(key, reqParams2.get(key), "utf-8"));
				}
			}
			//创建请求实体
			RequestEntity entity = new MultipartRequestEntity(partList.toArray(new Part[0]), filePost.getParams());

			//设置请求对象
			filePost.setRequestEntity(entity);

			//创建客户端请求对象
			HttpClient httpClient = new HttpClient();
			// Connect timeout of 15 000 ms, i.e. 15 s; a new HttpClient is made for each call, so
			// no client state carries over between requests.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(15000);

			//判断状态
			status = httpClient.executeMethod(filePost);
			// Only a 200 reply has its body read; any other status leaves resultStr out and
			// reports just the code.
			if (status == 200) {
				// Empty default keeps the toLowerCase test below valid when the header is absent.
				String contentEncoding = "";
				if (filePost.getResponseHeader("Content-Encoding") != null) {
					contentEncoding = filePost.getResponseHeader("Content-Encoding").getValue();
				}
				//判断是否压缩
				if (contentEncoding.toLowerCase().indexOf("gzip") > -1) {
					// A Content-Encoding that contains gzip in any case, e.g. GZIP, is unzipped
					// before being decoded as UTF-8; any other value is read as plain UTF-8.
					GZIPInputStream stream = new GZIPInputStream(filePost.getResponseBodyAsStream());
					reStr = IOUtils.toString(stream, "utf-8");
					if (stream != null) {
						stream.close();
					}
				} else {
					reStr = IOUtils.toString(filePost.getResponseBodyAsStream(), "utf-8");
				}
			}

		} catch (Exception e) {
			// Any failure, from building the parts to reading the body, is kept for the caller
			// instead of being thrown.
			reqException = e;
			e.printStackTrace();
			log.info(e.getMessage() + "");
		} finally {
			if (filePost != null) {
				// Runs after the body has already been read into reStr, so releasing here loses
				// none of the reply.
				filePost.releaseConnection();
			}
		}

		/**
		 * 返回
		 */
		Map<String, Object> rtnInfoMap = new HashMap<String, Object>();
		// Keys are added only when set, so a missing key means there was no body or no error.
		if (reStr != null) {
			rtnInfoMap.put("resultStr", reStr);
		}
		if (reqException != null) {
			rtnInfoMap.put("exception", reqException);
		}
		//状态码
		rtnInfoMap.put("status", status);

		return rtnInfoMap;
	}

	@Override
	public Map<String, Object> uploadRefReqForBase(Map<String, String> reqParams, String svrUrl) {
		// Sends only the plain parameters.
		return uploadRefReq(reqParams, svrUrl, null, null, null, null);
	}

	@Override
	public Map<String, Object> uploadRefReqForLongArr(Map<String, String> reqParams, String beanArrLabel, List<Long> dataArr, String svrUrl) {
		// The Longs are copied because a List<Long> cannot be passed where a List<Object> is
		// expected; with a null label or an empty list the copy stays empty and no array parts are
		// sent.
		List<Object> transList = new ArrayList<Object>();
		if (beanArrLabel != null && dataArr != null && dataArr.size() > 0) {
			for (Long val : dataArr) {
				transList.add(val);
			}
		}
		return uploadRefReq(reqParams, svrUrl, beanArrLabel, transList, null, null);
	}

	@Override
	public Map<String, Object> uploadRefReqForStringArr(Map<String, String> reqParams, String beanArrLabel, List<String> dataArr, String svrUrl) {
		// Same copy as for Long lists, here for String elements.
		List<Object> transList = new ArrayList<Object>();
		if (beanArrLabel != null && dataArr != null && dataArr.size() > 0) {
			for (String val : dataArr) {
				transList.add(val);
			}
		}
		return uploadRefReq(reqParams, svrUrl, beanArrLabel, transList, null, null);
	}

	@Override
	public Map<String, Object> uploadRefReqForObjectArr(Map<String, String> reqParams, List<Object> dataList, String svrUrl) {
		// Plain parameters first, then the object fields.
		return uploadRefReq(reqParams, svrUrl, null, null, dataList, null);
	}

	@Override
	public Map<String, Object> uploadRefReqForMultiObject(Map<String, String> reqParams1, List<Object> dataList, Map<String, String> reqParams2, String svrUrl) {
		// Parts go out as reqParams1, then the object fields, then reqParams2.
		return uploadRefReq(reqParams1, svrUrl, null, null, dataList, reqParams2);
	}

	/**
	 * 遍历对象列表
	 * @param transList 对象列表
	 * @param partList 参数列表
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private static void putObjects2PartList(List<Object> transList, List<Part> partList) throws IllegalArgumentException, IllegalAccessException {
		// Elements must not be null, since getClass is called on each one.
		for (Object obj : transList) {
			Class<?> c = obj.getClass();
			//属性数组
			Field[] fs = c.getDeclaredFields();
			// getDeclaredFields returns only the fields declared in the object's own class, static
			// ones included, and no inherited fields.
			for (Field f : fs) {
				// Opens private fields for reading; without it f.get throws IllegalAccessException
				// for them.
				f.setAccessible(true);
				Object varlue = f.get(obj);
				// The declared field type picks the branch, e.g. an int field age holding 5
				// becomes the part age=5; a null value adds nothing.
				if (isBaseType(f.getType())) {
					try {
						if (f.get(obj) != null) {
							partList.add(new StringPart(f.getName(), String.valueOf(varlue), "utf-8"));
						}
					} catch (Exception ex) {
						log.info(ex.getMessage() + "");
					}
				} else if (f.getType().isArray()) {
					// Array fields are found by declared type here, and a null array adds nothing.
					if (varlue != null) {
						putArray2PartList(f.getName(), varlue, partList);
					}
				} else //枚举
				if (f.getType().getSuperclass() == Enum.class) {
					if (varlue != null) {
						// Searches the enum type's declared methods for value() and sends its
						// result, e.g. AccountType.QQ gives 6; an enum with no such method adds no
						// part.
						Method m[] = f.getType().getDeclaredMethods();
						for (int i = 0; i < m.length; i++) {
							if (m[i].getName().equals("value")) {
								try {
									String value = String.valueOf(m[i].invoke(varlue, (Object[]) null));
									partList.add(new StringPart(f.getName(), value));
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					// Any other field is flattened into the same list; nested field names carry no
					// parent prefix, so equal names in parent and child become parts with the same
					// name.
					putObject2PartList(varlue, partList);
				}
			}
		}
	}

	/**
	 * Like putObjects2PartList, an enum field is sent as its value(); a null object sends nothing.
	 */
	private static void putObject2PartList(Object obj, List<Part> partList) throws IllegalArgumentException, IllegalAccessException {
		// A null object adds nothing.
		if (obj != null) {
			Class<?> c = obj.getClass();
			//属性数组
			Field[] fs = c.getDeclaredFields();
			for (Field f : fs) {
				f.setAccessible(true);
				Object varlue = f.get(obj);
				if (isBaseType(f.getType())) {//基本类型
					try {
						if (f.get(obj) != null) {
							partList.add(new StringPart(f.getName(), String.valueOf(varlue), "utf-8"));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						log.info(ex.getMessage() + "");
					}
				} else if (varlue != null && varlue.getClass().isArray()) {//数组
					putArray2PartList(f.getName(), varlue, partList);
				} else if (f.getType().getSuperclass() == Enum.class) {//枚举
					if (varlue != null) {
						try {
							// getMethod finds only a public value(); any failure, including a
							// missing method, is logged and the field is skipped.
							partList.add(new StringPart(f.getName(), String.valueOf(f.getType().getMethod("value").invoke(varlue))));
						} catch (Exception e) {
							log.info(e.getMessage() + "");
						}
					}
				} else {
					putObject2PartList(varlue, partList);
				}
			}
		}
	}

	/**
	 * An array field, primitive ones included: each base-type element is one part under the field's
	 * name, as uploadRefReq sends dataArr; other elements are flattened as putObjects2PartList does.
	 */
	private static void putArray2PartList(String name, Object array, List<Part> partList) throws IllegalArgumentException, IllegalAccessException {
		// Array.getLength and Array.get work on any array type and box primitive elements, e.g. an
		// int[] {1, 2} named ids adds ids=1 and then ids=2.
		for (int i = 0; i < Array.getLength(array); i++) {
			Object val = Array.get(array, i);
			if (val != null && isBaseType(val.getClass())) {
				partList.add(new StringPart(name, String.valueOf(val), "utf-8"));
			} else {
				// A non-simple element is wrapped in a one-element list so that
				// putObjects2PartList can be reused.
				putObjects2PartList(Arrays.asList(val), partList);
			}
		}
	}

	/**
	 * 判断对象的类型
	 * @param clz
	 * @return 是否为基本类型、包装类型或String
	 */
	private static boolean isBaseType(Class<?> clz) {
		// Uses exact class matches only: primitives, their wrappers and String count, while types
		// such as BigDecimal or Date do not.
		if (Integer.class == clz || Double.class == clz || Float.class == clz || Boolean.class == clz || String.class == clz || Long.class == clz || Short.class == clz || Byte.class == clz
				|| Character.class == clz || int.class == clz || double.class == clz || float.class == clz || boolean.class == clz || long.class == clz || short.class == clz || byte.class == clz
				|| char.class == clz) {
			return true;
		}
		return false;
	}

}
