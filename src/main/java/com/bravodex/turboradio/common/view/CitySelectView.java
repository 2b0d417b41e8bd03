/*
 * Shows a city picker: a fixed block of hot cities, then every city from a bundled JSON asset
 * grouped under letter header rows, with a side letter index for jumping between groups.
 * initContent starts HandleDataThread, which reads and parses the asset, builds the display list
 * and the group start table arrListCount, and wires the click, scroll and touch listeners. It then
 * posts message 1 so onHandleMessage attaches both adapters. Tapping a non-header row stores it in
 * city and posts message 2, which puts it in the launching intent as the "city" extra, sets
 * RESULT_OK and finishes. Scrolling shows the current group letter in one reused custom toast.
 */
package com.bravodex.turboradio.common.view;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.City;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectView extends MainContentView implements AbsListView.OnScrollListener
{
	private LayoutInflater mInflater;
	private ListView listView;
	private ListView listIndex;
	private ArrayList<City> listBasicData = new ArrayList<City>();

	myAdapter adapter;
	CityIndexAdapter cityAdapter;
	int preScrollPosition = -1;
	int prePositionIncrease = 0;
	String hotCity = null;
	private final int POSITION_I = 9;
	private final int POSITION_O = 15;
	private final int POSITION_U = 22;
	private final int POSITION_V = 23;
	int i = 0;

	ImageView ivIndex;

	FrameLayout frameLayout;

	Bitmap bitmap;

	City city;

	private boolean isFirst = true;

	public CitySelectView(MainActivity context, Intent intent)
	{
		super(context, intent);

		// The toast must exist before initToast gives it its custom layout; showToast and onPause
		// use this single instance.
		toast = new Toast(main);
		initToast();
	}

	private ArrayList<City> list = new ArrayList<City>();
	private int arrListCountIndex = 0;
	/**
	 * Holds the list position of each group header: slot 0 is the hot block, and each later slot
	 * is the next letter group in the order rebuildList met them.
	 */
	private int[] arrListCount = null;

	@Override
	protected int getContentView()
	{
		return R.layout.hotel_city_list;
	}

	@Override
	protected void initContent()
	{
		// This is the same string rebuildList puts on the hot block header; the index click
		// listener compares against it to send the list back to the top.
		hotCity = getResources().getString(R.string.hotel_hot_city_reduce);

		doShowLoading(false);
		new HandleDataThread().start(); // 获取组装后的城市列表
	}

	class HandleDataThread extends Thread // 获取组装后的城市列表
	{
		@Override
		public void run()
		{
			// Runs off the handler. The adapters are attached only when message 1 arrives, after
			// the list has been built.
			// 读取城市JSON数据包 = 初始化城市集合
			listBasicData = jsonParce(getFromAssets("init/city.txt"));
			initShowData();

			mInflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView = (ListView) findViewById(R.id.list_view);

			frameLayout = (FrameLayout) findViewById(R.id.fl_listview_index);
			ivIndex = (ImageView) findViewById(R.id.hotel_listview_index_iv);

			adapter = new myAdapter();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3)
				{
					// Header rows have names starting with "-" and are ignored, so only real
					// cities become results.
					String cityName = list.get(index).getCityName();
					if (!cityName.startsWith("-"))
					{
						city = list.get(index);
						// handler 返回结果
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);

					}
				}

			});

			listView.setOnScrollListener(CitySelectView.this);

			listIndex = (ListView) findViewById(R.id.city_index);

			String[] indexItems = getResources().getStringArray(R.array.city_index);
			final List<String> cityIndex = new ArrayList<String>();
			for (int i = 0; i < indexItems.length; i++)
			{
				cityIndex.add(indexItems[i]);
			}
			cityAdapter = new CityIndexAdapter(main, cityIndex);
			listIndex.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					String pingyin = cityIndex.get(position);
					// The hot label scrolls to position 0; any other label searches the letter
					// groups.
					if (!hotCity.equals(pingyin))
					{
						int index = 0;
						// The search starts at 20 to skip the hot block in slots 0 to 19. It stops
						// at the first entry whose pinyin starts with the tapped label, case
						// ignored; if none matches, index stays 0 and the list goes to the top.
						for (int i = 20; i < list.size(); i++)
						{
							String pinyin = list.get(i).getCityPinyin().substring(0, 1);
							if (pinyin.equalsIgnoreCase(pingyin))
							{
								index = i;
								break;
							}
						}

						listView.setSelection(index);
					}
					else
					{
						listView.setSelection(0);
					}
				}
			});

			listIndex.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{

					// Places a 33x100 dp bubble 17 dp from the left, its top 50 dp above the
					// finger, so the bubble's middle follows the touch point.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CommonUtil.dip2px(main.getApplication(), 33.0F), CommonUtil.dip2px(
							main.getApplication(), 100.0F));
					layoutParams.gravity = Gravity.TOP;
					layoutParams.leftMargin = CommonUtil.dip2px(main.getApplication(), 17.0F);
					layoutParams.topMargin = (int) event.getY() - CommonUtil.dip2px(main.getApplication(), 50.0F);
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						ivIndex.setImageResource(R.drawable.hotel_shape_round_image);
						ivIndex.setLayoutParams(layoutParams);
						ivIndex.setVisibility(View.VISIBLE);
					}

					// Picks the index row under the finger by dividing touch y by one row's
					// height: a 520 px view with 26 entries gives 20 px rows, so y = 210 gives
					// position 10.
					int position = (int) (event.getY() / (v.getHeight() / cityIndex.size()));

					if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > 0)
					{
						ivIndex.setLayoutParams(layoutParams);
						ivIndex.setVisibility(View.VISIBLE);

						// 跳过没有城市的字母，把索引位置换算成分组序号
						if (position < 0)
						{
							position = 0;
						}
						// Worked trace: position 10 becomes 9 at the first check and passes the
						// rest, giving arrListCount[9]; position 24 falls through 23, 22 and 21 to
						// 20; position 26 falls to 22 and is held at POSITION_U, so the largest
						// slot read is 22.
						if (position > POSITION_I)
						{
							position--;
						}
						if (position > 14)
						{
							position--;
						}
						if (position > 20)
						{
							position--;
						}
						if (position > 20)
						{
							position--;
						}
						if (position >= POSITION_U)
						{
							position = POSITION_U;
						}

						listView.setSelection(arrListCount[position]);
					}

					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						ivIndex.setImageResource(android.R.color.transparent);
					}

					// Returning false leaves the touch to listIndex itself, so a tap still reaches
					// its item click listener.
					return false;
				}
			});

			// The list shows the top of the hot block first.
			listView.setSelection(0);

			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	class myAdapter extends BaseAdapter
	{
		City item;
		View convertView;

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The row view is always inflated fresh; the passed convertView is stored only to be
			// replaced.
			this.convertView = convertView;
			item = list.get(position);

			if (item.getCityName().startsWith("-"))
			{
				this.convertView = mInflater.inflate(R.layout.city_list_item_city_index, null);
				TextView tv = (TextView) this.convertView.findViewById(R.id.city_list_item_city_index);
				// Header rows show their name without the dash, in upper case ("-b" shows "B"),
				// disabled so they look unselectable.
				tv.setText(item.getCityName().substring(1, item.getCityName().length()).toString().toUpperCase());
				tv.setEnabled(false);
			}
			else
			{
				this.convertView = mInflater.inflate(R.layout.city_list_item_city, null);
				TextView tv = (TextView) this.convertView.findViewById(R.id.city_list_item_city);
				tv.setFocusable(false);
				tv.setText(item.getCityName());
			}
			return this.convertView;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3)
	{
		String pingyin = null;

		// Positions 0 to 19 are the hot block; from 20 on, the toast shows the upper-cased first
		// pinyin letter of the first visible entry. The toast text is refreshed on every scroll
		// callback.
		if (firstVisibleItem > 19)
		{
			City city = list.get(firstVisibleItem);
			pingyin = city.getCityPinyin().substring(0, 1).toUpperCase();
		}

		if (firstVisibleItem <= 19)
		{
			showToast(getResources().getString(R.string.hotel_hot_city));
		}
		else
		{
			showToast(pingyin);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1)
	{
	}

	private Toast toast;
	private TextView toastMessage;

	private void initToast()
	{
		LayoutInflater inflater = main.getLayoutInflater();
		View layout = inflater.inflate(R.layout.hotel_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		toastMessage = (TextView) layout.findViewById(R.id.text);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);

	}

	@Override
	protected void onPause()
	{
		// The text is cleared and the toast cancelled so it does not stay on screen after the view
		// pauses.
		toastMessage.setText(null);
		toast.cancel();
		super.onPause();
	}

	// 初始化显示数据
	public void initShowData()
	{
		list.clear();
		// The list is replaced whole by a newly built one; the adapters read the field each time,
		// so they see the new list.
		list = rebuildList(listBasicData, this);
	}

	public void showToast(String s)
	{
		// Changing the text and calling show again keeps a single toast on screen rather than
		// stacking new ones.
		toastMessage.setText(s);
		toast.show();
	}

	public String getFromAssets(String fileName) // 读取Assets文件
	{
		String Result = "";
		InputStreamReader inputReader = null;
		try
		{
			// Reads the asset as UTF-8 in 1024-char chunks appended to Result; on any failure it
			// logs and returns what was read so far, which may be "".
			inputReader = new InputStreamReader(getResources().getAssets().open(fileName), "utf-8");
			char[] buffer = new char[1024];
			int len;
			while ((len = inputReader.read(buffer)) != -1)
			{
				Result += new String(buffer, 0, len);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (inputReader != null)
			{
				try
				{
					inputReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return Result;
	}

	private ArrayList<City> jsonParce(String str) // 解析JSON字符串
	{
		ArrayList<City> list = new ArrayList<City>();
		JSONObject json = null;
		JSONArray jsonArray = null;
		try
		{
			// Expects a top-level object whose "data" array holds one four-string array per city.
			json = new JSONObject(str);
			jsonArray = json.getJSONArray("data");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONArray objArr = (JSONArray) jsonArray.opt(i);
			try
			{
				// A row that fails to give four strings is logged and skipped; the other rows are
				// still added.
				list.add(new City(objArr.getString(0), objArr.getString(1), objArr.getString(2), objArr.getString(3)));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			doShowLoading(true);
			listView.setAdapter(adapter);
			listIndex.setAdapter(cityAdapter);
		}
		else if (msg.what == 2)
		{
			// When the extra is missing the hotel branch is taken; both branches return the picked
			// city, and the other one also puts the "icon" extra back.
			boolean isHotelModule = getIntent().getBooleanExtra("isHotelModule", true);
			if (!isHotelModule)
			{
				Intent intent = getIntent();
				intent.putExtra("city", city);
				intent.putExtra("icon", getIntent().getSerializableExtra("icon"));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else
			{
				Intent intent = getIntent().putExtra("city", city);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	public ArrayList<City> rebuildList(List<City> list, CitySelectView cityselect) // 接受 json 转换后的城市列表
	{
		// The table has 30 slots: slot 0 for the hot block, leaving room for 29 letter groups.
		arrListCount = new int[30];
		arrListCountIndex = 0;
		// Starting with "0" makes the first city open a new group unless its pinyin begins with
		// "0".
		String hotelCityIndex = "0";
		ArrayList<City> citys = new ArrayList<City>();
		arrListCount[arrListCountIndex] = 0;
		// 先添加热点城市20个
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_hot_city_reduce), null));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_beijing), "53"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_changsha), "199"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_chengtu), "324"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_dalian), "248"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_guangzhou), "80"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_haikou), "127"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_hangzhou), "383"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_hongkong), "395"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_kunming), "373"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_nanjing), "224"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_qingdao), "292"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_sanya), "133"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_shanghai), "321"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_shenyang), "256"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_shenzhen), "91"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_suzhou), "226"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_wuhan), "192"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_xiamen), "61"));
		citys.add(new City(cityselect.getResources().getString(R.string.hotel_xian), "317"));

		for (City item : list)
		{
			// Input must be sorted by pinyin: a new header is added each time the first character
			// changes, so a letter met in two runs gets two headers and two table slots.
			String temp = item.getCityPinyin().substring(0, 1);
			if (!temp.equals(hotelCityIndex))
			{
				hotelCityIndex = temp;
				City city_index = addHotelCityIndex(hotelCityIndex);
				citys.add(city_index);
				citys.add(item);
				arrListCountIndex++;
				// Stores the header's position: with the 20 hot entries, the first letter's header
				// goes in at 20 and its city at 21, the size becomes 22, and slot 1 gets 20.
				arrListCount[arrListCountIndex] = citys.size() - 2;
			}
			else
			{
				citys.add(item);
			}
		}

		return citys;
	}

	public static City addHotelCityIndex(String city_index)
	{
		// Builds a header entry: the name is "-" plus the letter, and the letter is repeated in
		// the next two fields so the index search can match it by pinyin.
		return new City("-" + city_index, city_index, city_index, "0");
	}

}
