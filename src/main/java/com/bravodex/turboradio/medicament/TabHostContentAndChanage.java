/*
 * Styles a TabWidget with exactly two tab views and swaps their background images whenever the tab
 * changes. initWidget must run after both tabs exist, because it caches child views 0 and 1 that
 * setWidgetBackground uses. onTabChanged maps tab ids to the selected index. For the "detail" and
 * "comment" ids it also calls tabListener, so setTabListener must be called before those tabs can
 * be selected.
 */
package com.bravodex.turboradio.medicament;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;

/**
 * Tab页切换的长方形按钮UI改变
 */
public class TabHostContentAndChanage implements TabHost.OnTabChangeListener{
	/** 普通介绍tab标签 */
	public static final int DETAIL=1;
	/** 评论tab标签 */
	public static final int COMMENT=2;
	/** tabHost对象 */
	private TabHost tabHost=null;
	/**  tabWidget对象*/
	private TabWidget tabWidget=null;
	/** 第一个tab标签View对象 */
	private View view1=null;
	/** 第二个tab标签View对象 */
	private View view2=null;
	/**  上下文Context*/
	private Context context=null;
	/** 医药模块tab切换接口 */
	private MedicineTabChange tabListener=null;
	/** 医药模块切换Tab 对象 */
	public interface MedicineTabChange{
		/**
		 * Tab切换时被调用
		 * @param tag 在当前TabHost为detail/commnet
		 * 因为TabId无法改变 故使用全局变量DETAIL/COMMNET表示
		 */
		public void onChange(int tag);
	}
	/**
	 * @param tabHost  TabHost
	 * @param tabWidget TabWidget
	 * @param contxt Context
	 */
	public TabHostContentAndChanage(TabHost tabHost,TabWidget tabWidget,Context contxt){
		this.tabHost=tabHost;
		this.tabWidget=tabWidget;
		this.context=contxt;
	}
	
	/**
	 * 设置Tab的样式
	 * @param view Tab对应的View对象
	 */
	private void setWidgetStyle(View view) {
		// Heights are scaled against an 800-pixel-high baseline. For example, a Global.SIZE.y of
		// 1280 gives heightScale 1.6, so both the title and the tab get height 96.
		float x=Global.SIZE.x;
		float y=Global.SIZE.y;
		float widthScale,heightScale;
		widthScale= x/480;
		heightScale= y/800;
		TextView tabTextView = (TextView) view.findViewById(android.R.id.title);
		tabTextView.setTextColor(Color.WHITE);
		tabTextView.setGravity(Gravity.CENTER);
		tabTextView.getLayoutParams().height=(int)(60*heightScale);
		view.getLayoutParams().height=(int)(60*heightScale);
	}
	
	/**
	 * 设置Tab的背景图片
	 * @param imageResId Tab对应的imageId数组
	 */
	private void setWidgetBackground(int[] imageResId){
		// Entry 0 goes to the first tab and entry 1 to the second. tab_2 marks the selected tab,
		// which is why initWidget gives it to tab 0 and makes tab 0 current.
		view1.setBackgroundDrawable(context.getResources().getDrawable(imageResId[0]));
		view2.setBackgroundDrawable(context.getResources().getDrawable(imageResId[1]));
	}
	
	/**
	 * 设置Tab切换监听
	 * @param tabListener Tab切换的监听
	 */
	public void setTabListener(MedicineTabChange tabListener) {
		this.tabListener = tabListener;
	}
	
	public void initWidget(){
		// With the strip disabled, only the swapped backgrounds show which tab is selected.
		tabWidget.setStripEnabled(false);
		view1=tabWidget.getChildTabViewAt(0);
		view2=tabWidget.getChildTabViewAt(1);
		//设置样式
		setWidgetStyle(view1);
		setWidgetStyle(view2);
		//设置图片
		setWidgetBackground(new int[]{R.drawable.tab_2,R.drawable.tab});
		tabWidget.setCurrentTab(0);
	}
	
	public void onTabChanged(String tabId) {
		// 根据Tab id变化进行图片转换
		if("generally".equals(tabId)||"detail".equals(tabId)){
			setWidgetBackground(new int[]{R.drawable.tab_2,R.drawable.tab});
			tabWidget.setCurrentTab(0);
		}else{
			setWidgetBackground(new int[]{R.drawable.tab,R.drawable.tab_2});
			tabWidget.setCurrentTab(1);
		}
		//调用Tab切换的处理
		if(("detail").equals(tabId)){
			tabListener.onChange(DETAIL);
		}
		if(("comment").equals(tabId)){
			tabListener.onChange(COMMENT);
		}
	}

}
