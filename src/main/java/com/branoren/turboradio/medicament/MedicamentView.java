/*
 * Builds a two-tab medicine screen: one tab lists subjects fetched from MedicamentApi, the other
 * takes a medicine name or opens a by-type search. Every server call runs on a new thread and
 * posts its result to the inherited handler, and onHandleMessage reads it there. A subject tap or
 * a name search first fetches page 1 of matching medicines. Only a non-empty result opens
 * MedicamentListView with the subject id or the name; an empty one shows an alert instead. The
 * icon read in initContent is passed on to every screen this view starts.
 */
package com.branoren.turboradio.medicament;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicamentApi;
import com.branoren.turboradio.api.MedicamentList;
import com.branoren.turboradio.api.MedicamentSubject;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;

import java.util.ArrayList;
import java.util.List;

public class MedicamentView extends MainContentView implements
		TabHost.TabContentFactory {
	// 通用型
	public static final String GENERALLY_MEDICAMENT = "generally";

	// 搜索
	public static final String SEARCH_MEDICAMENT = "search";
	private TabHost tabHost;

	private static final int HANDLER_BY_NAME = 2;
	protected static final int MSG_UPDATE = 100;
	protected static final int MSG_MORE = 101;
	private static final int MSG_LIST_SUCCESS = 3;
	private static final int MSG_SUBJECT_SUCCESS = 4;
	private static final int MSG_ERROR = 5;
	MedicamentThemeAdapter adapter;
	protected AutoGetMoreListView lvList;
	private Icon icon;
	public static final String TAG = MedicamentView.class.getSimpleName();

	public MedicamentView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	private EditText medicamentNameEdit;

	@Override
	protected void initContent() {
		// The passed icon is used only for its name; the instance kept is the one
		// FuncIcons.getIcon returns for that name, and it goes into every Intent started here.
		icon = (Icon) getIntent().getSerializableExtra("icon");
		icon = FuncIcons.getIcon(icon.name);
		tabHost = (TabHost) findViewById(R.id.reach_tabHost_2);
		// setup() must run before any tab is added, because this TabHost is found by id rather
		// than supplied by a TabActivity.
		tabHost.setup();
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		TabHostContentAndChanage change = new TabHostContentAndChanage(tabHost,
				tabWidget, main);
		// Tags and label ids are parallel arrays. The tag decides which content createTabContent
		// builds, so "generally" is the first tab and "search" the second.
		addTabs(new String[] { GENERALLY_MEDICAMENT, SEARCH_MEDICAMENT },
				new int[] { R.string.generallyMedicament, R.string.searchMedicament });
		change.initWidget();
		tabHost.setOnTabChangedListener(change);
	}

	/**
	 * Each tab uses this view as its content factory, so the framework calls createTabContent with
	 * that tab's tag. ids must hold at least as many entries as tabTitles.
	 */
	public void addTabs(String[] tabTitles, int[] ids) {
		for (int i = 0; i < tabTitles.length; i++) {
			tabHost.addTab(tabHost
					.newTabSpec(tabTitles[i])
					.setIndicator(getResources().getString(ids[i]), null)
					.setContent(this));
		}
	}

	@Override
	protected int getContentView() {
		return (R.layout.tab_host_view);
	}

	@Override
	public boolean isTopView() {
		return true;
	}

	/**
	 * Any tag other than "generally" gets the search layout, so a third tab would also show the
	 * search form.
	 */
	public View createTabContent(String tag) {
		LayoutInflater inflater = LayoutInflater.from(main);
		View view = null;
		if (GENERALLY_MEDICAMENT.equals(tag)) {
			view = createGenerally();
		} else {
			view = inflater.inflate(R.layout.medicanment_search, null);
			createSearch(view);
		}
		return view;
	}

	/**
	 * The refresh listener calls doUpdate. startRefresh is called only after the adapter and both
	 * listeners are in place.
	 */
	protected View createGenerally() {
		lvList = new AutoGetMoreListView(main);
		lvList.setHideGetMore(true);
		lvList.setFadingEdgeLength(0);
		lvList.setCacheColorHint(Color.TRANSPARENT);
		lvList.setDivider(getResources().getDrawable(android.R.color.transparent));
		adapter = new MedicamentThemeAdapter(new ArrayList<MedicamentSubject>());
		lvList.setAdapter(adapter);
		lvList.setHideGetMore(true);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter rows, so position 0 and any position
				// past the last row are ignored. With 5 subjects, position 3 opens row 2 and
				// position 6 does nothing.
				int index = position - 1;
				if (index >= 0 && index <= adapter.getCount() - 1) {
					doShowContent(adapter.getDatas().get(index));
				}
			}
		});
		lvList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				doUpdate();
			}
		});

		lvList.startRefresh();
		return lvList;
	}

	/**
	 * The query button and the by-type view both send clicks to onClick, which tells them apart by
	 * id. The EditText is kept for checkSearch and onResume.
	 */
	protected void createSearch(View v) {
		medicamentNameEdit = (EditText) v.findViewById(R.id.reach_input);
		Button query = (Button) v.findViewById(R.id.scenery_inquiry);
		query.setOnClickListener(this);
		View view = v.findViewById(R.id.medicanment_type);
		view.setOnClickListener(this);
	}

	/**
	 * Commas are dropped, as the list view splits its query on them. Blank text only shows an
	 * alert. Otherwise page 1 (10 rows, sort "1") is fetched off the UI thread just to see whether
	 * any match exists.
	 */
	protected void checkSearch() {
		final String searchText = medicamentNameEdit.getText().toString()
				.replace(",", "").trim();
		if ("".equals(searchText)) {
			MedicamentCommonView.alert(main, R.string.medicineNameIsNotNull);
		} else {
			doShowLoading(false);
			new Thread(new Runnable() {

				public void run() {
					try {
						List<MedicamentList> list = MedicamentApi
								.allMedicaments(new String[] { "medicine_name",
										"page", "page_size", "sort" },
										new String[] { searchText, "1", "10",
												"1" });
						Message msg = handler.obtainMessage();
						msg.what = MSG_LIST_SUCCESS;
						Bundle bundle = new Bundle();
						// The trimmed name travels in the Bundle, so the list screen gets exactly
						// the text that was checked.
						bundle.putString("name", searchText);
						msg.setData(bundle);
						msg.obj = list;
						handler.sendMessage(msg);
					} catch (TRException e) {
						e.printStackTrace();
						// This MSG_ERROR has arg1 0, so the handler only ends the loading state
						// and leaves the subject list alone.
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
		intent.putExtra("type", "one");
		main.startContentView(MedicamentTypeSearch.class, intent);
	}

	/**
	 * hideSoftware runs on every click before dispatch. Ids other than the two cases are ignored.
	 */
	public void onClick(View v) {
		MedicamentCommonView.hideSoftware(main, v);
		switch (v.getId()) {
		case R.id.scenery_inquiry:
			checkSearch();
			break;
		case R.id.medicanment_type:
			searchByType();
			break;
		}
	}

	protected void doUpdate() {
		new Thread(new Runnable() {

			public void run() {
				try {
					List<MedicamentSubject> datas = MedicamentApi
							.allSubjects(new String[] {}, new String[] {});
					// An empty reply is swapped for a new ArrayList, because onHandleMessage casts
					// the MSG_UPDATE payload to ArrayList.
					if (datas.size() < 1)
						datas = new ArrayList<MedicamentSubject>();
					handler.sendMessage(handler.obtainMessage(MSG_UPDATE, datas));
				} catch (TRException e) {
					handleServerError(e);
					// arg1 marks the error as coming from the list refresh.
					handler.sendMessage(handler.obtainMessage(MSG_ERROR, 1, 0));
				}
			}
		}).start();
	}

	/**
	 * 病种查询
	 * 
	 * @param subject
	 */
	protected void doShowContent(final MedicamentSubject subject) {
		// Same flow as checkSearch, keyed by subject id. The 10-row first page only decides
		// whether MedicamentListView opens.
		doShowLoading(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					List<MedicamentList> list = MedicamentApi
							.allMedicaments(new String[] { "subject_id",
									"page", "page_size", "sort" },
									new String[] { subject.id, "1", "10", "1" });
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

	/**
	 * Each branch casts msg.obj to the type its sender put there. Every message still reaches
	 * super.onHandleMessage afterwards.
	 */
	@SuppressWarnings("unchecked")
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			doUpdateUI((ArrayList<MedicamentSubject>) msg.obj);
		} else if (MSG_LIST_SUCCESS == msg.what) {
			doShowLoading(true);
			if (((List<MedicamentList>) msg.obj).size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("icon", icon);
				intent.putExtra("medicine_name",
						msg.getData().getString("name"));
				main.startContentView(MedicamentListView.class, intent);
			} else {
				MedicamentCommonView.alert(main,
						R.string.medicament_no_number);
			}
		} else if (MSG_SUBJECT_SUCCESS == msg.what) {
			doShowLoading(true);
			if (((List<MedicamentList>) msg.obj).size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("icon", icon);
				intent.putExtra("subject_id",
						msg.getData().getString("subject_id"));
				main.startContentView(MedicamentListView.class, intent);
			} else {
				MedicamentCommonView.alert(main,
						R.string.medicament_no_number);
			}
		} else if (MSG_ERROR == msg.what) {
			doShowLoading(true);
			// Only doUpdate sets arg1 to 1, so only a failed subject refresh ends the list's
			// refresh state. lvList is null until the first tab's content is built.
			if (msg.arg1 == 1 && lvList != null)
				lvList.refreshFinished(false);
		}
		super.onHandleMessage(msg);
	}

	/**
	 * Replaces the adapter rows and ends the refresh. It relies on createGenerally having set
	 * adapter and lvList.
	 */
	protected void doUpdateUI(ArrayList<MedicamentSubject> datas) {
		doShowLoading(true);
		adapter.setDatas(datas);
		adapter.notifyDataSetChanged();
		lvList.refreshFinished();
	}

	/**
	 * medicamentNameEdit stays null until the search tab's content is created.
	 */
	protected void onResume() {
		// clear focus for edittext
		if (medicamentNameEdit != null)
			medicamentNameEdit.clearFocus();
		super.onResume();
	}
}
