/*
 * Shows one scenery's detail screen, built from the SceneryDetail and sceneryId in the launching
 * intent. initContent adds three tabs whose content this class creates. Ticket and guide share one
 * inflated layout whose sections onTabChanged shows or hides, while opinion builds an OpinionView
 * filled by a background SceneryApi.getCriticism call. The map button passes the scenery's
 * coordinates to HotelOrderShowMapView, the font button toggles the guide text size, and gallery
 * taps open TRGallery. Background failures post ERROR, which onHandleMessage answers with
 * doShowLoading(true).
 */
package com.bravodex.turboradio.ticket;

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

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Criticism;
import com.bravodex.turboradio.api.Hotel;
import com.bravodex.turboradio.api.SceneryApi;
import com.bravodex.turboradio.api.SceneryDetail;
import com.bravodex.turboradio.common.DownloadUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.view.OpinionView;
import com.bravodex.turboradio.common.view.TRGallery;
import com.bravodex.turboradio.hotel.HotelOrderShowMapView;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.main.MainContentView;
import com.bravodex.turboradio.medicament.MarqueeTextView;
import com.bravodex.turboradio.medicament.MedicamentCommonView;

import java.util.List;

public class TicketTourDetailView extends MainContentView implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {
	private TabHost reachTabHost;
	private TabWidget tabWidget;
	private View tabView1;
	private View tabView2;
	private View tabView3;
	
	private ImageView font;

	private boolean isFont =false;
	private LinearLayout ticketTitleLayout;
	private LinearLayout listLayout;
	private LinearLayout guideLayout;
	/**
	 * Replaced in initContent by the intent's "detail" extra, which is null when that extra is
	 * missing; showMap checks for that.
	 */
	private SceneryDetail detail=new SceneryDetail();
	private TextView guideInfo;
	private String sceneryId;
	private ImageButton map;
	private MarqueeTextView sceneryName;
	private OpinionView opinionView;
	private LinearLayout layout;
	public TicketTourDetailView(MainActivity context, Intent intent) {
		super(context, intent);
	}
	/**
	 * true means the next ticket or guide content request inflates the shared layout; it is set
	 * false after inflating and back to true when the opinion tab builds its own view.
	 */
	private boolean isNeedLoad=true;
	protected ViewPager mvpPicture;
	protected List<String> mlstPictures;
	@Override
	protected int getContentView() {
		return R.layout.ticket_tours_list_detail;
	}

	@Override
	protected void initContent() {
		font = (ImageView)findViewById(R.id.ticket_tour_detail_font);
		// Hidden at start because the ticket tab opens first; onTabChanged shows it only for the
		// guide tab.
		font.setVisibility(View.GONE);
		font.setOnClickListener(this);
		this.sceneryName = (MarqueeTextView) findViewById(R.id.sceneryName);
		ImageButton btnmap = (ImageButton) findViewById(R.id.ticket_tour_detail_map);
		btnmap.setOnClickListener(this);
		ImageView ivfont = (ImageView) findViewById(R.id.ticket_tour_detail_font);
		ivfont.setOnClickListener(this);
		// detail, sceneryId and sceneryName are set before any tab is added, since
		// createTabContent reads them when tab content is built.
		this.detail=(SceneryDetail)getIntent().getSerializableExtra("detail");
		this.sceneryId = getIntent().getStringExtra("sceneryId");
		//初始化控件
		reachTabHost = (TabHost) findViewById(R.id.reach_tabHost);
		reachTabHost.setup();

		// The tags must match the strings tested in createTabContent and onTabChanged, and this
		// order gives the indices 0 to 2 used by settingTabWidget.
		addTab("ticket", R.string.buyTicket);
		addTab("guide", R.string.guide);
		addTab("opinion", R.string.opinion);

		reachTabHost.setCurrentTab(0);
		reachTabHost.setScrollContainer(false);
		reachTabHost.setScrollbarFadingEnabled(false);

		// The listener is set after the first tab is selected, so the starting backgrounds come
		// from settingTabWidget rather than onTabChanged.
		reachTabHost.setOnTabChangedListener(this);
		settingTabWidget();
	}
	
