package com.branoren.turboradio.setting.about;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutUs extends TRActivity {

	protected static final int BACKGROUND = 0;
	protected static final int MSG_UPDATE = 1;
	protected boolean isNew = false;
	protected Icon icon;
	public static String INDEX = "INDEX";
	
	private LayoutInflater inflater = null;
	private List<View> listViews = null;
	private int aniView = -1;
	/**
	 * Set by toAnimation when the header is being pushed during a scroll pass, so that pass does
	 * not reset the header margin.
	 */
	private boolean isMoving = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		listViews = new ArrayList<View>();
		setContentView(R.layout.about_us);
		initContent();
	}

	protected void initContent() {
		
		final int index = getIntent().getIntExtra(INDEX, 0);
		ListView list = (ListView)findViewById(R.id.list_about);
		TextView text = (TextView)findViewById(R.id.about_title);
		final LinearLayout textParent = (LinearLayout)findViewById(R.id.about_title_parent);
		
		// Measures the header before layout, at most screen width wide and with unbounded height,
		// so its height is known while still in onCreate.
		textParent.measure(View.MeasureSpec.makeMeasureSpec(Global.SIZE.x, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Each page gets the screen height minus the header height, so a page scrolls fully past
		// before the next title reaches the header; this must run before the add calls, which read
		// height.
		height = Global.SIZE.y - textParent.getMeasuredHeight();
		addMainItem(R.raw.copyrightinfo);
		View privacyTitle = addTitle(R.string.about_menu_1);
		addItem(R.raw.privacystatement);
		View agreementTitle = addTitle(R.string.about_menu_5);
		addItem(R.raw.useragreement);
		View supportTitle = addTitle(R.string.about_menu_2);
		addItem(R.raw.softwaresupport);
		
		list.setAdapter(new AboutUsAdapter());
		list.setSelection(index);
		
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			//滚动监听
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//设置标题
				if(firstVisibleItem < 1){
					text.setText(R.string.about_menu_3);
				}else if(firstVisibleItem < 3){
					text.setText(R.string.about_menu_1);
				}else if(firstVisibleItem < 5){
					text.setText(R.string.about_menu_5);
				}else if(firstVisibleItem < 7){
					text.setText(R.string.about_menu_2);
				}
				
				
				// Picks the title that comes next below the first visible row, e.g. first visible
				// 2 (privacy page) means the agreement title at 3 is the one that can push the
				// header; at 0, 1 or 6 the privacy title is tested.
				if(firstVisibleItem >= 2 && firstVisibleItem <4 ){
					toAnimation(textParent, agreementTitle);
				}else if(firstVisibleItem >= 4 && firstVisibleItem < 6){
					toAnimation(textParent, supportTitle);
				}else{
					toAnimation(textParent, privacyTitle);
				}
				
				// A title row scrolled partly above the list top is hidden, leaving the header to
				// show that name.
				hideItem(privacyTitle);
				hideItem(supportTitle);
				hideItem(agreementTitle);
				

				// Nothing pushed the header in this pass, so its margin returns to 0; the flag is
				// then cleared for the next pass.
				if(!isMoving){
					guiZero();
				}
				isMoving = false;
				// Position 6 is the last page and no title follows it, so the header is always
				// reset there.
				if(firstVisibleItem == listViews.size()-1){
					guiZero();
				}
			}
			private void guiZero(){
				RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) textParent.getLayoutParams();
				layoutParams.topMargin = 0;
				textParent.setLayoutParams(layoutParams);
			}
			
			public void hideItem(View item){
				if (item.getTop() < 0) {
					item.setVisibility(View.INVISIBLE);
				} else {
					item.setVisibility(View.VISIBLE);
				}
			}
			
			// With header height 60 and the title top at 45, the margin becomes -15, moving the
			// header up 15 px so its bottom meets the title; once the title top reaches 0 or less,
			// the margin returns to 0.
			private void toAnimation(LinearLayout textParent,View view){
				if(view.getTop() <= textParent.getMeasuredHeight() && view.getTop()  > 0){
					isMoving = true;
					RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) textParent.getLayoutParams();
					layoutParams.topMargin = -(textParent.getMeasuredHeight() - view.getTop());
					view.setVisibility(View.VISIBLE);
					Log.e("TAG",-(textParent.getHeight()-privacyTitle.getTop())+"-------------------------" + layoutParams.topMargin);
					textParent.setLayoutParams(layoutParams);
				}else if(view.getTop() <= 0){
					guiZero();
				}
			}
		});
	}
	
	private View addTitle(int strId){
		View view = inflater.inflate(R.layout.about_us_titile, null);
		((TextView)view.findViewById(R.id.about_title)).setText(strId);
		listViews.add(view);
		return view;
	}
	
	private View addItem(int resoureId){
		View itemView = inflater.inflate(R.layout.about_us_sub_item, null);
		listViews.add(itemView);
		// Pages use the full list width and the precomputed height, whatever the inflated layout
		// says.
		itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
		
		loadInfo(resoureId, (TextView)itemView.findViewById(R.id.about_title));
		
		return itemView;
	}
	
	private View addMainItem(int resoureId){
		View itemView = inflater.inflate(R.layout.about_us_item, null);
		listViews.add(itemView);
		itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
		
		loadInfo(resoureId, (TextView)itemView.findViewById(R.id.about_title));
		
		return itemView;
		
	}
	/**
	 * Page height in pixels; -1 until initContent sets it.
	 */
	private int height = -1;
	
	/**
	 * Returns the stored views as they are and ignores convertView, so each row keeps its own view
	 * and text; getItem and getItemId carry no data.
	 */
	public class AboutUsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return listViews.get(position);
		}
	}
	
	/**
	 * Reads the whole raw resource into a buffer sized by available() and decodes it with the
	 * platform default charset; on IOException the trace is printed and the text view keeps its
	 * old content.
	 */
	public void loadInfo(int soureId,TextView text){
		try {
			InputStream is = getResources().openRawResource(soureId);
			int len = is.available();
			byte[] data = new byte[len];
			is.read(data);
			text.setText(new String(data));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Only MSG_UPDATE reaches the parent handler; every other message type is dropped.
		switch (msg.what) {
		case MSG_UPDATE:
			super.onHandleMessage(msg);
			break;
		default:
			break;
		}
	}
	
}
