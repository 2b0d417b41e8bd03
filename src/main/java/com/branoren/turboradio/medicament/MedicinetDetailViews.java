/*
 * Shows one medicine in two tabs, a detail page and a paged comment list, and lets the user add it
 * to the shopping cart or buy it at once. The detail fetch, each comment page and the cart add all
 * run on a new Thread and post a message code to handler, and onHandleMessage then updates the
 * views on the handler's thread. Worker threads and the UI share newsUpdate, currentPage,
 * isUpdating and detail: a worker fills them, and the matching UI method reads and resets them.
 * Tab content is built through createTabContent when TabHost asks for it, so the detail or comment
 * views exist only after their tab's content has been created.
 */
package com.branoren.turboradio.medicament;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.MedicamentApi;
import com.branoren.turboradio.api.MedicamentSubject;
import com.branoren.turboradio.api.MedicineComment;
import com.branoren.turboradio.api.MedicineDetail;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.OnGetMoreListener;
import com.branoren.turboradio.common.view.OnRefreshListener;
import com.branoren.turboradio.common.view.TRBigImageView;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own tab content factory and its own click listener for every button it wires up.
 */
public class MedicinetDetailViews extends MainContentView implements
		TabHost.TabContentFactory {

	private String medicine_id;
	private TabHost tabHost ;
	private ImageButton changeFontSize;
	private ImageButton shoppingCar;
	/**
	 * Comment list built in createComment; doUpdateGetMore and the UI methods use it, so they need
	 * that tab's content to exist.
	 */
	private AutoGetMoreListView lvContent;
	MedicamentThemeAdapter adapter;
	private MedicineCommentAdapter commonAdapter;
	/**
	 * Last comment page fetched by a worker thread; doUpdateUI or doMoreUI reads it and then sets
	 * it back to null.
	 */
	private ArrayList<MedicineComment> newsUpdate;
	protected AutoGetMoreListView lvList;
	List<MedicamentSubject> datas;
	private TextView numText;
	private EditText num;
	private static final int HANDLER_BY_NAME = 2;
	private TextView  addShoppingCar;
	private ProgressBar addShoppingBar;
	private Button buy;
	
	private MarqueeTextView medicineName;  //显示处方药名

	private TRBigImageView medicinePic;    //显示处方药图片
	
	private TextView medicineDetail;  //显示处方药详情
	private TextView martPrice;
	private TextView martPriceNum;
	private TextView currentPrice;
	private LinearLayout priceLayout;
	private String pic;
	
	public static final String MEDICIEN_DETAIL = "detail";
	public static final String MEDICINE_OPINION = "comment";
	/**
	 * Message codes are offsets from HANDLER_BY_NAME, so they run from 95 to 101 and never clash
	 * with one another.
	 */
	private static final int MSG_NAME_FOCUSABLE = HANDLER_BY_NAME + 93;
	private static final int MSG_ADD_SHOPPINGCAR_FAILURE = HANDLER_BY_NAME + 94; //加入购物车失败
	private static final int MSG_ADD_SHOPPINGCAR = HANDLER_BY_NAME + 95; //加入购物车成功
	private static final int MSG_DETAIL = HANDLER_BY_NAME + 96; //处方药品详情
	private static final int MSG_MORE = HANDLER_BY_NAME + 97;   // 更多评论
	private static final int MSG_UPDATE = HANDLER_BY_NAME + 98; // 更新评论
	private static final int MSG_ADD_SHOPPINGCAR_DURGNUMBER = HANDLER_BY_NAME + 99; // 加入购物车数量超出
	/**
	 * True while a comment fetch is in flight; only doUpdateUI and doMoreUI clear it, so a refresh
	 * and a get-more never overlap.
	 */
	private boolean isUpdating = false;
	private int currentPage = 1;     // 评论当前页
	private static final int PAGE_SIZE= 8;    // 每页记录数
	/**
	 * Set by the detail worker thread and null until that fetch returns, which toGoBuyMedicament
	 * checks before building an order.
	 */
	private MedicineDetail detail;
	boolean isZoom = false;
	private Icon icon;
	
	public MedicinetDetailViews(MainActivity main, Intent intent) {
		super(main, intent);

		// The intent must carry an "icon" extra, or icon.name throws NullPointerException; only
		// its name is used, and the Icon from FuncIcons replaces it.
		icon =(Icon) getIntent().getSerializableExtra("icon");
		icon = FuncIcons.getIcon(icon.name);
	}

	@Override
	protected void initContent() {
		// Every detail, comment and cart call sends this id, so it is read before any tab content
		// starts a fetch.
		medicine_id = getIntent().getStringExtra("medicine_id");
		
		tabHost = (TabHost) findViewById(R.id.reach_tabHost_2);
		tabHost.setup();
		medicineName = (MarqueeTextView) findViewById(R.id.name) ;
		changeFontSize = (ImageButton) findViewById(R.id.detail_btn_style);
		changeFontSize.setVisibility(View.VISIBLE);
		shoppingCar = (ImageButton) findViewById(R.id.shoppingCar);
		changeFontSize.setOnClickListener(this);
		shoppingCar.setOnClickListener(this);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		TabHostContentAndChanage change = new TabHostContentAndChanage(tabHost,
				tabWidget, main);

		// The font-size button only changes detail text, so it shows on the detail tab and hides
		// on the comment tab.
		change.setTabListener(new TabHostContentAndChanage.MedicineTabChange() {

			@Override
			public void onChange(int type) {
				
				if (TabHostContentAndChanage.DETAIL == type) {
					changeFontSize.setVisibility(View.VISIBLE);
				}

				if (TabHostContentAndChanage.COMMENT == type) {
					changeFontSize.setVisibility(View.GONE);
				}
			}
		});

		// Tags and title resources pair up by index; the tag alone decides in createTabContent
		// which content is built.
		addTabs(new String[] { MEDICIEN_DETAIL, MEDICINE_OPINION},
				new int[] { R.string.medicinentDetail, R.string.seeOpinion});

		change.initWidget();
		tabHost.setOnTabChangedListener(change);

	}

	/**
	 * One tab per tag, with this view as content factory; tabTitle must be at least as long as
	 * tabTag.
	 */
	protected void addTabs(String tabTag[], int tabTitle[]) {
		for (int i = 0; i < tabTag.length; i++)
			tabHost.addTab(tabHost.newTabSpec(tabTag[i])
					.setIndicator(getResources().getString(tabTitle[i]), null)
					.setContent(this));

	}

	@Override
	protected int getContentView() {
		return R.layout.medicine_detail;
	}

	@Override
	public View createTabContent(String tag) {
		LayoutInflater.from(main).inflate(R.layout.main, null);

		View view;
		// Any tag other than MEDICIEN_DETAIL gets the comment list.
		if (MEDICIEN_DETAIL.equals(tag)) {

			view = createDetail();
		} else {
			view = createComment();
		}
		return view;
	}

	
   @Override
   public void onClick(View v) {
	  
	   switch (v.getId()) {
	case R.id.medicine_detail_pic :
		getBigPic();
		break;
	case R.id.addShoppingCar :
		addMedicinetToShoppingCar();
		break;
		
	case R.id.buy :
		toGoBuyMedicament();
		break;
	case R.id.detail_btn_style :
		doSetTextStyle();
		break;
		
	case R.id.shoppingCar :
		forwardShoppingCar();
		break;
		
	default :
		break;
	}
	   
}
	
//************************************************处方药详情***********************************************************//
	
	protected View createDetail() {
		View view = LayoutInflater.from(main).inflate(
				R.layout.medicanment_detail_jj, null);

		 medicinePic = (TRBigImageView) view.findViewById(R.id.medicine_detail_pic);
		 medicinePic.setOnClickListener(this);
		 medicineDetail = (TextView) view.findViewById(R.id.medicine_detail_content);
         martPrice = (TextView) view.findViewById(R.id.martPrice);
		 martPriceNum = (TextView) view.findViewById(R.id.martPriceNum);
		 // Adds the strike-through flag while keeping the paint's other flags, so the market price
		 // shows crossed out.
		 martPriceNum.getPaint().setFlags(martPriceNum.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		 currentPrice = (TextView) view.findViewById(R.id.currentPrice);
		 numText = (TextView) view.findViewById(R.id.numText);
		 num = (EditText) view.findViewById(R.id.num);
		 addShoppingCar = (TextView) view.findViewById(R.id.addShoppingCar);
		 addShoppingCar.setOnClickListener(this);
		 addShoppingBar = (ProgressBar) view.findViewById(R.id.add_p);
		 buy = (Button) view.findViewById(R.id.buy);
		 buy.setOnClickListener(this); 
		 priceLayout = (LinearLayout) view.findViewById(R.id.medicine_price);
		 // The price block stays hidden until initValuesDetail has data to fill it.
		 priceLayout.setVisibility(View.GONE);
		 
		 
		 // The watcher is attached first; detailContent returns at once and fills the views later
		 // through MSG_DETAIL.
		 checkNum();
		 detailContent();
		 return view;
	}
	
	
	
	protected void initValuesDetail(MedicineDetail detail) {
		// isZoom starts false, so this first call flips it to true and the loaded detail text
		// shows in the large style.
		doSetTextStyle();     //设置药品详情文字大小
		this.doShowLoading(true);     // 隐藏进度条
		
		
		martPrice.setText(getResources().getString(R.string.martPrice)); // 显示价格
		priceLayout.setVisibility(View.VISIBLE);   // 显示
		
       /**
		* 初始化处方药品的各种字段
		* 图片，
		* 关联处方药标题
		* 关联处方药详情
		* 
		*/
		medicineName.setText(detail.name);
		// Kept for getBigPic, which opens the gallery with this address.
		pic = detail.pic;
		if (detail.pic != null)
			medicinePic.setImageURI(Uri.parse(detail.pic));
		
		medicineDetail.setText(detail.explain);
		martPrice.setText(getResources().getString(R.string.martPrice));
		martPriceNum.setText(detail.price);
		numText.setText(getResources().getString(R.string.num));
		currentPrice.setText(getResources().getString(R.string.currentPrice)+ "    " + detail.happy_price);

		
	}
	
	/**
	 * 设置文字显示大小
	 */
	protected void doSetTextStyle() {
		// Each call flips the state, so clicks alternate between normal and large text and the
		// button icon follows.
		isZoom = !isZoom;
		medicineDetail.setTextAppearance(main,
				(isZoom ? R.style.news_content_lardge : R.style.news_content));
		if (isZoom)
			changeFontSize.setImageResource(R.drawable.news_word_not);
		else
			changeFontSize.setImageResource(R.drawable.news_word_yes);
	}
	
	private void checkNum(){
		num.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A leading "0" is removed, and "1" is put in only when nothing remains, e.g. "0" → "1"
				// and "05" → "5". Editing s here fires this watcher again. The loop ends once the text
				// no longer starts with "0", e.g. "00" → "0" → "1".
				if(s.toString().startsWith("0"))
					 {
					s.delete(0,1);
					if(s.length() == 0)
						s.append("1");
					}
				
				// Puts the cursor at the end of the text after the watcher's own edits.
				num.setSelection(num.getText().toString()==""||num.getText().toString()==null ?  0 : num.getText().toString().length());
			}
			
		});
		
	}
	
 //************************************************优质评论***********************************************************//

	
	
	protected View createComment() {
		lvContent = new AutoGetMoreListView(main);
		lvContent.setFadingEdgeLength(0);
		lvContent.setId(R.id.list);
		lvContent.setCacheColorHint(Color.TRANSPARENT);
		lvContent.setDivider(getResources().getDrawable(
				android.R.color.transparent));

		lvContent.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				MedicinetDetailViews.this.doUpdate();
			}
		});

		lvContent.setOnGetMoreListener(new OnGetMoreListener() {

			public void onGetMore() {
				MedicinetDetailViews.this.doMore();
			}
		});
		// Starts empty; doUpdateUI later puts the first page in.
		commonAdapter = new MedicineCommentAdapter(new ArrayList<MedicineComment>());
		lvContent.setAdapter(commonAdapter);
		lvContent.startRefresh();
		// Stores "-1", the same value a short page stores, before any fetch, and doUpdateGetMore
		// sets the get-more footer from it.
		mCache.LOADED_CATEGORIES.put(getCacheName(), "-1"); // 初始化评论缓存
		doUpdateGetMore();
		return lvContent;
	}
	
	protected void doUpdateGetMore() {
		this.lvContent.setHideGetMore(
				!mCache.isCategoryHasMore(getCacheName()));
	}
	
	protected String getCacheName() {
		return MEDICINE_OPINION;
	}
	   
	// 列表判断如果正在更新则不执行界面更新的函数
	protected void doUpdate() {
		// Returns at once while another comment fetch runs.
		if (isUpdating)
			return;
		isUpdating = true;
		// A refresh always restarts at page 1 and later replaces the whole list.
		currentPage = 1;
		new Thread(new Runnable() {
			public void run() {
				try {
					newsUpdate = (ArrayList<MedicineComment>) MedicamentApi
							.allComment(new String[] { "medicine_id",
							"page_size",
							"page" }, new String[] { medicine_id,
							String.valueOf(MedicinetDetailViews.PAGE_SIZE),
							String.valueOf(currentPage) });
					
					// A page shorter than PAGE_SIZE stores "-1" and a full one "1", e.g. 5
					// comments give "-1" and 8 give "1".
					MedicinetDetailViews.this.mCache.LOADED_CATEGORIES.put(MedicinetDetailViews.this
							.getCacheName(),
							PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
				} catch (TRException e) {
					MedicinetDetailViews.this.handleServerError(e);
				} finally {
					// Sent in finally, so doUpdateUI runs and clears isUpdating even after a
					// server error.
					MedicinetDetailViews.this.handler
							.sendEmptyMessage(MSG_UPDATE);
				}

			}
		}).start();

	}

	protected void onHandleMessage(Message msg) {
		// Routes the codes the workers send; every message then also goes on to
		// super.onHandleMessage.
		if (MSG_UPDATE == msg.what) {  
			doUpdateUI();
		} else if (MSG_MORE == msg.what) {  
			doMoreUI();
		} else if (MSG_DETAIL == msg.what) {  
			initValuesDetail((MedicineDetail) msg.obj);
		} else if (MSG_ADD_SHOPPINGCAR == msg.what) {
			// Each cart result puts the add button back in place of the progress bar shown by
			// addMedicinetToShoppingCar.
			addShoppingCar.setVisibility(View.VISIBLE);
			addShoppingBar.setVisibility(View.GONE);
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_add_success);
		} else if (MSG_ADD_SHOPPINGCAR_FAILURE == msg.what) {
			addShoppingCar.setVisibility(View.VISIBLE);
			addShoppingBar.setVisibility(View.GONE);
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_add_failure);
		} else if (MSG_NAME_FOCUSABLE != msg.what && MSG_ADD_SHOPPINGCAR_DURGNUMBER == msg.what) {
			addShoppingCar.setVisibility(View.VISIBLE);
			addShoppingBar.setVisibility(View.GONE);
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_add_number_over);
		}
		MedicinetDetailViews.super.onHandleMessage(msg);
	}

	protected void doUpdateUI() {

		// An empty or missing page leaves the current list as it is.
		if (newsUpdate != null && newsUpdate.size() > 0) {
			commonAdapter.setArticles(newsUpdate);
			commonAdapter.notifyDataSetChanged();
		}
		int size = newsUpdate == null ? 0 : newsUpdate.size();
		if(size < 1){
			ActivityHelper.getToastLinearSmall(this.main, R.string.medicament_no_comment);
		}
		doUpdateGetMore();
		// The argument is false when no list arrived, e.g. after a TRException.
		lvContent.refreshFinished((newsUpdate == null ? false : true));
		// Reset here, not in the worker, so the next fetch cannot start before this page has been
		// applied.
		newsUpdate = null;
		isUpdating = false;
	}

	protected void doMore() {
		if (isUpdating)
			return;
		isUpdating = true;
		// The page goes up before the fetch, e.g. 1 to 2; on a TRException it steps back so the
		// next get-more asks for the same page.
		currentPage++;
		new Thread(new Runnable() {
			public void run() {
				try {
					newsUpdate = (ArrayList<MedicineComment>) MedicamentApi
							.allComment(new String[] { "medicine_id",
							        "page_size",
									"page" }, new String[] { medicine_id,
									String.valueOf(MedicinetDetailViews.PAGE_SIZE),
									String.valueOf(currentPage) });
					MedicinetDetailViews.this.mCache.LOADED_CATEGORIES.put(MedicinetDetailViews.this
							.getCacheName(),
							MedicinetDetailViews.PAGE_SIZE > newsUpdate.size() ? "-1" : "1");
				} catch (TRException e) {
					currentPage--;
					MedicinetDetailViews.this.handleServerError(e);
				}
				// Posted after the try, so doMoreUI runs both on success and after a caught
				// TRException.
				MedicinetDetailViews.this.handler.sendEmptyMessage(MSG_MORE);
			}
		}).start();
	}
	
	protected void doMoreUI() {
		if (newsUpdate != null && newsUpdate.size() > 0) {

			// Appends through doNewItemsCome, while doUpdateUI replaces the list.
			commonAdapter.doNewItemsCome(newsUpdate);
			commonAdapter.notifyDataSetChanged();
		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating = false;
		lvContent.getMoreFinished();
	}
	
	//********************************************获得处方药详情*************************************************************//	
	
	protected void detailContent(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				detail = MedicamentApi.medicienDetail(new String[] { "medicine_id" },
						new String[] { medicine_id });
				// A null result becomes an empty MedicineDetail, so initValuesDetail always gets
				// an object.
				if (detail == null) {
					detail = new MedicineDetail();
				}
				Message msg = handler.obtainMessage();
				msg.what = MSG_DETAIL;
				msg.obj = detail;
				handler.sendMessage(msg);
				} catch (TRException e) {
					// On a TRException no MSG_DETAIL is sent, so the price block stays hidden and
					// detail keeps its earlier value.
					handleServerError(e);
				}
				
			}
			
		}).start();
		
	}
	
	
