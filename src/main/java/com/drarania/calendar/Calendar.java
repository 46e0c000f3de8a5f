/*
 * Hosts the app's three tabs. Each bottom-menu listener starts a child activity through the
 * LocalActivityManager, puts its decor view in contentContain, slides the highlight to that tab's
 * third and swaps the icon backgrounds. The calendar and notes listeners register change callbacks
 * on their child, which open NotepadItemActivity in the same container and set toNotepadItemFrom.
 * init sizes the menu from the static ScreenWidth and ScreenHeight and creates the listeners, so
 * it runs before onCreate calls the calendar listener. onKeyDown maps back to tab switches, or to
 * a two-press exit on the calendar tab.
 */
package com.drarania.calendar;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主窗口容器
 *
 */
public class Calendar extends ActivityGroup {   
	
	//主窗口容器
	private AbsoluteLayout appLayout;//主界面布局容器
	private FrameLayout contentContain;//内容加载容器
	
	/**
	 * Static and 0 by default; all menu geometry here and the layout in AboutSatActivity scale
	 * from these two values.
	 */
	public static int ScreenWidth;//屏幕宽度
	public static int ScreenHeight;//屏幕高度
	
	public static final int YiLiBaseTXNum = 1000;//每年提醒闹钟请求码的基数
	
	/**
	 * DateData is a one-shot request: the calendar's change callback sets it, and the notes
	 * listener consumes it. The notes listener resets it and sets ShowDateData true. Any other
	 * opening of the notes tab leaves ShowDateData false.
	 */
	public static boolean DateData = false;//是否为展示点击日期数据
	public static boolean ShowDateData = false;//是否为展示点击日期数据
	
	//底部菜单
	private AbsoluteLayout bomMenuLayout;
	/**
	 * Highlight behind the active tab, ScreenWidth/3 + 3 wide; the listeners move its x to 0,
	 * ScreenWidth/3 or ScreenWidth/3*2.
	 */
	private View bomMenuBG;//底部滑动背景
	private android.widget.AbsoluteLayout.LayoutParams bomMenuBGParams;//底部滑动背景参数
	private Button bomMenuCalendar;
	private Button bomMenuNodepad;
	private Button bomMenuAD;
	//底部菜单响应
	private View.OnClickListener bomMenuCalendarClickListener;
	/**
	 * Kept as fields so code can switch tabs by calling onClick(null); a null view skips the
	 * analytics event, so only real taps are counted.
	 */
	private View.OnClickListener bomMenuNodepadClickListener;
	
	//由哪个activity到达notepaditem
	private String toNotepadItemFrom;
	
	/**
	 * Shared by every back-press reset task scheduled in onKeyDown.
	 */
	Timer timer = new Timer();
	
