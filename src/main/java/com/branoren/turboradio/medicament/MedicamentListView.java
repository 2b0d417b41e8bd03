/*
 * Shows a paged, pull-to-refresh list of medicines filtered by the extras of the opening intent,
 * with a sort popup, a name search box and a shopping-cart button. Request parameters are held as
 * two parallel comma-separated strings: params_k for keys and params_v for values. initParams or
 * searchMedicines build them and the sort popup edits them; index 1 of the values is used as the
 * page and the last value as the sort. doUpdate and doMore fetch on a background thread into the
 * shared newsUpdate field. They then post a handler message so that doUpdateUI or doMoreUI applies
 * the result on the UI thread.
 */
package com.branoren.turboradio.medicament;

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

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicamentApi;
import com.branoren.turboradio.api.MedicamentList;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.template.TemplateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MedicamentListView extends MainContentView {
    private static final String TAG = MedicamentListView.class.getSimpleName();
    /**
     * Key under which this list's has-more state is stored in mCache.LOADED_CATEGORIES and read
     * back by doUpdateGetMore.
     */
    private static final String cachePath = "medicamentListView";
    private static final int ERROR = 98; // 代表错误的时候
    protected static final int BACKGROUND = 1;
    protected static final int MSG_UPDATE = 100;
    protected static final int MSG_MORE = MSG_UPDATE + 1;
    protected static final int REQ_UPDATEARTICEL = 100;
    public static final int UPDATE_TIMER = 1000 * 60 * 5; // 5分钟更新时间
    protected MedicamentList mCurArticle;
    protected MedicamentListAdapter medicamentAdapter;
    protected AutoGetMoreListView lvContent;
    /**
     * Set on the UI thread before a fetch starts and cleared only by doUpdateUI or doMoreUI, so at
     * most one refresh or load-more runs at a time.
     */
    protected boolean isUpdating = false;
    protected ViewGroup sortLayout;
    protected Timer mCountTimer;
    private TextView sortShow;
    private EditText dicineName;
    private ImageButton search;
    private Button shoppingCar;
    protected PopupWindow sortPopupWindow;
    protected MedicineSelectView medicineSelectView;
    /**
     * Result of the latest fetch, written by a worker thread and then consumed and reset to null
     * by doUpdateUI or doMoreUI on the UI thread.
     */
    ArrayList<MedicamentList> newsUpdate;
    /**
     * Sent as page_size; a result shorter than this marks the list as having no more pages.
     */
    final static int PAGE_SIZE = 10;
    /**
     * Comma-separated request keys, kept index-aligned with params_v.
     */
    private StringBuffer params_k;
    private StringBuffer params_v;
    /**
     * Popup coordinates saved the first time the sort popup is shown, so later shows reuse them.
     */
    private int popuWidowLeft;
    private int popuWindowBottom;
    /**
     * Page most recently requested: doUpdate resets it to 1 and doMore advances it.
     */
    private int currentPage = 1;
    protected Icon icon;

    /**
     * Resolves the icon through FuncIcons by the name of the serialized "icon" extra, then builds
     * the request parameters from the intent.
     */
    public MedicamentListView(MainActivity context, Intent intent) {
        super(context, intent);
        icon = FuncIcons.getIcon(((Icon) getIntent().getSerializableExtra(
                "icon")).name);
        initParams();
    }

    @Override
    protected void initContent() {
        // The placeholder background's intrinsic size, minus its border, is the image size handed
        // to the adapter.
        Drawable drawBg = getResources().getDrawable(
                R.drawable.news_photo_bg);
        int w = drawBg.getIntrinsicWidth();
        int h = drawBg.getIntrinsicHeight();
        initView();
        lvContent.setFadingEdgeLength(0);
        lvContent.setId(R.id.list);
        lvContent.setCacheColorHint(Color.TRANSPARENT);
        lvContent.setDivider(getResources().getDrawable(
                android.R.color.transparent));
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
        medicamentAdapter = new MedicamentListAdapter(new ArrayList<MedicamentList>(), this, w - 2,
                h - 2);// 边框各去掉一像素
        lvContent.setAdapter(medicamentAdapter);
        // Seeds the cache entry with "-1", the same value a short page writes, before any page has
        // been loaded.
        mCache.LOADED_CATEGORIES.put(getCacheName(), "-1");
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MedicamentCommonView.hideSoftware(main, dicineName);
                closePopuWindow();
                // Positions are shifted down by one before the adapter is indexed: position 1 maps
                // to item 0, and position 0 becomes -1 and is rejected below.
                position--;
                // The hot index and delete position are updated before the range check, so they
                // change even for a rejected position.
                medicamentAdapter.setHotIndex(position);
                medicamentAdapter.setnDelPosition(-1);
                if (position < 0 || position > medicamentAdapter.getCount() - 1) {
                    return;
                }
                doShow((MedicamentList) medicamentAdapter.getItem(position));
                medicamentAdapter.notifyDataSetChanged();
            }

        });

        // After the refresh starts, doUpdateGetMore sets the footer from the seeded cache entry.
        lvContent.startRefresh();
        doUpdateGetMore();

    }

    /**
     * Hides the get-more footer whenever mCache reports no more pages for this list's cache name.
     */
    protected void doUpdateGetMore() {
        lvContent.setHideGetMore(!mCache.isCategoryHasMore(getCacheName()));
    }

    protected String getCacheName() {
        return MedicamentListView.cachePath;
    }

    /**
     * Reloads from page 1. The guard drops calls made while any fetch is running; otherwise the
     * loading indicator is shown and a worker thread fetches with the current params into
     * newsUpdate.
     */
    @SuppressWarnings("unchecked")
    protected void doUpdate() {
        if (!isUpdating) {
            doShowLoading(false);
            isUpdating = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            currentPage = 1; // 为了从后台获取最新的
                            // For one filter extra the values look like "id,1,10,1" and index 1 is
                            // overwritten with the page. With no filter extra the string starts
                            // with a comma, and split keeps the leading empty value, so index 1 is
                            // still the page.
                            String[] params = params_v.toString().split(",");
                            params[1] = String.valueOf(currentPage);
                            newsUpdate =(ArrayList<MedicamentList>) MedicamentApi.allMedicaments(params_k.toString().split(","), params);
                        } catch (Exception e) {
                            handleServerError(e);
                            // On failure ERROR is posted first, and then MSG_UPDATE from finally,
                            // so doUpdateUI still runs afterwards and ends the refresh.
                            handler.sendEmptyMessage(ERROR);
                        } finally {
                            handler.sendEmptyMessage(MSG_UPDATE);
                        }
                    }

                }).start();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // ERROR only hides the loading indicator; the refresh state is ended by the MSG_UPDATE
        // that follows it.
        if (MSG_UPDATE == msg.what) {
            doUpdateUI();
        } else if (MSG_MORE == msg.what) {
            doMoreUI();
        } else if(ERROR == msg.what){
        	doShowLoading(true);
        	}
        super.onHandleMessage(msg);
    }

    /**
     * An empty result shows a no-medicine alert and keeps the old rows. A null result means the
     * fetch failed, so only the refresh state is ended and the guard is released.
     */
    protected void doUpdateUI() {
    	doShowLoading(true);
        // 更新列表信息
        if (newsUpdate != null) {
        	if(newsUpdate.size() < 1) {
        		isUpdating = false;
        		MedicamentCommonView.alert(main, R.string.medicament_no_number);
        	}
            // A result of 7 rows stores "-1" (no more pages), while a full 10 rows stores "1".
            mCache.LOADED_CATEGORIES.put(getCacheName(), newsUpdate.size() < PAGE_SIZE ? "-1" : "1");
            if (newsUpdate != null && newsUpdate.size() > 0) {
                medicamentAdapter.setArticles(newsUpdate);
                medicamentAdapter.notifyDataSetChanged();// 调这句通知用新的Datas更新adapter
            }
            doUpdateGetMore();
            lvContent.refreshFinished(newsUpdate != null);
            // Clearing the result means a later failed fetch leaves newsUpdate null and takes the
            // failure branch instead of reapplying these rows.
            newsUpdate = null;
            isUpdating = false;
        } else {
            // 请求失败时结束刷新状态，以便可以再次刷新
            lvContent.refreshFinished(false);
            isUpdating = false;
        }
    }

    /**
     * Appends the next page. It shares the isUpdating guard with doUpdate, so a refresh and a
     * load-more never overlap.
     */
    protected void doMore() {
        if (!isUpdating) {
            isUpdating = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The page counter moves forward before the request is made, and is
                        // stepped back if the request fails.
                        currentPage++;
                        String[] paramsArray = params_v.toString().split(",");
                        paramsArray[1] = String.valueOf(currentPage);
                        // With an empty adapter no request is made, newsUpdate becomes an empty
                        // list, and the list is marked as having no more pages.
                        List<MedicamentList> datas = medicamentAdapter.getArticles();
                        if (datas.size() > 0) {
                        	newsUpdate =(ArrayList<MedicamentList>) MedicamentApi.allMedicaments(params_k.toString().split(","), paramsArray);
                        }

                        if (newsUpdate == null) {
                            newsUpdate = new ArrayList<MedicamentList>();
                        }
                        mCache.LOADED_CATEGORIES.put(getCacheName(), newsUpdate.size() < PAGE_SIZE ? "-1" : "1");
                    } catch (Exception e) {
                        currentPage--;
                        handleServerError(e);
                    }
                    // MSG_MORE is posted even after a failure; doMoreUI then has nothing to append
                    // and only resets the footer and the guard.
                    handler.sendEmptyMessage(MSG_MORE);
                }

            }).start();
        }
    }

    /**
     * Adds the fetched rows with doNewItemsCome instead of replacing the list, then refreshes the
     * footer and ends the get-more state.
     */
    protected void doMoreUI() {
    	doShowLoading(true);
        if (newsUpdate != null && newsUpdate.size() > 0) {
            medicamentAdapter.doNewItemsCome(newsUpdate);
            medicamentAdapter.notifyDataSetChanged();// 调这句通知用新的Datas更新adapter
        }
        doUpdateGetMore();
        newsUpdate = null;
        isUpdating = false;
        lvContent.getMoreFinished();

    }

    /**
     * Opens the detail view for the tapped medicine, passing this view's icon and the medicine id.
     */
    protected void doShow(MedicamentList medicine) {
    	doShowLoading(false);
        Intent intent = new Intent(main,MedicinetDetailViews.class);
        intent.putExtra("icon", icon);
        intent.putExtra("medicine_id", medicine.id);
        main.startContentView(MedicinetDetailViews.class, intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.medicine_list;
    }

    /**
     * 初始化参数
     *
     */
    protected void initParams() {
        // Each filter extra that is present adds a key and a value, followed by page, page_size
        // and sort. For example, the keys become "subject_id,page,page_size,sort" and the values
        // "id,1,10,1".
        params_k = new StringBuffer();
        params_v = new StringBuffer();
        if (getIntent().getStringExtra("subject_id") != null) {
            params_k.append("subject_id");
            params_v.append(getIntent().getStringExtra("subject_id"));
        }
        if (getIntent().getStringExtra("medicine_name") != null) {
            params_k.append("medicine_name");
            params_v.append(getIntent().getStringExtra("medicine_name"));
        }
        if (getIntent().getStringExtra("categroy_id") != null) {
            params_k.append("categroy_id");
            params_v.append(getIntent().getStringExtra("categroy_id"));
        }
        params_k.append(",").append("page").append(",").append("page_size")
                .append(",").append("sort");
        params_v.append(",").append(String.valueOf(currentPage))
                .append(",").append(PAGE_SIZE).append(",").append("1");

    }

    /**
     * Must run before lvContent is configured in initContent, because it assigns lvContent and the
     * other widgets.
     */
    protected void initView() {
    	lvContent = (AutoGetMoreListView) findViewById(R.id.medicament_list);
    	sortShow = (TextView) findViewById(R.id.sort_show);
        dicineName = (EditText) findViewById(R.id.medicine_name);
        search = (ImageButton) findViewById(R.id.search);
        shoppingCar = (Button) findViewById(R.id.shoppingCar);
        sortLayout = (ViewGroup) findViewById(R.id.medicine_list);
        sortShow.setOnClickListener(this);
        search.setOnClickListener(this);
        shoppingCar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	// The soft keyboard is hidden on every click before the click is dispatched by id.
    	MedicamentCommonView.hideSoftware(main, v);
        switch (v.getId()) {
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
     * 排序选择
     */
    protected void doShowSortView() {
        // The first call builds the popup and shows it below sortLayout, level with sortShow's
        // left edge. Later calls toggle it at the saved position.
        if (sortPopupWindow == null) {
            if (medicineSelectView == null) {
                medicineSelectView = new MedicineSelectView(main);
                sortPopupWindow = new PopupWindow(medicineSelectView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Rect rect = new Rect();
                // The popup's top is the bottom of sortLayout's visible rect, and its left is
                // sortShow's x position in the window.
                sortLayout.getGlobalVisibleRect(rect);
                popuWindowBottom = rect.bottom;
                int[] locations = new int[2];
                sortShow.getLocationInWindow(locations);
                Log.i("Test", "width..........=" + locations[0]
                        + "height..........=" + locations[1]);
                popuWidowLeft = locations[0];
                sortPopupWindow.showAtLocation(sortShow, Gravity.TOP | Gravity.LEFT, popuWidowLeft, rect.bottom);
                medicineSelectView.setOnActionListener(new MedicineSelectView.OnActionListener() {
					@Override
					public void OnAction(int action) {
						// Replaces the last value (the sort) with the action: "id,1,10,1" with
						// action A becomes "id,1,10,A". The comma-joined string is then rebuilt
						// and the list reloads from page 1.
						String[] paramsValues = params_v.toString().split(",");
						paramsValues[paramsValues.length-1] = String.valueOf(action);
						params_v = new StringBuffer();
						for(int i = 0; i < paramsValues.length; i++) {
							if(i==0) {
								params_v.append(paramsValues[i]);
							} else {
								params_v.append(",").append(paramsValues[i]);
							}
						}
						sortPopupWindow.dismiss();
						MedicamentCommonView.hideSoftware(main, dicineName);
						if (MedicineSelectView.PRICE == action) {
                            sortShow.setText(getResources().getString(
                                    R.string.m_price));
                        } else {
                            sortShow.setText(getResources().getString(
                                    R.string.sell_num));
                        }
                        doUpdate();
					}
				});
            }
        } else {
            if (sortPopupWindow.isShowing()) {
                sortPopupWindow.dismiss();
            } else {
                sortPopupWindow.showAtLocation(sortShow, Gravity.TOP | Gravity.LEFT,
                        popuWidowLeft, popuWindowBottom);
            }
        }
        // A new listener is set on every call; it closes the popup when the sliding menu opens.
        main.setOnSlidingOpenListener(new TemplateActivity.SlidingOpneListener() {

            public void isOpen() {
                if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
                    sortPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 进入购物车
     */
    protected void forwardShoppingCar() {
        Intent intent = new Intent(main,ShoppingCartListView.class);
        intent.putExtra("icon", icon);
        main.startContentView(ShoppingCartListView.class, intent);
    }

    /**
     * 检索方法
     */
    protected void searchMedicines() {
        // All spaces and commas are removed, so input made only of them counts as empty.
        String searchContent = dicineName.getText().toString().replace(" ", "").replace(",", "");
        if("".equals(searchContent.trim())) {
            MedicamentCommonView.alert(main,R.string.medicineNameIsNotNull);
            return;
        }
        // A search replaces every filter with medicine_name alone. The page value written here is
        // overwritten with 1 by doUpdate.
        params_k = new StringBuffer();
        params_v = new StringBuffer();
        params_k.append("medicine_name").append(",").append("page")
        .append(",").append("page_size")
        .append(",").append("sort");
        params_v.append(searchContent).append(",").append(String.valueOf(currentPage))
        .append(",").append(PAGE_SIZE).append(",").append("1");
        doUpdate();
    }

    @Override
    protected void onPause() {
        // The popup is closed so it is not left showing over another view.
        closePopuWindow();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(dicineName != null) {
            dicineName.clearFocus();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Safe to call when the popup was never created or is already hidden.
     */
    protected void closePopuWindow() {
        if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
            sortPopupWindow.dismiss();
        }
    }
}
