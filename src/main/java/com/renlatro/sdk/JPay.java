/*
 * Singleton facade that copies a plugin APK from the app's assets into its files directory, loads
 * it with a DexClassLoader, creates an instance of the first activity class the archive declares,
 * and forwards host calls to that instance by reflection. init must come first: it records the
 * context, loads the plugin and sends an "init" bundle to the plugin's onCreate. charge then
 * launches JPayActivity, whose onCreate calls chargeInner to pass a "charge" bundle to the same
 * instance. Each forwarder does nothing until activityClass and activityInstance are set, and only
 * logs exceptions. JPayActivity and JViewActivity route lifecycle events, key presses and payment
 * results back through these forwarders.
 */
package com.renlatro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class JPay {
	public static final String JAR_VERSION = "1.0";
	
	private static final String TAG = "JPay";
	
	private static final String PLUGIN_NAME = "JPlugin.apk";
	
	/**
	 * Static so that JPayActivity.reloadPluginApk can pass the values from the last init back into
	 * init.
	 */
	public  static String appId = null;
	public  static String pupChannelId = null;
	
	private static JPay mInstance = new JPay();
	/**
	 * Set by init; charge and startViewActivity do nothing while it is null.
	 */
	private Context mContext;
	/**
	 * Activity registered through setRunActivity; the next init with a loaded plugin passes it to
	 * the plugin once and then clears it.
	 */
	private Activity mActivity;
	
	/**
	 * Plugin entry class and its instance, both replaced on each successful loadApk and checked by
	 * every forwarder before use.
	 */
	private Class<?> activityClass;
	private Object activityInstance;
	/**
	 * versionName of the plugin archive, added to the init and chargeInner bundles.
	 */
	private String apkVer;
	/**
	 * Assigned at the start of loadApk, before the archive is parsed, so it is non-null after any
	 * loadApk call, including one that returned false.
	 */
	private DexClassLoader dexLoader;
	
	/**
	 * Last callback given to charge; notifyApp reports to it.
	 */
	private IChargeResult mChargeResultCb;
	
	private JPay() {
		
	}
	
	public static JPay getInstance() {
		return mInstance;
	}
	
	/**
	 * Returns 0 once the plugin is loaded and the init bundle delivered, and -1 when cId or vCode
	 * is null, the plugin can neither be found nor copied, or loading fails. The service is
	 * started whatever the arguments are.
	 */
	public int init(Activity activity, String cId, String vCode, String appId, String pupChannelId) {
		mContext = activity;
		JPay.appId = appId;
		JPay.pupChannelId = pupChannelId;
		Intent intent = new Intent(activity, JPayService.class);
		activity.startService(intent);
		
		// A plugin instance from an earlier init gets stopThreadRun before loadApk replaces it.
		if(activityClass != null && activityInstance != null){
			Log.i(TAG, "callSetThreadRun---false");
			callStopThreadRun();
		}
		
		if(cId != null && vCode != null) {
			if (checkPlugin(activity) == true) {
				// For example, with a files dir of /data/.../files the plugin is
				// /data/.../files/JPlugin.apk and optimized dex output goes to the same directory.
				String dexPath = getPackageDataPath(activity) + File.separator + PLUGIN_NAME;
				String dexOutputPath = getPackageDataPath(activity) + File.separator;
				
				Log.i(TAG, "dexPath = " + dexPath
						+ ", dexOutputPath = " + dexOutputPath);
				if (loadApk(activity, dexPath, dexOutputPath) == true) {
					
					// The plugin receives its context, any pending run activity, the class loader
					// and the current activity before onCreate gets the init bundle.
					callSetContextMethod(activity);
					if(mActivity != null){
						callSetActivityMethod(mActivity);
						mActivity = null;
					}
					
					callSetClassLoaderMethod(dexLoader);
					
					Bundle bundle = new Bundle();
					bundle.putString("flow", "init");
					bundle.putString("jarver", JAR_VERSION);
					bundle.putString("apkver", apkVer);
					bundle.putString("cid", cId);
					bundle.putString("vcode", vCode);
					bundle.putString("appId", appId);
					bundle.putString("pupChannelId", pupChannelId);
					
					callSetActivityMethod(activity);
					callOnCreateMethod(bundle);
					return 0;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * The callback is recorded even when the arguments are rejected; JPayActivity is started only
	 * after init has set mContext and when cId, vCode and price are non-null, otherwise the call
	 * returns silently.
	 */
	public void charge(String cId, String vCode, String price, String uniqueid, String cpserverparam, String nameProp, String descripProp, IChargeResult chargeResultCb) {
		// 在charge时记录回调接口
		mChargeResultCb = chargeResultCb;
		
		if(mContext != null && cId != null && vCode != null && price != null) {
			Intent intent = new Intent(mContext, JPayActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("startFee", true);
			bundle.putString("flow", "charge");
			bundle.putString("jarver", JAR_VERSION);
			bundle.putString("cid", cId);
			bundle.putString("vcode", vCode);
			bundle.putString("price", price);
			bundle.putString("nameProp", nameProp);
			bundle.putString("descripProp", descripProp);
			bundle.putString("cpserverparam", cpserverparam);
			// A null uniqueid becomes an empty string, while null nameProp, descripProp or
			// cpserverparam are stored as null.
			if (uniqueid != null)
			{
				bundle.putString("uniqueid", uniqueid);
			}
			else
			{
				bundle.putString("uniqueid", "");
			}
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Returns -1 without touching the plugin if no loader was ever created. Otherwise it adds
	 * apkver, appId and pupChannelId to the bundle and calls onCreate, returning 0 even when the
	 * reflective calls fail, since failures are only logged; a null bundle is passed through as
	 * null.
	 */
	public int chargeInner(Activity activity, Bundle bundle){
		int ret = -1;
		if(dexLoader != null){
			callSetActivityMethod(activity);
			if(bundle != null){
				bundle.putString("apkver", apkVer);
				bundle.putString("appId", appId);
				bundle.putString("pupChannelId", pupChannelId);
			}
			callOnCreateMethod(bundle);
			ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * Only read by the next init, which hands it to the plugin and clears it.
	 */
	public void setRunActivity(Activity activity){
		mActivity = activity;
	}
	
	public void callCheckNetworkStatus(){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("checkNetworkStatus");
				m.setAccessible(true);
				m.invoke(activityInstance);
			}catch (Exception e) {
				Log.i(TAG, "callCheckNetworkStatus exception..." + e.toString());
			}
		}
	}
	
	/**
	 * Each forwarder looks the method up by exact name and parameter types with getDeclaredMethod,
	 * which finds only methods declared on the plugin class itself, not inherited ones, then makes
	 * it accessible and invokes it.
	 */
	public void callOnCreateMethod(Bundle bundle){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("onCreate", Bundle.class);
				m.setAccessible(true);
				m.invoke(activityInstance, bundle);
			}catch (Exception e) {
				Log.i(TAG, "callOnCreateMethod exception..." + e.toString());
			}
		}
	}
	
	public void callSetContextMethod(Context context){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("setContext", Context.class);
				m.setAccessible(true);
				m.invoke(activityInstance, context);
			}catch (Exception e) {
				Log.i(TAG, "callSetContextMethod exception..." + e.toString());
			}
		}
	}
	
	public void callSetActivityMethod(Activity activity){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("setActivity", Activity.class);
				m.setAccessible(true);
				m.invoke(activityInstance, activity);
			}catch (Exception e) {
				Log.i(TAG, "callSetContextMethod exception..." + e.toString());
			}
		}
	}
	
	public void callSetClassLoaderMethod(DexClassLoader clsLoader){
		if(activityClass != null && activityInstance != null){
			try{
				// The lookup needs a parameter declared exactly as DexClassLoader; a plugin method
				// taking ClassLoader would not match.
				Method m = activityClass.getDeclaredMethod("setClassLoader", DexClassLoader.class);
				m.setAccessible(true);
				m.invoke(activityInstance, clsLoader);
			}catch (Exception e) {
				Log.i(TAG, "callSetClassLoaderMethod exception..." + e.toString());
			}
		}
	}
	
	public void callSetViewActivityMethod(Activity activity){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("setViewActivity", Activity.class);
				m.setAccessible(true);
				m.invoke(activityInstance, activity);
			}catch (Exception e) {
				Log.i(TAG, "callSetViewActivityMethod exception..." + e.toString());
			}
		}
	}
	
	public void callDismissAllDialog(){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("dismissAllDialog");
				m.setAccessible(true);
				m.invoke(activityInstance);
			}catch (Exception e) {
				Log.i(TAG, "callDismissAllDialog exception..." + e.toString());
			}
		}
	}
	
	public void callSetUnionpayResult(String result){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("setUnionpayResult", String.class);
				m.setAccessible(true);
				m.invoke(activityInstance, result);
			}catch (Exception e) {
				Log.i(TAG, "callSetUnionpayResult exception..." + e.toString());
			}
		}
	}
	
	public void callSetAlipayResult(String result){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("setAlipayResult", String.class);
				m.setAccessible(true);
				m.invoke(activityInstance, result);
			}catch (Exception e) {
				Log.i(TAG, "callSetAlipayResult exception..." + e.toString());
			}
		}
	}
	
	/**
	 * Returns the plugin's answer, or false when no plugin is loaded, the method is missing, or it
	 * returns null, because the null unboxing exception is caught here.
	 */
	public boolean callWebViewBackKeyHandle(int keyCode){
		boolean ret = false;
		
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("webViewBackKeyHandle", int.class);
				m.setAccessible(true);
				Object object = m.invoke(activityInstance, keyCode);
				ret = ((Boolean) object).booleanValue();
			}catch (Exception e) {
				Log.i(TAG, "callWebViewBackKeyHandle exception..." + e.toString());
			}
		}
		
		return ret;
	}
	
	/**
	 * JViewActivity registers itself with the plugin as soon as it is created.
	 */
	public void startViewActivity(){
		Log.i(TAG, "---startViewActivity---");
		if(mContext != null){
			Intent intent = new Intent(mContext, JViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			mContext.startActivity(intent);
		}
	}
	
	public void callStopThreadRun(){
		if(activityClass != null && activityInstance != null){
			try{
				Method m = activityClass.getDeclaredMethod("stopThreadRun");
				m.setAccessible(true);
				m.invoke(activityInstance);
			}catch (Exception e) {
				Log.i(TAG, "callStopThreadRun exception..." + e.toString());
			}
		}
	}
	
	/**
	 * An existing JPlugin.apk in the files dir is used as it is; the asset is copied only when
	 * that file is absent, so a changed asset does not replace an earlier copy.
	 */
	private boolean checkPlugin(Context context) {
		boolean ret = false;
		
		String pluginDir = getPackageDataPath(context);
		boolean pluginExist = isFileExist(pluginDir, PLUGIN_NAME);
		
		Log.i(TAG, "pluginDir = " + pluginDir + ", pluginExist = " + pluginExist);
		
		if(pluginExist) {
			ret = true;
		} else {
			boolean result = copyAssets(context, PLUGIN_NAME, pluginDir, PLUGIN_NAME);
			if (result) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	private boolean loadApk(Context context, String dexPath, String dexOutputPath) {
		boolean ret = false;
		
		// With the system class loader as parent rather than this class's loader, the plugin does
		// not reach the host app's own classes through parent delegation.
		ClassLoader clsLoader = ClassLoader.getSystemClassLoader();
		dexLoader = new DexClassLoader(dexPath, dexOutputPath, null, clsLoader);
		
		try {
			// An archive that cannot be parsed or declares no activities leaves ret false and
			// keeps activityClass and activityInstance from any earlier load.
			PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null && pkgInfo.activities != null && pkgInfo.activities.length > 0) {
				this.apkVer = pkgInfo.versionName;
				Log.i(TAG, "jarVer = " + JPay.JAR_VERSION + ", apkVer = " + this.apkVer);
				
				// The first activity in the archive's manifest is the entry class; it needs a
				// public no-argument constructor for getConstructor to succeed.
				String activityName = pkgInfo.activities[0].name;
				Log.i(TAG, "activity name = " + activityName);
				
				activityClass = dexLoader.loadClass(activityName);
				Constructor<?> ctor = activityClass.getConstructor();
				activityInstance = ctor.newInstance();
				Log.d(TAG, "instance = " + activityInstance);
				ret = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "load apk exception..." + e.toString());
			ret = false;
		}
		
		return ret;
	}
	
	private boolean isFileExist(String srcPath, String srcFile) {
		boolean ret = false;
		
		String fileName = srcPath + File.separator + srcFile;
		File f = new File(fileName);
		if (f.exists()) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * copy assets file to the given directory
	 * @param context
	 * @param srcFileName	the file name in assets directory, should not be null
	 * @param destPath		the directory name to copy, should not be null
	 * @param destFileName  the copied file name to save, should not be null
	 * @return true if the file was copied
	 */
	private boolean copyAssets(Context context, String srcFileName, String destPath, String destFileName) {
		boolean ret = false;
		
		// Any null argument makes the copy fail without touching the file system.
		if (context == null || srcFileName == null || destPath == null || destFileName == null) {
			Log.i(TAG, "null point exception !!!");
		} else {
			boolean result = true;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = context.getResources().getAssets().open(srcFileName);
				File file = new File(destPath + File.separator + destFileName);
				// Missing parent directories are created before the output stream is opened.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				fos = new FileOutputStream(file);
				// Copies in 1024-byte chunks, so a 2500-byte asset is written as 1024, 1024 and
				// 452 bytes before read returns -1.
				byte[] buf = new byte[1024];
				int len = -1;
				while((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				result = false;
			} finally {
				Log.i(TAG, "finally execute !!!");
				// A failure while closing also counts as a failed copy, which deletes the file
				// below.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
					result = false;
				}
			}
			
			// A partial copy is removed so that checkPlugin copies it again next time.
			if (!result) {
				new File(destPath + File.separator + destFileName).delete();
			}
			ret = result;
		}
		
		return ret;
	}
	
	/**
	 * Returns null for a null context; checkPlugin then looks for a path beginning "null" and
	 * copyAssets rejects the null directory.
	 */
	private String getPackageDataPath(Context context) {
		String dataPath = null;
		
		if (context != null) {
			dataPath = context.getFilesDir().getAbsolutePath();
		}
		
		return dataPath;
	}
	
	/**
	 * Does nothing beyond logging when charge has never registered a callback.
	 */
	private void notifyApp(int retCode, String retMsg) {
		Log.i(TAG, "retCode = " + retCode + ", retMsg = " + retMsg);
		
		if (mChargeResultCb != null) {
			mChargeResultCb.onChargeResult(retCode, retMsg);
		}
	}
	
	/**
	 * 计费结果回调接口
	 */
	public interface IChargeResult {
		
		public void onChargeResult(int retCode, String retMsg);
		
	}
	
}