	@Override
	public View createTabContent(String tag) {
		this.sceneryName.setText(detail.sceneryName);
		inflater=LayoutInflater.from(main);
		if ("ticket".equals(tag) || "guide".equals(tag)) {
			if (this.isNeedLoad) {
				this.layout = (LinearLayout) inflater
						.inflate(R.layout.ticket_tours_list_detail_prearrange, null);
				TextView grade = (TextView) layout.findViewById(R.id.grade);
				grade.setText(getResources().getString(R.string.grade)
						+ detail.grade);
				TextView address = (TextView) layout
						.findViewById(R.id.scenery_address);
				address.setText(detail.sceneryAddress);
				final TicketImageAdapter imageAdapter=new TicketImageAdapter(this.main,detail);
				ticketTitleLayout = (LinearLayout) layout.findViewById(R.id.ticket_title);
				listLayout = (LinearLayout) layout.findViewById(R.id.ticket_list);
				guideLayout = (LinearLayout) layout.findViewById(R.id.guideContent);
				final Gallery gallery = (Gallery) layout.findViewById(R.id.ticket_detail_gallery);
				ViewGroup.MarginLayoutParams lpg = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
				gallery.setAdapter(imageAdapter);
				// With more than three images the gallery starts at index 3; updatePicPosition
				// keeps later selections from going below it.
				if (detail.image.size()>3) {
					gallery.setSelection(3);
				}
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
						getBigPic(position);
					}
				});
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						updatePicPosition(position,gallery);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				ListView ticketList = (ListView) layout.findViewById(R.id.ticket_tours_detaitl_list);
				ticketList.setCacheColorHint(Color.TRANSPARENT);
				ticketList.setDivider(getResources().getDrawable(android.R.color.transparent));
				// The adapter receives this view's own intent, so the order button's extras are
				// added to it.
				TicketTourDetailAdapter adapter=new TicketTourDetailAdapter(this.main,detail,getIntent());
				
