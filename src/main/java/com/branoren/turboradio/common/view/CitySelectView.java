/*
 * Shows a city picker: a background thread reads city rows from a JSON asset, places a fixed block
 * of hot cities first and then groups the rest under letter header rows, and a tap returns the
 * chosen city to the caller as an OK result. The worker thread builds list and arrListCount, looks
 * up the views and wires the listeners, then sends message 1 so onHandleMessage attaches the
 * adapters. A tap on a city sends message 2, which puts the city into the intent and finishes. A
 * side column of letters moves the main list, by a tap that scans for the letter or by a drag that
 * maps finger height through arrListCount. While the list scrolls, a reused custom toast shows the
 * letter of the top row's group.
 */
package com.branoren.turboradio.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.City;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the main list as its scroll listener, so onScroll can name the group at the top of
 * the screen.
 */
public class CitySelectView extends MainContentView implements AbsListView.OnScrollListener{
	// 视图
	private ListView listView;
	/**
	 * Side column of index letters, built from R.array.city_index; a row equal to hotCity jumps
	 * back to the top.
	 */
	private ListView listIndex;
	myAdapter adapter;
	CityIndexAdapter cityAdapter;// 索引适配器
	private LayoutInflater mInflater;
	
	FrameLayout frameLayout;
	ImageView ivIndex;
	
	// 数据表
	City city;
	/**
	 * Cities as parsed from the asset, in file order, before the hot block and the header rows are
	 * added.
	 */
	private ArrayList<City> listBasicData = new ArrayList<City>();// 现实数据用到的list
	/**
	 * Rows actually shown: rows 0..19 are the hot block (the label and 19 cities), then each
	 * letter group as a header row followed by its cities. initShowData replaces it with a new
	 * list.
	 */
	private ArrayList<City> list = new ArrayList<City>();// 现实数据用到的list

	// 界面显示效果
	private final int POSITION_I = 9; //I位置
	private final int POSITION_O = 15; //O位置
	private final int POSITION_U = 22; //U位置
	private final int POSITION_V = 23; //V位置
	
	Bitmap bitmap;
	
	int i = 0;
	
	private boolean isFirst = true;
	
	// 索引数组的当前下标 专用于ListView索引触摸效果
	private int arrListCountIndex = 0;

	/* 在数组中第几项开始有字母SIZE是数组长度 专用于ListView索引触摸效果 */
	private int[] arrListCount = null;
	
	int preScrollPosition = -1;
	int prePositionIncrease = 0;	
	
	/**
	 * One toast is reused for every letter hint; showToast only swaps the text in toastMessage.
	 */
	private Toast toast;
	
	private TextView toastMessage;
	
	/**
	 * Set in initContent before the worker thread starts, because the index click handler compares
	 * the tapped letter against it.
	 */
	String hotCity = null;
	
	public CitySelectView(MainActivity _main,Intent _intent) {
		super(_main,_intent);
		// The toast must exist before initToast, which gives it its custom layout, duration and
		// gravity.
		toast = new Toast(main);
		initToast();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.hotel_city_list;
	}
	//创建并初始化窗口
	@Override
	protected void initContent() {
		hotCity = this.getResources().getString(R.string.hotel_hot_city_reduce);
		// Called with false here and with true when message 1 is handled, after the worker has
		// built the data and the adapters.
		doShowLoading(false);
		// Parsing and list building run on this thread; neither list shows any rows until message
		// 1 attaches the adapters.
		new HandleDataThread().start();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	//listView控件滚动时触发的回调函数
	//用于实现显示字母的Toast
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		String mIndexText = null;
		// Rows 0..19 are the hot block, so the hot-city label is shown for them. From row 20 on,
		// the first letter of the top row's pinyin names its group, header rows included. Example:
		// if row 25 belongs to group "b", the hint shows "B".
		if(firstVisibleItem > 19){
			City city = list.get(firstVisibleItem);
			mIndexText = city.getCityPinyin().substring(0, 1).toUpperCase();
		}
		if (firstVisibleItem <= 19) {
			showToast(getResources().getString(R.string.hotel_hot_city));
		} else {
			showToast(mIndexText);
		}
	}

