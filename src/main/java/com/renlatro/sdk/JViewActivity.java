/*
 * Transparent, title-less activity that JPay.startViewActivity opens; it hands itself to the
 * plugin as the view activity and offers every key press to the plugin first.
 */
package com.renlatro.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

public class JViewActivity extends Activity{
	
	private final static String TAG = "JViewActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除APP自带标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置窗口为透明
		RelativeLayout viewInLayout = new RelativeLayout(this);
		viewInLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setContentView(viewInLayout);
		
		Log.i(TAG, "JViewActivity : onCreate");
		
		JPay.getInstance().callSetViewActivityMethod(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown : " + keyCode);
		
		// A key the plugin reports as handled is consumed; any other, or a false from a failed
		// call, falls back to the default behaviour.
		if (JPay.getInstance().callWebViewBackKeyHandle(keyCode))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
