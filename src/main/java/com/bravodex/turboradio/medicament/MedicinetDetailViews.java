/*
 * Shows one medicine in two tabs: a detail page with price and quantity, and a paged list of
 * comments. TabHost asks this class for each tab's view through createTabContent, and each builder
 * starts its own worker thread to call MedicamentApi. Each worker stores its result in a field or
 * a Message and posts a code to the handler, so onHandleMessage fills in the views on the
 * handler's thread. The comment paging shares newsUpdate, currentPage and isUpdating between the
 * worker and the handler. The quantity field feeds both adding to the cart and buying now.
 */
package com.bravodex.turboradio.medicament;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MedicamentApi;
import com.bravodex.turboradio.api.MedicamentSubject;
import com.bravodex.turboradio.api.MedicineComment;
import com.bravodex.turboradio.api.MedicineDetail;
import com.bravodex.turboradio.api.ShoppingCartApi;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRAPIError;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.AutoGetMoreListView;
import com.bravodex.turboradio.common.view.OnGetMoreListener;
import com.bravodex.turboradio.common.view.OnRefreshListener;
import com.bravodex.turboradio.common.view.TRBigImageView;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.setting.user.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 此类为药品详情界面
 */
public class MedicinetDetailViews extends MainContentView implements
		TabHost.TabContentFactory {

	/**
	 * Tab tags: createTabContent builds the detail page for MEDICIEN_DETAIL and the comment list
	 * for any other tag, and MEDICINE_OPINION is also the cache key returned by getCacheName.
	 */
	public  static final String MEDICIEN_DETAIL = "detail";// 药品详情
	public static final String MEDICINE_OPINION = "comment";// 好评
	private static final int HANDLER_BY_NAME = 2;	
	MedicamentThemeAdapter adapter;
	List<MedicamentSubject> datas;	
	/**
	 * Resolved in the constructor and passed on to the cart screen in forwardShoppingCar.
	 */
	private Icon icon;
	private ImageButton changeFontSize;// 字体大小更改
	private ImageButton shoppingCar;// 购物车
	private TextView addShoppingCar;// 添加药品到购物车
	private ProgressBar addShoppingBar;// 进度条
	private Button buy;// 立即购买
	/**
	 * Read from the launching intent in initContent and sent as "medicine_id" in the detail,
	 * comment and cart requests.
	 */
	private String medicine_id;// 药品ID
	private TabHost tabHost;
	private TRBigImageView medicinePic;// 药品图片
	private MarqueeTextView medicineName;// 药品名
	/**
	 * Hand-off buffer: a worker thread stores the fetched page here, and doUpdateUI or doMoreUI
	 * reads it on the handler's thread and then sets it back to null.
	 */
	private ArrayList<MedicineComment> newsUpdate;
	private TextView medicineDetail;// 药品详情
	private String pic;
	private TextView martPrice;// 市场价标签
	private TextView martPriceNum;// 市场价
	private TextView currentPrice;// 优惠价标签
	private TextView numText;
	private EditText num;// 数量
	/**
	 * Written by the worker in detailContent, and stays null until that request returns, which
	 * toGoBuyMedicament checks.
	 */
	private MedicineDetail detail;
	protected AutoGetMoreListView lvList;
	/**
	 * Lets only one comment request run at a time; set before a worker starts and cleared only by
	 * doUpdateUI or doMoreUI.
	 */
	private boolean isUpdating = false;
	/**
	 * One-based page number sent as "page": doUpdate resets it to 1, doMore raises it before
	 * fetching and lowers it again when the fetch fails.
	 */
	private int currentPage = 1;
	private MedicineCommentAdapter commonAdapter;
	private LinearLayout priceLayout;
	boolean isZoom = false;// 是否放大字体
    /**
     * Message codes read in onHandleMessage; only MSG_DETAIL carries data, a MedicineDetail in
     * msg.obj.
     */
    private static final int MSG_NAME_FOCUSABLE = 95;
	private static final int MSG_ADD_SHOPPINGCAR_FAILURE=96;
	private static final int MSG_ADD_SHOPPINGCAR = 97;// 添加成功
	private static final int MSG_DETAIL = 98;
	private static final int MSG_MORE = 99;// 评论
	private static final int MSG_UPDATE = 100;
	private static final int MSG_ADD_SHOPPINGCAR_DURGNUMBER=101;
	private AutoGetMoreListView lvContent;

	/**
	 * Comments asked for per page, and also the threshold: a page shorter than 8 is stored as "-1"
	 * in the cache.
	 */
	private static final int PAGE_SIZE = 8;

	

	/**
	 * medicine_id is read before addTabs, because building the detail tab starts a request that
	 * sends it; setup() has to run before any addTab call on a TabHost found by id.
	 */
	@Override
	protected void initContent() {
		medicine_id = getIntent().getStringExtra("medicine_id");
		// 查找tab控件
		tabHost = (TabHost) findViewById(R.id.reach_tabHost_2);
		// 设置初始化标识
		tabHost.setup();
		medicineName = (MarqueeTextView) findViewById(R.id.name);
		changeFontSize = (ImageButton) findViewById(R.id.detail_btn_style);
		changeFontSize.setVisibility(View.VISIBLE);
		shoppingCar = (ImageButton) findViewById(R.id.shoppingCar);//跳转到购物车
		changeFontSize.setOnClickListener(this);
		shoppingCar.setOnClickListener(this);

		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		TabHostContentAndChanage change = new TabHostContentAndChanage(tabHost,
				tabWidget, main);
		// The font-size button only restyles the detail text, so it is shown on the detail tab and
		// hidden on the comment tab.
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
		// 添加其它内容视图
		addTabs(new String[] { MEDICIEN_DETAIL, MEDICINE_OPINION }, new int[] {
				R.string.medicinentDetail, R.string.seeOpinion });

		change.initWidget();// 初始化tab界面
		// 添加当切换Tab时的事件监听
		tabHost.setOnTabChangedListener(change);
	}

	/**
	 * Needs a Serializable Icon under "icon" in the intent, since its name is read right away; the
	 * field then holds what FuncIcons.getIcon returns for that name.
	 */
	public MedicinetDetailViews(MainActivity context, Intent intent) {
		super(context, intent);
		// 初始化icon
		icon = (Icon) getIntent().getSerializableExtra("icon");
		icon = FuncIcons.getIcon(icon.name); // 根据名称重置一个icon

	}

	/**
	 * Both arrays are read by the same index, so tabTitle must be at least as long as tabTag.
	 */
	protected void addTabs(String[] tabTag, int[] tabTitle) {

		// Each tab uses this object as its content factory, so its view comes from
		// createTabContent.
		for (int i = 0; i < tabTag.length; i++) {

			// 获取子内容视图，并设置Tabspec中的Tab标题和图标
			tabHost.addTab(tabHost.newTabSpec(tabTag[i]).setIndicator(
					getResources().getString(tabTitle[i]), null).setContent(
					this));

		}
	}

	@Override
	protected int getContentView() {

		return R.layout.medicine_detail;
	}

	@Override
	public View createTabContent(String tag) {

		final LayoutInflater inflater = LayoutInflater.from(main);

		View v = inflater.inflate(R.layout.main, null);// 未用
		// Any tag other than the detail tag gets the comment list.
		if (MEDICIEN_DETAIL.equals(tag)) {
			v = createDetail();
		} else {
			v = createComment();
		}
		return v;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; the listeners are registered in initContent for the toolbar
		// buttons and in createDetail for the picture, cart and buy views.
		switch (view.getId()) {
		case R.id.medicine_detail_pic:
			getBigPic();
			break;
		case R.id.addShoppingCar:
			addMedicinetToShoppingCar();
			break;
		case R.id.buy:
			toGoBuyMedicament();
			break;
		case R.id.detail_btn_style:// 切换字体大小
			doSetTextStyle();
			break;
		case R.id.shoppingCar:// 跳转到购物车页面
			forwardShoppingCar();
			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Inflates the detail page and keeps references to its views, which initValuesDetail fills in
	 * later once the data has arrived.
	 */
	protected View createDetail() {
		View v = LayoutInflater.from(main).inflate(
				R.layout.medicanment_detail_jj, null);
		medicinePic = (TRBigImageView) v.findViewById(R.id.medicine_detail_pic);// 药品图片

		medicinePic.setOnClickListener(this);
		medicineDetail = (TextView) v.findViewById(R.id.medicine_detail_content);
		martPrice = (TextView) v.findViewById(R.id.martPrice);
		martPriceNum = (TextView) v.findViewById(R.id.martPriceNum);
		// ORs the strike-through flag into the existing paint flags, so the market price is shown
		// crossed out and the other flags are kept.
		martPriceNum.getPaint().setFlags(martPriceNum.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		currentPrice = (TextView) v.findViewById(R.id.currentPrice);
		numText = (TextView) v.findViewById(R.id.numText);
		num = (EditText) v.findViewById(R.id.num);
		addShoppingCar = (TextView) v.findViewById(R.id.addShoppingCar);
		addShoppingCar.setOnClickListener(this);
		addShoppingBar=(ProgressBar)v.findViewById(R.id.add_p);
		buy = (Button) v.findViewById(R.id.buy);
		buy.setOnClickListener(this);
		priceLayout = (LinearLayout) v.findViewById(R.id.medicine_price);
		priceLayout.setVisibility(View.GONE);// 详情加载前隐藏价格区域
		// The quantity watcher is installed before the fetch begins, so input is filtered from the
		// start.
		checkNum();
		// 加载药品详情
		detailContent();

		return v;
	}

	/**
	 * Called on the handler's thread for MSG_DETAIL; the detail may be an empty MedicineDetail
	 * when the API returned null, so the picture is set only when pic is not null.
	 */
	protected void initValuesDetail(MedicineDetail detail) {
		// isZoom starts false, so the first call flips it to true and the loaded text is shown in
		// the large style.
		doSetTextStyle();// 切换字体样式
		doShowLoading(true);// 添加遮挡
		martPrice.setText(getResources().getString(R.string.martPrice));
		priceLayout.setVisibility(View.VISIBLE);
		medicineName.setText(detail.name);
		pic = detail.pic;
		if (detail.pic != null) {
			medicinePic.setImageURI(Uri.parse(detail.pic));
		}
		medicineDetail.setText(detail.explain);
		martPrice.setText(getResources().getString(R.string.martPrice));
		martPriceNum.setText(detail.price);
		numText.setText(getResources().getString(R.string.num));
		currentPrice.setText(getResources().getString(R.string.currentPrice) + "    "
				+ detail.happy_price);
	}

	/**
	 * Flips isZoom, then applies the matching text style; the button icon shows the other state.
	 * Worked case: from false it becomes true, giving news_content_lardge and news_word_not.
	 */
	protected void doSetTextStyle() {
		isZoom = !isZoom;
		medicineDetail.setTextAppearance(main,
				isZoom ? R.style.news_content_lardge : R.style.news_content);
		if (isZoom) {
			changeFontSize.setImageResource(R.drawable.news_word_not);
		} else {
			changeFontSize.setImageResource(R.drawable.news_word_yes);
		}

	}
	/*
	 * 输入框进行按键监听，不允许以0开头
	 */
	private void checkNum() {

		num.addTextChangedListener(new TextWatcher() {
//当输入框改变时触发
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
//在改变输入框以前触发
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// A leading zero is removed, and "1" is appended only when nothing remains. So "0"
				// becomes "1", while "05" becomes "5".
				if (s.toString().startsWith("0")) {
					// Editing the Editable inside afterTextChanged calls the watcher again, so
					// each leading zero is removed in turn: "007" becomes "07", then "7".
					s.delete(0, 1);
					if (s.length() == 0) {
						s.append("1");
					}
				}

				// Keeps the cursor at the end of the text after the edit above.
				num.setSelection((num.getText().toString() != ""
						&& num.getText().toString() != null) ? num.getText()
						.toString().length() : 0);
			}
		

		});
	}
// 下面是评论列表

	protected View createComment() {
		// The list is built in code and gets the id R.id.list.
		lvContent = new AutoGetMoreListView(main);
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
		commonAdapter = new MedicineCommentAdapter(new ArrayList<MedicineComment>());// 创建一个待处理评论列表
		lvContent.setAdapter(commonAdapter);
		lvContent.startRefresh();
		// Stores "-1", the same value the fetches write for a short page, so the get-more footer
		// starts in that state until a page of eight arrives.
		mCache.LOADED_CATEGORIES.put(getCacheName(), "-1");
		doUpdateGetMore();
		return lvContent;
	}

	protected void doUpdateGetMore() {
		// Hides the get-more footer whenever the cache reports no more pages for this key.
		lvContent.setHideGetMore(mCache.isCategoryHasMore(getCacheName()) ? false
				: true);
	}

	protected String getCacheName() {
		return MEDICINE_OPINION;
	}

	/**
	 * Reloads page 1 on a worker thread; the finally block sends MSG_UPDATE even when the request
	 * fails, so isUpdating is always cleared.
	 */
	protected void doUpdate() {
		if (!isUpdating) {
			isUpdating = true;
			currentPage = 1;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						newsUpdate = (ArrayList<MedicineComment>) MedicamentApi
								.allComment(
										new String[] { "medicine_id",
												"page_size", "page" },
										new String[] {
												medicine_id,
												String.valueOf(PAGE_SIZE),
												String.valueOf(currentPage) });
						// A full page of 8 stores "1"; a page of 5 stores "-1", which hides
						// get-more.
						mCache.LOADED_CATEGORIES.put(getCacheName(),
								(PAGE_SIZE > newsUpdate.size() ? "-1" : "1"));

					} catch (TRException e) {
						handleServerError(e);
					} finally {
						handler.sendEmptyMessage(MSG_UPDATE);
					}
				}
			}).start();
		}
	}
