/*
 * Browses medicine categories on two levels with a single view class, chosen by the "type" intent
 * extra. At level one it loads the top categories with no parameters; at any other level it loads
 * the children of classify_id. The load runs on a background thread and posts the list to the
 * handler, and onHandleMessage sets it as the adapter. Tapping a top category opens another
 * instance at level two. Tapping a child category first checks in the background that it has any
 * medicines, then either opens MedicamentListView or shows an alert.
 */
package com.bravodex.turboradio.medicament;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MedicamentApi;
import com.bravodex.turboradio.api.MedicamentList;
import com.bravodex.turboradio.api.MedicamentType;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面
 */
public class MedicamentTypeSearch extends MainContentView implements AdapterView.OnItemClickListener {
	/** 第一层数据 */
	public static final String TYPE_ONE = "one";
	/** 第二层数据 */
	public static final String TYPE_TWO = "two";
	private static final int  HANDLER_ONE = 1;
	private static final int  HANDLER_TWO = 2;
	private static final int  HANDLER_CATEGROY = 3;

	/**
	 * Posted when a request throws, so the handler only hides the loading indicator.
	 */
	private static final int  HANDLER_ERROR = 4;
	private TextView typeName;
	private ListView typeList;
	private String type;
	private Icon icon;
	private final static String TAG = MedicamentTypeSearch.class.getSimpleName(); 
	public MedicamentTypeSearch(MainActivity context,Intent intent) {
		super(context,intent);
	}

	@Override
	protected void initContent() {
		typeName = (TextView)findViewById(R.id.typeName);
		typeList = (ListView)findViewById(R.id.typeList);
		typeList.setOnItemClickListener(this);
		Intent intent = getIntent();
		icon = (Icon) intent.getSerializableExtra("icon");
		type = intent.getStringExtra("type");
		// Any type other than TYPE_ONE is treated as the second level and needs the classify_id
		// and classify_name extras.
		if(TYPE_ONE.equals(type)){
			typeName.setText(getResources().getString(R.string.searchType));
			getTypeData(HANDLER_ONE,new String[]{},new String[]{});
			}else{
				typeName.setText(intent.getStringExtra("classify_name"));
				getTypeData(HANDLER_TWO,new String[]{"id"},new String[]{intent.getStringExtra("classify_id")});
			}
	}

	
	@Override
	protected int getContentView() {
		return R.layout.medicament_type;
	}
	
	/**
	 * Written by the loading thread and read by onItemClick, where click positions match because
	 * the adapter is built from this same list.
	 */
	private ArrayList<MedicamentType> typesList;
	
	public void getTypeData(final int type,final String []k,final String[] v){
		doShowLoading(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					typesList = MedicamentApi.getList(k,v);
					 // The success message keeps its default what and carries the list in obj;
					 // onHandleMessage treats every message other than HANDLER_ERROR as such a
					 // list.
					 Message msg = handler.obtainMessage();
					 msg.obj=typesList;
					 handler.sendMessage(msg);
				} catch (TRException e) {
					e.printStackTrace();
					handleServerError(e);
					handler.sendEmptyMessage(HANDLER_ERROR);
				}
			}
		}).start();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if(msg.what==HANDLER_ERROR){
			doShowLoading(true);
		}else{
			// An empty list leaves the adapter unset, though the loading indicator is still
			// hidden.
			if(((ArrayList<MedicamentType>)msg.obj).size()>0){
				typeList.setAdapter(new MedicamentSearchByTypeAdapter(main, (ArrayList<MedicamentType>)msg.obj));
			}
			doShowLoading(true);
		 }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if(TYPE_ONE.equals(type)){
			Intent intent = new Intent(main, MedicamentTypeSearch.class);
			intent.putExtra("type",TYPE_TWO);
			intent.putExtra("icon", icon);
			// Each level-two view receives the tapped category's id and name to load and label its
			// children.
			intent.putExtra("classify_id", typesList.get(position).id);
			intent.putExtra("classify_name", typesList.get(position).name);
			main.startContentView(MedicamentTypeSearch.class, intent);
		}else{
			// 查询该分类下的药品，无数据则弹出提示
				new AsyncTask<String, Boolean, List<MedicamentList>>() {
					@Override
					protected List<MedicamentList> doInBackground(String... params) {
						List<MedicamentList> list = null;
						try {
							// Requests the first page of 10 items, sort 1, which are the same
							// defaults MedicamentListView uses, just to see whether the category
							// has anything.
							list = MedicamentApi.allMedicaments(new String[]{"categroy_id","page","page_size","sort"}, new String[]{params[0],"1","10","1"});
						} catch (TRException e) {
							e.printStackTrace();
							handleServerError(e);
							// On failure the error message is posted and null is returned, which
							// onPostExecute turns into an empty list and the no-medicine alert.
							handler.sendEmptyMessage(HANDLER_ERROR);
						}
						return list;
					}
					
					@Override
					protected void onPostExecute(java.util.List<MedicamentList> result) {
						doShowLoading(true);
						result = result ==null ? new ArrayList<MedicamentList>():result;
						if(result.size()>0){
							Intent intent = new Intent();
							intent.putExtra("icon", icon);
							// MedicamentListView.initParams reads categroy_id to filter its list;
							// the target class is passed separately to startContentView.
							intent.putExtra("categroy_id",typesList.get(position).id);
							main.startContentView(MedicamentListView.class, intent);
						}else{
							MedicamentCommonView.alert(main,R.string.medicament_no_number);
						}
						super.onPostExecute(result);
					};
					
					@Override
					protected void onPreExecute() {
						doShowLoading(false);
						super.onPreExecute();
					}
					
				}.execute(typesList.get(position).id);
			}
	}
}
