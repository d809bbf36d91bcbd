package com.pelbevik.tbulu.pgy.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.j256.ormlite.dao.CloseableIterator;
import com.pelbevik.tbulu.pgy.configuration.GlobalConstant;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.database.table.IndexerImageDB;
import com.pelbevik.tbulu.pgy.logic.database.table.SendCacheDB;
import com.pelbevik.tbulu.pgy.logic.entry.item.IndexerImageItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.DownloadExecutable;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.FileUtil;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public class CacheManager extends BaseManager {
	public static final String URI_TEMPLAT = "cid://%d?%d";
	
	public static final int IMAGE_NO_CHANGE = 0;
	public static final int IMAGE_USER_UPLOAD = 3;
	public static final int IMAGE_USER = 32;
	public static final int IMAGE_COMMENT_UPLOAD = 9;
	/**
	 * These values are not final: onCreat overwrites IMAGE_COMMENT from the screen density on
	 * every start.
	 */
	public static int IMAGE_COMMENT = 91;
	public static int IMAGE_COMMENT_SMALL = 91;
	private ImageLoader mImageLoader;
	/**
	 * Entries are keyed by file id; cancelOfflineGuide removes an entry and cancels its download.
	 */
	private Hashtable<Long, DownloadExecutable> taskMap;
	private ProtocolManager mPm;
	
	private String mImageRoot;
	private String mDownFileRoot;
	private String mSerzRoot;
	private IndexerImageDB mIndexerImageDB;
	/**
	 * Maps the file id as a decimal string to a local path; it is filled from the index table on a
	 * worker thread and by putId2Path.
	 */
	private HashMap<String, String> mImageIDCache;
	private SendCacheDB mSendCacheDB;
	/**
	 * 70 * 1024 * 1024 = 73,400,320 bytes, used as both the size cap and the declared size of the
	 * disc cache.
	 */
	private static final int SDCARD_DEFAULE_SIZE = 70 * 1024 * 1024;
	/**
	 * Created in onCreat on the calling thread, so readObject callbacks run on that thread's
	 * looper.
	 */
	private Handler mHandler;

	public CacheManager() {
	}

	@Override
	public void onCreat(Context context) {
		mImageRoot = FileUtil.makeDir(AppHelper.getFileSaveRoot()+ GlobalConstant.ImageFileDir);
		mSerzRoot = FileUtil.makeDir(AppHelper.getFileSaveRoot()+ GlobalConstant.ObjectFileDir);
		mDownFileRoot = FileUtil.makeDir(AppHelper.getFileSaveRoot()+ GlobalConstant.DownFileDir);
		mSendCacheDB = SendCacheDB.getInstance(context);
		mIndexerImageDB = IndexerImageDB.getInstance(context);
		mImageIDCache = new HashMap<String, String>();
		mPm = getManager(context, ProtocolManager.class);
		taskMap = new Hashtable<Long, DownloadExecutable>();
		
		// Density below 2.0 picks 91, exactly 2.0 picks 92, and anything higher picks 93; for
		// example, 1.5 gives 91 and 3.0 gives 93.
		float density = context.getResources().getDisplayMetrics().density;
		if (density < 2.0f) {
			IMAGE_COMMENT = 91;
		} else if(2.0f == density) {
			IMAGE_COMMENT = 92;
		} else {
			IMAGE_COMMENT = 93;
		}
		
		mHandler = new Handler();
		
		// 初始化imageLoader
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800,
						Bitmap.CompressFormat.JPEG, 75, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				// 内存缓存目前采用lru
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.memoryCacheSize(8 * 1024 * 1024)
				// cid://<fileId>?<downSpec> (URI_TEMPLAT) comes from the file server
				.imageDownloader(new BaseImageDownloader(context) {
					@Override
					protected InputStream getStreamFromOtherSource(String uri, Object extra) {
						Uri cid = Uri.parse(uri);
						return mPm.downLoadFile(Long.parseLong(cid.getHost()), 0, Integer.parseInt(cid.getQuery()));
					}
				})
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder().cacheInMemory()
								.cacheOnDisc()
								.displayer(new SimpleBitmapDisplayer()).build());
		// Without an SD card no disc cache is set here, so the builder's own default is left in
		// place.
		if (AppHelper.isSdcardExist()) {
			builder.discCache(new TotalSizeLimitedDiscCache(new File(mImageRoot), SDCARD_DEFAULE_SIZE))
					.discCacheSize(SDCARD_DEFAULE_SIZE)
					.discCacheFileCount(1000)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator());
		}
		
        // The index is loaded on the pool while the loader is initialised, so entries show up in
        // mImageIDCache only as this task progresses.
        ThreadHelper.executeInQThreadPool(new Executable<Object>() {
			
			@Override
			public Object execute() throws Exception {
				CloseableIterator<IndexerImageItem> itr = mIndexerImageDB.getAllIndex();
				if (itr != null) {
					while(itr.hasNext()) {
						IndexerImageItem item = itr.next();
						mImageIDCache.put(item.fileId.toString(), item.path);
					}
					// Closing the iterator releases the underlying database cursor; it is skipped
					// only when the table returned no iterator.
					itr.close();
				}
				return null;
			}
		}, null);
        
		// ImageLoader is a process-wide singleton, so this init configures every user of
		// getImageLoader.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(builder.build());
	}
	
	/**
	 * Writes asynchronously to mSerzRoot/key, using the key as the file name; no completion is
	 * reported, so a read issued right after may not see the new data.
	 */
	public void saveObject(final String key, final Object obj) {
		ThreadHelper.executeInQThreadPool(new Executable<Object>() {
			@Override
			public Object execute() throws Exception {
				FileUtil.objectToSave(obj, new File(mSerzRoot, key));
				return null;
			}
		}, null);
	}
	
	/**
	 * Deletes on the calling thread; a missing file is silently ignored.
	 */
	public void removeObject(final String key) {
		File f = new File(mSerzRoot, key);
		f.delete();
	}

	/**
	 * The file is read on the pool; the callback then gets (obj, true) on success or (null, false)
	 * when nothing was read, always through mHandler.
	 */
	public void readObject(final String key, final Callback<?> callback) {
		ThreadHelper.executeInQThreadPool(new Executable<Object>() {
			@Override
			public Object execute() throws Exception {
				final Object obj = FileUtil.readToObject(new File(mSerzRoot, key));
				if (obj != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.notify(obj, true);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.notify(null, false);
						}
					});
				}
				return null;
			}
		}, null);
	}
	
	public String getFile2Uri(String path) {
		return "file://" + path;
	}
	
	public String getFile2Uri(File path) {
		return "file://" + path.getPath();
	}
	
	/**
	 * A null or empty URI leaves the view untouched, so it keeps whatever image it already shows.
	 */
	public void loadImage(String uri, ImageView imageView) {
		if (!TextUtils.isEmpty(uri))
			mImageLoader.displayImage(uri, imageView);
	}
	
	public void loadImage(String uri, ImageView imageView, DisplayImageOptions opt) {
		if (!TextUtils.isEmpty(uri))
			mImageLoader.displayImage(uri, imageView, opt);
	}
	
	public void loadImage(String uri, ImageLoadingListener listener) {
		if (!TextUtils.isEmpty(uri))
			mImageLoader.loadImage(uri, listener);
	}
	
	public void loadImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		if (!TextUtils.isEmpty(uri))
			mImageLoader.displayImage(uri, imageView, listener);
	}

	public void loadImage(Long fileId, Integer downSpec, ImageView imageView) {
		if (fileId != null && fileId != 0) {
			String path = getPathById(fileId);
			if (path != null)
				mImageLoader.displayImage(getFile2Uri(path), imageView);
			else
				mImageLoader.displayImage(String.format(URI_TEMPLAT, fileId, downSpec), imageView);
		}
	}
	
	public String getId2Path(long fileId, int downSpec) {
		return String.format(URI_TEMPLAT, fileId, downSpec);
	}

	/**
	 * 加载图片
	 * @param fileId
	 * @param downSpec
	 * @param imageView
	 * @param opt
	 * 根据id寻找本地文件。如果找到文件，则直接读文件；
	 * 反之，则去服务器加载。
	 */
	public void loadImage(Long fileId, Integer downSpec, ImageView imageView, DisplayImageOptions opt) {
		if (fileId != null && fileId != 0) {
			String path = getPathById(fileId);
			if (path != null)
				mImageLoader.displayImage(getFile2Uri(path), imageView, opt);
			else
				mImageLoader.displayImage(String.format(URI_TEMPLAT, fileId, downSpec), imageView, opt);
		}
	}
	
	/**
	 * Only files that exist are indexed. The database save comes first, and the in-memory map is
	 * updated only when that save succeeds.
	 */
	public boolean putId2Path(Long fileId, String path) {
		File f = new File(path);
		if (f.exists()) {
			IndexerImageItem data = new IndexerImageItem(fileId, path);
			if (mIndexerImageDB.save(data)) {
				mImageIDCache.put(fileId.toString(), path);
			}
		}
		return false;
	}
	
	/**
	 * Looks for a file named by the id under LocalFileDir, the place ProtocolManager.sendImage
	 * copies uploaded images to; null or non-positive ids return null.
	 */
	private String getPathById(Long fileId) {
		if (fileId != null && fileId > 0) {
			File f = new File(AppHelper.getFileSaveRoot() + GlobalConstant.LocalFileDir + fileId);
			if (f.exists()) {
				return f.getPath();
			}
		}
		return null;
	}

	/**
	 * 加载图片
	 * @param fileId
	 * @param downSpec
	 * @param imageView
	 * @param listener
	 */
	public void loadImage(Long fileId, int downSpec, ImageView imageView, ImageLoadingListener listener) {
		if (fileId != null && fileId != 0) {
			String path = getPathById(fileId);
			if (path != null)
				mImageLoader.displayImage(getFile2Uri(path), imageView, listener);
			else
				mImageLoader.displayImage(String.format(URI_TEMPLAT, fileId, downSpec), imageView, listener);
		}
	}
	
	/**
	 * 加载图片
	 * @param fileId
	 * @param downSpec
	 * @param imageView
	 * @param listener
	 * @param opt
	 */
	public void loadImage(Long fileId, int downSpec, ImageView imageView, ImageLoadingListener listener, DisplayImageOptions opt) {
		if (fileId != null && fileId != 0) {
			String path = getPathById(fileId);
			if (path != null)
				mImageLoader.displayImage(getFile2Uri(path), imageView, opt, listener);
			else
				mImageLoader.displayImage(String.format(URI_TEMPLAT, fileId, downSpec), imageView, opt, listener);
		}
	}
	
	/**
	 * 根据图片uri获取本地缓存路径
	 * @param uri 图片uri
	 * @return 本地缓存路径
	 */
	public String getCachePathByUri(String uri){
	    // Returns null when the URI was never cached on disc or its cached file has since been
	    // deleted.
	    File file = mImageLoader.getDiscCache().get(uri);
	    if(file != null && file.exists()){
	        return file.getPath();
	    }
	    return null;
	}
	
	/**
	 * 加载图片, 并且通过listener返回图片
	 * @param fileId
	 * @param downSpec
	 * @param listener
	 */
	public void loadImage(Long fileId, int downSpec, ImageLoadingListener listener) {
		if (fileId != null && fileId != 0) {
			String path = getPathById(fileId);
			if (path != null)
				mImageLoader.loadImage(getFile2Uri(path), listener);
			else
				mImageLoader.loadImage(String.format(URI_TEMPLAT, fileId, downSpec), listener);
		}
	}

	public void cancelOfflineGuide(Long fileId) {
		// The null check keeps remove(...).cancel() from throwing for an id with no task.
		if (taskMap.get(fileId) != null) {
			taskMap.remove(fileId).cancel();
		}
	}
	
	/**
	 * 获取图片加载器
	 * @return
	 */
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}

	@Override
	public void onDestory() {
		// After this, mImageLoader is null, so any later loadImage or getCachePathByUri call
		// throws until onCreat runs again.
		mImageLoader.clearMemoryCache();
		mImageLoader = null;
		mImageIDCache.clear();
	}

}
