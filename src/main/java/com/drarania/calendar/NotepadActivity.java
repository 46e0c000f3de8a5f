/*
 * Shows the saved reminders grouped under date headers and deletes them together with their
 * alarms. onCreate sizes the title and list views from Calendar.ScreenWidth and ScreenHeight, then
 * fills a ListViewAdapter from getListViewData, which on the first run also stores a yearly lunar
 * New Year reminder and schedules its alarms. The delete button switches to checkbox mode through
 * showHideCB. Finish cancels the alarms of the checked ids, deletes their rows and updates the
 * adapter, while cancel only clears the marks. Taps on add and on a row go out through
 * changedListener, which must be set before either is used.
 */
package com.drarania.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.drarania.calendar.chndate.ChnDate;
import com.drarania.calendar.db.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件提醒页面，用于显示所有事件提醒
 */
public class NotepadActivity extends Activity {

	private Button titleAddBtn; // 添加按钮
	private Button titleDelBtn; // 删除按钮
	private Button titleCancelBtn; // 删除时取消按钮
	private Button titleFinishBtn; // 删除时完成按钮
	private ImageView titleBGIV; // 窗口标题图片
	private ListView listView; // 事件列表
	private ListViewAdapter listViewAdapter; // 列表适配器
	/**
	 * Gets "today" from the add button and the "_"-joined event string from row taps.
	 */
	private OnActivityChangedListener changedListener; // 窗口切换监听器
	private DBHelper db; // 数据库操作对象
	/**
	 * Holds the rows as read from the database, each keyed by its composite date; the finish
	 * handler also searches it for yearly reminders.
	 */
	private List<Map<String, Object>> list; // 事件数据
	/**
	 * matchDate fills this in the order the dates first appear, with each count stored as a
	 * string. It is never reset, and onCreate builds the list only once.
	 */
	private List<Map<String, Object>> dateArray = new ArrayList<Map<String, Object>>(); // 显示列表数据每个日期下事件的标识及数量
	private java.util.Calendar androidCalendar; // 日历对象
	private AbsoluteLayout titleLayout; // 标题区域布局器

	
	@Override
	public void onPause()
	{
		try {
			db.close();
		} catch (Error e) {}
		super.onPause();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notepad_layout);

		int titleBGIVH;

		db = new DBHelper(this); // 创建数据库操作对象
		androidCalendar = java.util.Calendar.getInstance();
		
		titleLayout = (AbsoluteLayout)findViewById(R.id.notepad_title_layout);
		AbsoluteLayout.LayoutParams titleLayoutParams = (AbsoluteLayout.LayoutParams)titleLayout.getLayoutParams();
		titleLayout.setLayoutParams(titleLayoutParams);
		
		// The title height scales a 920-pixel reference to the screen; a height of 800 gives
		// 800*88/920 = 76.
		titleBGIVH = Calendar.ScreenHeight *88 / 920; // 标题区域高度
		
