/*
 * Shows one scenery's detail, taken from the intent's serializable "detail" extra, in a TabHost
 * with ticket, guide and opinion tabs whose content this class makes itself. The ticket and guide
 * tabs share one inflated layout holding an image gallery, the ticket list and the traffic text;
 * onTabChanged only toggles which parts are visible, the font button and the tab backgrounds. The
 * opinion tab gets an OpinionView whose comments are fetched by sceneryId on an AsyncTask, and
 * failures are reported as an ERROR handler message. The map button and gallery taps reuse the
 * view's intent to open the map view or TRGallery.
 */
package com.branoren.turboradio.ticket;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Criticism;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.SceneryApi;
import com.branoren.turboradio.api.SceneryDetail;
import com.branoren.turboradio.common.DownloadUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.OpinionView;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.hotel.HotelOrderShowMapView;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.medicament.MarqueeTextView;
import com.branoren.turboradio.medicament.MedicamentCommonView;

import java.util.List;

public class TicketTourDetailView extends MainContentView implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	/**
	 * True while the guide text uses the larger news_content_lardge style; magnifyFont flips it
	 * together with the button icon.
	 */
	private boolean isFont = false;
	private ImageView font;
	private static LayoutInflater inflater = null;
	private TabHost reachTabHost;
	private TabWidget tabWidget;
	private View tabView1;
	private View tabView2;
	private View tabView3;
	private MarqueeTextView sceneryName;
	public static final int CRICLE = 3;
	/**
	 * The empty instance is replaced in initContent by the intent extra, which leaves null when
	 * that extra is absent; showMap checks for this.
	 */
	private SceneryDetail detail = new SceneryDetail();
	private LinearLayout layout;
	protected List<String> mlstPictures;
	protected ViewPager mvpPicture;
	/**
	 * True means the next ticket or guide content request must inflate the shared layout. It is
	 * set false once that layout is built, and back to true when the opinion content is made.
	 */
	private boolean isNeedLoad = true;
	private OpinionView opinionView;
	private LinearLayout ticketTitleLayout;
	private LinearLayout listLayout;
	private LinearLayout guideLayout;
	private TextView guideInfo;
	/**
	 * Message what for failures; onHandleMessage treats any other what as an image refresh whose
	 * obj is a TicketImageAdapter.
	 */
	protected static final int ERROR = 20;
	private ImageButton map;
	/**
	 * Read separately from detail, and sent as the id parameter of the comment request.
	 */
	private String sceneryId;

	public TicketTourDetailView(MainActivity context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getContentView() {
		return R.layout.ticket_tours_list_detail;
	}

	@Override
	protected void initContent() {
		font = (ImageView) findViewById(R.id.ticket_tour_detail_font);
		font.setVisibility(View.GONE);
		font.setOnClickListener(this);
		sceneryName = (MarqueeTextView) findViewById(R.id.sceneryName);
		map = (ImageButton) findViewById(R.id.ticket_tour_detail_map);
		map.setOnClickListener(this);
		font = (ImageView) findViewById(R.id.ticket_tour_detail_font);
		font.setOnClickListener(this);
		detail = (SceneryDetail) getIntent().getSerializableExtra("detail");
		sceneryId = getIntent().getStringExtra("sceneryId");
		reachTabHost = (TabHost) findViewById(R.id.reach_tabHost);
		// setup must run before addTab because the TabHost is found by id instead of being hosted
		// by a TabActivity.
		reachTabHost.setup();
		// The tab order ticket, guide, opinion fixes the indexes 0 to 2 that settingTabWidget and
		// every setWidgetBackground array rely on.
		addTab("ticket", R.string.buyTicket);
		addTab("guide", R.string.guide);
		addTab("opinion", R.string.opinion);
		reachTabHost.setCurrentTab(0);
		reachTabHost.setScrollContainer(false);
		reachTabHost.setScrollbarFadingEnabled(false);
		// The listener is attached after the first tab is current, so the first tab's look comes
		// from settingTabWidget, which needs all three tabs added first.
		reachTabHost.setOnTabChangedListener(this);
		settingTabWidget();
	}

	@Override
	public View createTabContent(String tag) {
		sceneryName.setText(detail.sceneryName);
		inflater = LayoutInflater.from(main);
		// Ticket and guide return the same layout: the first request builds it, and a later one,
		// with isNeedLoad false, hands back the built layout. After the opinion content is made,
		// isNeedLoad is true again, so a later ticket or guide request inflates a fresh layout and
		// repoints the layout fields.
		if ("ticket".equals(tag) || "guide".equals(tag)) {
			if (isNeedLoad) {
				layout = (LinearLayout) inflater.inflate(R.layout.ticket_tours_list_detail_prearrange, null);
				/** 评分 **/
				((TextView) layout.findViewById(R.id.grade)).setText((getResources().getString(R.string.grade) + detail.grade));
				/** 地址 **/
				((TextView) layout.findViewById(R.id.scenery_address)).setText(detail.sceneryAddress);
				final TicketImageAdapter imageAdapter = new TicketImageAdapter(main, detail);
				ticketTitleLayout = (LinearLayout) layout.findViewById(R.id.ticket_title);
				listLayout = (LinearLayout) layout.findViewById(R.id.ticket_list);
				guideLayout = (LinearLayout) layout.findViewById(R.id.guideContent);
				final Gallery gallery = (Gallery) layout.findViewById(R.id.ticket_detail_gallery);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
				gallery.setAdapter(imageAdapter);
				// Starts the gallery on index 3 when there are more than three images, the same
				// lower bound that updatePicPosition restores.
				if (detail.image.size() > 3) {
					gallery.setSelection(3);
				}
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						getBigPic(position);
					}
				});
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						updatePicPosition(position, gallery);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				ListView ticketList = (ListView) layout.findViewById(R.id.ticket_tours_detaitl_list);
				// A cache color hint of 0 keeps the list background transparent while it scrolls.
				ticketList.setCacheColorHint(0);
				ticketList.setDivider(getResources().getDrawable(android.R.color.transparent));
				// The adapter gets this view's own intent, so the booking extras it writes land on
				// that intent.
				TicketTourDetailAdapter adapter = new TicketTourDetailAdapter(main, detail, getIntent());
				ticketList.setAdapter(adapter);
				guideInfo = (TextView) layout.findViewById(R.id.ticket_tours_detail_guide);
				guideInfo.setTextAppearance(main, R.style.news_content);
				guideInfo.setText(detail.traffic);
				isNeedLoad = false;
			}
		} else if ("opinion".equals(tag)) {
			isNeedLoad = true;
			reachTabHost.getTabWidget().getChildAt(1).setFocusable(false);
			opinionView = new OpinionView(main);
			layout = opinionView.getOpinionView();
			// Starts the comment fetch as soon as the content is built; onTabChanged fetches again
			// on every later selection of this tab.
			opinionData(opinionView);
		}
		return layout;
	}

	private void updatePicPosition(final int position, final Gallery gallery) {
		// Waits 300 ms off the UI thread, then adjusts the selection in onPostExecute, which runs
		// on the UI thread.
		new AsyncTask<Integer, Void, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return params[0];
			}

			@Override
			protected void onPostExecute(Integer position) {
				// 排序画廊中图片的位置
				if (position < 3) {
					if (detail.image.size() > 3) {
						gallery.setSelection(3);
					}
				}
				// Keeps the selection away from the ends. With 10 images, a selected position
				// below 3 jumps to 3 and one above 6 (10 - 4) jumps to 6. With 5 images only the
				// lower bound applies, and with 3 or fewer nothing moves.
				if (detail.image.size() > 7) {
					if (position > detail.image.size() - 4) {
						gallery.setSelection(detail.image.size() - 4);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute(position);

	}

	@Override
	public void onTabChanged(String tabId) {
		if ("ticket".equals(tabId)) {
			ticketTitleLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.VISIBLE);
			guideLayout.setVisibility(View.GONE);
			font.setVisibility(View.GONE);
			// The array entries follow tab order, and tab_2 marks the selected tab.
			setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab, R.drawable.tab });
		} else if ("guide".equals(tabId)) {
			ticketTitleLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			guideLayout.setVisibility(View.VISIBLE);
			font.setVisibility(View.VISIBLE);
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab_2, R.drawable.tab });
		} else if ("opinion".equals(tabId)) {
			// opinionView stays null until the opinion content has been created.
			if (opinionView != null)
				opinionData(opinionView);
			font.setVisibility(View.GONE);
			setWidgetBackground(new int[] { R.drawable.tab, R.drawable.tab, R.drawable.tab_2 });
		}
	}

	/** 意见 **/
	private void opinionData(final OpinionView opinionView) {
		new AsyncTask<String, Void, List<Criticism.Tongcheng>>() {
			@Override
			protected List<Criticism.Tongcheng> doInBackground(String... params) {
				List<Criticism.Tongcheng> comments = null;
				try {
					// Asks for comments with id set to the scenery id and type fixed at "2".
					Criticism criticism = SceneryApi.getCriticism(new String[] { "id", "type" }, new String[] { params[0], "2" });
					comments = criticism.comments;
				} catch (TRException e) {
					e.printStackTrace();
					// On failure the error goes to handleServerError, ERROR is posted and null is
					// returned; onPostExecute still passes that null to setAdapter.
					handleServerError(e);
					handler.sendEmptyMessage(ERROR);
				}
				return comments;
			}

			@Override
			protected void onPostExecute(List<Criticism.Tongcheng> result) {
				doShowLoading(true);
				opinionView.setAdapter(result);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request; onPostExecute makes the opposite
				// doShowLoading call once the result arrives.
				doShowLoading(false);
				super.onPreExecute();
			}
		}.execute(sceneryId);
	}

	/** 设置tab样式 **/
	private void settingTabWidget() {
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);
		// Child tab views are read by index, so this must follow the three addTab calls in
		// initContent.
		tabView1 = tabWidget.getChildTabViewAt(0);
		setWidgetStyle(tabView1);
		tabView2 = tabWidget.getChildTabViewAt(1);
		setWidgetStyle(tabView2);
		tabView3 = tabWidget.getChildTabViewAt(2);
		setWidgetStyle(tabView3);
		setWidgetBackground(new int[] { R.drawable.tab_2, R.drawable.tab, R.drawable.tab });
	}

	/** 放大,缩小字体 **/
	public void magnifyFont() {
		// guideInfo is only set when the ticket or guide content is built, and the font button is
		// shown only on the guide tab.
		if (isFont) {
			guideInfo.setTextAppearance(main, R.style.news_content);
			font.setImageResource(R.drawable.news_word_not);
			isFont = false;
		} else {
			guideInfo.setTextAppearance(main, R.style.news_content_lardge);
			font.setImageResource(R.drawable.news_word_yes);
			isFont = true;
		}
	}

	/** 查看地图 **/
	public void showMap() {
		// detail is null when the intent carried no "detail" extra.
		if (detail == null) {
			MedicamentCommonView.alert(main, R.string.noData);
			handler.sendEmptyMessage(ERROR);
		} else {
			if (detail.latitude != null && detail.longitude != null) {
				// The map view takes a Hotel extra, so the scenery's name, address and coordinates
				// are copied into one, with isShowOneMap set true.
				Hotel hotel = new Hotel();
				hotel.hotelName = detail.sceneryName;
				hotel.address = detail.sceneryAddress;
				hotel.latitude = detail.latitude;
				hotel.longitude = detail.longitude;
				Intent intent = getIntent();
				intent.putExtra("hotel", hotel);
				intent.putExtra("isShowOneMap", true);
				main.startContentView(HotelOrderShowMapView.class, intent);
			} else {
				MedicamentCommonView.alert(main, R.string.noPlace);
				handler.sendEmptyMessage(ERROR);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_tour_detail_map:
			showMap();
			break;
		case R.id.ticket_tour_detail_font:
			magnifyFont();
			break;
		}
	}

	private void addTab(String title, int res) {
		// The tag passed as title is the value that createTabContent and onTabChanged switch on,
		// and this view is the content factory for every tab.
		reachTabHost.addTab(reachTabHost.newTabSpec(title).setIndicator(getResources().getString(res), null).setContent(this));
	}

	private void setWidgetStyle(View v) {
		// Sizes scale with screen height against an 800 baseline. At a height of 1280 the factor
		// is 1.6, which gives a 96 px tab, 8 px top padding and 11 px bottom padding after
		// truncation.
		float height = Global.SIZE.y;
		android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = (int) (60 * (height / 800));

		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		tvTitle.setTextColor(Color.WHITE);

		tvTitle.setPadding(0, (int) (5 * (height / 800)), 0, (int) (7 * (height / 800)));
		// Every tab starts with tab_2; settingTabWidget then sets the real selected and unselected
		// backgrounds.
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_2));
	}

	/**
	 * 设置widget背景
	 * 
	 * @param drawables
	 */
	private void setWidgetBackground(int[] drawables) {
		// The array needs at least three entries, one per tab in tab order.
		tabView1.setBackgroundDrawable(getResources().getDrawable(drawables[0]));
		tabView2.setBackgroundDrawable(getResources().getDrawable(drawables[1]));
		tabView3.setBackgroundDrawable(getResources().getDrawable(drawables[2]));
	}

	/** 事件处理 **/
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// ERROR makes the same doShowLoading(true) call that follows a comment load.
		if (ERROR == msg.what) {
			doShowLoading(true);
		} else {
			TicketImageAdapter ticketImageAdapter = (TicketImageAdapter) msg.obj;
			ticketImageAdapter.notifyDataSetChanged();
		}
	}

	/** 下载图片 **/
	private void getSmallPic(final TicketImageAdapter imageAdapter) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Downloads each image with the first size code to the local path from
				// detail.getLocalPath("small") under Global.LOCAL, and posts a refresh message
				// carrying the adapter after each success. A failed download is logged and the
				// loop goes on. obtainMessage leaves what at 0, which onHandleMessage reads as a
				// refresh.
				for (int i = 0; i < detail.image.size(); i++) {
					try {
						DownloadUtil.download2(detail.imageBaseUrl + detail.sizeCodes.get(0).sizeCode + "/" + detail.image.get(i).imagePath, Global.LOCAL
								+ detail.getLocalPath("small"));
						Message msg = handler.obtainMessage();
						msg.obj = imageAdapter;
						handler.sendMessage(msg);
					} catch (TRException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void getBigPic(final int position) {
		doShowLoading(false);
		StringBuffer sb = new StringBuffer();
		// Builds full-size URLs with the last size code, joins them with commas and splits them
		// back into an array. Images a.jpg and b.jpg give two entries: base + code + "/a.jpg" and
		// base + code + "/b.jpg".
		for (int i = 0; i < detail.image.size(); i++) {
			if (i == 0) {
				sb.append(detail.imageBaseUrl + detail.sizeCodes.get(detail.sizeCodes.size() - 1).sizeCode + "/" + detail.image.get(i).imagePath);
			} else {
				sb.append("," + detail.imageBaseUrl + detail.sizeCodes.get(detail.sizeCodes.size() - 1).sizeCode + "/" + detail.image.get(i).imagePath);
			}
		}
		sb.toString().split(",");
		Intent intent = getIntent();
		// The reused intent is redirected to TRGallery and started as an Activity through the
		// context, unlike the startContentView calls used elsewhere.
		intent.setClass(getContext(), TRGallery.class);
		intent.putExtra(TRGallery.IMAGES, sb.toString().split(","));
		intent.putExtra(TRGallery.IMAGES_INDEX, position);
		getContext().startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		doShowLoading(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		doShowLoading(true);
	}
}
