/*
 * Splash screen that shows start_layout, subscribes to push channels, and after 2000 ms stores
 * screen size into static Calendar fields, starts Calendar and finishes itself. Each onResume
 * starts an update check through MobclickAgent, whose listener reacts to the result code. When the
 * launching intent carries push extras from one of three channels, onResume opens the URL in the
 * JSON payload and logs a "clickPush" event.
 */
package com.drarania.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;
import com.parse.Parse;
import com.parse.PushService;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity{
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.update(this);
		// With auto popup off, the listener chooses the reaction: 0 shows the update dialog, 1 and
		// 2 toast "has no update", 3 toasts "time out", any other code does nothing.
		MobclickAgent.updateAutoPopup = false;
		MobclickAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus) {
				switch (updateStatus) {
				case 0: // has update						
					MobclickAgent.showUpdateDialog(StartActivity.this);
					break;
				case 1: // has no update
					Toast.makeText(StartActivity.this, "has no update", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(StartActivity.this, "has no update", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3: // time out
					Toast.makeText(StartActivity.this, "time out", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
		
		// Extras are present when the activity is opened from a push; the payload is a JSON string
		// read for "url" and "alert" keys.
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	      String channel = extras.getString("com.parse.Channel");
	      String data = extras.getString("com.parse.Data");
	      
	      // Pushes on other channels open no link.
	      if ("promotion_cn".equals(channel) || "promotion_en".equals(channel) || "test".equals(channel)) {
	    	  // Malformed JSON or a missing key throws JSONException, which is swallowed, so no
	    	  // link opens and no event is logged; the event is logged only after the link starts.
	    	  try {
		    	  JSONObject obj = new JSONObject(data);
		    	  String url = obj.getString("url");
	
		    	// 创建一个Intent
		          Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				  // 将该Intent放到新开的窗口中去    	    
				  startActivity(urlIntent);
				  
				  MobclickAgent.onEvent(this,"clickPush",obj.getString("alert"));
				} catch (JSONException e) {
				}
	      }
	    }
	    
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY"); 
        // Pushes on these channels open this activity, whose onResume handles their payload.
        PushService.subscribe(this, "", StartActivity.class);
        PushService.subscribe(this, "promotion_en",
                StartActivity.class);

        // By the time this runs on the main thread, 2000 ms later, the window has been shown, so
        // the visible frame's top reflects the status bar.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	// 获取屏幕高宽
            	WindowManager windowManager = StartActivity.this.getWindowManager();
            	Display display = windowManager.getDefaultDisplay();
            	Calendar.ScreenWidth = display.getWidth();
            	Calendar.ScreenHeight = display.getHeight();

            	// 减去主窗体可见区域上方（状态栏）占用的高度
            	Rect frame = new Rect();
            	StartActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            	// Example: an 800 px tall display with a 38 px status bar stores 762.
            	Calendar.ScreenHeight -=  frame.top;

                Intent mainIntent = new Intent(StartActivity.this,Calendar.class);
    			StartActivity.this.startActivity(mainIntent);
    			// Finishing removes the splash, so back from Calendar does not return here.
    			StartActivity.this.finish();
            }
        }, 2000);
    }
}