		// 初始化添加按钮（位置和宽高）
		titleAddBtn = (Button)findViewById(R.id.notepad_title_add_btn);
		AbsoluteLayout.LayoutParams titleAddBtnParams = (AbsoluteLayout.LayoutParams)titleAddBtn.getLayoutParams();
		titleAddBtnParams.x=5;
		// Sizes scale from a 640 by 920 reference and then grow by 12/10, with each division
		// truncating. On a 480 by 800 screen the width is 480*66/640 = 49, then 58, and the height
		// is 46, then 55. y = (76-55)/2+1 = 11 centres the button in the title.
		titleAddBtnParams.width = Calendar.ScreenWidth * 66 / 640 * 12 / 10;
		titleAddBtnParams.height = Calendar.ScreenHeight * 53 / 920 * 12 / 10;
		titleAddBtnParams.y = (titleBGIVH - titleAddBtnParams.height) / 2 + 1;
		titleAddBtn.setLayoutParams(titleAddBtnParams);
		titleAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changedListener.onChangeActivity("today");
				MobclickAgent.onEvent(NotepadActivity.this, "reminder_click", "reminder_add");
			}
		});
		
		// 初始化删除按钮（位置和宽高）
		titleDelBtn = (Button)findViewById(R.id.notepad_title_del_btn);
		AbsoluteLayout.LayoutParams titleDelBtnParams = (AbsoluteLayout.LayoutParams)titleDelBtn.getLayoutParams();
		titleDelBtnParams.width  = Calendar.ScreenWidth * 81 / 640 * 12 / 10;
		// Right-aligned with a 5-pixel margin: on width 480 the button is 480*81/640*12/10 = 72
		// wide and sits at x 403.
		titleDelBtnParams.x=Calendar.ScreenWidth - titleDelBtnParams.width - 5;
		titleDelBtnParams.height = Calendar.ScreenHeight * 53 / 920 * 12 / 10;
		titleDelBtnParams.y = titleAddBtnParams.y;
		titleDelBtn.setLayoutParams(titleDelBtnParams);
		titleDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHideCB(true);
				MobclickAgent.onEvent(NotepadActivity.this, "reminder_click", "reminder_del");
			}
		});
		
		// 初始化删除时取消按钮（位置和宽高）
		titleCancelBtn = (Button)findViewById(R.id.notepad_title_cancel_btn);
		AbsoluteLayout.LayoutParams titleCancelBtnParams = (AbsoluteLayout.LayoutParams)titleCancelBtn.getLayoutParams();
		titleCancelBtnParams.x=titleAddBtnParams.x;
		titleCancelBtnParams.y=titleAddBtnParams.y;		
		titleCancelBtnParams.height=titleDelBtnParams.height;
		titleCancelBtnParams.width = Calendar.ScreenWidth * 81 / 640 * 12 / 10;
		titleCancelBtn.setLayoutParams(titleCancelBtnParams);
		titleCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listViewAdapter.cancelSelIDArray();
				showHideCB(false);
			}
		});
		
		// 初始化删除时完成按钮（位置和宽高）
		titleFinishBtn = (Button)findViewById(R.id.notepad_title_finish_btn);
		// Finish is given delete's own params object, so it takes the same place and size.
		titleFinishBtn.setLayoutParams(titleDelBtnParams);
		titleFinishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除提醒方案
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				PendingIntent pi;
				Intent intent = new Intent(NotepadActivity.this,
						AlarmReceiver.class);
				List<String> selArray = listViewAdapter.getSelIDArray();
				boolean perYearTxBoo;
				int delPerYearTxNum;
				// One open covers every deletion in the loop and is closed after the last.
				db.open(NotepadActivity.this);
				for (int i = 0; i < selArray.size(); i++) {
					// The request code is the event id. Android matches PendingIntents by request
					// code and intent filter fields, not by extras, so this bare intent finds the
					// alarm that was set with extras.
					pi = PendingIntent.getBroadcast(NotepadActivity.this,
							Integer.parseInt(selArray.get(i)), intent, 0); // 新建IntentSender
																			// 为了取消之用
					am.cancel(pi);
					/* 处理阴历每年提醒 */
					perYearTxBoo = false;
					// Any checked id whose row has loop 每年 gets the extra cancels below, whatever
					// its lf. Ids in list and in selArray are both strings, so equals compares
					// them directly.
					for(int j=0;j<list.size();j++) {
						if(list.get(j).get("id").equals(selArray.get(i)) && list.get(j).get("loop").equals("每年")) {
							perYearTxBoo=true;
						}
					}
					if(perYearTxBoo) {
						// Yearly alarms are cancelled under codes id*1000+1000+k for k from 0 to
						// 49. For example, id 1 gives codes 2000 to 2049, the same scheme the
						// first run and the editor set them by.
						delPerYearTxNum = Integer.parseInt(selArray.get(i))*1000;
						for(int wloop=0;wloop < 50;wloop++) {
							try
							{
							pi = PendingIntent.getBroadcast(NotepadActivity.this,
									delPerYearTxNum+Calendar.YiLiBaseTXNum+wloop, intent, 0); // 新建IntentSender为了取消之用
							am.cancel(pi);
							} catch (Error e) {}
						}
					}
					/* 处理阴历每年提醒 */
					db.delete(Integer.parseInt(selArray.get(i)));
				}
				db.close();
				// The adapter removes rows by their "checked" flag; showHideCB then redraws the
				// list.
				listViewAdapter.clearSelIDArray(); // 清除事件数据
				showHideCB(false); // 隐藏单选框
			}
		});

		// 初始化ListViewApapter
		listViewAdapter = new ListViewAdapter(this, getListViewData());
		listViewAdapter.setOnChangeActivity(new ListViewAdapter.OnActivityChangedListener() {
			@Override
			public void onChangeActivity(String data) {
				// 对列表项的切换监听仅仅是将结果发送到上一级监听
				changedListener.onChangeActivity(data);
			}
		});
		
		// 底部图片位置
		ImageView nodepadBomIV = (ImageView)findViewById(R.id.nodepad_bom_iv);
		AbsoluteLayout.LayoutParams nodepadBomIVParams = (AbsoluteLayout.LayoutParams)nodepadBomIV.getLayoutParams();
		// On height 800, 800*98/920 = 85, so the image starts at 800-85-6 = 709.
		nodepadBomIVParams.y = Calendar.ScreenHeight - Calendar.ScreenHeight * 98 / 920 - 6;
		nodepadBomIV.setLayoutParams(nodepadBomIVParams);
		
		listView = (ListView) findViewById(R.id.nodepad_listView);
		AbsoluteLayout.LayoutParams listViewParams = (AbsoluteLayout.LayoutParams)listView.getLayoutParams();
		// The list fills the space between the title and the bottom image: 800-76-85-6 = 633 high
		// from y 76, ending at 709.
		listViewParams.height = Calendar.ScreenHeight - titleBGIVH - Calendar.ScreenHeight * 98 / 920 - 6;
		listViewParams.y = titleBGIVH;
		listView.setLayoutParams(listViewParams);
		listView.setAdapter(listViewAdapter);
		listView.setDividerHeight(0);
		
		// 背景两条线条
		ImageView notepadBgLine1 = (ImageView)findViewById(R.id.notepad_bg_line1);
		AbsoluteLayout.LayoutParams notepadBgLine1Params = (AbsoluteLayout.LayoutParams)notepadBgLine1.getLayoutParams();
		notepadBgLine1Params.x=50;
		notepadBgLine1Params.y=listViewParams.y;
		// Both lines reach the bottom image's band, 6 pixels taller than the list, which is 639 on
		// height 800.
		notepadBgLine1Params.height = Calendar.ScreenHeight - Calendar.ScreenHeight * 98 / 920 - titleBGIVH;
		notepadBgLine1.setLayoutParams(notepadBgLine1Params);
		
		ImageView notepadBgLine2 = (ImageView)findViewById(R.id.notepad_bg_line2);
		AbsoluteLayout.LayoutParams notepadBgLine2Params = (AbsoluteLayout.LayoutParams)notepadBgLine2.getLayoutParams();
		notepadBgLine2Params.x=52;
		notepadBgLine2Params.y=listViewParams.y;
		notepadBgLine2Params.height = Calendar.ScreenHeight - Calendar.ScreenHeight * 98 / 920 - titleBGIVH;
		notepadBgLine2.setLayoutParams(notepadBgLine2Params);
		
		titleBGIV = (ImageView)findViewById(R.id.notepad_title_bg_iv);
		AbsoluteLayout.LayoutParams titleBGIVParams = (AbsoluteLayout.LayoutParams)titleBGIV.getLayoutParams();
		titleBGIVParams.height = titleBGIVH;
		titleBGIV.setLayoutParams(titleBGIVParams);
		TextView notepadTitleTV = (TextView)findViewById(R.id.notepad_title_tv);
		AbsoluteLayout.LayoutParams notepadTitleTVParams = (AbsoluteLayout.LayoutParams)notepadTitleTV.getLayoutParams();
		notepadTitleTVParams.height = titleBGIVH;
		notepadTitleTV.setLayoutParams(notepadTitleTVParams);
	}
	
	
	/**
	 * 设置切换Activity监听器
	 * @param listener
	 */
	public void setOnChangeActivity(OnActivityChangedListener listener) {
		changedListener = listener;
	}

	
	/**
	 * true enters delete mode: the checkboxes, finish and cancel are shown and add and delete are
	 * hidden. false reverses it. The closing notify makes getView read listItemCBVisible again for
	 * each row.
	 */
	private void showHideCB(boolean boo) {
		/**
		 * 
		 * 动态设置视图
		 * 
		 * 1、控制列表上的checkbox的显示、隐藏
		 * 2、控制标题栏上删除、添加、完成、取消等按钮的显示、隐藏
		 * 
		 */
		listViewAdapter.listItemCBVisible = boo ? View.VISIBLE : View.INVISIBLE;
		titleFinishBtn.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
		titleCancelBtn.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
		titleAddBtn.setVisibility(boo ? View.INVISIBLE : View.VISIBLE);
		titleDelBtn.setVisibility(boo ? View.INVISIBLE : View.VISIBLE);
		listViewAdapter.notifyDataSetChanged();
	}

	
	/**
	 * 汇集数据库中保存的事件
	 * @return 所有事件列表
	 */
	private List<Map<String, Object>> getListViewData() {
		list = new ArrayList<Map<String, Object>>();
		
		/* 首次运行时添加阴历新年每年提醒 */	
		db.open(NotepadActivity.this);	
		// Preferences are private to this activity. A missing "firstRun" key marks the first run,
		// and the key is committed before the alarms are set, so a later start does not save the
		// reminder again.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		String result = sp.getString("firstRun", null);
		if ( result == null ) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("firstRun", "running");
			editor.commit();
			Intent intent = new Intent();
			Bundle dataBundle = new Bundle();
			dataBundle.putString("dataKey", "新年快乐");
			intent.putExtras(dataBundle);
			intent.setClass(this, AlarmReceiver.class);
		
			Date date = new Date();	
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Date.getYear() counts from 1900, hence the +1900.
			ChnDate chnDate = ChnDate.getChnDateFromYinli(date.getYear()+1900, "正月", "初一");
			// Once this year's New Year has come, next year's is the first.
			if(chnDate.getMonth() < date.getMonth() || (chnDate.getMonth() == date.getMonth() && chnDate.getDate() <= date.getDate())) {
				chnDate.setYear(chnDate.getYear()+1);
			}
			// Indexed by getDay(), which must be 0 to 6, with 0 giving 日.
			String[] weekStr = new String[] {"日","一","二","三","四","五","六"};
			// Re-derives 正月初一 for the year now chosen, since its solar day differs from year to
			// year.
			chnDate = ChnDate.getChnDateFromYinli(chnDate.getYear(), "正月", "初一");
			// Saves the date as "Y年M月D日" with the month stored as getMonth()+1, then "星期W", the
			// lunar month and day, the content, time 00:00, loop 每年 and lf 阴历. These are the forms
			// that convertDate and the grouping below read back.
			db.save(chnDate.getYear() + "年" +
					(chnDate.getMonth()+1) + "月" +
					(chnDate.getDate()) + "日", "星期" +
					weekStr[chnDate.getDay()], chnDate.getYinliMonth()+""+chnDate.getYinliDate(), "新年快乐", "00:00", "每年", "阴历");
			androidCalendar.set(chnDate.getYear(), chnDate.getMonth(), chnDate.getDate(), 0, 0, 0);
			// The alarms are keyed by the new row's id, as the editor keys its own, so deleting
			// the row cancels them all.
			Cursor idCur = db.loadAll();
			idCur.moveToLast();
			// Column 0 of the last row loadAll returns is taken as the new row's id.
			int dbID = idCur.getInt(0);
			idCur.close();
			intent.putExtra("piKey", dbID);
			// Request code dbID is the first code the finish handler cancels for this id.
			PendingIntent pi = PendingIntent.getBroadcast(this, dbID, intent, 0); 
			am.set(AlarmManager.RTC_WAKEUP, androidCalendar.getTimeInMillis(), pi);
							
			int yiliTxNum = dbID * 1000;
			// One alarm is set per later year up to 2048, under codes id*1000+1000, +1001, and so
			// on. A first year of Y gives 2048-Y alarms, so the cancel loop's 50 codes cover Y ≥ 1998.
			while(chnDate.getYear() < 2048) {
				chnDate.setYear(chnDate.getYear()+1);
				chnDate = ChnDate.getChnDateFromYinli(chnDate.getYear(), "正月", "初一");
				androidCalendar.set(chnDate.getYear(), chnDate.getMonth(), chnDate.getDate(), 0, 0, 0);				
				// All alarms share one intent, including piKey, the row's id. Only the distinct
				// request codes keep them apart.
				PendingIntent pi1 = PendingIntent.getBroadcast(this, yiliTxNum+Calendar.YiLiBaseTXNum, intent, 0); 
				am.set(AlarmManager.RTC_WAKEUP, androidCalendar.getTimeInMillis(), pi1);
				yiliTxNum++;
			}
		}
		
		Cursor cur = db.loadAll();
		cur.moveToFirst();
		
		while (cur.isAfterLast() == false) {
			// With Calendar.ShowDateData set, only rows whose date column equals the date
			// CalendarActivity is showing are kept. The compared text is built like the stored
			// one, with the month plus one.
			if(Calendar.ShowDateData) {
				if(cur.getString(1).equals(CalendarActivity.curShowYear+"年"+(CalendarActivity.curShowMonth + 1)+"月"+CalendarActivity.curShowDate+"日")) {
					matchDate(cur.getString(1) + " " + cur.getString(2) + " " + cur.getString(3));
					
					Map<String, Object> map = new HashMap<String,Object>();
					map.put("id", String.valueOf(cur.getInt(0)));
					map.put("date", cur.getString(1) + " " + cur.getString(2) + " " + cur.getString(3));
					map.put("content", cur.getString(4));
					map.put("time", cur.getString(5));
					map.put("loop", cur.getString(6));
					map.put("lf", cur.getString(7));
					list.add(map);
				}
			} else {
				matchDate(cur.getString(1) + " " + cur.getString(2) + " " + cur.getString(3));
				
				Map<String, Object> map = new HashMap<String,Object>();
				map.put("id", String.valueOf(cur.getInt(0)));
				map.put("date", cur.getString(1) + " " + cur.getString(2) + " " + cur.getString(3));
				map.put("content", cur.getString(4));
				map.put("time", cur.getString(5));
				map.put("loop", cur.getString(6));
				map.put("lf", cur.getString(7));
				list.add(map);
			}
			cur.moveToNext();
		}
		cur.close();
		db.close();
		
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		
		// Output runs as each date header followed by its events, in dateArray order. Rows dated
		// A, B, A give [A header "2", a1, a2, B header "1", b1].
		for(int i=0;i<dateArray.size();i++) {
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("date", dateArray.get(i).get("date"));
			map.put("itemNum", dateArray.get(i).get("itemNum"));
			resultList.add(map);
			
			for(int j=0;j<list.size();j++) {
				if(list.get(j).get("date").equals(dateArray.get(i).get("date"))) {
					Map<String, Object> map1 = new HashMap<String,Object>();
					map1.put("id", list.get(j).get("id"));
					map1.put("content", list.get(j).get("content"));
					// Event rows carry no "date" key, since its absence is how the adapter tells
					// them from headers, so the header's date rides along here as hideDate.
					map1.put("hideDate", dateArray.get(i).get("date"));
					map1.put("time", list.get(j).get("time"));
					map1.put("checked", "false");
					map1.put("loop", list.get(j).get("loop"));
					map1.put("lf", list.get(j).get("lf"));
					resultList.add(map1);
				}
			}
		}

		return resultList;
	}
	
	
	/**
	 * 遍历日期数组(dateArray)查询具体日期的数量
	 * 如果在数组中没找到那么仅仅在数组中将其添加即可
	 * 如果在数组中找到了该日期那么其数量+1即可
	 * @param date 日期
	 * @return 数组中是否已存在该日期
	 */
	private boolean matchDate(String date) {
		// The count is parsed, raised and stored back as a string. Dates A, A, B leave dateArray
		// as [{A, "2"}, {B, "1"}].
		int i;
		for (i = 0; i < dateArray.size(); i++) {
			if (dateArray.get(i).get("date").equals(date)) {
				int num = Integer.parseInt(String.valueOf(dateArray.get(i).get("itemNum")));		
				num++;				
				dateArray.get(i).put("itemNum", String.valueOf(num));
				return true;
			}
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("date", date);
		map.put("itemNum", "1");
		dateArray.add(map);
		return false;
	}

	
	/**
	 * 监听器
	 * 加上后Activity就具备了监听功能
	 */
	public interface OnActivityChangedListener { 
		void onChangeActivity(String data);
	}

}
