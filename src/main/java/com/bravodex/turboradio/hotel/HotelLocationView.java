/*
 * Lets the user pick a location filter for the hotel search: a business section, a district, or no
 * limit. The first two load their options for HotelSearchView.chooseCityId in an AsyncTask and
 * list them in a single-choice dialog. Choosing an option stores its id in a static
 * HotelSearchView field, returns result code 2 with the option's name as the "location" extra, and
 * finishes the view. isOnclicking ignores further taps while a request is running.
 */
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

public class HotelLocationView extends HotelContentView {
	AlertDialog alertDialog;
	/**
	 * Filled in doInBackground and read by onPostExecute, which checks these fields rather than
	 * the task's return value.
	 */
	ArrayList<HashMap<String, String>> businessSectionList = null;
	ArrayList<HashMap<String, String>> districtList = null;
	/**
	 * Guards against a second load or exit being started from a repeated tap.
	 */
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
		// All three options share one click handler, which switches on the view id.
		int[] layoutId = new int[] { R.id.hotel_shangyequ,R.id.hotel_xingzhengqu, R.id.hotel_noLimit };
		for (int i = 0; i < layoutId.length; i++) {
			LinearLayout ll = (LinearLayout) findViewById(layoutId[i]);
			ll.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_shangyequ:
			if (!isOnclicking) {
				isOnclicking = true;
				AsyncTask<Object, Object, Object> businessTask = new AsyncTask<Object, Object, Object>() {
					protected void onPreExecute() {
						doShowLoading(false);
					}

					protected Object doInBackground(Object... params) {
						try {
							businessSectionList = HotelApi.getBusinessSectionList(HotelSearchView.chooseCityId);
						} catch (TRException e) {
							e.printStackTrace();
							return null;
						}
						return businessSectionList;
					}

					protected void onPostExecute(Object result) {
						doShowLoading(true);
						if (businessSectionList != null) {
							// Names and ids go into parallel arrays in the same order, taken from
							// each map's "name" and "id" keys.
							String[] businessNames = new String[businessSectionList.size()];
							String[] businessIds = new String[businessSectionList.size()];
							for (int i = 0; i < businessSectionList.size(); i++) {
								HashMap<String, String> map = businessSectionList.get(i);
								businessNames[i] = map.get("name");
								businessIds[i] = map.get("id");
							}
							// false stores the chosen id in bizSectionId.
							showDialog(businessNames, businessIds, false);
							isOnclicking = false;
						} else if (HotelApi.errorInfo != null) {
							Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_SHORT).show();
							HotelApi.errorInfo = null;
							isOnclicking = false;
						} else {
							Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();
							isOnclicking = false;
						}
					}
				};
				businessTask.execute();
			}
			break;
		case R.id.hotel_xingzhengqu:
			if (!isOnclicking) {
				isOnclicking = true;
				AsyncTask<Object, Object, Object> districtTask = new AsyncTask<Object, Object, Object>() {
					protected Object doInBackground(Object... params) {
						try {
							districtList = HotelApi.getDistrictSectionList(HotelSearchView.chooseCityId);
						} catch (TRException e) {
							e.printStackTrace();
							return null;
						}
						return districtList;
					}

					protected void onPreExecute() {
						doShowLoading(false);
					}

					protected void onPostExecute(Object result) {
						doShowLoading(true);
						if (districtList != null) {
							String[] districtNames = new String[districtList.size()];
							String[] districtIds = new String[districtList.size()];
							for (int i = 0; i < districtList.size(); i++) {
								HashMap<String, String> map = districtList.get(i);
								districtNames[i] = map.get("name");
								districtIds[i] = map.get("id");
							}
							// true stores the chosen id in sectionId.
							showDialog(districtNames, districtIds, true);
						} else if (HotelApi.errorInfo != null) {
							Toast.makeText(main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
							HotelApi.errorInfo = null;
						} else {
							Toast.makeText(main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
						}
						// The guard is released here after every outcome of the district load.
						isOnclicking = false;
					}
				};
				districtTask.execute();
			}
			break;
		case R.id.hotel_noLimit:
			if (!isOnclicking) {
				isOnclicking = true;
				Intent intent = getIntent();
				// No limit returns its label, clears both section ids and closes the view without
				// showing a dialog.
				intent.putExtra("location",getResources().getString(R.string.hotel_not_limit));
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
	 * strs and strId are parallel arrays. Item 0 starts selected, and tapping any item, even that
	 * one, stores its id, returns its name with result code 2, closes the dialog and finishes the
	 * view.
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
