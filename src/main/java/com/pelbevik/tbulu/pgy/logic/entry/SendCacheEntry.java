/*
 * Stores a queued outgoing post in table t_send_cache. The post body is kept as JSON text along
 * with its class name, which getContentObject uses to rebuild the object, and icon ids are kept as
 * a JSON array string that addIconID appends to and three getters read back.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: SendCacheEntry
 */

@DatabaseTable(tableName = "t_send_cache")
public class SendCacheEntry extends BaseEntry{
	
	
	private static final long serialVersionUID = 1L;

	//用户ID
	@DatabaseField(columnName = "uid")
	public Long userId;
	@DatabaseField(columnName = "iconId")
	public String iconId;
	
	//发帖接口class
	@DatabaseField(columnName = "className")
	public String className;
	
	@DatabaseField(columnName = "type")
	public Integer type;
	
	@DatabaseField(columnName = "event")
	public String event;
	
	@DatabaseField(columnName = "json")
	public String json;
	
	@DatabaseField(columnName = "status")
	public Integer status; 
	
	@DatabaseField(columnName = "createTime")
	public Long date;
	
	@DatabaseField(columnName = "parentId")
	public Long parentId; 
	
	@DatabaseField(columnName = "dataId")
	public Long dataId;
	
	@DatabaseField(columnName = "imgs")
	public String imgs; 
	
	@DatabaseField(columnName = "iswifi")
	public Integer onlyWifi;
	
	@DatabaseField(columnName = "imgsTemp")
	public String imgsTemp; 
	
	
	/**
	 * obj keeps the last rebuilt object; a failed rebuild leaves the previous value, null at
	 * first.
	 */
	private Object obj;
	public Object getContentObject(ProtocolManager pm){
		try {
			obj = ProtocolManager.json2Object(json, Class.forName(className));
		} catch (Exception e) {
			Logger.e(e);
		}
		
		return obj;
	}
	
	public void addIconID(Long id){
		try {
			JSONArray array;
			// A null or empty iconId starts a new array, so iconId null plus id 7 gives "[7]" and
			// "[5]" plus 7 gives "[5,7]"; unparsable text throws and leaves iconId unchanged.
			if(TextUtils.isEmpty(iconId)){
				array = new JSONArray();
			}else{
				array = new JSONArray(iconId);
			}
			
			array.put(id);
			iconId = array.toString();
		} catch (JSONException e) {
			Logger.e(e);
		}
	}
	
	public ArrayList<Long> getIconIDList(){
		ArrayList<Long> arr = new ArrayList<Long>();
		
		// Any failure returns the ids read so far, possibly none, without logging.
		try {
			JSONArray array = new JSONArray(iconId);
			for (int i=0;i<array.length();i++){
				arr.add(array.getLong(i));
			}
		} catch (Exception e) {
		}
		
		
		
		return arr;
	}
	public JSONArray getIconIDArray(){
		JSONArray arr ;
		
		// Unlike getIconIDList, a failure here yields a one-element array holding 0.
		try {
			arr = new JSONArray(iconId);
		} catch (Exception e) {
			arr = new JSONArray();
			arr.put(0L);
		}
		
		
		
		return arr;
	}
	public Long getIconID(int index){
		// 0 is returned when iconId cannot be parsed or index is outside the array.
		Long id = 0l;
		try {
			JSONArray array = new JSONArray(iconId);
			id =  array.getLong(index);
		} catch (Exception e) {
			Logger.e(e);
		}
		
		
		
		return id;
	}
}
