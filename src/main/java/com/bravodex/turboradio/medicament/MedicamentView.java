/*
 * Shows the medicine screen as two tabs: a pull-to-refresh list of medicine subjects and a search
 * form that looks medicines up by name or opens a search by type. Each tab view is built on demand
 * by createTabContent, since this object is the content factory for both tabs. Each network call
 * runs on its own thread and posts a message to the inherited handler; onHandleMessage then runs
 * on that handler's thread to update the list or open MedicamentListView. A subject tap or a name
 * search only opens the result view when the first page of results is non-empty, and otherwise
 * shows an alert.
 */
package com.bravodex.turboradio.medicament;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MedicamentApi;
import com.bravodex.turboradio.api.MedicamentList;
import com.bravodex.turboradio.api.MedicamentSubject;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class MedicamentView extends MainContentView implements TabHost.TabContentFactory {
	public static final String TAG = MedicamentView.class.getSimpleName();

	public static final String GENERALLY_MEDICAMENT = "generally";

	public static final String SEARCH_MEDICAMENT = "search";

	private static final int HANDLER_BY_NAME = 2;

	private static final int MSG_LIST_SUCCESS = 3;

	private static final int MSG_SUBJECT_SUCCESS = 4;

	private static final int MSG_ERROR = 5;

	private EditText medicamentNameEdit;
	protected AutoGetMoreListView lvList;
	MedicamentThemeAdapter adapter;
	private Icon icon;
	private TabHost tabHost;

	public MedicamentView(MainActivity context, Intent intent) {
		super(context, intent);
	}
	
	@Override
	protected void initContent() {
		// The serialized icon is only used for its name; the instance actually kept is the one
		// FuncIcons returns for that name.
		icon = (Icon) getIntent().getSerializableExtra("icon");
		icon = FuncIcons.getIcon(icon.name);
		tabHost = (TabHost)findViewById(R.id.reach_tabHost_2);
		// setup() must run before addTabs, because this TabHost is found in a layout rather than
		// supplied by a TabActivity.
		tabHost.setup();
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		TabHostContentAndChanage change = new TabHostContentAndChanage(tabHost, tabWidget, main);
		// Tabs are added before initWidget so the widget setup sees both indicators.
		addTabs(new String[]{GENERALLY_MEDICAMENT, SEARCH_MEDICAMENT}, new int[]{R.string.generallyMedicament, R.string.searchMedicament});
		change.initWidget();
		tabHost.setOnTabChangedListener(change);
	}
	
	public void addTabs(String[] tabTitles, int ids[]) {
		for (int i = 0; i < tabTitles.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(getResources().getString(ids[i]), null).setContent(this));
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.tab_host_view;
	}

	@Override
	public boolean isTopView() {
		return true;
	}

	@Override
	public View createTabContent(String tag) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(main);
		if (GENERALLY_MEDICAMENT.equals(tag)) {
			view = createGenerally();
		} else {
			view = inflater.inflate(R.layout.medicanment_search, null);
			createSearch(view);
		}
		return view;
	}
	
	protected View createGenerally() {
		lvList = new AutoGetMoreListView(main);
		lvList.setHideGetMore(true);
		lvList.setFadingEdgeLength(0);
		lvList.setCacheColorHint(Color.TRANSPARENT);
		lvList.setDivider(this.getResources().getDrawable(android.R.color.transparent));
		adapter = new MedicamentThemeAdapter(new ArrayList<MedicamentSubject>());
		lvList.setAdapter(adapter);
		lvList.setHideGetMore(true);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header row, so shift to the adapter index
				position --;
				if(position < 0 || position > adapter.getCount() - 1 )
					return ;
				doShowContent(adapter.getDatas().get(position));
			}
		});
		// Refreshing calls doUpdate, which loads subjects off the UI thread and posts MSG_UPDATE;
		// doUpdateUI then fills the adapter and ends the refresh.
		lvList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				doUpdate();
			}
		});
		lvList.startRefresh();
		return lvList;
	}

	protected void createSearch(View v) {
		medicamentNameEdit = (EditText) v.findViewById(R.id.reach_input);
		Button query = (Button) v.findViewById(R.id.scenery_inquiry);
		query.setOnClickListener(this);
		View view = v.findViewById(R.id.medicanment_type);
		view.setOnClickListener(this);
	}

	protected void checkSearch() {
		// Commas are dropped, as MedicamentListView splits its query on them. The text is trimmed,
		// so input made only of spaces and commas counts as empty and shows the alert.
		final String searchText = medicamentNameEdit.getText().toString().replace(",", "").trim();
		if ("".equals(searchText)) {
			MedicamentCommonView.alert(main,R.string.medicineNameIsNotNull);
		} else {
			doShowLoading(false);
			// Asks for page 1 with 10 items and sort 1. The name is sent back in the message
			// bundle so the result view can run the same query.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<MedicamentList> list = MedicamentApi.allMedicaments(new String[]{"medicine_name", "page", "page_size", "sort" }, new String[]{searchText, "1", "10", "1"});
						Message msg = handler.obtainMessage();
						msg.what = MSG_LIST_SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putString("name", searchText);
						msg.setData(bundle);
						msg.obj = list;
						handler.sendMessage(msg);
					} catch (TRException e) {
						e.printStackTrace();
						// On a server error the loading state and list refresh are ended through
						// MSG_ERROR.
						handleServerError(e);
						handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}).start();
		}
	}

	protected void searchByType() {
		Intent intent = new Intent(main, MedicamentTypeSearch.class);
		intent.putExtra("icon", icon);
		// The "type" extra of "one" is passed to MedicamentTypeSearch together with the same icon.
		intent.putExtra("type", "one");
		main.startContentView(MedicamentTypeSearch.class, intent);
	}
	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before either action starts, so it is gone when the loading
		// state or next view appears.
		MedicamentCommonView.hideSoftware(main, v);
		switch (v.getId()) {
			case R.id.scenery_inquiry:
	            checkSearch();
	            break;
	        case R.id.medicanment_type:
				searchByType();
				break;
			default :
				break;
		}
	}

	protected static final int MSG_UPDATE = 100;
	protected static final int MSG_MORE = 101;

	protected void doUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					 // Requests all subjects with no parameters. An empty result is replaced by a
					 // new ArrayList, which is the type the MSG_UPDATE branch casts to.
					 List<MedicamentSubject> datas = MedicamentApi.allSubjects(new String[]{}, new String[]{});
					 if (datas.size() < 1) {
				    	 datas = new ArrayList<MedicamentSubject>();
				     }
					 handler.sendMessage(handler.obtainMessage(MSG_UPDATE, datas));
				}  catch (TRException e) {
					handleServerError(e);
					handler.sendEmptyMessage(MSG_ERROR);
				} 
			}
		}).start();
	}
	
	 protected void doShowContent(final MedicamentSubject subject) {
		    doShowLoading(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Same page 1, size 10, sort 1 query as the name search, keyed by the
						// subject id instead of the name.
						List<MedicamentList> list = MedicamentApi.allMedicaments(new String[]{"subject_id", "page", "page_size", "sort" }, new String[]{subject.id, "1", "10", "1"});
						Message msg = handler.obtainMessage();
						msg.what = MSG_SUBJECT_SUCCESS;
						msg.obj = list;
						Bundle bundle = new Bundle();
						bundle.putString("subject_id", subject.id);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (TRException e) {
						e.printStackTrace();
						handleServerError(e);
						handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}).start();
	 }

      @Override
      protected void onHandleMessage(android.os.Message msg) {
    	  if (MSG_UPDATE == msg.what) {
    		  doUpdateUI((ArrayList<MedicamentSubject>) msg.obj);
    	  } else if (MSG_LIST_SUCCESS == msg.what) {
    		  doShowLoading(true);
    		  List<MedicamentList> list = (List<MedicamentList>) msg.obj;
    		  if (list.size() > 0) {
    			  Intent intent = new Intent();
    			  intent.putExtra("icon", icon);
    			  intent.putExtra("medicine_name", msg.getData().getString("name"));
    			  main.startContentView(MedicamentListView.class, intent);
    		  } else {
    			  MedicamentCommonView.alert(main,R.string.medicament_no_number);
    		  }
    	  } else if (MSG_SUBJECT_SUCCESS == msg.what) {
    		  doShowLoading(true);
    		  List<MedicamentList> list = (List<MedicamentList>) msg.obj;
    		  if (list.size() > 0) {
    			  Intent intent = new Intent();
    			  intent.putExtra("icon", icon);
    			  intent.putExtra("subject_id", msg.getData().getString("subject_id"));
    			  main.startContentView(MedicamentListView.class, intent);
    		  } else {
    			  MedicamentCommonView.alert(main,R.string.medicament_no_number);
    		  }
    	  } else if (MSG_ERROR == msg.what) {
    		  doShowLoading(true);
    		  // lvList is null until the subject tab has been built, for example when a search
    		  // fails before that tab was ever shown.
    		  if (lvList != null) {
    			  lvList.refreshFinished(false);
    		  }
    	  } 
    	  // The base class also receives every message, including ones handled above.
    	  super.onHandleMessage(msg);
      }
      
	protected void doUpdateUI(ArrayList<MedicamentSubject> datas) {
		doShowLoading(true);
		adapter.setDatas(datas);
		adapter.notifyDataSetChanged();
		lvList.refreshFinished();
	}
	
	@Override
	protected void onResume() {
		// The search field exists only once the search tab has been created.
		if (medicamentNameEdit != null) {
			medicamentNameEdit.clearFocus();
		}
		super.onResume();
	}
}
