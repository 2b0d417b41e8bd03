package com.bravodex.turboradio.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick a location filter: business section, district, or no limit. A pick sets
 * HotelSearchView.bizSectionId or sectionId, returns result code 2 with a "location" extra, and
 * closes the screen.
 */
public class HotelLocationView extends HotelContentView {
	AlertDialog alertDialog;
	ArrayList<HashMap<String, String>> arrayList = null;
	ArrayList<HashMap<String, String>> arrayList1 = null;
	boolean isOnclicking = false;

	public HotelLocationView(MainActivity main, Intent data) {
		super(main, data);
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_location;
	}

	@Override
	protected void initContent() {
		int[] layoutId = new int[] { R.id.hotel_shangyequ,R.id.hotel_xingzhengqu, R.id.hotel_noLimit };
		for (int i = 0; i < layoutId.length; i++) {
			LinearLayout ll = (LinearLayout) findViewById(layoutId[i]);
			ll.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_shangyequ:
			// isOnclicking blocks further taps on any row until the current request or choice has
			// finished.
			if (!isOnclicking) {
				isOnclicking = true;
				AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
					protected void onPreExecute() {
						doShowLoading(false);
					}

					protected Object doInBackground(Object... params) {
						try {
							arrayList = HotelApi.getBusinessSectionList(HotelSearchView.chooseCityId);
						} catch (TRException e) {
							e.printStackTrace();
							return null;
						}
						return arrayList;
					}

					protected void onPostExecute(Object result) {
						doShowLoading(true);
						// doInBackground returns null on failure. A non-null list is turned into
						// parallel name and id arrays.
						if (arrayList != null) {
							String[] strs = new String[arrayList.size()];
							String[] strs2 = new String[arrayList.size()];
							for (int i = 0; i < arrayList.size(); i++) {
								HashMap<String, String> map = arrayList.get(i);
								strs[i] = map.get("name");
								strs2[i] = map.get("id");
							}
							showDialog(strs, strs2, false);
							isOnclicking = false;
						} else if (HotelApi.errorInfo != null) {
							Toast.makeText(main, HotelApi.errorInfo, 0).show();
							HotelApi.errorInfo = null;
							isOnclicking = false;
						} else {
							Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), 0).show();
							isOnclicking = false;
						}
					}
				};
				task.execute();
			}
			break;
		case R.id.hotel_xingzhengqu:
			if (!isOnclicking) {
				isOnclicking = true;
				AsyncTask<Object, Object, Object> task1 = new AsyncTask<Object, Object, Object>() {
					protected Object doInBackground(Object... params) {
						try {
							arrayList1 = HotelApi.getDistrictSectionList(HotelSearchView.chooseCityId);
						} catch (TRException e) {
							e.printStackTrace();
							return null;
						}
						return arrayList1;
					}

					protected void onPreExecute() {
						doShowLoading(false);
					}

					protected void onPostExecute(Object result) {
						doShowLoading(true);
						// On failure the server text is preferred and cleared after being shown.
						// If there is none, the generic connection message is used.
						if (arrayList1 != null) {
							String[] strs = new String[arrayList1.size()];
							String[] strs2 = new String[arrayList1.size()];
							for (int i = 0; i < arrayList1.size(); i++) {
								HashMap<String, String> map = arrayList1.get(i);
								strs[i] = map.get("name");
								strs2[i] = map.get("id");
							}
							showDialog(strs, strs2, true);
						} else if (HotelApi.errorInfo != null) {
							Toast.makeText(main, HotelApi.errorInfo, 1).show();
							HotelApi.errorInfo = null;
						} else {
							Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), 1).show();
						}
						isOnclicking = false;
					}
				};
				task1.execute();
			}
			break;
		case R.id.hotel_noLimit:
			if (!isOnclicking) {
				isOnclicking = true;
				Intent intent = getIntent();
				intent.putExtra("location",getResources().getString(R.string.hotel_not_limit));
				// "No limit" clears both section ids, so neither filter remains in effect.
				HotelSearchView.bizSectionId = null;
				HotelSearchView.sectionId = null;
				setResult(2, intent);
				isOnclicking = false;
				finish();
			}
			break;
		}
	}

	/**
	 * strs and strId are parallel and indexed by the chosen position. isSection true sets
	 * sectionId and false sets bizSectionId, and the other id is left unchanged. Item 0 is
	 * preselected, and a tap applies the choice at once and closes the screen.
	 */
	private void showDialog(final String[] strs, final String[] strId,final boolean isSection) {
		alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(main, R.style.AlertDialogCustom))
				.setSingleChoiceItems(strs, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (isSection) {
									HotelSearchView.sectionId = strId[which];
								} else {
									HotelSearchView.bizSectionId = strId[which];
								}
								setResult(2, getIntent().putExtra("location",strs[which]));
								alertDialog.dismiss();
								finish();
							}
						}).create();
		alertDialog.show();
	}
}
