/*
 * Browses medicine categories on two levels with one view class. With type "one" it loads the
 * top-level list; otherwise it loads the children of classify_id and shows classify_name as the
 * title. Tapping a top-level row opens this view again with type "two" for that category. Tapping
 * a child first fetches page 1 of that category's medicines and opens MedicamentListView with
 * categroy_id only when the page is non-empty; otherwise an alert is shown. typesList, written by
 * the loader thread, feeds both the adapter and the ids and names read on click, so row positions
 * line up.
 */
package com.branoren.turboradio.medicament;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicamentApi;
import com.branoren.turboradio.api.MedicamentList;
import com.branoren.turboradio.api.MedicamentType;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class MedicamentTypeSearch extends MainContentView implements AdapterView.OnItemClickListener {
	private static final String TAG = MedicamentTypeSearch.class.getSimpleName();
	private static final int HANDLER_ONE = 1;
	private static final int HANDLER_TWO = 2;
	private static final int HANDLER_CATEGROY = 3;
	private static final int HANDLER_ERROR = 4;
	public static final String TYPE_ONE = "one";
	public static final String TYPE_TWO = "two";
	private Icon icon;
	private String type;
	private ArrayList<MedicamentType> typesList;
	private ListView typeList;
	private TextView typeName;

	public MedicamentTypeSearch(MainActivity context, Intent intent) {
		super(context, intent);
	}
	
	@Override
	protected void initContent() {
		typeName = (TextView) findViewById(R.id.typeName);
		typeList = (ListView) findViewById(R.id.typeList);
		typeList.setOnItemClickListener(this);
		Intent intent = this.getIntent();
		icon = (Icon) intent.getSerializableExtra("icon");
		// Any type other than "one", including a missing extra, takes the child-level branch.
		type = intent.getStringExtra("type");
		if("one".equals(type)) {
			typeName.setText(getResources().getString(R.string.searchType));
			getTypeData(HANDLER_ONE,new String[]{},new String[]{});
		} else {
			typeName.setText(intent.getStringExtra("classify_name"));
			getTypeData(HANDLER_TWO,new String[]{"id"},new String[]{intent.getStringExtra("classify_id")});
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.medicament_type;
	}
	
	/**
	 * On success it posts a message with the default what and the fetched list as obj; on failure
	 * it posts HANDLER_ERROR.
	 */
	public void getTypeData(int type,final String[] k,final String[] v) {
		doShowLoading(false);
		new Thread(new Runnable() {
            @Override
            public void run() {
                try { 
                	typesList = MedicamentApi.getList(k,v);
                	Message msg = handler.obtainMessage();
                	msg.obj = typesList;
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
		// Every message other than HANDLER_ERROR is treated as a loaded list. An empty list leaves
		// the list view without a new adapter.
		super.onHandleMessage(msg);
		if(msg.what == HANDLER_ERROR) {
			doShowLoading(true);
			return;
		}
		ArrayList<MedicamentType> data = (ArrayList<MedicamentType>) msg.obj;
		if(data.size() > 0) {
			typeList.setAdapter(new MedicamentSearchByTypeAdapter(main,(ArrayList<MedicamentType>)msg.obj));
		}
		doShowLoading(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			final int position, long id) {
		if("one".equals(type)) {
			Intent intent = new Intent(main,MedicamentTypeSearch.class); 
			intent.putExtra("type", TYPE_TWO);
			intent.putExtra("icon", icon);
			intent.putExtra("classify_id", typesList.get(position).id);
			intent.putExtra("classify_name", typesList.get(position).name);
			main.startContentView(MedicamentTypeSearch.class, intent);
		} else {
			// Checks that the category holds at least one medicine before opening it, using page
			// 1, size 10 and sort 1, the same values MedicamentListView starts with.
			new AsyncTask<String, Boolean, List<MedicamentList>>() {
				@Override
				protected List<MedicamentList> doInBackground(String... params) {
					List<MedicamentList>  list = null;
					try {
						list = MedicamentApi.allMedicaments(new String[]{"categroy_id","page","page_size","sort"}, new String[]{params[0],"1","10","1"});
					} catch (TRException e) {
						e.printStackTrace();
						handleServerError(e);
						// After a failure onPostExecute still runs with a null result, which
						// counts as size 0, so the no-medicine alert is shown as well.
						handler.sendEmptyMessage(HANDLER_ERROR);
					}
					return list;
				}
				
				@Override
				protected void onPostExecute(List<MedicamentList> result) {
					doShowLoading(true);
					int size = result == null ? 0 : result.size();
					if(size > 0) {
						Intent intent = new Intent(); 
						intent.putExtra("icon", icon);
						// Only icon and categroy_id are passed, and MedicamentListView.initParams
						// turns categroy_id into its filter.
						intent.putExtra("categroy_id", typesList.get(position).id);
						main.startContentView(MedicamentListView.class, intent);
					} else {
						MedicamentCommonView.alert(main,R.string.medicament_no_number);
					}
					super.onPostExecute(result);
				}
				
				@Override
				protected void onPreExecute() {
					doShowLoading(false);
					super.onPreExecute();
				}
			}.execute(typesList.get(position).id);
		}
	}

}