	@Override
	protected void onPause() {
		// Clearing the text and cancelling keeps a pending letter hint from staying on screen
		// after this view pauses.
		toastMessage.setText(null);
		toast.cancel();
		super.onPause();
	}
	

	class HandleDataThread extends Thread{
		@Override
		public void run(){
			// If reading the asset fails, getFromAssets returns an empty or partial string.
			listBasicData = jsonParce(getFromAssets("init/city.txt"));
			// Builds list and arrListCount from listBasicData. Both must be ready before the click
			// and touch handlers below read them.
			initShowData();
			mInflater = (LayoutInflater) CitySelectView.main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			listView = (ListView) findViewById(R.id.list_view);
			
			frameLayout = (FrameLayout) findViewById(R.id.fl_listview_index);
			ivIndex = (ImageView) findViewById(R.id.hotel_listview_index_iv);
			
			//listView控件对应适配器
			adapter = new myAdapter();
			

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {					
					// Header rows, whose name starts with "-", are ignored. Only a city row is
					// stored in city and sent to the handler as message 2.
					if(!(list.get(position)).getCityName().startsWith("-")){
						city = list.get(position);
						Message m = handler.obtainMessage();
						m.what = 2;
						handler.sendMessage(m);
					}					
				}
			});
			
			listView.setOnScrollListener(CitySelectView.this);
			
			// 索引ListView
			listIndex = (ListView) findViewById(R.id.city_index);

			// 获得索引的字母
			String[] indexArray = getResources().getStringArray(R.array.city_index);

			// 将索引转成List类型
			List<String> cityIndex = new ArrayList<String>();
			for (int i = 0; i < indexArray.length; i++) {
				cityIndex.add(indexArray[i]);
			}

