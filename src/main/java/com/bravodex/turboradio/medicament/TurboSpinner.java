/*
 * Activity that lists the strings passed under SHOW_ITEMS_KEY. A tap stores the chosen string in
 * the value of the UserInfoItem extra "data" and returns that intent with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
package com.bravodex.turboradio.medicament;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.setting.user.UserInfoItem;

import java.util.List;

public class TurboSpinner extends Activity{
	public static String SHOW_ITEMS_KEY = "SHOW_ITEMS_KEY";
	
	private List<String> datas=null;
	private ListView listView=null;
	private LayoutInflater inflater = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		 // The launching intent must carry a List of String under SHOW_ITEMS_KEY. The cast is
		 // unchecked.
		 datas =  (List<String>) (getIntent().getExtras().get(SHOW_ITEMS_KEY));
		ViewGroup views = (ViewGroup) inflater.inflate(R.layout.turbo_spinner, null);
		// The ListView is taken by position, as the second child of the turbo_spinner root.
		listView = (ListView) views.getChildAt(1);
		listView.setAdapter(new TurboSpinnerItem());
		setContentView(views);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// The caller must supply a UserInfoItem under "data". It is modified and put back
				// into the same intent that is returned as the result.
				UserInfoItem user =  (UserInfoItem) getIntent().getExtras().get("data");
				user.value = datas.get(position);
				getIntent().putExtra("data", user);
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
			
		});
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED. The method returns false for every key, so no key
		// press is reported as consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED, this.getIntent());
			finish();
		}
		return false;
	}


	/**
	 * Each row's text is datas at that position, and a new row view is inflated on every call.
	 * getItem returns null and getItemId returns 0, so the click handler works from the position
	 * alone.
	 */
	public class TurboSpinnerItem extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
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
			View view = inflater.inflate(R.layout.turbo_spinner_item, null);
			TextView textView =(TextView) view.findViewById(R.id.text_turbo_spinner);
			textView.setText(datas.get(position));
			return view ;
		}
		
	}
}