//处理handler收到的消息
	@Override
	protected void onHandleMessage(Message msg) {
		// Runs on the handler's thread; whichever branch matches, the message is then passed to
		// the superclass.
		if (MSG_UPDATE == msg.what) {
			doUpdateUI();
		} else if (MSG_MORE == msg.what) {
			doMoreUI();
		} else if (MSG_DETAIL == msg.what) {
			MedicineDetail detail = (MedicineDetail) msg.obj;
			initValuesDetail(detail);

		}else if (MSG_ADD_SHOPPINGCAR == msg.what) {
			// The cart button was hidden while the request ran; every cart result restores it and
			// hides the progress bar before its toast.
			addShoppingCar.setVisibility(View.VISIBLE);// 显示添加购物车按钮
			addShoppingBar.setVisibility(View.GONE);//隐藏进度条
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_add_success);
		
		}else if (MSG_ADD_SHOPPINGCAR_FAILURE == msg.what) {
			addShoppingCar.setVisibility(View.VISIBLE);// 显示添加购物车按钮
			addShoppingBar.setVisibility(View.GONE);//隐藏进度条
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_add_failure);

		}else if (MSG_NAME_FOCUSABLE != msg.what && MSG_ADD_SHOPPINGCAR_DURGNUMBER == msg.what) {
			addShoppingCar.setVisibility(View.VISIBLE);// 显示添加购物车按钮
			addShoppingBar.setVisibility(View.GONE);//隐藏进度条
			ActivityHelper.getToastLinearSmall(main, R.string.medicament_add_number_over);
		}
		super.onHandleMessage(msg);
	}

	/**
	 * Replaces the adapter's items only when the page has entries; a failed or empty fetch leaves
	 * the old items and shows the no-comment toast.
	 */
	protected void doUpdateUI() {
		if (null != newsUpdate && newsUpdate.size() > 0) {
			commonAdapter.setArticles(newsUpdate);
			commonAdapter.notifyDataSetChanged();

		}
		if ((newsUpdate == null ? 0 : newsUpdate.size()) < 1) {
			ActivityHelper.getToastLinearSmall(main,
					R.string.medicament_no_comment);
		}
		doUpdateGetMore();

		// Reports success only when the worker got a list back.
		lvContent.refreshFinished(newsUpdate == null ? false : true);
		newsUpdate = null;
		isUpdating = false;
	}

	/**
	 * Loads the next page: with currentPage 1 it asks for page 2, and if that throws TRException
	 * it goes back to 1 so the next get-more asks for page 2 again.
	 */
	protected void doMore() {
		if (!isUpdating) {
			isUpdating = true;
			this.currentPage++;

			new Thread(new Runnable() {

				public void run() {
					try {
						newsUpdate = (ArrayList<MedicineComment>) MedicamentApi
								.allComment(
										new String[] { "medicine_id",
												"page_size", "page" },
										new String[] {
												medicine_id,
												String.valueOf(PAGE_SIZE),
												String.valueOf(currentPage) });
						mCache.LOADED_CATEGORIES.put(getCacheName(),
								(PAGE_SIZE > newsUpdate.size() ? "-1" : "1"));

					} catch (TRException e) {
						currentPage--;
						handleServerError(e);
					}
					handler.sendEmptyMessage(MSG_MORE);
				}
			}).start();
		}
	}

	/**
	 * Appends the new page to the adapter instead of replacing it, then clears the shared state
	 * and closes the get-more footer.
	 */
	protected void doMoreUI() {
		if (null != newsUpdate && newsUpdate.size() > 0) {
			commonAdapter.doNewItemsCome(newsUpdate);
			commonAdapter.notifyDataSetChanged();

		}
		doUpdateGetMore();
		newsUpdate = null;
		isUpdating = false;

		lvContent.getMoreFinished();
	}



	/**
	 * Fetches the detail once; a null result is replaced by an empty MedicineDetail so the price
	 * area still appears, while a TRException sends no message and leaves it hidden.
	 */
	protected void detailContent() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					detail = MedicamentApi
							.medicienDetail(
									new String[] { "medicine_id" },
									new String[] { medicine_id });
					if (detail == null) {
						detail = new MedicineDetail();
					}
					Message message = handler.obtainMessage();
					message.what = MSG_DETAIL;
					message.obj = detail;
					handler.sendMessage(message);
				} catch (TRException e) {
					handleServerError(e);
				}
			}
		}).start();
	}

	
	/**
	 * Opens the gallery with the single picture URL; pic stays null until the detail has loaded.
	 */
	private void getBigPic() {
		Intent intent = new Intent();
		intent.setClass(main, TRGallery.class);// 放大图片
		intent.putExtra(TRGallery.IMAGES, new String[] { pic });//用于网络
		main.startActivity(intent);
	}

	/**
	 * Passes the resolved icon so the cart screen gets it in its intent.
	 */
	protected void forwardShoppingCar() 	// 点击购物车跳转
	{
		Intent intent = new Intent(main, ShoppingCartListView.class);
		intent.putExtra("icon", this.icon); // 放入icon
		main.startContentView(ShoppingCartListView.class, intent);
		
	}

	/**
	 * An empty quantity only shows an alert; if no user is logged in, a dialog offers the login
	 * screen; otherwise the request runs on a worker thread, and each outcome sends exactly one
	 * message that restores the button.
	 */
	private void addMedicinetToShoppingCar() {
		if ("".equals(num.getText().toString().trim())) {
			MedicamentCommonView.alert(main, R.string.numIsNULL);
		} else {
			if(!Global.hasLogin())
			{
				new AlertDialog.Builder(main)
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						main.startActivity(new Intent().setClass(main, LoginActivity.class));
					}
				})
				.create().show();
			}else
			{
			addShoppingCar.setVisibility(View.GONE);// 隐藏添加购物车按钮
			addShoppingBar.setVisibility(View.VISIBLE);//显示进度条
			new Thread(new Runnable() {
				public void run() {
					try {
						ShoppingCartApi
								.doAdd(
										String.valueOf(medicine_id),							
										num
												.getText().toString()
												);
						handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR);// 通知handler添加成功
					} catch (TRAPIError ex) {
						// Only this exact error message selects the quantity-limit toast; every
						// other API error is shown as a plain failure.
						if(ex.getMessage().equals("100405:Error: "))
						{
							handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR_DURGNUMBER);
							ex.printStackTrace();
						}else
						{
							handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR_FAILURE);// 通知handler添加失败
							ex.printStackTrace();
						}
						
					} catch (TRException e) {
						handler.sendEmptyMessage(MSG_ADD_SHOPPINGCAR_FAILURE);// 通知handler添加失败
						e.printStackTrace();
					}
				}
			}).start();
		}
		}
	}

	/**
	 * Builds a one-item order from the loaded detail and the typed quantity, then opens
	 * DeliveryView.
	 */
	private void toGoBuyMedicament() {
		if ("".equals(num.getText().toString().trim())) {
			MedicamentCommonView.alert(main, R.string.numIsNULL);
		} else {
			// Nothing is sent until the worker thread started in detailContent has set detail.
			if (detail == null) {
				return;
			}
			List<Shopping> items = new ArrayList<Shopping>();
			Shopping shopping = new Shopping();
			shopping.id = detail.id;
			shopping.pic = detail.pic;
			shopping.name = detail.name;
			shopping.specification = detail.specification;
			shopping.price = detail.price;
			shopping.happy_price = detail.happy_price;
			shopping.number = num.getText().toString();
			items.add(shopping);
			// Stores the list in this view's own intent, so the extras it arrived with, such as
			// medicine_id and icon, go along to DeliveryView.
			getIntent().putExtra(ShoppingCartListView.SHOPING_ITEMS,
					(Serializable) items);

			main.startContentView(DeliveryView.class, getIntent());
		}
	}

	@Override
	protected void onResume() {
		// Drops focus from the quantity field when the view resumes, before the superclass runs.
		num.clearFocus();
		super.onResume();
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串.
	 */
	public static String toDBC(String input) {
		// Full-width to half-width: U+3000 becomes a space, and characters strictly between U+FF00
		// and U+FF5F move down by 65248 (0xFEE0); for example 'Ａ' (65313) becomes 65, 'A'.
		// Anything else is kept unchanged.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

}
