/*
 * Shows a pageable hotel list beside a map screen, starting from the hotels passed in the
 * launching intent. Refresh and get-more start background threads that write the page number and
 * sort type into HotelApi's shared static argument array under a lock on HotelApi.class, then call
 * checkHotel and post a message to the handler. On the main thread the handler merges a fetched
 * page into moreList and pushes hotels to whichever map activity the "isShowBaiduMap" extra
 * selects. It then copies moreList into the adapter and decides whether get-more stays visible.
 * The isDoMore flag, set before a thread starts and cleared by the handler, tells the handler
 * which path produced the result.
 */
package com.bravodex.turboradio.hotel;

import android.app.Activity;
import android.app.ActivityManager;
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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.api.HotelApi;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.map.MapLoadData;
import com.bravodex.turboradio.common.map.TRBaiduMapActivity;
import com.bravodex.turboradio.common.map.TRMapActivity;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;

public class HotelOrderMapView extends Activity
{
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance.
	 */
	public static HotelOrderMapView hotelOrderMapView;
	HotelOrderInfo hotelOrderInfo;
	AutoGetMoreListView lvContent;
	HotelListViewAdapter adapter;
	boolean isShowListView = true;
	boolean isFirstDownload = true;
	
	LayoutInflater inflater;
	PopupWindow popupWindow = null;
	ArrayList<Hotel> hotels;
	ArrayList<Hotel> mapHotels = null;
	/**
	 * Page number sent as the first API argument; each update resets it to 1 and each get-more
	 * increments it before requesting.
	 */
	private int currentPage = 1;
	boolean isDataChange = false;
	private boolean isDoMore = false;
	/**
	 * Holds only the latest page fetched by doMore; the handler appends it to moreList and, when
	 * paging, sends just this page to the map.
	 */
	ArrayList<Hotel> moreHotels = null;
	private static final int MSG_UPADTA_LISTVIEW = 2;
	private static final int MSG_CHECK = 3;
	private static final int MSG_ERROR = 4;
	private boolean isShowBaiduMap = false;
    /**
     * Set by the two-argument doUpdate and never cleared here, so later refreshes keep adding it
     * to the map's list.
     */
    private Hotel chooseHotel = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// moreList must exist before the intent's hotels are copied into it; if the intent lacks
		// "mapDatas", hotels is null and the addAll below throws.
		moreList = new ArrayList<Hotel>();
		hotels = (ArrayList) getIntent().getSerializableExtra("mapDatas");
		isShowBaiduMap = getIntent().getBooleanExtra("isShowBaiduMap",false);
		moreList.addAll(hotels);
		setContentView(R.layout.hotel_order_detail_nealy_search);
		initListview();
		hotelOrderMapView = this;

	}

	/**
	 * Restarts paging at page 1 with the given sort type and replaces moreList with the result;
	 * any failure posts MSG_ERROR instead.
	 */
	protected void doUpdate(final String sortType)
	{
		currentPage = 1;
		final int page = currentPage;
		isDoMore = false;
		HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(false);
		isDataChange = true;

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// The lock keeps concurrent fetches from interleaving their writes to the
					// shared argument array that checkHotel reads.
					synchronized (HotelApi.class)
					{
						HotelApi.valueArr[0] = page + "";
						HotelApi.valueArr[1] = sortType;
						moreList = HotelApi.checkHotel(HotelOrderMapView.this, HotelApi.keyArr, HotelApi.valueArr);
					}
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPADTA_LISTVIEW;
					handler.sendMessage(msg);
				} catch (TRException e)
				{
					Message message = handler.obtainMessage();
					message.what = MSG_ERROR;
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (Exception e)
				{
					Message message = handler.obtainMessage();
					message.what = MSG_ERROR;
					handler.sendMessage(message);
				}

			}
		}).start();

	}
	
	protected void doUpdate(final String sortType,MapLoadData mapLoadData)
	{
		currentPage = 1;
		final int page = currentPage;
		isDoMore = false;
		HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(false);
		isDataChange = true;
		// The cast requires the given map item to be a Hotel.
		chooseHotel= (Hotel) mapLoadData;
		
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					synchronized (HotelApi.class)
					{
						HotelApi.valueArr[0] = String.valueOf(page);
						HotelApi.valueArr[1] = sortType;
						moreList = HotelApi.checkHotel(HotelOrderMapView.this, HotelApi.keyArr, HotelApi.valueArr);
					}
					Message msg = handler.obtainMessage();
					msg.what = MSG_UPADTA_LISTVIEW;
					handler.sendMessage(msg);
				} catch (TRException e)
				{
					Message message = handler.obtainMessage();
					message.what = MSG_ERROR;
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (Exception e)
				{
					Message message = handler.obtainMessage();
					message.what = MSG_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * Requests the next page with whatever sort type the last update left in valueArr[1]; after a
	 * refresh at page 1, two get-more calls request pages 2 and 3.
	 */
	protected void doMore()
	{
		HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(false);
		isDataChange = true;
		isDoMore = true;

		currentPage++;
		final int page = currentPage;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					synchronized (HotelApi.class)
					{
						HotelApi.valueArr[0] = page + "";
						moreHotels = HotelApi.checkHotel(HotelOrderMapView.this, HotelApi.keyArr, HotelApi.valueArr);
					}
				} catch (Exception e)
				{
					Message msg = new Message();
					msg.what = MSG_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
					// Returning here keeps the success message from also being sent.
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = MSG_UPADTA_LISTVIEW;
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_UPADTA_LISTVIEW:
				// With no adapter there is nothing to fill, so only doShowLoading(true) runs.
				if (adapter == null)
				{
					HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(true);
					break;
				}
				if (isDoMore)
				{
					// The append runs on the main thread before updateView, so the copy made for
					// the adapter includes the new page.
					moreList.addAll(moreHotels);
				}

				System.out.println("updateView.start:"+new Date().getMinutes()+":::"+new Date().getSeconds());
                updateView(isDoMore);
				
				// Decides whether get-more is shown again from the new page when paging, else from
				// the adapter's new list. That matters after a refresh, which hides it.
				controlGetMoreHasShow(isDoMore ? moreHotels : adapter.list);
				
				if (isDoMore)
				{
					isDoMore = false;
				}
				
				HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(true);
				
				// Logs available system memory and this process's memory figures after each
				// update; nothing here reads them afterwards.
				ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
				
		        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		        activityManager.getMemoryInfo(outInfo);
		        
		        System.out.println("memoryInfo:"+outInfo.availMem);
				int pid = android.os.Process.myPid() ;
				Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{pid}) ;
				for (Debug.MemoryInfo info : memoryInfos)
				{
				   
					System.out.println("memoryInfos:"+info.getTotalPrivateDirty()+":"+info.getTotalPss()+":::"+info.getTotalSharedDirty());
				}
				
				break;
			case MSG_ERROR:
				// Get-more stays hidden until a later successful update shows it again through
				// controlGetMoreHasShow.
				lvContent.setHideGetMore(true);
				adapter.notifyDataSetChanged();
				HotelOrderShowMapView.hotelOrderShowMapView.doShowLoading(true);
				if (HotelApi.errorInfo != null)
				{
					// A server message is shown only for refresh failures and is cleared either
					// way; without one, the connection-failure toast appears on both paths.
					if (!isDoMore)
					{
						Toast.makeText(HotelOrderShowMapView.HotelOrderShowMapViewActivity, HotelApi.errorInfo, Toast.LENGTH_LONG).show();
					}
					HotelApi.errorInfo = null;
				} else
				{
					Toast.makeText(HotelOrderShowMapView.HotelOrderShowMapViewActivity, getResources().getString(R.string.hotel_service_conn_failed), Toast.LENGTH_LONG).show();
				}
				if (isDoMore)
				{
					isDoMore = false;
				}
				break;
			case MSG_CHECK:
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (hotelOrderMapView == this)
		{
			hotelOrderMapView = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		
		// Back finishes whichever host map screens are set and not already finishing, and skips
		// the default back handling.
		if(HotelOrderShowMapView.hotelOrderShowMapView != null && !HotelOrderShowMapView.hotelOrderShowMapView.isFinishing()){
			HotelOrderShowMapView.hotelOrderShowMapView.finish();
		}
		
		if(HotelOrderShowMapView.hotelOrderShowOneMapView != null&& !HotelOrderShowMapView.hotelOrderShowOneMapView.isFinishing()){
			HotelOrderShowMapView.hotelOrderShowOneMapView.finish();
		}
		
		
	}

	private void initListview()
	{
		lvContent = (AutoGetMoreListView) findViewById(R.id.hotel_order_detail_search_autoGetMoreListView);
		lvContent.setFadingEdgeLength(0);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider((getResources().getDrawable(android.R.color.transparent)));
		lvContent.setHideGetMore(false);

		// The adapter starts on the intent's list while moreList is a separate copy; the two stay
		// apart until setAdapterListView replaces the adapter's list.
		adapter = new HotelListViewAdapter(HotelOrderShowMapView.hotelOrderShowMapView, hotels, true,HotelOrderShowMapView.HotelOrderShowMapViewActivity);
		lvContent.setAdapter(adapter);
		controlGetMoreHasShow(adapter.list);
		
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Hotel hotel = (Hotel) lvContent.getItemAtPosition(position);
				// The detail screen receives this activity's own intent, with the clicked hotel
				// added as "mapLoadData" and the shared order info carrying its name.
				Intent intent = getIntent();
				intent.putExtra("mapLoadData", hotel);
				HotelOrderShowMapView.hotelOrderInfo.setHotelName(hotel.hotelName);
				intent.putExtra("hotelOrderInfo", HotelOrderShowMapView.hotelOrderInfo);
				HotelOrderShowMapView.HotelOrderShowMapViewActivity.startContentView(HotelDetailView.class, intent);
			}
		});
		lvContent.setOnRefreshListener(new OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				lvContent.setHideGetMore(true);
				doUpdate(String.valueOf(HotelOrderShowMapView.hotelOrderShowMapView.updateType));
				// refreshFinished runs as soon as the fetch thread starts, so the indicator closes
				// before the result arrives; getMoreFinished below behaves the same way.
				lvContent.refreshFinished();
			}

		});
		lvContent.setOnGetMoreListener(new OnGetMoreListener()
		{
			@Override
			public void onGetMore()
			{
				doMore();
				lvContent.getMoreFinished();
			}
		});
	}
	
	/**
	 * Gives the adapter a copy, so later appends to moreList leave its rows unchanged until the
	 * next call. It scrolls to the top only on refresh, so paging keeps the scroll position.
	 */
	synchronized private void setAdapterListView(ArrayList<Hotel> hotels,boolean isDoMore){
		adapter.list = new ArrayList<Hotel>(hotels);
		adapter.notifyDataSetChanged();
		if(adapter.list.size()<5){
			lvContent.setHideGetMore(true);
		}
		if(!isDoMore){
			lvContent.setSelection(0);
		}
		
	}
	/**
	 * When paging the caller passes only the new page, so a short last page of 3 hotels hides
	 * get-more even if the whole list holds 40.
	 */
	private void controlGetMoreHasShow(ArrayList<Hotel> hotels){
        // The check reads the given rows. Below 5 entries get-more is hidden.
        if(hotels.size()<5){
        	lvContent.setHideGetMore(true);
        }else{
        	lvContent.setHideGetMore(false);
        }
	}
	
	/**
	 * When paging the map gets only the new page, otherwise the full list plus chooseHotel; the
	 * list view always gets the full moreList without chooseHotel.
	 */
	private void updateView(boolean isDoMore){
		
		ArrayList<Hotel> hotels = new ArrayList<Hotel>();
		hotels.addAll(moreList);
		if(chooseHotel != null){
			hotels.add(chooseHotel);
		}
        
		if(isShowBaiduMap){
	        if (isDoMore)
	        {
	        	TRBaiduMapActivity.trMapActivity.updateMapView(moreHotels,isDoMore);
	        } else
	        {
	        	TRBaiduMapActivity.trMapActivity.updateMapView(hotels,isDoMore);
	        }
		}else{
	        if (isDoMore)
	        {
	        	TRMapActivity.trMapActivity.updateMapView(moreHotels,isDoMore);
	        } else
	        {
	        	TRMapActivity.trMapActivity.updateMapView(hotels,isDoMore);
	        }
		}

        setAdapterListView(moreList,isDoMore);
        System.out.println("updateListView.over:"+new Date().getMinutes()+":::"+new Date().getSeconds());
	}

	public ArrayList<Hotel> getAdapterHotels()
	{
		// Returns the adapter's own list rather than a copy.
		return adapter.list;
	}
	
    /**
     * Assigned in onCreate, in both doUpdate threads and read by the handler on the main thread.
     */
    private ArrayList<Hotel> moreList;

}
