/*
 * Shows a pageable list of hotels, seeded from the "mapDatas" intent extra, and keeps a map screen
 * (Baidu or the other map activity) in step with it. Refreshes and get-more requests run
 * HotelApi.checkHotel on worker threads that write the shared HotelApi.valueArr while holding the
 * HotelApi.class lock, then post a message to the handler on the main thread. The handler merges
 * pages into moreList, pushes rows to the map and the list adapter, and turns the host's loading
 * indicator off. The host screen HotelOrderShowMapView is reached through its static fields, for
 * the loading indicator, the toast context and opening the detail screen.
 */
package com.branoren.turboradio.hotel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.map.MapLoadData;
import com.branoren.turboradio.common.map.TRBaiduMapActivity;
import com.branoren.turboradio.common.map.TRMapActivity;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;

public class HotelOrderMapView extends Activity{
	
	/**
	 * Static handle to the live instance, set at the end of onCreate and cleared in onDestroy only
	 * when it still points at this instance.
	 */
	public static HotelOrderMapView hotelOrderMapView;
	
	private static final int MSG_UPADTA_LISTVIEW = 2;
	private static final int MSG_ERROR = 4;
	private static final int MSG_CHECK = 3;
	
	HotelListViewAdapter adapter;
	AutoGetMoreListView lvContent;
	ArrayList<Hotel> hotels;
	HotelOrderInfo hotelOrderInfo;
	LayoutInflater inflater;
	
	boolean isShowListView = true;
	boolean isFirstDownload = true;
	PopupWindow popupWindow = null;
	
	ArrayList<Hotel> mapHotels = null;
	
	/**
	 * Page requested last; doUpdate resets it to 1 and each doMore raises it by one, so the first
	 * get-more after a refresh asks for page 2.
	 */
	private int currentPage = 1;
	boolean isDataChange = false;
	
	/**
	 * True while a get-more result is pending, so the handler appends moreHotels instead of
	 * replacing the list; the handler resets it after either message.
	 */
	private boolean isDoMore = false;
	
	ArrayList<Hotel> moreHotels = null;
	private boolean isShowBaiduMap = false;
	
	/**
	 * Hotel passed to the two-argument doUpdate; updateView adds it to the map rows on every later
	 * non-paging update, since nothing here clears it.
	 */
	private Hotel chooseHotel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		moreList = new ArrayList<Hotel>();
		
		// moreList starts as a copy of these rows, while the adapter is built on this list itself.
		hotels = (ArrayList<Hotel>)getIntent().getSerializableExtra("mapDatas");
		isShowBaiduMap = getIntent().getBooleanExtra("isShowBaiduMap", false);
		moreList.addAll(hotels);
		// 设置页面布局
		setContentView(R.layout.hotel_order_detail_nealy_search);