				ticketList.setAdapter(adapter);
				guideInfo = (TextView) layout.findViewById(R.id.ticket_tours_detail_guide);
				guideInfo.setTextAppearance(this.main,R.style.news_content);
				guideInfo.setText(detail.traffic);
				// Cleared so the guide tab reuses the layout built for the ticket tab instead of
				// inflating another.
				isNeedLoad=false;
			}
		}else if ("opinion".equals(tag)) {
			// Setting it back to true makes a later ticket or guide build inflate a fresh shared
			// layout.
			this.isNeedLoad=true;
			reachTabHost.getTabWidget().getChildAt(1).setFocusable(false);
			this.opinionView = new OpinionView(this.main);
			this.layout=this.opinionView.getOpinionView();
			opinionData(opinionView);
		}
		return layout;
	}
	/**
	 * Each selection starts a task that waits 300 ms off the UI thread, then on the UI thread
	 * moves the selection back inside the edge band. Example with 10 images: selecting 1 snaps to
	 * 3, selecting 7 (above 10-4=6) snaps to 6, and 3 to 6 stay put. With 4 to 7 images only the
	 * lower bound of 3 applies.
	 */
	private void updatePicPosition(final int position,final Gallery gallery) {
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
			protected void onPostExecute(Integer result) {
				if (result<3 && detail.image.size()>3) {
					gallery.setSelection(3);
				}
				if (detail.image.size()>7 && result>detail.image.size()-4) {
					gallery.setSelection(detail.image.size()-4);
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
		// Ticket shows the title and list sections and hides the guide; guide does the reverse. In
		// each background array tab_2 marks the selected tab.
		if ("ticket".equals(tabId)) {
			ticketTitleLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.VISIBLE);
			guideLayout.setVisibility(View.GONE);
			this.font.setVisibility(View.GONE);
			setWidgetBackground(new int[]{
					R.drawable.tab_2,
					R.drawable.tab,
					R.drawable.tab});
		} else {
			if ("guide".equals(tabId)) {
				ticketTitleLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
				guideLayout.setVisibility(View.VISIBLE);
				this.font.setVisibility(View.VISIBLE);
				setWidgetBackground(new int[]{
						R.drawable.tab,
						R.drawable.tab_2,
						R.drawable.tab});
			} else if ("opinion".equals(tabId)) {
				// opinionView is non-null only after the opinion content has been built, and from
				// then on each switch to this tab fetches comments again.
				if (this.opinionView != null) {
					opinionData(opinionView);
				}
				this.font.setVisibility(View.GONE);
				setWidgetBackground(new int[]{
						R.drawable.tab,
						R.drawable.tab,
						R.drawable.tab_2});
			}
		}
	}

	/**
	 * Loads reviews for sceneryId in the background, passing "2" as the type. On TRException the
	 * error goes to handleServerError, ERROR is posted and null is returned, which still reaches
	 * opinionView.setAdapter. doShowLoading gets false before the request and true after it.
	 */
	private void opinionData(final OpinionView opinionView) {
		new AsyncTask<String, Void, List<Criticism.Tongcheng>>() {

			@Override
			protected List<Criticism.Tongcheng> doInBackground(String... params) {
				List<Criticism.Tongcheng> list = null;
				try {
					Criticism criticism = SceneryApi.getCriticism(new String[]{"id","type"}, new String[]{params[0],"2"});
					list = criticism.comments;
				} catch (TRException e) {
					e.printStackTrace();
					TicketTourDetailView.this.handleServerError(e);
					TicketTourDetailView.this.handler.sendEmptyMessage(ERROR);
				}
				return list;
			}
			@Override
			protected void onPostExecute(List<Criticism.Tongcheng> result) {
				TicketTourDetailView.this.doShowLoading(true);
				opinionView.setAdapter(result);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				TicketTourDetailView.this.doShowLoading(false);
				super.onPreExecute();
			}
		}.execute(this.sceneryId);
	}

	/**
	 * Needs all three tabs to exist. Each indicator gets the scaled style, and then the first is
	 * marked selected to match setCurrentTab(0).
	 */
	private void settingTabWidget() {
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);

		tabView1 = tabWidget.getChildTabViewAt(0);
		setWidgetStyle(tabView1);
		tabView2 = tabWidget.getChildTabViewAt(1);
		setWidgetStyle(tabView2);

		tabView3 = tabWidget.getChildTabViewAt(2);
		setWidgetStyle(tabView3);
		setWidgetBackground(new int[]{
				R.drawable.tab_2,
				R.drawable.tab,
				R.drawable.tab});
	}

	public static final int CRICLE = 3;
	/**
	 * Message code for failures; onHandleMessage treats every other code as an image-adapter
	 * refresh and casts obj accordingly.
	 */
	protected static final int ERROR = 20;
	private static LayoutInflater inflater =null;
	
	public void magnifyFont(){
		
		// guideInfo is assigned in createTabContent, so the toggle relies on the ticket or guide
		// content having been built; the font button is visible only on the guide tab.
		if(this.isFont){
	
			this.guideInfo.setTextAppearance(this.main,R.style.news_content);
			this.font.setImageResource(R.drawable.news_word_not);
			this.isFont=false;
		}else{
			this.guideInfo.setTextAppearance(this.main,R.style.news_content_lardge);
			this.font.setImageResource(R.drawable.news_word_yes);
			this.isFont=true;
		}
	}
	/**
	 * 地图
	 */
	public void showMap(){
		// Each failed check alerts the user and posts ERROR before returning.
		if (this.detail==null) {
			MedicamentCommonView.alert(this.main,R.string.noData);
			this.handler.sendEmptyMessage(ERROR);
			return;
		}
		if (this.detail.latitude==null || this.detail.longitude==null) {
			MedicamentCommonView.alert(this.main,R.string.noPlace);
			this.handler.sendEmptyMessage(ERROR);
			return;
		}
		// The scenery's name, address and coordinates are copied into a Hotel, which the map view
		// receives as its "hotel" extra.
		Hotel hotel=new Hotel();
		hotel.hotelName=this.detail.sceneryName;
		hotel.address=this.detail.sceneryAddress;
		hotel.latitude=this.detail.latitude;
		hotel.longitude=this.detail.longitude;
		Intent intent=getIntent();
		intent.putExtra("hotel", hotel);
		intent.putExtra("isShowOneMap", true);
		this.main.startContentView(HotelOrderShowMapView.class, intent);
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
		default:
			break;
		}
	}
	/**
	 * 添加TAB
	 */
	private void addTab(String title, int id) {
		reachTabHost.addTab(reachTabHost.newTabSpec(title)
				.setIndicator(getResources().getString(id), null)
				.setContent(this));
	}

	private void setWidgetStyle(View v) {
		// Sizes scale with screen height against a base of 800. Example: at a height of 1280 the
		// factor is 1.6, giving a 96 px tab, top padding 8 and bottom padding 11 after truncation.
		float height=Global.SIZE.y;
		v.getLayoutParams().height=(int) (60*(height/800));
		TextView tvTitle = (TextView) v.findViewById(android.R.id.title);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setPadding(0, (int) (5*(height/800)), 0, (int) (7*(height/800)));
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_2));
	}

	/**
	 * 设置TAB的状态
	 */
	private void setWidgetBackground(int[] imgIds){
		// imgIds[i] becomes the background of tab i, so the array needs three entries.
		tabView1.setBackgroundDrawable(getResources().getDrawable(imgIds[0]));
		tabView2.setBackgroundDrawable(getResources().getDrawable(imgIds[1]));
		tabView3.setBackgroundDrawable(getResources().getDrawable(imgIds[2]));
	}
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if (ERROR==msg.what) {
			doShowLoading(true);
		}else {
			((TicketImageAdapter)msg.obj).notifyDataSetChanged();
		}
	}

	/**
	 * Downloads every image at the first size code on a worker thread and posts one refresh
	 * message per image. A failed download is logged, and the loop moves on to the next image.
	 */
	private void getSmallPic(final TicketImageAdapter imageAdapter) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < detail.image.size(); i++) {
					try {
						DownloadUtil.download2(detail.imageBaseUrl+detail.sizeCodes.get(0).sizeCode+"/"+detail.image.get(i).imagePath, Global.LOCAL+detail.getLocalPath("small"));
						Message msg = handler.obtainMessage();
						msg.obj=imageAdapter;
						handler.sendMessage(msg);
					} catch (TRException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void getBigPic(int position) {
		doShowLoading(false);
		// Builds one large-image URL per image from the last size code, joins them with commas,
		// then splits them into the array TRGallery receives along with the tapped index. Example:
		// base B, last size code S and paths p1, p2 give {"BS/p1", "BS/p2"}.
		StringBuffer sbf=new StringBuffer();
		for (int i = 0; i < this.detail.image.size(); i++) {
			if (i==0) {
				sbf.append(this.detail.imageBaseUrl+this.detail.sizeCodes.get(this.detail.sizeCodes.size()-1).sizeCode+"/"+this.detail.image.get(i).imagePath);
			}else {
				sbf.append(",").append(this.detail.imageBaseUrl+this.detail.sizeCodes.get(this.detail.sizeCodes.size()-1).sizeCode+"/"+this.detail.image.get(i).imagePath);
			}
		}
		sbf.toString().split(",");
		Intent intent=getIntent();
		// setClass retargets the view's own intent to TRGallery, so the activity also receives the
		// extras already stored on it.
		intent.setClass(getContext(), TRGallery.class);
		intent.putExtra(TRGallery.IMAGES, sbf.toString().split(","));
		intent.putExtra(TRGallery.IMAGES_INDEX, position);
		getContext().startActivity(intent);
	}
	@Override
	protected void onPause() {
		// onPause and onResume both call doShowLoading(true), ending the state set by the false
		// call in getBigPic when the screen is left or comes back.
		super.onPause();
		doShowLoading(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		doShowLoading(true);
	}

	
}
