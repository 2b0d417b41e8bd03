package com.bravodex.turboradio.setting.about;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutUs extends TRActivity {

	protected boolean isNew = false;

	public static String INDEX = "INDEX";

	
	protected Icon icon;

	protected static final int BACKGROUND = 0;//背景

	protected static final int MSG_UPDATE = 1;
	private LayoutInflater inflater = null;
	
	private List<View> listViews = null;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inflater and listViews must exist before initContent, whose add methods use both.
		inflater= LayoutInflater.from(this);
		listViews = new ArrayList<View>();
		setContentView(R.layout.about_us);
		initContent();
	}
	
	
	/**
	 * 初始化
	 */
	protected void initContent() {
		int index = getIntent().getIntExtra(INDEX, 0);
		ListView list = (ListView) findViewById(R.id.list_about);
		final TextView text = (TextView) findViewById(R.id.about_title);
		final LinearLayout textParent = (LinearLayout) findViewById(R.id.about_title_parent);
		
		// Measured with UNSPECIFIED specs because the header is not laid out yet and its natural
		// height is needed now.
		textParent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Each page row gets this height, Global.SIZE.y minus the header, so a page fills the
		// space under the header; it has to be set before the add calls below.
		height = Global.SIZE.y  - textParent.getMeasuredHeight();

		addMainItem(R.raw.copyrightinfo);
		final View privacyTitle = addTitle(R.string.about_menu_1);
		addItem(R.raw.privacystatement);
		final View agreementTitle = addTitle(R.string.about_menu_5);
		addItem(R.raw.useragreement);
		final View supportTitle = addTitle(R.string.about_menu_2);
		addItem(R.raw.softwaresupport);

		list.setAdapter(new AboutUsAdapter());
		// INDEX is a list position, e.g. 3 opens at the agreement title; it defaults to 0.
		list.setSelection(index);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Thresholds follow the positions above: 0 shows about_menu_3, 1-2 privacy, 3-4
				// agreement, 5-6 support.
				if (firstVisibleItem < 1)
					text.setText(R.string.about_menu_3);
				else if (firstVisibleItem < 3)
					text.setText(R.string.about_menu_1);
				else if (firstVisibleItem < 5)
					text.setText(R.string.about_menu_5);
				else if (firstVisibleItem < 7)
					text.setText(R.string.about_menu_2);
				
				
				// Watches the title that will next reach the header: agreement while positions 2-3
				// lead, support for 4-5, privacy otherwise.
				if(firstVisibleItem >=2 && firstVisibleItem <4 ){
					toAnimation(textParent, agreementTitle);
				}else if(firstVisibleItem >=4 && firstVisibleItem <6 ){
					toAnimation(textParent, supportTitle);
				}else{
					toAnimation(textParent, privacyTitle);
				}
				
				
				hideItem(privacyTitle);
				hideItem(supportTitle);
				hideItem(agreementTitle);
				
				// isMoving is true only if toAnimation shifted the header during this callback;
				// otherwise the margin is reset, and the flag is cleared for the next callback.
				if (!isMoving){
					guiZero();
				}
				isMoving = false;
				
				// On the last position the header is always put back at margin 0.
				if (firstVisibleItem == listViews.size() - 1 ){
					guiZero();
				}
									
			}
			
			private void guiZero(){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textParent.getLayoutParams(); 
				layoutParams.topMargin = 0;
				textParent.setLayoutParams(layoutParams); 			
			}
			
			private void toAnimation(final LinearLayout textParent, View view ){
				// Example: a 100 px header with the title top at 40 gives topMargin -60, and a top
				// of 100 gives 0; a top of 0 or less restores the margin through guiZero.
				if (view.getTop() <= textParent.getMeasuredHeight() && view.getTop()>0){
					isMoving = true;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textParent.getLayoutParams(); 
					layoutParams.topMargin =  - (  textParent.getMeasuredHeight() - view.getTop() );
					
					

					view.setVisibility(View.VISIBLE);
					
					Log.e("TAG", -(textParent.getHeight() - privacyTitle.getTop()) + "-------------------------" + layoutParams.topMargin);
					textParent.setLayoutParams(layoutParams); 	
				}else if (view.getTop() <= 0){
					guiZero(); 	
				}
			}

			
			public void hideItem(View item){
				// A title scrolled partly above the list top is hidden so only the header shows
				// that section's name.
				if (item.getTop() < 0){
					item.setVisibility(View.INVISIBLE);
				}else{
					item.setVisibility(View.VISIBLE);
				}
			}
			
		});

	}
		
	private int aniView = -1;
	private boolean isMoving = false;
	private int height = -1;
	/**
	 * Each add method appends to listViews, so the call order in initContent sets the list
	 * positions.
	 */
	private View addTitle(int strId) {
		View view = inflater.inflate(R.layout.about_us_titile, null);
		((TextView) view.findViewById(R.id.about_title)).setText(strId);
		listViews.add(view);
		return view;
	}

	private View addItem(int resourceId) {
		View itemView = inflater.inflate(R.layout.about_us_sub_item, null);
		listViews.add(itemView);
		itemView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		loadInfo(resourceId, ((TextView) itemView.findViewById(R.id.about_title)));
		return itemView;
	}

	private View addMainItem(int resourceId) {
		View itemView = inflater.inflate(R.layout.about_us_item, null);
		listViews.add(itemView);
		itemView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		loadInfo(resourceId, ((TextView) itemView.findViewById(R.id.about_title)));
		return itemView;
	}
	

	public void loadInfo(int resourceId, TextView text) {
		try {
			InputStream inputStream = getResources().openRawResource(resourceId);
			// The buffer is sized from available() and filled by one read, and the bytes decode
			// with the platform default charset. On IOException the trace is printed and the text
			// stays as inflated.
			int len = inputStream.available();
			byte[] bytes = new byte[len];
			inputStream.read(bytes);
			text.setText(new String(bytes));
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Only MSG_UPDATE reaches the base handler; every other message is dropped.
		if (MSG_UPDATE == msg.what) {
			super.onHandleMessage(msg);
		}
	}
	
	

	public class AboutUsAdapter extends BaseAdapter{
		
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
			// Returns the pre-built view for each position and ignores convertView, so rows are
			// never recycled.
			return listViews.get(position);
		}
		
	}




	
}