			// 索引字母的适配器
			cityAdapter = new CityIndexAdapter(main, cityIndex);
			// 索引选中事件					
			listIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					String s = cityIndex.get(position);
					int index = 0;
					// Tapping the hot-city label always returns to row 0.
					if(!hotCity.equals(s)){
						// Starting at row 20 skips the hot-city block. Separator rows carry their
						// letter as pinyin, so the first match is the group's header. If no row
						// starts with the letter, index stays 0 and the list goes to the top.
						for(int i=20; i<list.size();i++){
							if(list.get(i).getCityPinyin().substring(0, 1).equalsIgnoreCase(s)){
								index = i;
								break;
							}
						}
						listView.setSelection(index);
					}else{
						listView.setSelection(0);
					}	
				
				}
			});

			listIndex.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The bubble is 33dp by 100dp, placed 17dp from the left. Its top is 50dp
					// above the finger, so it is centred on the touch point. Example: at a density
					// where 50dp is 100px, a touch at y=400px gives topMargin 300px.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							CommonUtil.dip2px(main.getApplication(), 33), 
							CommonUtil.dip2px(main.getApplication(), 100));
					params.gravity = Gravity.TOP;
					params.leftMargin = CommonUtil.dip2px(main.getApplication(), 17);
					params.topMargin = (int)event.getY()- CommonUtil.dip2px(main.getApplication(), 50);
					// A down event only shows the bubble; the list does not move until the finger
					// moves.
					if(event.getAction()==MotionEvent.ACTION_DOWN){						
						//显示框
						ivIndex.setImageResource(R.drawable.hotel_shape_round_image);
						ivIndex.setLayoutParams(params);
						ivIndex.setVisibility(View.VISIBLE);
					}					
					// Turns the touch height into a slot of the letter column by dividing by the
					// height of one slot, using integer division. Example: a 780px column with 26
					// entries gives 30px per slot, so y=305 gives slot 10.
					int position = (int) (event.getY() / (v.getHeight() / cityIndex
							.size()));
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& event.getY() > 0) {	
								
						// 左右间距
						ivIndex.setLayoutParams(params);
						ivIndex.setVisibility(View.VISIBLE);
						
						// 防止下标越界
						if (position < 0)
							position = 0;
						// Each check that passes moves the slot back by one, so several column
						// slots share one arrListCount entry, and the result is capped at
						// POSITION_U. Traced: slot 9 stays 9, 10 becomes 9, 16 becomes 14, 23
						// becomes 20, 25 becomes 21, and 26 or more becomes 22. arrListCount[0] is
						// row 0, the start of the hot block.
						if (position > POSITION_I)
							position--;
						if (position > 14)
							position--;
						if (position > 20)
							position--;
						if (position > 20)
							position--;
						if (position >= POSITION_U)
							position = POSITION_U; // 最后一个字母
						//利用字母索引和该字母开头的城市个数来跳转到具体的城市
						listView.setSelection(arrListCount[position]); // 请量注意索引与SIZE之间的关系
					}
					if(event.getAction()==MotionEvent.ACTION_UP){						
						ivIndex.setImageResource(android.R.color.transparent);
					}					
					// Returning false hands the event on to the letter list itself, so taps on it
					// still reach its onItemClick.
					return false;
				}
			});
			
			listView.setSelection(0);

			// Message 1 is sent last, after every view, listener and adapter has been prepared on
			// this thread.
			Message m = handler.obtainMessage();
			m.what = 1;
			handler.sendMessage(m);			
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		// The adapters are attached only here, so neither list reads list or cityIndex before the
		// worker thread has built them.
		if(msg.what == 1){
			doShowLoading(true);
			listView.setAdapter(adapter);
			listIndex.setAdapter(cityAdapter);
		}else if(msg.what == 2){
			// 非酒店模块时同时带回icon
			if(!getIntent().getBooleanExtra("isHotelModule", true)){
					Intent intent = getIntent();
					intent.putExtra("city", city);
					intent.putExtra("icon", getIntent().getSerializableExtra("icon"));
					CitySelectView.this.setResult(Activity.RESULT_OK, intent);
					finish();
			}else{
				Intent intent = getIntent().putExtra("city", city);
				CitySelectView.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};	
	
	/**
	 * Reads a UTF-8 asset in chunks of 1024 chars and joins them. Any exception is logged and
	 * whatever was read so far is returned, so a file that can't be opened yields an empty string.
	 */
	public String getFromAssets(String fileName){  
	    String Result="";  
	    InputStreamReader inputReader = null;
	    try {  
	        inputReader = new InputStreamReader(   
	                getResources().getAssets().open(fileName),"utf-8");   
	            char[] b = new char[1024];
	            int len;
	            while ((len = inputReader.read(b)) != -1) {  
	              Result = Result+new String(b, 0, len);  
		   }  
	      
	    } catch (Exception e) {   
	        e.printStackTrace();  
	    } finally {
	        if (inputReader != null) {
	            try {
	                inputReader.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }  
	    return Result;  
	}
	
	/**
	 * Expects a JSON object whose "data" member is an array of arrays. The first four strings of
	 * each inner array become one City, in file order. An inner array whose getString throws
	 * JSONException is logged and left out, so the result can be shorter than the data.
	 */
	private ArrayList<City> jsonParce(String _str){
		ArrayList<City> arrList = new ArrayList<City>();
		JSONArray jsArr = null;
		try {
			JSONObject jsObj = new JSONObject(_str);
			jsArr = jsObj.getJSONArray("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		for (int i = 0; i < jsArr.length(); i++) {
			JSONArray js = (JSONArray) jsArr.opt(i);
			try {
				arrList.add(new City(js.getString(0), js.getString(1),js.getString(2), js.getString(3)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return arrList;
	}
	
	
	//列表数据的初始化
	public void initShowData(){
		// list is replaced by a new list rather than filled in place. The adapter reads the field
		// on each call, so it sees the new rows.
		list.clear();
		list = rebuildList(listBasicData, CitySelectView.this);		
	}

	//城市适配器
	class myAdapter extends BaseAdapter {
		View convertView;
		City city;
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertVie, ViewGroup parent) {
			// A new row view is inflated on every call and the recycled view is not reused, so
			// header and city layouts never get mixed.
			this.convertView = convertVie;
					
			city = list.get(position);
			
			if(city.getCityName().startsWith("-")){//城市名首字母
				TextView tv;
				convertView  = mInflater.inflate(R.layout.city_list_item_city_index, null);
				tv  = (TextView)convertView.findViewById(R.id.city_list_item_city_index);
				// Header rows show the text after the leading "-", upper-cased (for example "-b"
				// shows "B"), and their text view is disabled.
				tv.setText(city.getCityName().substring(1, city.getCityName().length()).toString().toUpperCase());
				tv.setEnabled(false);									
			}else{//城市名
				TextView tv;
				convertView = mInflater.inflate(R.layout.city_list_item_city, null);
				tv  = (TextView)convertView.findViewById(R.id.city_list_item_city);
				tv.setFocusable(false);
				tv.setText(city.getCityName());
			}		
			return convertView;
		
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	// 构建Toast
	private void initToast() {
		// Inflates the toast's custom layout. toastMessage is the TextView that showToast writes
		// into, so this must run before any showToast.
		LayoutInflater inflater = main.getLayoutInflater();
		View layout = inflater.inflate(R.layout.hotel_toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		toastMessage = (TextView) layout.findViewById(R.id.text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
	}
	
	// 显示Toast
	public void showToast(String message) {
		toastMessage.setText(message);
		toast.show();
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList<City> rebuildList(List<City> mList, CitySelectView hotelCitySelectView) {
		//arrListCount用来存储各字母开头的城市在列表中的下标,注意arrListCount的数值是紧扣着实际存入的数据变变化的.
		arrListCount = new int[30];//store hotelCity index in list
		arrListCountIndex = 0;
		// A first city whose pinyin starts with any other character therefore opens a new group.
		String mIndexText = "0";
		ArrayList<City> mIndexList = new ArrayList<City>();
		arrListCount[arrListCountIndex] = 0;
		// 加入常用城市
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_hot_city_reduce), null));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_beijing), "53"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_changsha), "199"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_chengtu), "324"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_dalian), "248"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_guangzhou), "80"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_haikou), "127"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_hangzhou), "383"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_hongkong), "395"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_kunming), "373"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_nanjing), "224"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_qingdao), "292"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_sanya), "133"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_shanghai), "321"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_shenyang), "256"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_shenzhen), "91"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_suzhou), "226"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_wuhan), "192"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_xiamen), "61"));
		mIndexList.add(new City(hotelCitySelectView.getResources().getString(R.string.hotel_xian), "317"));
		
		// Only consecutive cities with the same first letter are grouped, so an asset not sorted
		// by that letter would give one letter several headers.
		for (City HotelCity : mList) {

			String HotelCityPingyin = HotelCity.getCityPinyin()
					.substring(0, 1);

			if (!HotelCityPingyin.equals(mIndexText)) {
				mIndexText = HotelCityPingyin;
				// 设置新的分组的第一条
				mIndexList.add(addHotelCityIndex(mIndexText));

				// 设置这个城市
				mIndexList.add(HotelCity);

				// 设置索引对应的结果集下标
				arrListCountIndex++;
				// size - 2 is the header just added, not the city. Example: after the 20 hot rows,
				// the first city adds a header at row 20 and itself at row 21; size becomes 22, so
				// slot 1 holds 20.
				arrListCount[arrListCountIndex] = mIndexList.size() - 2;

			} else {
				/* 把子项加入 */
				mIndexList.add(HotelCity);
			}
		}
		return mIndexList;
	}

	/**
	 * 设置字母索引
	 * 
	 * @param mText
	 *            设置那个预定城市的字母开头
	 * @return
	 */
	public static City addHotelCityIndex(String mText) {
		// The leading "-" in the name is what getView and the item click handler use to tell a
		// header row from a city.
		return new City("-" + mText, mText, mText, "0");
	}
}
