/*
 * Lets the user pick one string from a list passed in the starting intent under SHOW_ITEMS_KEY. A
 * tap on a row writes the chosen text into the UserInfoItem extra and hands the intent back as the
 * result. The back key cancels and returns the intent unchanged.
 */
package com.branoren.turboradio.medicament;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.setting.user.UserInfoItem;

import java.util.List;

public class TurboSpinner extends Activity {

	/**
	 * The caller must put a List of strings under this key, because onCreate reads and casts it
	 * without any check.
	 */
	public static String			SHOW_ITEMS_KEY	= "SHOW_ITEMS_KEY";

	private List<String>			datas			= null;
	private ListView				listView		= null;
	private LayoutInflater			inflater		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = LayoutInflater.from(this);
		this.datas = (List<String>) this.getIntent().getExtras()
				.get(SHOW_ITEMS_KEY);
		ViewGroup views = (ViewGroup) this.inflater.inflate(R.layout.turbo_spinner, null);
		// The list is taken as the second child of the turbo_spinner layout, so changing the order
		// of that layout's children breaks this cast.
		this.listView = (ListView) views.getChildAt(1);
		this.listView.setAdapter(new TurboSpinnerItem());
		this.setContentView(views);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text is written into the UserInfoItem passed in as "data". The same
				// intent goes back with RESULT_OK.
				UserInfoItem user = (UserInfoItem) TurboSpinner.this.getIntent()
						.getExtras().get("data");
				// The position indexes datas directly, because the adapter shows datas in the same
				// order.
				user.value = TurboSpinner.this.datas.get(position);
				TurboSpinner.this.getIntent().putExtra("data", user);
				TurboSpinner.this.setResult(Activity.RESULT_OK, TurboSpinner.this.getIntent());
				TurboSpinner.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当按下为返回键时，关闭页面。
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_CANCELED hands back the untouched intent.
			TurboSpinner.this.setResult(Activity.RESULT_CANCELED, TurboSpinner.this.getIntent());
			TurboSpinner.this.finish();
		}
		// Every key, including back, is reported as not handled.
		return false;
	}

	/**
	 * Shows each entry of datas as one text row. A fresh row is inflated on every call, and
	 * convertView is not reused.
	 */
	public class TurboSpinnerItem extends BaseAdapter {

		@Override
		public int getCount() {
			return TurboSpinner.this.datas.size();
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
			View view = TurboSpinner.this.inflater.inflate(R.layout.turbo_spinner_item, null);
			TextView textView = (TextView) view.findViewById(R.id.text_turbo_spinner);
			textView.setText(TurboSpinner.this.datas.get(position));
			return view;
		}
	}
}
