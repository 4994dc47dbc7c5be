/*
 * Application subclass that sets up process-wide services once at startup. onCreate initializes
 * NoHttp, the social platform keys, the Baidu map SDK, the shared image loader, JPush and the
 * Easemob helper, in that order. The JPush alias and the push on/off state are restored from
 * stored preferences, so a login or push setting saved earlier takes effect at each launch. The
 * static accessors all delegate user name, password, contacts and logout to the one static helper,
 * so every caller reads and writes the same session state.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.helpdeskdemo.DemoHXSDKHelper;
import com.easemob.helpdeskdemo.domain.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.utils.PreferencesUtils;
import com.umeng.socialize.PlatformConfig;
import com.yolanda.nohttp.NoHttp;

import java.util.Map;
import java.util.Set;

public class TApplication extends Application {
	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private MyActivityManager activityManager = null;

	public MyActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(MyActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		NoHttp.initialize(this);

		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		// The field starts null and is filled here from the shared instance, so a value passed to
		// the setter before onCreate is replaced.
		activityManager = MyActivityManager.getInstance();
		SDKInitializer.initialize(this);
		initImageLoader(this);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// A logged-in user gets an alias of "hpjy_" plus the stored id (id "42" gives "hpjy_42");
		// otherwise an empty alias is sent. Both callbacks only log the result code and alias.
		if (PreferencesUtils.getBoolean(this, "isLogin")) {
			JPushInterface.setAlias(
					this,
					"hpjy_" + PreferencesUtils.getString(this, "id"),
					new TagAliasCallback() {
						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> arg2) {
							Log.i("info", responseCode + ":" + alias);
						}
					});
		} else {
			JPushInterface.setAlias(this, "", new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias,
						Set<String> arg2) {
					Log.i("info", responseCode + ":" + alias);
				}
			});
		}

		// "isTs" defaults to false, so push is resumed unless true was stored.
		if (PreferencesUtils.getBoolean(this, "isTs", false)) {
			JPushInterface.stopPush(this);
		} else {
			JPushInterface.resumePush(this);
		}

		//初始化环信
		hxSDKHelper.onInit(this);
	}

	/**
	 * 获取当前运行的进程名
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurProcessName(Context context) {
		// Matches this process's pid against each running process entry and returns that entry's
		// name, or null when no entry matches.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	public static void initImageLoader(Context context) {
		// The same drawable is shown while loading, for an empty URI and on failure; RGB_565 uses
		// 2 bytes per pixel instead of 4, halving bitmap memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_1)
				.showImageForEmptyUri(R.drawable.moren_1)
				.showImageOnFail(R.drawable.moren_1).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Three download threads at priority NORM_PRIORITY - 2 = 3, an LRU memory cache of 5 *
		// 1024 * 1024 = 5,242,880 bytes, a 50 MB disk cache with MD5-hashed file names, and LIFO
		// order so the newest request loads first.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)

				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				// connectTimeout (5 s), readTimeout (30 s)超时时间
				.imageDownloader(new BaseImageDownloader(context, 5000, 30000))
				.writeDebugLogs();

		// ImageLoader must be initialized before any display call, so this runs from onCreate
		// ahead of every activity.
		ImageLoader.getInstance().init(config.build());

	}
	public final String PREF_USERNAME = "username";
	/**
	 * Contacts live in the shared helper, so setContactList and getContactList see the same map.
	 */
	public static Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public static void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public static String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public static String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public static void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public static void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录
	 */
	public static void logout(final EMCallBack emCallBack) {

		// The callback is passed on unchanged; the helper reports the logout result to it.
		hxSDKHelper.logout(emCallBack);
	}
}