		initListview();
		hotelOrderMapView = this;
	}
	
	protected void doUpdate(final String sortType) {

		currentPage = 1;
		final int page = currentPage;
		// A get-more still under way is dropped, so this result is not appended as a page.
		isDoMore = false;

		HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(false);
		
		isDataChange = true;

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// valueArr is a static array shared by every caller, so index 0 (page) and
					// index 1 (sort type) are written and read under one lock.
					synchronized (HotelApi.class) {
						HotelApi.valueArr[0] = page + "";
						HotelApi.valueArr[1] = sortType;
						// A refresh replaces the accumulated list outright with page 1.
						moreList = HotelApi.checkHotel(HotelOrderMapView.this, HotelApi.keyArr, HotelApi.valueArr);
					}
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPADTA_LISTVIEW;
					handler.sendMessage(msg);
					
				} catch (TRException e) {

					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
					
				} catch (Exception e) {
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	
	}
	
	/**
	 * Same as the other refresh, but also records the hotel chosen on the map, so updateView keeps
	 * it among the map rows.
	 */
	protected void doUpdate(final String sortType, MapLoadData mapLoadData) {
		
		currentPage = 1;
		final int page = currentPage;
		isDoMore = false;

		HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(false);
		
		isDataChange = true;
		
		chooseHotel = (Hotel) mapLoadData;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					synchronized (HotelApi.class) {
						HotelApi.valueArr[0] = String.valueOf(page);
						HotelApi.valueArr[1] = sortType;
						moreList = HotelApi.checkHotel(HotelOrderMapView.this, HotelApi.keyArr, HotelApi.valueArr);
					}
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPADTA_LISTVIEW;
					handler.sendMessage(msg);
					
				} catch (TRException e) {

					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
					
				} catch (Exception e) {
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	/**
	 * Only index 0 is rewritten, so the next page keeps the sort type left in valueArr by the last
	 * refresh.
	 */
	protected void doMore() {
		HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(false);
		isDataChange = true;
		isDoMore = true;
		currentPage++;
		final int page = currentPage;
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg;
				try {
					synchronized (HotelApi.class) {
						HotelApi.valueArr[0] = page + "";
						moreHotels = HotelApi.checkHotel(HotelOrderMapView.this,HotelApi.keyArr,HotelApi.valueArr);
					}
				} catch (Exception e) {
					msg = new Message();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
				
				Message message = handler.obtainMessage();
				message.what = MSG_UPADTA_LISTVIEW;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread and consumes results written by the worker threads into moreList and
	 * moreHotels.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
								
			case MSG_UPADTA_LISTVIEW:

				// Before initListview has built the adapter there is nothing to update, so only
				// the loading indicator is cleared.
				if(adapter == null){
					HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(true);
					break;
				}
				
				if(isDoMore){
					moreList.addAll(moreHotels);
				}
				
				System.out.println("updateView.start:" + new Date().getMinutes() + ":::" + new Date().getSeconds());
				
				updateView(isDoMore);
				
				// When paging, get-more stays visible only if the new page had 5 or more rows;
				// after a refresh the whole adapter list decides.
				controlGetMoreHasShow(isDoMore ? moreHotels : adapter.list);
				
				if(isDoMore) {
					isDoMore = false;
				}
				
				HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(true);
				
				// Logs free system memory and this process's memory figures after each update;
				// nothing else reads them.
				ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(outInfo);
				System.out.println("memoryInfo:"+outInfo.availMem);
				
				Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
				
				for (Debug.MemoryInfo memoryInfo : memoryInfos) {
					System.out.println("memoryInfos:"+memoryInfo.getTotalPrivateDirty()+":"+memoryInfo.getTotalPss()+":::"+memoryInfo.getTotalSharedDirty());
				}
				
				break;

			// Hides get-more and redraws the current rows; a message from HotelApi.errorInfo is
			// shown only for refreshes but is cleared either way, and with no message a generic
			// connection-failed toast appears.
			case MSG_ERROR:
				lvContent.setHideGetMore(true);
				adapter.notifyDataSetChanged();
				HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(true);

				if (HotelApi.errorInfo != null) {
					if(!isDoMore){
						Toast.makeText(HotelOrderShowMapView.HotelOrderShowMapViewActivity, HotelApi.errorInfo,Toast.LENGTH_LONG).show();
					}
					HotelApi.errorInfo = null;
				}else{
					Toast.makeText(HotelOrderShowMapView.HotelOrderShowMapViewActivity, HotelOrderMapView.this.getResources().getString(R.string.hotel_service_conn_failed),Toast.LENGTH_LONG).show();
				}
				
				if(isDoMore) {
					isDoMore = false;
				}
				
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checks identity so that a newer instance already stored in the field is not cleared.
		if (hotelOrderMapView == this) {
			hotelOrderMapView = null;
		}
	}
	
	/**
	 * Back finishes the host screens, both the list-map one and the single-map one, when they are
	 * still open, instead of calling the default handling.
	 */
	@Override
	public void onBackPressed() {
		if(HotelOrderShowMapView.hotelOrderShowMapView != null && !HotelOrderShowMapView.hotelOrderShowMapView.isFinishing()){
			HotelOrderShowMapView.hotelOrderShowMapView.finish();
		}

		if(HotelOrderShowMapView.hotelOrderShowOneMapView != null && !HotelOrderShowMapView.hotelOrderShowOneMapView.isFinishing()){
			HotelOrderShowMapView.hotelOrderShowOneMapView.finish();
		}
	}

	/**
	 * Accumulated rows across pages; the adapter and the map are fed from copies of it.
	 */
	private ArrayList<Hotel> moreList;

	/**
	 * 方法说明：初始化ListView
	 */
	@SuppressLint("ResourceAsColor")
	private void initListview() {
		lvContent = (AutoGetMoreListView) findViewById(R.id.hotel_order_detail_search_autoGetMoreListView);
		lvContent.setFadingEdgeLength(0);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		
		lvContent.setHideGetMore(false);
		// The adapter is created with the host activity and the original intent rows.
		adapter = new HotelListViewAdapter(HotelOrderShowMapView.hotelOrderShowMapView, hotels, true,HotelOrderShowMapView.HotelOrderShowMapViewActivity);
		lvContent.setAdapter(adapter);
		
		controlGetMoreHasShow(adapter.list);
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				Hotel hotel = (Hotel)lvContent.getItemAtPosition(position);
				
				// This activity's own intent is reused to carry the tapped hotel and the order
				// info, which gets that hotel's name before HotelDetailView opens in the host.
				Intent intent = getIntent();
				intent.putExtra("mapLoadData", hotel);
				
				HotelOrderShowMapView.hotelOrderInfo.setHotelName(hotel.hotelName);
				intent.putExtra("hotelOrderInfo", HotelOrderShowMapView.hotelOrderInfo);

				HotelOrderShowMapView.HotelOrderShowMapViewActivity.startContentView(HotelDetailView.class, intent);
			}
		});
		
		lvContent.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				lvContent.setHideGetMore(true);
				doUpdate(String.valueOf(HotelOrderShowMapView.hotelOrderShowMapView.updateType));
				// The pull-to-refresh state ends at once; loading progress from then on is shown
				// by the host's indicator until the handler clears it.
				lvContent.refreshFinished();
			}
		});

		lvContent.setOnGetMoreListener(new OnGetMoreListener() {

			@Override
			public void onGetMore() {
				// Paging starts in the background, and the get-more footer is reset right away,
				// before any result arrives.
				doMore();
				lvContent.getMoreFinished();
			}
		});

	}

	/**
	 * 方法说明：设置ListView的值
	 * @param datas
	 */
	private synchronized void setAdapterListView(ArrayList<Hotel> datas, boolean isDoMore) {
		
		// The adapter gets its own copy, so later changes to moreList do not reach it until the
		// next update.
		adapter.list = new ArrayList<Hotel>(datas);
		adapter.notifyDataSetChanged();
		if(adapter.list.size()<5){
			lvContent.setHideGetMore(true);
		}
		
		// A refresh scrolls back to the top; paging keeps the current scroll position.
		if(!isDoMore) {
			lvContent.setSelection(0);
		}
		
	}
	
	/**
	 * 方法说明：控制显示更多
	 * @param datas
	 */
	private void controlGetMoreHasShow(ArrayList<Hotel> datas){
		// The choice rests on the given rows (the new page when paging, else the whole list): 5 or
		// more rows shows get-more, 4 or fewer hides it.
		if(datas.size()<5){
			lvContent.setHideGetMore(true);
		}else{
			lvContent.setHideGetMore(false);
		}
	}
	
	/**
	 * Before the list is updated, the map receives only the new page when paging, or, after a
	 * refresh, all accumulated rows plus the chosen hotel.
	 */
	private void updateView(boolean isDoMore) {
		
		ArrayList<Hotel> hotels = new ArrayList<Hotel>();
		hotels.addAll(moreList);
		
		if(chooseHotel != null) {
			hotels.add(chooseHotel);
		}
		
		if(isShowBaiduMap) {
			if(isDoMore) {
				TRBaiduMapActivity.trMapActivity.updateMapView(moreHotels, isDoMore);
			} else {
				TRBaiduMapActivity.trMapActivity.updateMapView(hotels, isDoMore);
			}
		} else {
			if(isDoMore) {
				TRMapActivity.trMapActivity.updateMapView(moreHotels, isDoMore);
			} else {
				TRMapActivity.trMapActivity.updateMapView(hotels, isDoMore);
			}
		}
			
		// The list always shows moreList, without the chosen hotel that was added to the map rows.
		setAdapterListView(moreList, isDoMore);
		System.out.println("updateListView.over:" + new Date().getMinutes() + ":::" + new Date().getSeconds());
	}
	
	/**
	 * Returns the rows the list currently displays, the copy made in setAdapterListView, or the
	 * intent rows before the first update.
	 */
	public ArrayList<Hotel> getAdapterHotels() {
		return adapter.list;
	}	
}
