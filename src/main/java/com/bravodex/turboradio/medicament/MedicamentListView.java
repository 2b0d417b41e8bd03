/*
 * Shows a paged, pull-to-refresh list of medicines fetched from MedicamentApi, along with a name
 * search box, a sort popup and a shopping-cart button. Query parameters live in two parallel
 * comma-joined buffers, params_k for keys and params_v for values. initParams builds them from
 * intent extras, and searchMedicines and the sort popup rewrite them; each request splits them
 * into arrays. doUpdate and doMore run the request on a new thread, leave the result in the shared
 * newsUpdate field and post a message. onHandleMessage then applies the result on the UI thread
 * and clears isUpdating, which keeps a refresh and a load-more from running at once.
 */
package com.bravodex.turboradio.medicament;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MedicamentApi;
import com.bravodex.turboradio.api.MedicamentList;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.template.TemplateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 医药商城 查询药品信息
 */
public class MedicamentListView extends MainContentView {
	private final static String TAG = MedicamentListView.class.getSimpleName(); 
	// 后台线程方法
	protected final static int BACKGROUND = 1; 
	// UI界面加载
	protected final static int MSG_UPDATE = 100; 
	
	protected final static int MSG_MORE = 101; 
	// 请求更新文章
	protected final static int REQ_UPDATEARTICEL = 100; 
	// 缓存路径
	private final static String cachePath = "medicamentListView"; 
	
	// 每页需要显示的默认条数
	static final int PAGE_SIZE = 10; 
	// 定时 5 分钟
	public final static int UPDATE_TIMER = 300000; 
	
	/**
	 * Posted when a refresh request throws; the handler only hides the loading indicator for it.
	 */
	private static final int ERROR=98;
	
	// 文章显示框
	protected AutoGetMoreListView lvContent;
	// 文章信息
	protected MedicamentList mCurArticle;
	// 记时器
	protected Timer mCountTimer;
	// 是否正在更新 
	protected boolean isUpdating = false;
	// 文章更新数据 
	ArrayList<MedicamentList> newsUpdate;
	// 文章列表适配器
	protected MedicamentListAdapter medicamentAdapter;
	
	/**
	 * Page last requested: refresh resets it to 1 and each load-more adds one before its request.
	 */
	private int  currentPage = 1;
	 //药品名称
	private EditText dicineName;
	protected MedicineSelectView medicineSelectView;
	// 图标
	protected Icon icon ;
	// 排序布局
	protected ViewGroup sortLayout;
	// 弹出排序选择框
	protected PopupWindow sortPopupWindow;
	// 显示按某种方式排序
	private TextView sortShow;
	// 查询
	private ImageButton search;
	// 购物车
	private Button shoppingCar;
	// Key值
	private StringBuffer params_k;
	//value 值
	private StringBuffer params_v;
	/**
	 * The popup position is measured only when the popup is first created and then reused for
	 * every later show.
	 */
	private int popuWidowLeft;
	private int popuWindowBottom;
	 
	/**
	 * The intent must carry an "icon" extra; only its name is kept, and it is used to fetch the
	 * Icon held by FuncIcons.
	 */
	public MedicamentListView(MainActivity context, Intent intent) {
		super(context, intent);
		icon = (Icon) getIntent().getSerializableExtra("icon");
		icon = FuncIcons.getIcon(icon.name);
		initParams();
	}

