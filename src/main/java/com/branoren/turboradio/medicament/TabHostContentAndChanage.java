/*
 * Styles a two-tab widget and swaps the tab backgrounds when the tab changes, highlighting the
 * first tab for the ids "generally" and "detail" and the second for any other id. It reports
 * DETAIL or COMMENT to the registered MedicineTabChange only for the ids "detail" and "comment".
 * initWidget must run before any tab change, since it fetches the two tab views that onTabChanged
 * repaints.
 */
package com.branoren.turboradio.medicament;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;

public class TabHostContentAndChanage implements TabHost.OnTabChangeListener {

	public final static int DETAIL = 1;
	public final static int COMMENT = 2;
	
	private TabHost tabHost;
	private TabWidget tabWidget;

	private View view1;
	private View view2;
	
	private Context context;

	private MedicineTabChange tabListener;

	public TabHostContentAndChanage(TabHost tabHost, TabWidget tabWidget,
			Context context) {
		this.tabHost = tabHost;
		this.tabWidget = tabWidget;
		this.context = context;
	}

	/**
	 * Tab height is 60 pixels scaled by screen height over 800, read from Global.SIZE.y; a
	 * 1280-pixel-high screen gives 96.
	 */
	private void setWidgetStyle(View v) {
		int width = Global.SIZE.x;
		int height = Global.SIZE.y;
		float widthScale = width / 480f;
		float heightScale = height / 800f;
		
		TextView text = (TextView) v.findViewById(android.R.id.title);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.getLayoutParams().height = (int) (60 * heightScale);
		
		v.getLayoutParams().height = (int) (60 * heightScale);
	}

	private void setWidgetBackground(int[] imgId) {
		view1.setBackgroundDrawable(context.getResources().getDrawable(imgId[0]));
		view2.setBackgroundDrawable(context.getResources().getDrawable(imgId[1]));
	}

	public void setTabListener(MedicineTabChange tabListener) {
		this.tabListener = tabListener;
	}
	
	/**
	 * Needs at least two tab views; the first starts highlighted with tab_2.
	 */
	public void initWidget() {
		tabWidget.setStripEnabled(false);

		view1 = tabWidget.getChildTabViewAt(0);
		view2 = tabWidget.getChildTabViewAt(1);

		setWidgetStyle(view1);
		setWidgetStyle(view2);

		setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });

		tabWidget.setCurrentTab(0);
	}

	public void onTabChanged(String tabId) {
		if ("generally".equals(tabId) || "detail".equals(tabId)) {
			setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab });
			tabWidget.setCurrentTab(0);
		} else {
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab_2 });
			tabWidget.setCurrentTab(1);
		}
		
		// Other ids, including "generally", change only the backgrounds; a listener must be set
		// before "detail" or "comment" arrives.
		if ("detail".equals(tabId)) {
			tabListener.onChange(DETAIL);
		}
		
		if ("comment".equals(tabId)) {
			tabListener.onChange(COMMENT);
		}
	}

	public interface MedicineTabChange {
		public void onChange(int change);
	}
	
}
