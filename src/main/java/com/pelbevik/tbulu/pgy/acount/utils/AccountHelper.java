/*
 * Stores one AccountCommon as JSON in a single file under the app's file save root, and does so
 * only when AppHelper reports an SD card. Reading and writing both build Gson with
 * excludeFieldsWithoutExposeAnnotation, so only fields marked with @Expose are kept. getAccount
 * returns a fresh AccountCommon when there is no card, or when the file is missing or blank. It
 * does the same when parsing fails, and then also deletes the file. saveAccount replaces the whole
 * file on each call.
 */
package com.pelbevik.tbulu.pgy.acount.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelbevik.tbulu.pgy.acount.entry.AccountCommon;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;

public class AccountHelper {
	private static final String FILE_NAME = "abc.vv";
	
	/**
	 * Reads the file in one read whose size comes from available(). Any error, including a missing
	 * file, is logged and gives an empty string instead of an exception.
	 */
	private static String getString(String filePath){
		String result="";
		try {
			FileInputStream fs = new FileInputStream(filePath + FILE_NAME);
			int length = fs.available();
			byte[] buffer = new byte[length];
			fs.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			fs.close();
		} catch (FileNotFoundException e) {
			Logger.e(e);
			result = "";
		} catch (Exception e) {
			Logger.e(e);
			result = "";
		}
		return result;
	}
	

	/**
	 * Encodes with the platform default charset through getBytes(). Failures are only printed, so
	 * callers get no signal.
	 */
	private static void saveString(String s, String filePath) {
        try {
            File saveFile= new File(filePath + FILE_NAME);
            if (!saveFile.exists()) {
            	saveFile.createNewFile();
            }
            // Opening the stream truncates earlier content, so each save overwrites the file.
            FileOutputStream fout = new FileOutputStream(saveFile);
            byte[] bytes = s.getBytes();

            fout.write(bytes);
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static AccountCommon getAccount(){
		AccountCommon result;
	    if(!AppHelper.isSdcardExist())
	    {
	    	result= new AccountCommon();
	    }
	    else
	    {
			String sInfo = getString(AppHelper.getFileSaveRoot());
			// trim() makes a file holding only whitespace count as empty.
			if ("".equals(sInfo.trim())) {
				result = new AccountCommon();
			} else {
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.excludeFieldsWithoutExposeAnnotation();
				Gson gson = gsonb.create();

				try {
					result = gson.fromJson(sInfo, AccountCommon.class);
				} catch (Exception e) {
					Log.e("get----------------", " parse error!");
					// Deleting the unparseable file lets the next read start from defaults instead
					// of failing on the same content again.
					File saveFile= new File(AppHelper.getFileSaveRoot() + FILE_NAME);
					saveFile.delete();
					result = new AccountCommon();
				}
			}	        
	    }
	     return result;
	}
	
	public static void saveAccount(AccountCommon account){
		Log.e("save----------------", "" + account.isAutoLogin());
		if(!AppHelper.isSdcardExist())
		{
			return;
		}
		else
		{
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonb.create();
			String sInfo = gson.toJson(account); 
			saveString(sInfo, AppHelper.getFileSaveRoot());
		}
	}
}
