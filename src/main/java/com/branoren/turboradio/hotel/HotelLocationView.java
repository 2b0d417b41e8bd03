/*
 * Lets the user pick a location filter for a hotel search: a business section, a district, or no
 * limit. Each choice ends by setting result code 2 with a "location" extra and closing the view.
 * Both list choices fetch name/id maps for HotelSearchView.chooseCityId on a background task, call
 * doShowLoading around the fetch, and show a single-choice dialog built from parallel name and id
 * arrays. The chosen id goes into one of HotelSearchView's static fields. Failures show a toast
 * that prefers HotelApi.errorInfo and clears it after display.
 */
package com.branoren.turboradio.hotel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelLocationView extends HotelContentView {

    /**
     * Kept as a field so the item listener can dismiss the dialog it belongs to; each showDialog
     * call replaces it.
     */
    AlertDialog alertDialog;

    /**
     * Written in doInBackground and read in onPostExecute; the failure path returns without
     * reassigning it, so it keeps whatever list was stored before.
     */
    ArrayList<HashMap<String, String>> businessSectionList = null;
    ArrayList<HashMap<String, String>> districtList = null;

    /**
     * Busy flag, set before an action starts and cleared when it ends; while it is true, clicks on
     * all three rows are ignored.
     */
    boolean isOnclicking = false;

    public HotelLocationView(MainActivity mainActivity, Intent intent) {
        super(mainActivity, intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.hotel_location;
    }

    @Override
    protected void initContent() {
        // The three clickable rows, all routed to this view's onClick.
        int[] ids = {R.id.hotel_shangyequ, R.id.hotel_xingzhengqu, R.id.hotel_noLimit};
        // The loop body is empty: the update clause registers the listener and then increments, so
        // each id is wired exactly once.
        for (int i = 0; i < ids.length; ((LinearLayout) findViewById(ids[i])).setOnClickListener(this), i++) {
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_shangyequ:
                if (!isOnclicking) {
                    isOnclicking = true;
                    // Raw AsyncTask: onPreExecute calls doShowLoading(false), doInBackground
                    // fetches the list, and onPostExecute calls doShowLoading(true) on the UI
                    // thread.
                    AsyncTask businessTask = new AsyncTask() {

                        @Override
                        protected void onPreExecute() {
                            doShowLoading(false);
                        }

                        @Override
                        protected Object doInBackground(Object... params) {
                            try {
                                // Kept in the field because onPostExecute reads
                                // businessSectionList, not the result argument.
                                businessSectionList = HotelApi.getBusinessSectionList(HotelSearchView.chooseCityId);
                            } catch (TRException e) {
                                e.printStackTrace();
                                return null;
                            }
                            return businessSectionList;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            doShowLoading(true);
                            if (businessSectionList != null) {
                                // Parallel arrays: index i of names matches index i of ids, so the
                                // dialog's "which" selects the id. For example,
                                // [{name:A,id:7},{name:B,id:9}] gives [A,B] and [7,9], and picking
                                // B stores "9".
                                String[] businessNames = new String[businessSectionList.size()];
                                String[] businessIds = new String[businessSectionList.size()];

                                HashMap<String, String> hashMap;
                                for (int i = 0; i < businessSectionList.size(); i++) {
                                    hashMap = businessSectionList.get(i);
                                    businessNames[i] = hashMap.get("name");
                                    businessIds[i] = hashMap.get("id");
                                }

                                // false marks a business-section pick, so the dialog writes
                                // bizSectionId.
                                showDialog(businessNames, businessIds, false);

                                isOnclicking = false;
                            } else {
                                // errorInfo is shared static state; clearing it after it is shown
                                // stops a later failure from repeating a stale message.
                                if (HotelApi.errorInfo != null) {
                                    Toast.makeText(HotelLocationView.main, HotelApi.errorInfo, Toast.LENGTH_SHORT).show();
                                    HotelApi.errorInfo = null;
                                } else {
                                    Toast.makeText(HotelLocationView.main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_SHORT).show();
                                }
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
                    // Same flow as the business task, except that toasts are long and isOnclicking
                    // is cleared once, after either branch.
                    AsyncTask districtTask = new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            try {
                                districtList = HotelApi.getDistrictSectionList(HotelSearchView.chooseCityId);
                            } catch (TRException e) {
                                e.printStackTrace();
                                return null;
                            }
                            return districtList;

                        }

                        @Override
                        protected void onPreExecute() {
                            doShowLoading(false);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            doShowLoading(true);
                            if (districtList != null) {
                                String[] districtNames = new String[districtList.size()];
                                String[] districtIds = new String[districtList.size()];

                                HashMap<String, String> hashMap;
                                for (int i = 0; i < districtList.size(); i++) {
                                    hashMap = districtList.get(i);

                                    districtNames[i] = hashMap.get("name");
                                    districtIds[i] = hashMap.get("id");
                                }

                                // true marks a district pick, so the dialog writes sectionId.
                                showDialog(districtNames, districtIds, true);

                            } else {
                                if (HotelApi.errorInfo != null) {
                                    Toast.makeText(HotelLocationView.main, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
                                    HotelApi.errorInfo = null;
                                } else {
                                    Toast.makeText(HotelLocationView.main, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
                                }
                            }
                            isOnclicking = false;
                        }
                    };
                    districtTask.execute();
                }
                break;
            case R.id.hotel_noLimit:
                if (!isOnclicking) {
                    isOnclicking = true;
                    // Reuses the incoming intent as the result, so any extras it carries pass back
                    // to the caller.
                    Intent intent = getIntent();
                    intent.putExtra("location", getResources().getString(R.string.hotel_not_limit));

                    // Clearing both ids removes any filter left over from earlier list picks.
                    HotelSearchView.bizSectionId = null;
                    HotelSearchView.sectionId = null;
                    // Uses the same code 2 as a list pick; callers can tell the cases apart only
                    // by the ids and the "location" text.
                    setResult(2, intent);
                    isOnclicking = false;
                    finish();
                }
                break;
        }

    }

    /**
     * Item 0 is preselected but writes nothing until tapped. Tapping any item stores its id,
     * returns its name as "location", dismisses the dialog and closes the view. Cancelling the
     * dialog leaves the view open with no result.
     */
    private void showDialog(String[] strs, String[] strId, boolean isSection) {
        // The ContextThemeWrapper applies the AlertDialogCustom style to the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.main, R.style.AlertDialogCustom));
        alertDialog = alertDialogBuilder.setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (isSection) {
                    HotelSearchView.sectionId = strId[which];
                } else {
                    HotelSearchView.bizSectionId = strId[which];
                }

                setResult(2, getIntent().putExtra("location", strs[which]));

                alertDialog.dismiss();
                finish();
            }
        }).create();

        alertDialog.show();
    }
}