	//判断是否应该退出，在三秒钟之内按返回键两次才退出，如果超过三秒，则不退出
	Handler handler = new Handler() {
		// Runs on the main thread and closes the exit window once a scheduled reset arrives.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				systemExitBoo = false;
				break;
			}
		};
	};
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	
	//定义点击返回键系统是否退出应用的状态量
	private boolean systemExitBoo = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//主布局容器	      
		appLayout = (AbsoluteLayout)findViewById(R.id.app_layout);
		
        //内容加载容器
        contentContain = (FrameLayout) findViewById(R.id.content_layout);
		//布局初始化
        init();
        
        // Starts the calendar child under the id "CalendarActivity". The onClick(null) right after
        // starts it again under that id, clears the container and adds its view. It also registers
        // the change callback and sets the highlight, without logging a tap.
        contentContain.addView(getLocalActivityManager()       
                .startActivity("CalendarActivity",                
                    new Intent(Calendar.this, CalendarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))    
                    .getDecorView());
        
        //底部菜单初始点击效果
        bomMenuCalendarClickListener.onClick(null);
	}
	
	//监听处理按键点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key counts, and every branch returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// On the calendar tab the first press arms the exit and schedules a reset 3000 ms
			// later. Example: press at 0 s arms, a press at 2 s exits, but a press at 4 s, after
			// the reset at 3 s, only arms again.
			if (getLocalActivityManager().getCurrentActivity() instanceof CalendarActivity) {				
				if (systemExitBoo) {
					System.exit(0);
				} else {
					systemExitBoo = true;
					Toast.makeText(this, "再按一次后退键退出应用", 3000).show();
					// A fresh TimerTask each time, since one TimerTask instance can be scheduled
					// only once.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}, 3000);
				}
			}
			
			else if(getLocalActivityManager().getCurrentActivity() instanceof NotepadActivity)
			{
				// Back from the notes tab returns to the calendar tab.
				bomMenuCalendarClickListener.onClick(null);
			}
			
			else if (getLocalActivityManager().getCurrentActivity() instanceof NotepadItemActivity) {
				// Returns to the tab the item editor was opened from; if the value is neither
				// string, nothing happens.
				if (toNotepadItemFrom.equals("calendar")) {
					bomMenuCalendarClickListener.onClick(null);
				}else if (toNotepadItemFrom.equals("parent")) {
					bomMenuNodepadClickListener.onClick(null);
				}
			}
			
			else if (getLocalActivityManager().getCurrentActivity() instanceof AboutSatActivity) {
				
				// Back from the about tab returns to the calendar tab.
				bomMenuCalendarClickListener.onClick(null);
			}
			return false;
		}
		else {
			return false;
		}
	}
	
	/**
     * 布局初始化
     */
    private void init() {
    	//底部菜单栏布局设置
        bomMenuLayout = (AbsoluteLayout)findViewById(R.id.bom_menu_layout);        
        AbsoluteLayout.LayoutParams bomMenuLayoutParams = (AbsoluteLayout.LayoutParams) bomMenuLayout.getLayoutParams();
        // Example: ScreenHeight 920 gives a bar 98 high at y 822; 800 gives 78400/920 = 85, at y
        // 715.
        bomMenuLayoutParams.height = Calendar.ScreenHeight * 98 / 920;
        bomMenuLayoutParams.y = Calendar.ScreenHeight - bomMenuLayoutParams.height;
        bomMenuLayout.setLayoutParams(bomMenuLayoutParams);
        
        //底部菜單背景設置
        bomMenuBG = findViewById(R.id.bom_menu_bg);
        bomMenuBGParams = (AbsoluteLayout.LayoutParams) bomMenuBG.getLayoutParams();
        // Example: ScreenWidth 480 makes the highlight 163 wide.
        bomMenuBGParams.width = (Calendar.ScreenWidth / 3) + 3;
        bomMenuBGParams.height = Calendar.ScreenHeight * 98 / 920;
        bomMenuBG.setLayoutParams(bomMenuBGParams);
        
        //*底部菜单栏日历button监听设置*//
        bomMenuCalendarClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//底部菜单按动事件统计			
				if (v!=null) {
					MobclickAgent.onEvent(Calendar.this, "tab_click", "tab_calendar");
				}
				
				// Clearing first keeps exactly one child view in the container.
				contentContain.removeAllViews();    
		        contentContain.addView(getLocalActivityManager()       
		                .startActivity("CalendarActivity",                
		                    new Intent(Calendar.this, CalendarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))    
		                    .getDecorView());
		      //转换activity的监听事件
				CalendarActivity calendarActivity = (CalendarActivity) getLocalActivityManager().getCurrentActivity();
				// The string "addNotepadItem" opens the item editor with a fixed dataKey and
				// returns to this tab when the editor reports a change. Any other string switches
				// to the notes tab with DateData set.
				calendarActivity.setOnChangeActivity(new CalendarActivity.OnActivityChangedListener() {					
					@Override
					public void onChangeActivity(String str) {
						contentContain.removeAllViews();
						Intent intent = new Intent();
						//data表示传送的数据，dataKey表示数据的这以，在跳转之后在读取数据时候的判断依据
						Bundle dataBundle = new Bundle();
						dataBundle.putString("dataKey", "12345678");
						intent.putExtras(dataBundle);
						intent.setClass(Calendar.this, NotepadItemActivity.class);
						if (str.equals("addNotepadItem")) {
							contentContain.addView(getLocalActivityManager()       
				                    .startActivity("NotepadItemActivity",                
				                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))    
				                        .getDecorView());
							
							NotepadItemActivity notepadItemActivity =(NotepadItemActivity) getLocalActivityManager().getCurrentActivity();
							notepadItemActivity.setOnChangeActivity(new NotepadItemActivity.OnActivityChangedListener() {
								
								@Override
								public void onChangeActivity(String data) {
									bomMenuCalendarClickListener.onClick(null);
								}
							});
						}else {
							 
							// Set before the notes listener runs, because that listener turns it
							// into ShowDateData.
							DateData = true;
							bomMenuNodepadClickListener.onClick(null);
							
						}
						
						// Recorded after either branch; onKeyDown reads it only while the item
						// editor is current.
						toNotepadItemFrom = "calendar";
					}
				});
				
	    		bomMenuBGParams.x = 0;
	    		bomMenuBG.setLayoutParams(bomMenuBGParams);
	    		
	    		// The _1 background marks the active tab and _0 the others; the other two
	    		// listeners swap the same three backgrounds.
	    		bomMenuCalendar.setBackgroundResource(R.drawable.d13_1);
				bomMenuNodepad.setBackgroundResource(R.drawable.d14_0);
				bomMenuAD.setBackgroundResource(R.drawable.d15_0);
			}
		};
		
		//底部菜單日曆設置
        bomMenuCalendar = (Button)findViewById(R.id.bom_menu_calendar);
        // Set here as well, because the calendar icon must show selected before the first listener
        // call.
        bomMenuCalendar.setBackgroundResource(R.drawable.d13_1);
        bomMenuCalendar.setOnClickListener(bomMenuCalendarClickListener);
        
        AbsoluteLayout.LayoutParams bomMenuCalendarParams = (AbsoluteLayout.LayoutParams) bomMenuCalendar.getLayoutParams();
        // A square button of ScreenHeight*90/920, centred in the first third and in the bar.
        // Example: 480x800 gives side 78, x (160-78)/2 = 41, y (85-78)/2 = 3.
        bomMenuCalendarParams.height = ScreenHeight * 90 / 920;
        bomMenuCalendarParams.width = bomMenuCalendarParams.height;
        bomMenuCalendarParams.x = (ScreenWidth / 3 - bomMenuCalendarParams.width) / 2;
        bomMenuCalendarParams.y = (bomMenuLayoutParams.height - bomMenuCalendarParams.height) / 2;
        bomMenuCalendar.setLayoutParams(bomMenuCalendarParams);
        
        //底部菜單提醒設置
        bomMenuNodepadClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//底部菜单按动事件统计			
				if (v!=null) {
					MobclickAgent.onEvent(Calendar.this, "tab_click", "tab_reminder");
				}
				//如果由日历点击数据进入，如果再由还想点击数据进入，则还需要DateData=true
				//一般情况下都等于false；
				//ShowDateData用来给提醒传送数据标志；
				ShowDateData = false;
				// Consumes the request, so only the opening right after a calendar callback gets
				// ShowDateData true.
				if (DateData) {
					DateData = false;
					ShowDateData = true;
				}
				contentContain.removeAllViews();    
		        contentContain.addView(getLocalActivityManager()       
		                .startActivity("NotepadActivity",                
		                    new Intent(Calendar.this, NotepadActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))    
		                    .getDecorView());
		      //转换activity的监听事件
		        NotepadActivity notepadActivity = (NotepadActivity) getLocalActivityManager().getCurrentActivity();
		        // The notes child passes its data string as dataKey to the item editor. When the
		        // editor reports a change, the app returns to this tab.
		        notepadActivity.setOnChangeActivity(new NotepadActivity.OnActivityChangedListener() {
					
					@Override
					public void onChangeActivity(String data) {
						// Recorded before the item editor opens, so back from it returns to the
						// notes tab.
						toNotepadItemFrom = "parent";
						
						contentContain.removeAllViews();
						Intent intent = new Intent();
						//data表示传送的数据，dataKey表示数据的这以，在跳转之后在读取数据时候的判断依据
						Bundle dataBundle = new Bundle();
						dataBundle.putString("dataKey", data);
						intent.putExtras(dataBundle);
						intent.setClass(Calendar.this, NotepadItemActivity.class);
						
						contentContain.addView(getLocalActivityManager()       
			                    .startActivity("NotepadItemActivity",                
			                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))    
			                        .getDecorView());
						//监听NoteItem窗口切换事件
						NotepadItemActivity notepadItemActivity =(NotepadItemActivity) getLocalActivityManager().getCurrentActivity();
						notepadItemActivity.setOnChangeActivity(new NotepadItemActivity.OnActivityChangedListener() {
							
							@Override
							public void onChangeActivity(String data1) {
								bomMenuNodepadClickListener.onClick(null);
							}
						});
					}
				});      
				
	        	// Example: ScreenWidth 480 moves the highlight to 160.
	        	bomMenuBGParams.x = (ScreenWidth / 3);
	    		bomMenuBG.setLayoutParams(bomMenuBGParams);
	    		
	    		bomMenuCalendar.setBackgroundResource(R.drawable.d13_0);
				bomMenuNodepad.setBackgroundResource(R.drawable.d14_1);
				bomMenuAD.setBackgroundResource(R.drawable.d15_0);
			}
		};
		
		//底部菜單提醒設置
        bomMenuNodepad = (Button)findViewById(R.id.bom_menu_nodepad);
        bomMenuNodepad.setOnClickListener(bomMenuNodepadClickListener);
        
        AbsoluteLayout.LayoutParams bomMenuNodepadParams = (AbsoluteLayout.LayoutParams) bomMenuNodepad.getLayoutParams();
        bomMenuNodepadParams.height = bomMenuCalendarParams.height;
        bomMenuNodepadParams.width = bomMenuCalendarParams.height;
        bomMenuNodepadParams.y = bomMenuCalendarParams.y;
        // Same offset as the calendar button, shifted one third. Example: 160 + 41 = 201 for width
        // 480.
        bomMenuNodepadParams.x = Calendar.ScreenWidth / 3 + (Calendar.ScreenWidth / 3 - bomMenuCalendarParams.width) / 2;
        bomMenuNodepad.setLayoutParams(bomMenuNodepadParams);
        
        //广告设置
        bomMenuAD = (Button)findViewById(R.id.bom_menu_ad);
        // The about tab registers no change callback; it only swaps the child view, highlight and
        // icons.
        bomMenuAD.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		//底部菜单按动事件统计			
				if (v!=null) {
					MobclickAgent.onEvent(Calendar.this, "tab_click", "tab_saturday");
				}
				contentContain.removeAllViews();
		        contentContain.addView(getLocalActivityManager()       
		                .startActivity("AboutSatActivity",                
		                    new Intent(Calendar.this, AboutSatActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))    
		                    .getDecorView());
				
	    		// Integer division keeps the three highlight positions whole. Example: width 320
	    		// gives 0, 106 and 212, each 109 wide.
	    		bomMenuBGParams.x = (ScreenWidth / 3 * 2);
	    		bomMenuBG.setLayoutParams(bomMenuBGParams);
	    		
	    		bomMenuCalendar.setBackgroundResource(R.drawable.d13_0);
				bomMenuNodepad.setBackgroundResource(R.drawable.d14_0);
				bomMenuAD.setBackgroundResource(R.drawable.d15_1);
        	}
        });
        
        AbsoluteLayout.LayoutParams bomMenuADParams = (AbsoluteLayout.LayoutParams) bomMenuAD.getLayoutParams();
        bomMenuADParams.height = bomMenuCalendarParams.height;
        bomMenuADParams.width = bomMenuCalendarParams.height;
        bomMenuADParams.y = bomMenuCalendarParams.y;
        // Example: 320 + 41 = 361 for width 480.
        bomMenuADParams.x = Calendar.ScreenWidth / 3 * 2 + (Calendar.ScreenWidth / 3 - bomMenuCalendarParams.width) / 2;
        bomMenuAD.setLayoutParams(bomMenuADParams); 
    }
}