// ************************************************事件处理***************************************************************//	
	
	/**
	 * 获得处方药大图信息
	 */
	private void  getBigPic(){
		Intent intent = new Intent();
		intent.setClass(main,TRGallery.class);
		// pic is null until initValuesDetail has run, so an early click sends a one-element array
		// holding null.
		intent.putExtra(TRGallery.IMAGES, new String[] { pic });
		main.startActivity(intent);
	}
	
	protected void forwardShoppingCar(){
		Intent intent = new Intent(main, ShoppingCartListView.class);
		// Passes on the icon resolved in the constructor.
		intent.putExtra("icon", icon);
		main.startContentView(ShoppingCartListView.class, intent);
	}
	
	/** **********添加到购物车事件****************** **/
	private void addMedicinetToShoppingCar() {
		// Only an empty or blank quantity is refused here; the watcher keeps a non-empty value
		// from starting with 0.
		if ("".equals(num.getText().toString().trim())) {
			MedicamentCommonView.alert(main, R.string.numIsNULL);
		} 
		else {
			// Without a login a confirm dialog opens LoginActivity on OK, and nothing is added.
			if (!Global.hasLogin()) {
				new AlertDialog.Builder(main).setMessage(R.string.msg_login)
						.setTitle(R.string.confirm)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										main.startActivity(new Intent().setClass(main, LoginActivity.class));
									}
								}).create().show();
			} else {
				// The button swaps for the progress bar; each outcome below posts a message that
				// swaps them back.
				addShoppingCar.setVisibility(View.GONE);
				addShoppingBar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					public void run() {
						try {
								ShoppingCartApi.doAdd(String
										.valueOf(medicine_id), num
										.getText().toString());

								handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR);
						} catch (TRAPIError e) {
							// One exact server message selects the quantity-exceeded toast; any
							// other TRAPIError counts as a plain failure.
							if((e.getMessage()).equals("100405:Error: ")){
								handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR_DURGNUMBER);
								e.printStackTrace();
							}else{
								handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR_FAILURE);
								e.printStackTrace();
							}

						} catch (TRException e) {
							handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR_FAILURE);
							e.printStackTrace();

						}
					}

				}).start();
			}
		}

	}
	
	private void toGoBuyMedicament() {
		if ("".equals(num.getText().toString().trim())) {
			MedicamentCommonView.alert(main, R.string.numIsNULL);
		} 
		else {
			// Buying straight away sends a one-item list built from the loaded detail. Nothing is
			// sent until detailContent has finished and set detail.
			if (detail == null)
				return;
			List<Shopping> datas = new ArrayList<Shopping>();
			Shopping shopping = new Shopping();
			shopping.id = detail.id;
			shopping.pic = detail.pic;
			shopping.name = detail.name;
			shopping.specification = detail.specification;
			shopping.price = detail.price;
			shopping.happy_price = detail.happy_price;
			shopping.number = num.getText().toString();
			datas.add(shopping);

			// The one-item list goes on the view's intent under SHOPING_ITEMS and on to
			// DeliveryView; ArrayList is Serializable, so the cast holds.
			Intent intent = getIntent();
			intent.putExtra(ShoppingCartListView.SHOPING_ITEMS,
					(Serializable) datas);
			main.startContentView(DeliveryView.class, getIntent());
		}

	}

	@Override
	protected void onResume() {
		// Focus leaves the quantity field before the base class resumes.
		num.clearFocus();
		super.onResume();
	}

	// 将全角字符转换成半角字符
	public static String toDBC(String input) {

		// Works on a copy of the chars and leaves input unchanged; a null input throws
		// NullPointerException.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, mapped to an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// 65281 to 65374 are the full-width forms of ASCII 33 to 126; subtracting 65248 maps
			// them, e.g. 65313 'Ａ' becomes 65 'A'.
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
	
}
