/*
 * Sends each HttpAction's JSON body through a shared request client and turns the reply into a
 * typed result for the action's listener. Both success and failure handling are posted to the
 * handler's thread. The result class comes from the listener subclass's generic argument, so a
 * listener must directly extend ActionListener with a concrete type. A file server wrapper
 * downloads streams for CacheManager and uploads shrunken images, keeping a local copy under the
 * returned file id. onCreat must run before any request is made.
 */
package com.pelbevik.tbulu.pgy.protocol;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelbevik.android.inf.IHttpFile;
import com.pelbevik.android.inf.IHttpRequest;
import com.pelbevik.android.inf.impl.HttpFileTransportImpl;
import com.pelbevik.android.inf.impl.HttpRequestImpl;
import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.configuration.GlobalConstant;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.FileUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class ProtocolManager extends BaseManager{
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";  
    public final static int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000;  
    public final static int DEFAULT_HTTP_READ_TIMEOUT = 20000;  
    public static final int BUFFER_SIZE = 8 * 1024;
    
    /**
     * Both fields are static, so every instance shares them; onCreat sets them and onDestory
     * clears them.
     */
    private volatile static IHttpRequest mClient;
    private volatile static IHttpFile mFileServer;
	private AccountManager mAm;
	private Gson mGson;
	private Handler mHandler;
    
    @Override
    public void onCreat(Context context) {
    	mHandler = new Handler();
    	mClient = HttpRequestImpl.getInstance();
		mFileServer = new HttpFileTransportImpl();
    	// Each server address comes from a system property, with a fixed fallback when the
    	// property is unset.
    	BusinessConst.setAccountSvrAddr(System.getProperty("pgy.account.server", "account.example"));
		BusinessConst.setToolSvrAddr(System.getProperty("pgy.tool.server", "tool.example"));
		BusinessConst.setFilesSvrAddr(System.getProperty("pgy.files.server", "files.example"));
		
		GsonBuilder gb = new GsonBuilder();
		// The non-executable prefix only affects JSON that Gson writes; fromJson, the only use
		// here, reads input unchanged.
		gb.generateNonExecutableJson();
		mGson = gb.create();
    }
    
    /**
     * The map goes through JSONObject to text and then into Gson, and each call builds a fresh
     * Gson.
     */
    public static Object json2Object(Map<String, Object> item, Class<?> cls) {
    	GsonBuilder gb = new GsonBuilder();
    	gb.generateNonExecutableJson();
    	Gson gson = gb.create();
    	JSONObject json = new JSONObject(item);
    	return gson.fromJson(json.toString(), cls);
    }
    
    public static Object json2Object(String jsonStr, Class<?> cls) {
    	GsonBuilder gb = new GsonBuilder();
    	gb.generateNonExecutableJson();
    	Gson gson = gb.create();
    	return gson.fromJson(jsonStr, cls);
    }

	/**
	 * 提交请求
	 * @param action 包含action及parameters
	 */
    @SuppressWarnings("rawtypes")
    public void submitsync(final HttpAction action) {
		try {
			// Unlike submit, the client is called on the caller's own thread, but both callbacks
			// are still posted to mHandler.
			final com.pelbevik.android.listener.ActionListener listener = new com.pelbevik.android.listener.ActionListener() {
				
				@Override
				public void success(final short sNo,final String jsonString) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onSuccess(action, jsonString);
						}
					});
				}
				
				@Override
				public void failed(short sNo, final int resultCode, final String errorMessage) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onFailed(action, resultCode, errorMessage);
						}
					});
				}
			};
			mClient.submit(action.getMethod(), action.getJson(), listener);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
    
    @SuppressWarnings("unchecked")
	private void onSuccess(final HttpAction action, String jsonString) {
    	ActionListener<Object> liseter = (ActionListener<Object>) action.getActionListener();
    	if ( liseter != null ) {
    		// This sits outside the try: a listener class that does not directly extend
    		// ActionListener with a type argument makes the cast throw, and onFailure is never
    		// called.
    		Type[] types = ((ParameterizedType)liseter.getClass().getGenericSuperclass()).getActualTypeArguments();
    		if ( types == null ) {
    			Logger.e("数据转换类型错误！");
    			liseter.onFailure(-2, "数据转换类型错误！");
    		} else {
    			try {
    				// A parameterized argument such as List<Foo> is not a Class, so the cast fails
    				// and the catch reports -3.
    				Class<?> cls = (Class<?>) types[0];
    				int pageNo = 0;
    				// The page number comes from currPageIndex in the request body: a string "2"
    				// gives 2, unparsable text stays 0, and a missing key stays 0.
    				if ( action.getJsonParam("currPageIndex") != null ) {
    					Object obj = action.getJsonParam("currPageIndex");
    					if ( obj instanceof Number ){
    						pageNo = (Integer) obj;
    					}else if ( obj instanceof String ) {
    						try {
    							pageNo = new Integer(obj.toString());
							} catch (Exception e) {
							}
    					}
    				}
    				if (action.getNeedParase()) {// 如果服务器返回的数据类型和规则和其他的一致，必须实现的借口
    					// The class needs a public no-argument constructor, and parseJson is
    					// called reflectively with the shared Gson and the raw reply.
    					BaseEntry entry = (BaseEntry) cls.newInstance();
    					Method parase = cls.getMethod("parseJson", Gson.class, String.class);
    					liseter.onSuccess(parase.invoke(entry, mGson, jsonString), pageNo);
    				} else {
                        if(cls.getName().equals(Void.class.getName())) {
                            // Gson returns null for empty input, so Void listeners receive null.
                            liseter.onSuccess(mGson.fromJson("", cls), pageNo);
                            System.err.println("why_why_why=: "+ mGson.fromJson("", cls));
                        }else if (Long.class.getName().equals(cls.getName())) {
							// Takes the value of the first key, so {"fileId":42} yields 42L.
							JSONObject json = new JSONObject(jsonString);
							liseter.onSuccess(json.getLong(json.keys().next()), pageNo);
						} else {
                            liseter.onSuccess(mGson.fromJson(jsonString, cls), pageNo);
                        }
    				}
    			} catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("why_why_why=: "+e.getMessage());
					if ( liseter != null ) 
						liseter.onFailure(-3, "");
				} 
    		}
    	}
    }
    
	/**
	 * 提交异步请求
	 * @param action 包含action及parameters
	 */
	@SuppressWarnings("rawtypes")
	public void submit(final HttpAction action) {
		// The whole submission, listener creation included, runs on the worker pool, so the caller
		// never blocks.
		ThreadHelper.executeInQThreadPool(new Executable<Object>(){
			@Override
			public Object execute() throws Exception {
		    	try {
					com.pelbevik.android.listener.ActionListener listener = new com.pelbevik.android.listener.ActionListener() {
						
						@Override
						public void success(final short sNo,final String jsonString) {
							Logger.i("logger_success="+sNo+"-----"+jsonString);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onSuccess(action, jsonString);
								}
							});
						}
						
						@Override
						public void failed(short sNo, final int resultCode, final String errorMessage) {
							Logger.i("logger_failed="+sNo+"-----"+resultCode+"-----"+errorMessage);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onFailed(action, resultCode, errorMessage);
								}
							});
						}
					};
					mClient.submit(action.getMethod(), action.getJson(), listener);
		    	} catch (Exception e) {
				}
				return null;
			}
		}, null);
	}

	/** 
	 * 描述：请求处理失败之后回调
	 * @param action
	 * @param resultCode
	 * @param errorMessage
	 */
	@SuppressWarnings("rawtypes")
	private void onFailed(HttpAction action, int resultCode, String errorMessage) {
		ActionListener liseter = action.getActionListener();
		if ( liseter != null ) {
			// One fixed server message signals a failed login check: the user sees a toast and is
			// logged out, and the listener still receives the failure afterwards.
			if ("用户验证失败".equals(errorMessage) ) {// 判断用户是否在其他地方登录了
				if ( mAm == null )
					mAm = ManagerFactory.getInstance().getManager(mContext, AccountManager.class);
				AppHelper.showToastInfo(mContext, "您的账号已在其他地方登陆，请重新登陆");
				mAm.logout(mContext, false);
			}
			liseter.onFailure(resultCode, errorMessage);
		}
	}
	
	/**
	 * 文件下载
	 * @param fileId
	 * @param downMethod
	 * @param downSpec
	 * @return
	 */
    public InputStream downLoadFile(long fileId, int downMethod, int downSpec) {
        // Both ints are narrowed to byte, so values above 127 wrap; 200 becomes -56, while 91 to
        // 93 pass unchanged.
        return mFileServer.reqDownloadFile(fileId, (byte)downMethod, (byte)downSpec, AppHelper.getVerCodeName(mContext));  
    }
    
    public short uploadFile(String  filePath, int downOrNot, int type, OnFileProgressListener lisener) {
        // Returns the file server's short result, with the app version passed along.
        return mFileServer.uploadFile(filePath, downOrNot, AppHelper.getVerCodeName(mContext), lisener);  
    }
    
    /**
     * 对图片进行处理并上传
     * @param path
     * @param pb
     * @param type
     * @param callback
     */
    public void sendImage(final String path, final ProgressBar pb, final int type, final Callback<Long> callback) {
   		// A null path does nothing. Otherwise the progress bar becomes visible on the caller's
   		// thread before any work starts.
   		if (path != null) {
   			if (pb != null)
   				pb.setVisibility(View.VISIBLE);
   			try {
   				ThreadHelper.executeInQThreadPool(new Executable<Object>() {
   					
   					@Override
   					public Object execute() throws Exception {
   						File tmpFile = AppHelper.getTempFile();
   	   					// The image is shrunk to fit 800x1280 in a temp file; if shrinking fails,
   	   					// the original file is uploaded instead.
   	   					if (!ImageUtil.smallBitmap(path, tmpFile.getPath(), 800, 1280)) {
   	   						tmpFile = new File(path);
   	   					}
   	   					final File toFile = tmpFile;
   						uploadFile(toFile.getPath(), 0, type, new OnFileProgressListener() {
   							
   							@Override
   							public void onError(int errorCode, final String error) {
   								mHandler.post(new Runnable() {
   									
   									@Override
   									public void run() {
   										// On error the callback gets the error text and false; the
   										// progress bar is hidden on the handler thread.
   										callback.notify(error, false);
   										if (pb != null)
   		   									pb.setVisibility(View.GONE);
   									}
   								});
   								AppHelper.showToastInfo(mContext, error);
   								// Only a source ending in ".tmp" and an upload file ending in
   								// ".temp" are deleted, so ordinary user images survive.
   								if (path.endsWith(".tmp"))
   					   				new File(path).delete();
   								if (toFile.getName().endsWith(".temp")) {
   	   		   						toFile.delete();
   	   		   					}
   							}
   							
   							@Override
   							public void onSuccess(final long fileId) {
   								if (toFile.getName().endsWith(".temp")) {
   		   		   					toFile.delete();
   		   		   				}
   								if (new File(path).exists())
   									try {
   										// Copies the original to LocalFileDir/<fileId>, where
   										// CacheManager.getPathById finds it, so later loads by
   										// that id read the local file instead of downloading it.
   										FileUtil.asSaveFile(path, FileUtil.makeDir(AppHelper.getFileSaveRoot()+GlobalConstant.LocalFileDir)+fileId, true);
   									} catch (Exception e) {
   										Logger.e(e);
   									}
   								mHandler.post(new Runnable() {
   									@Override
   									public void run() {
   										if (pb != null)
   		   									pb.setVisibility(View.GONE);
   		   								callback.notify(fileId, true);
   									}
   								});
   							}
   						});
   						return null;
   					}
   				}, null);
   			} catch (Exception e) {
   				// Only an error while scheduling the task lands here; upload errors are reported
   				// through onError.
   				if (path.endsWith(".tmp"))
   	   				new File(path).delete();
   	   			if (pb != null)
   	   				pb.setVisibility(View.GONE);
   				Logger.e(e);
   			}
   		}
    }
	
	@Override
	public void onDestory() {
		// Clears the shared static client and file server, so requests made before onCreat runs
		// again will throw.
		mClient = null;
		mFileServer = null;
	}
	
}
