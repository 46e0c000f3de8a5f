/*
 * Backs a ListView whose rows come from a shared list of maps of two kinds: a date header, marked
 * by a non-null "date" plus an "itemNum" count, and an event row carrying "id", "content",
 * "hideDate", "time", "loop", "lf" and a "checked" flag of "true" or "false". getView builds
 * either kind of row, and an event's checkbox adds or drops its id in selIDArray while writing
 * "checked" back into the same map. A row tap hands the listener the event's fields joined by "_".
 * After events are deleted, clearSelIDArray drops the checked rows, recounts each header and
 * removes headers left empty.
 */
package com.drarania.calendar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ListView适配器，用于显示事件提醒列表
 */
public class ListViewAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	/**
	 * Holds the caller's list itself, so every change made here to "checked", "itemNum" or the
	 * rows is seen by whoever built it.
	 */
	private List<Map<String, Object>> listItems; // 事件列表
	private LayoutInflater listContain; // 视图容器
	/**
	 * getView reads this for every event row's checkbox; a caller changes it and then calls
	 * notifyDataSetChanged so the rows are drawn again.
	 */
	public int listItemCBVisible; // 事件单选框按钮可见度
	private List<String> selIDArray; // 被选择删除的事件ID数组
	private OnActivityChangedListener changedListener; // Activity转换监听器

	
	/**
	 * 构造函数
	 * @param context
	 * @param listArray
	 */
	public ListViewAdapter(Context context, List<Map<String, Object>> listArray) {
		this.context = context;
		listItems = listArray;
		listItemCBVisible = View.INVISIBLE;
		listContain = LayoutInflater.from(context);
		selIDArray = new ArrayList<String>();
	}

	
	/**
	 * 设置Activity转换监听器
	 * @param listener
	 */
	public void setOnChangeActivity(OnActivityChangedListener listener) {
		changedListener = listener;
	}
	
	
	 
	@Override
	public int getCount() {
		return listItems.size();
	}

	
	
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	/**
	 * 此方法中填充ListView布局以及显示相应数据
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Every call inflates a new view and ignores convertView, so each row gets fresh listeners.
		ListItemView listItemView = new ListItemView();
		View view;

		if(listItems.get(position).get("date") == null) {
			view = listContain.inflate(R.layout.notepad_listitem, null);
			listItemView.notepadListitemContain = (LinearLayout)view.findViewById(R.id.notepad_listitem_contain);		
			listItemView.listItemTitle = (TextView) view.findViewById(R.id.notepad_listitem_title);
			listItemView.listItemTime = (TextView) view.findViewById(R.id.notepad_listitem_time);
			listItemView.listItemLoop = (TextView) view.findViewById(R.id.notepad_listitem_loop);
			listItemView.listItemCB = (CheckBox) view.findViewById(R.id.notepad_listitem_cb);
			// The box takes the row's state before its listener is set, so drawing a checked row
			// calls no listener.
			listItemView.listItemCB.setChecked("true".equals(listItems.get(position).get("checked")));
			// 设置单选框选择监听器
			listItemView.listItemCB
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) { // 选定被选择删除的事件ID数组，并将listItems中的这项标记为选中状态true
								selIDArray.add(String.valueOf(listItems
										.get(position).get("id")));
								listItems.get(position).put("checked", "true");
							} else {
								selIDArray.remove(String.valueOf(listItems
										.get(position).get("id")));
								listItems.get(position).put("checked", "false");
							}
							// The redraw applies the gray background of a checked row at once, and
							// unchecking clears it because each row is inflated fresh.
							notifyDataSetChanged();
						}
					});
			listItemView.notepadListitemContain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the row checked, so the redraw gives it the gray background.
					listItems.get(position).put("checked", "true");
					notifyDataSetChanged();
					Handler handler = new Handler();
					// The listener is called from a 10 ms post on the Handler of the thread that
					// took the tap, after onClick has returned.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The fields go in a fixed order: content, hideDate, time, loop, id,
							// lf. A receiver splitting on "_" gets six parts only while no field
							// holds an underscore itself.
							String content = listItems.get(position).get("content") + "_"
									+ listItems.get(position).get("hideDate") + "_"
									+ listItems.get(position).get("time") + "_"
									+ listItems.get(position).get("loop") + "_"
									+ listItems.get(position).get("id") + "_"
									+ listItems.get(position).get("lf");
							changedListener.onChangeActivity(content);						
						}
					}, 10);
				}
			});
		} else {
			view = listContain.inflate(R.layout.notepad_listtitle, null);
			listItemView.itemTime = (TextView)view.findViewById(R.id.notepad_item_time);
			listItemView.itemNum = (TextView)view.findViewById(R.id.notepad_item_num);
		}
		if(listItems.get(position).get("date") == null) {
			listItemView.listItemTitle.setText((String) listItems.get(position)
					.get("content"));
			listItemView.listItemTime.setText((String) listItems.get(position)
					.get("time"));
			listItemView.listItemLoop.setText((String) listItems.get(position)
					.get("loop"));
			listItemView.listItemCB.setVisibility(listItemCBVisible);
			// Event rows always carry "checked". The box already got this same state before its
			// listener was set, so these setChecked calls change nothing and fire no callback.
			if (listItems.get(position).get("checked").equals("true")) {
				listItemView.listItemCB.setChecked(true);
				view.setBackgroundColor(0xcccccccc); // 设置焦点行背景色
			} else {
				listItemView.listItemCB.setChecked(false);
			}
		} else {
			listItemView.itemTime.setText(convertDate((String) listItems.get(position).get("date")));
			listItemView.itemNum.setText(listItems.get(position).get("itemNum") + "条");
		}

		return view;
	}

	
	/**
	 * 获得需要删除的事件的ID数组
	 * @return 需要删除的ID数组
	 */
	public List<String> getSelIDArray() {
		return selIDArray;
	}

	
	/**
	 * 用于取消选定所有被标记为状态选定为true的事件，并且将选择ID数组清空
	 */
	public void cancelSelIDArray() {
		// Nothing is redrawn here; callers follow with notifyDataSetChanged, as showHideCB does.
		for (int i = 0; i < listItems.size(); i++) {
			listItems.get(i).put("checked", "false");
		}
		selIDArray.clear();
	}

	
	/**
	 * 清除所有事件数据，用于删除事件
	 * 这里的计算很复杂，
	 * 步骤1： 将所有被选择的事件删除
	 * 步骤2： 计算日期命名空间中日期的数量
	 * 步骤3： 重新计算该日期下事件条数，并将这个数设置到itemNum属性中
	 * 步骤4： 如果总日期只有一个那么检查最后一个事件所属日期是否有事件数量
	 * 步骤5： 如果事件数量为0那么将该项（日期）删除
	 * 步骤6： 遍历所有事件将其选择状态恢复为false
	 */
	public void clearSelIDArray() { 
		int i, dateNum, noteNum, dateID;
		
		/* 步骤1： 将所有被选择的事件删除 */
		i=0;
		// The i-- after a removal cancels the i++, so the item that slid into slot i is tested
		// too; for [H, a✓, b✓] both a and b go.
		while(i<listItems.size()) {
			if(String.valueOf(listItems.get(i).get("checked")).equals("true")) {
				listItems.remove(i);
				i--;
			}
			i++;
		}
		
		/* 步骤2、3： 计算日期数量，重新计算每个日期下事件条数并设置到itemNum属性中 */
		dateNum=0;
		noteNum=0;
		dateID=-1;
		i=0;
		// Each header closes the count of the header before it, and the last item closes the final
		// one. Example: [H1, a✓, b, H2, c✓] is [H1, b, H2] after step 1; H1 gets "1" when H2 is
		// reached, and H2, being last, gets "0".
		while(i<listItems.size()) {
			if(listItems.get(i).get("date") != null) {
				if(dateID>=0) listItems.get(dateID).put("itemNum", String.valueOf(noteNum));
				dateNum++;
				dateID = i;
				noteNum = 0;
				if(i==listItems.size()-1) {
					listItems.get(dateID).put("itemNum", "0");
				}
			} else {
				noteNum++;
				if(i==listItems.size()-1) {
					listItems.get(dateID).put("itemNum", String.valueOf(noteNum));
				}
			}
			i++;
		}
		
		/* 步骤4： 如果总日期只有一个那么检查最后一个事件所属日期是否有事件数量 */
		if(dateNum == 1) listItems.get(0).put("itemNum", String.valueOf(noteNum));
		
		/* 步骤5： 如果事件数量为0那么将该项（日期）删除 */
		for(i=0; i<listItems.size(); i++) {
			// Event rows have no "itemNum", so String.valueOf gives "null" and never matches. Only
			// headers counted to zero go, as H2 in the example above, leaving [H1, b].
			if(String.valueOf(listItems.get(i).get("itemNum")).equals("0")) {
				listItems.remove(i);
				i--;
			}
		}
		
		/* 步骤6： 遍历所有事件将其选择状态恢复为false */
		for (i = 0; i < listItems.size(); i++) {		
			listItems.get(i).put("checked", "false");
		}
		
		// 清空被选择事件ID数组
		selIDArray = new ArrayList<String>();
	}
	
	
	/**
	 * Requires "星期" in the string. Before it, 年 and 月 become "-" and 日 is dropped, and the rest is
	 * kept, so "Y年M月D日 星期W …" becomes "Y-M-D 星期W …" with the space kept.
	 */
	private String convertDate(String date) {
		String weekStr, dateStr;
		int k;
		
		k = date.indexOf("星期");
		dateStr = date.substring(0, k);
		weekStr = date.substring(k);
		
		dateStr = dateStr.replace("年", "-");
		dateStr = dateStr.replace("月", "-");
		dateStr = dateStr.replace("日", "");
		
		return dateStr + weekStr;
	}

	
	/**
	 * 事件单选框、事件标题、事件时间
	 */
	public final class ListItemView { // 自定义控件集合
		/**
		 * Event rows fill the first four fields and notepadListitemContain; header rows fill only
		 * itemTime and itemNum.
		 */
		public TextView listItemTitle;
		public TextView listItemTime;
		public TextView listItemLoop;
		public CheckBox listItemCB;
		public TextView itemTime;
		public TextView itemNum;
		public LinearLayout notepadListitemContain;
	}
	

	/**
	 * Activity转换监听器
	 */
	public interface OnActivityChangedListener { 
		void onChangeActivity(String data); // 监听
	}

}