	@Override
	protected void initContent() {
		//获取背景图片尺寸，设置列表项图片大小
		Drawable drawBg =  getResources().getDrawable(R.drawable.news_photo_bg);
 		// The row image size is taken from the background drawable, less 2 pixels each way, so a
 		// 102x82 background gives 100x80 images.
 		int w = drawBg.getIntrinsicWidth();
 		int h = drawBg.getIntrinsicHeight();
		
		// 初始化 视图
		initView();
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(android.R.color.transparent));
		/* 刷新  */
		lvContent.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				doUpdate();
			}
		});
		lvContent.setOnGetMoreListener(new OnGetMoreListener() {
			@Override
			public void onGetMore() {
				doMore();
			}
		});
		medicamentAdapter = new MedicamentListAdapter(new ArrayList<MedicamentList>(),this,(w-2),(h-2));
		lvContent.setAdapter(medicamentAdapter);
		// Marks the category as having no further page before anything loads, the same "-1" stored
		// later when a page comes back short, so the get-more footer starts hidden.
		mCache.LOADED_CATEGORIES.put(getCacheName(), "-1");
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击后 隐藏键盘
				MedicamentCommonView.hideSoftware(main,dicineName);
				//关闭 popupWindow
				closePopuWindow();
				// The click position is shifted down by one before indexing the adapter. A click
				// at position 0 becomes -1, which still sets the hot index but is then rejected by
				// the range check.
				position -= 1;
				medicamentAdapter.setHotIndex(position);
				medicamentAdapter.setnDelPosition(-1);
				if(position < 0 || position > medicamentAdapter.getCount() - 1) return;
				doShow((MedicamentList)medicamentAdapter.getItem(position));
				medicamentAdapter.notifyDataSetChanged();
			}
		});
		lvContent.startRefresh();
		doUpdateGetMore();
	}

	protected void doUpdateGetMore() {
		// The get-more footer is hidden whenever the cache entry for this list reports no further
		// page.
		lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
	}

	protected String getCacheName() {
		return cachePath;
	}

	/**
	 * Refresh always reloads from page 1. The page is written into a copy split from params_v, so
	 * for "7,1,10,2" index 1 becomes "1" while the buffer itself stays unchanged.
	 */
	protected void doUpdate() {
		if (!isUpdating) {
			doShowLoading(false);
			isUpdating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						currentPage =1;
						String [] params = params_v.toString().split(",");
						params[1]=String.valueOf(currentPage);
						// The result goes into the shared newsUpdate field, which doUpdateUI reads
						// on the UI thread after MSG_UPDATE.
						newsUpdate = (ArrayList<MedicamentList>) MedicamentApi.allMedicaments(params_k.toString().split(","), params);
					} catch (Exception e) {
						// 错误 异常错误
						handleServerError(e);
						handler.sendEmptyMessage(ERROR);
						return;
					} finally {
						// The finally block posts MSG_UPDATE on both paths. After an exception,
						// the handler therefore gets ERROR and then MSG_UPDATE, and doUpdateUI
						// clears isUpdating.
						handler.sendEmptyMessage(MSG_UPDATE);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		} else if (MSG_MORE == msg.what) {
			doMoreUI();
		}else if(ERROR==msg.what){
			doShowLoading(true);
		}
		// Other message codes fall through to the base class.
		super.onHandleMessage(msg);
	}

	/**
	 * An empty result shows an alert but keeps the current rows, because the adapter is replaced
	 * only for a non-empty list.
	 */
	protected void doUpdateUI() {
		doShowLoading(true);
		if (newsUpdate!=null) {
			//判断搜索结果  是否为 空 弹出提示框
			if(newsUpdate.size()<1){
				isUpdating = false;
				MedicamentCommonView.alert(main,R.string.medicament_no_number);
			}
			// A full page means more may follow: 10 items store "1", while 7 items store "-1" and
			// hide the footer.
			mCache.LOADED_CATEGORIES.put(getCacheName(), PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
			if (newsUpdate != null && newsUpdate.size() > 0) {
				medicamentAdapter.setArticles(newsUpdate);
				medicamentAdapter.notifyDataSetChanged();
			}
			doUpdateGetMore();
			lvContent.refreshFinished(newsUpdate != null);
			// Clearing the field matters because doMore reuses newsUpdate and only replaces it
			// when it makes a request.
			newsUpdate = null;
			isUpdating = false;
		} else {
			lvContent.refreshFinished(false);
			isUpdating = false;
		}
	}

	protected void doMore() {
		if (!isUpdating) {
			isUpdating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The page advances before the call and is stepped back if the
						// request throws.
						currentPage +=1;
						String [] paramsArray = params_v.toString().split(",");
						paramsArray[1]=String.valueOf(currentPage);
						List<MedicamentList> datas = medicamentAdapter.getArticles();
						// No request is made while the list is empty. newsUpdate is then null,
						// becomes an empty list and marks the category as having no more pages.
						if (datas.size() > 0) {
							newsUpdate = (ArrayList<MedicamentList>) MedicamentApi.allMedicaments(params_k.toString().split(","), paramsArray);
						}
						if (newsUpdate == null) {
							newsUpdate = new ArrayList<MedicamentList>();
						}
						mCache.LOADED_CATEGORIES.put(getCacheName(), PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
					} catch (Exception e) {
						// 错误 异常错误
						currentPage -= 1;
						handleServerError(e);
					}
					// MSG_MORE is posted after success or failure alike, so doMoreUI always resets
					// isUpdating and ends the footer's loading state.
					handler.sendEmptyMessage(MSG_MORE);
				}
			}).start();
		}
	}

	protected void doMoreUI() {
		doShowLoading(true);
		if (newsUpdate != null && newsUpdate.size() > 0) {
			// Appends the new page to the rows already shown, unlike refresh, which replaces them.
			medicamentAdapter.doNewItemsCome(newsUpdate);
			medicamentAdapter.notifyDataSetChanged();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating = false;
		lvContent.getMoreFinished();
	}

	/**
	 * Opens the detail view, passing the current icon and the tapped medicine's id.
	 */
	protected void doShow(MedicamentList medicine) {
		doShowLoading(false);
		Intent intent = new Intent(main, MedicinetDetailViews.class);
		intent.putExtra("icon", icon);
		intent.putExtra("medicine_id", medicine.id);
		main.startContentView(MedicinetDetailViews.class, intent);
	}

 	@Override
 	protected int getContentView() {	
		return R.layout.medicine_list;
	}
 	
 	/**
 	 * Builds the key and value buffers from the optional filter extras, then appends page,
 	 * page_size and sort. For example, subject_id "7" gives keys "subject_id,page,page_size,sort"
 	 * and values "7,1,10,1", with sort starting at 1.
 	 */
 	protected void initParams(){
 		params_k = new StringBuffer();
		params_v = new StringBuffer();
		if(getIntent().getStringExtra("subject_id")!=null){
			params_k.append("subject_id");
			params_v.append(getIntent().getStringExtra("subject_id"));
		}
		if(getIntent().getStringExtra("medicine_name")!=null){
			params_k.append("medicine_name");
			params_v.append(getIntent().getStringExtra("medicine_name"));
		}
		if(getIntent().getStringExtra("categroy_id")!=null){
			params_k.append("categroy_id");
			params_v.append(getIntent().getStringExtra("categroy_id"));
		}
		// Index 1 of the split values is page and the last index is sort; doUpdate, doMore and the
		// sort listener write to those positions.
		params_k.append(",").append("page").append(",").append("page_size").append(",").append("sort");
		params_v.append(",").append(currentPage).append(",").append(PAGE_SIZE).append(",").append(1);
 	}
 	
 	protected void initView(){
 		lvContent = (AutoGetMoreListView)findViewById(R.id.medicament_list);
 		sortShow =(TextView)findViewById(R.id.sort_show);
 		dicineName =(EditText)findViewById(R.id.medicine_name);
 		search=(ImageButton)findViewById(R.id.search);
 		shoppingCar =(Button)findViewById(R.id.shoppingCar);
 		// This container's visible bottom edge sets where the sort popup appears vertically.
 		sortLayout = (ViewGroup) findViewById(R.id.medicine_list);
 		sortShow.setOnClickListener(this);
 		search.setOnClickListener(this);
 		shoppingCar.setOnClickListener(this);
 	}
 	
 	@Override
 	public void onClick(View v) {
 		// The soft keyboard is hidden before every click is handled.
 		MedicamentCommonView.hideSoftware(main,v);
 		switch(v.getId()){
 		case R.id.shoppingCar:
 			closePopuWindow();
 			forwardShoppingCar();
 			break;
 		case R.id.sort_show:
 			doShowSortView();
 			break;
 		case R.id.search:
 			closePopuWindow();
 			searchMedicines();
 			break;
 		default:
 			break;
 	}
}
	
	 /**
	  * The first call creates the popup and shows it just below sortLayout, lined up with
	  * sortShow's x position. Later calls toggle it between shown and dismissed at the saved
	  * position.
	  */
	 protected void doShowSortView(){
		 if(sortPopupWindow==null){
				if(medicineSelectView==null){
					medicineSelectView = new MedicineSelectView(main);
					sortPopupWindow = new PopupWindow(medicineSelectView, ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
					Rect rect = new Rect();
					sortLayout.getGlobalVisibleRect(rect);
					popuWindowBottom=rect.bottom;
					int [] locations = new int[2];
					sortShow.getLocationInWindow(locations);
					Log.i("Test", "width..........="+locations[0] +"height..........="+locations[1]);
					popuWidowLeft = locations[0];
					sortPopupWindow.showAtLocation(sortShow, Gravity.TOP|Gravity.LEFT, popuWidowLeft, rect.bottom);
					medicineSelectView.setOnActionListener(new MedicineSelectView.OnActionListener() {
						
						@Override
						public void OnAction(int action) {
							// Replaces the last value (sort) with the chosen action and rejoins
							// the values, so "7,1,10,1" with action 2 becomes "7,1,10,2"; the list
							// then refreshes from page 1.
							String [] paramsValues= params_v.toString().split(",");
							paramsValues[paramsValues.length-1]=String.valueOf(action);
							params_v = new StringBuffer();
							for(int i=0; i<paramsValues.length ; i++){
								if(i==0){
									params_v.append(paramsValues[i]);	
								}else{
									params_v.append(",").append(paramsValues[i]);
								}
							}
							sortPopupWindow.dismiss();
							MedicamentCommonView.hideSoftware(main,dicineName);
							// The PRICE action sets the price label, and any other action sets the
							// sales-count label.
							if(MedicineSelectView.PRICE==action){
								sortShow.setText(getResources().getString(R.string.m_price));
							}else{
								sortShow.setText(getResources().getString(R.string.sell_num));
							}
							doUpdate();
						}
					});
				}
			}else{
				if(sortPopupWindow.isShowing()){
					sortPopupWindow.dismiss();
				}else{
					sortPopupWindow.showAtLocation(sortShow, Gravity.TOP|Gravity.LEFT, popuWidowLeft, popuWindowBottom);
				}
			}
			if(sortPopupWindow!=null){	
			}
			// Each call registers a listener that dismisses the popup when the sliding menu opens.
			main.setOnSlidingOpenListener(new TemplateActivity.SlidingOpneListener() {
				
				@Override
				public void isOpen() {
					if(sortPopupWindow!=null&&sortPopupWindow.isShowing()){
						sortPopupWindow.dismiss();
					}
				}
			});
	 }
	 
	 // 前往购物车
	 protected void forwardShoppingCar(){
		 // Opens the cart view, passing the current icon along.
		 Intent intent = new Intent(main, ShoppingCartListView.class);
		 intent.putExtra("icon", icon);
		 main.startContentView(ShoppingCartListView.class,intent);
	 }
	 
	 // 搜索药品
	 protected void searchMedicines(){
		    // All spaces and commas are removed, so a name made only of them counts as empty.
		    String searchContent =  dicineName.getText().toString().replace(" ", "").replace(",", "");
		    if ("".equals(searchContent.trim())) {
				MedicamentCommonView.alert(main,R.string.medicineNameIsNotNull);
			}else{
				// A search replaces every earlier filter with medicine_name alone. Commas are
				// stripped above because the values are split on commas, and a comma in the name
				// would shift page and sort to other indexes.
				params_k = new StringBuffer();
				params_v = new StringBuffer();
				params_k.append("medicine_name").append(",").append("page").append(",").append("page_size").append(",").append("sort");
				// The page written here is overwritten with 1 by doUpdate.
				params_v.append(searchContent).append(",").append(currentPage).append(",").append(PAGE_SIZE).append(",").append(1);
				doUpdate();
			}
	 }
	 
	 @Override
	protected void onPause() {
		// The sort popup is dismissed whenever this view pauses.
		closePopuWindow();
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		// Clearing focus keeps the search box from holding focus when the view comes back.
		if(dicineName!=null){
			dicineName.clearFocus();
		}
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 /**
	  * Does nothing when the popup was never created or is already hidden.
	  */
	 protected void closePopuWindow(){
	    	if(sortPopupWindow!=null&&sortPopupWindow.isShowing()){
				sortPopupWindow.dismiss();
			}
	    }
}
