/*
 * Provides three kinds of configuration: typed get and put helpers over the default
 * SharedPreferences, a Properties table loaded from the face.properties asset, and a tree of
 * cities read from the area.txt asset. onCreat must run before any getter, because it fills
 * mPreferences and configMap; after onDestory nulls mPreferences, the preference helpers throw.
 * The city tree is parsed on a thread pool, so getCityList, getCityById and getAreaStr can see
 * empty or partial data until that task ends. mCityIdList indexes every city at every depth by id,
 * while mCityList holds only the top-level entries.
 */
package com.pelbevik.tbulu.pgy.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.PinyinUtil;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager extends BaseManager{

	private SharedPreferences mPreferences;
	private Properties configMap;
	
	
	/**
	 * Maps id to City for nodes at every depth. getAreaStr relies on it to follow parent links.
	 */
	private ConcurrentHashMap<Integer,City> mCityIdList=new ConcurrentHashMap<Integer, ConfigurationManager.City>();
	/**
	 * Holds only the top-level cities, each with pid -1. It is filled on a worker thread and
	 * getCityList hands it out by reference.
	 */
	private ArrayList<City> mCityList=new ArrayList<City>();

	@Override
	public void onCreat(Context context) {
		mPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		configMap=new Properties();
		try{
			InputStream is=context.getResources().getAssets().open("face.properties");
			configMap.load(is);
			// also map every value back to its key
			Iterator<Map.Entry<Object, Object>> itr=configMap.entrySet().iterator();
			HashMap<Object,Object> temp=new HashMap<Object,Object>();
			while (itr.hasNext()) {
				Map.Entry<Object, Object> entry = itr.next();
				temp.put(entry.getValue(), entry.getKey());
			}
			// After putAll, getPropertie answers lookups in both directions. A value that equals
			// an existing key replaces that key's original value.
			configMap.putAll(temp);
			// The area stream is read later on another thread. If either asset fails to open, the
			// rest of this block is skipped and the error is only logged.
			loadCitys(context.getResources().getAssets().open("area.txt"));
		}catch(Exception ex){
			Logger.e(ex);
		}
	}
	
	public String getPropertie(String key)
	{
		return  configMap.getProperty(key);
	} 
	
	@Override
	public void onDestory()
	{
		mPreferences=null;
	}
	
	public long getShareLong(String key,long defautValue)
	{
		return  mPreferences.getLong(key, defautValue);
	}
	
	public int getShareInt(String key,int defautValue)
	{
		return  mPreferences.getInt(key, defautValue);
	}
	
	public boolean getShareBoolean(String key,boolean defautValue)
	{
		return  mPreferences.getBoolean(key, defautValue);
	}
	
	public String getShareString(String key,String defautValue)
	{
		return  mPreferences.getString(key, defautValue);
	}
	
	/**
	 * commit() writes synchronously and returns whether the write succeeded; the other put helpers
	 * work the same way.
	 */
	public boolean putShareLong(String key, long value)
	{
		return mPreferences.edit().putLong(key, value).commit();
	}
	
	public boolean putShareInt(String key, int value)
	{
		return mPreferences.edit().putInt(key, value).commit();
	}

	public boolean putShareBoolean(String key, boolean value)
	{
		return mPreferences.edit().putBoolean(key, value).commit();
	}
	
	public boolean putShareString(String key, String value)
	{
		return mPreferences.edit().putString(key, value).commit();
	}
	
	private void loadCitys(final InputStream is)
	{
		ThreadHelper.executeInQThreadPool(new Executable<Object>() {

			@Override
			public Object execute() throws Exception {
				
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					// Copies the stream one byte at a time until end of stream. toString() then
					// decodes it with the platform default charset.
					while (true) {
						   int i = is.read();
						   if (i == -1)
					       break;
					       baos.write(i);
					}
					baos.flush();
					
					JSONArray array=new JSONArray(baos.toString());
					baos.close();
					int count=array.length();
					// Only the list is cleared. mCityIdList keeps earlier entries, and parse
					// overwrites any entry with the same id.
					mCityList.clear();
					for(int i=0;i<count;i++){
						JSONObject child=array.getJSONObject(i);
						// Top-level entries get pid -1 and level 0. parse registers each node in
						// mCityIdList as it recurses.
						mCityList.add(City.parse(-1, child, 0, mCityIdList));
					}
				} catch (Exception e) {
					Logger.e(e);
				}
				return null;
			}
		}, null);
	}
	
	/**
	 * Follows pid links upward and prepends each name with a space until an id is missing from the
	 * map. For example, with province 1 holding city 12 whose pid is 1, getAreaStr(12) gives
	 * "Province City " with a trailing space. An unknown id gives an empty string.
	 */
	public String getAreaStr(int cityId)
	{
		StringBuilder result=new StringBuilder();
		while(true){
			City city=mCityIdList.get(cityId);
			if(city!=null){
				result.insert(0, mCityIdList.get(cityId).name+" ");
				cityId=city.pid;
			}else{
				break;
			}
		}
		return result.toString();
	}
	public City getCityById(int cid){
		return mCityIdList.get(cid);
	}
	
	public ArrayList<City> getCityList()
	{
		return mCityList;
	}


	public static class City{
		public int id;
		public int pid;
		public boolean is_city;
		public String name;
		public int level;
		public String pyName;
		public List<City> children;
		public boolean search(String s) {
			// Plain substring match on name; pyName is not searched.
			return name.indexOf(s) != -1;
		}
		public boolean haveChild() {
			return children != null && children.size() > 0;
		}
		public String getPYName(){
			return pyName;
		}
		/**
		 * Builds a node and its subtree depth first. Each child gets this node's id as pid and
		 * level+1, and every node is put into maps. If children is missing, null or empty,
		 * children stays null and haveChild returns false.
		 */
		public static City parse(int pid, JSONObject object,int level,ConcurrentHashMap<Integer, City> maps)throws JSONException{
			City one = new City();
			one.id = object.getInt("id");
			one.name = object.getString("name");
			one.pid = pid;
			one.level = level;
			// Derived from the name through PinyinUtil and returned by getPYName.
			one.pyName = PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(one.name));
			maps.put(one.id, one);
			if(!object.isNull("children")){
				JSONArray child=object.getJSONArray("children");
				if(child.length()>0){
					one.children=new ArrayList<City>(child.length());
					int count = child.length();
					for (int i = 0; i < count; i++) {
						JSONObject obj = child.getJSONObject(i);
						City temp = parse(one.id, obj,level+1,maps);
						one.children.add(temp);
						maps.put(temp.id, temp);
					}
				}
			}
			return one;
		}
	}
	
}
