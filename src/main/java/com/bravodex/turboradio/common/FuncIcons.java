/*
 * Keeps the shared list of function icons, each tying a name to its label, images, target screen
 * and entity class. init must run first: it replaces the list with six fixed entries. initModules
 * then appends optional module icons named in a comma-separated string. getIcon looks an icon up
 * by name in that list.
 */
package com.bravodex.turboradio.common;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.api.Event;
import com.bravodex.turboradio.api.Scenery;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboItem;
import com.bravodex.turboradio.event.EventListView;
import com.bravodex.turboradio.hotel.HotelSearchView;
import com.bravodex.turboradio.lottery.LotteryIndex;
import com.bravodex.turboradio.medicament.MedicamentView;
import com.bravodex.turboradio.news.NewsListView;
import com.bravodex.turboradio.news.NewsSubcategoriesListView;
import com.bravodex.turboradio.setting.SettingView;
import com.bravodex.turboradio.setting.UserIndexView;
import com.bravodex.turboradio.ticket.SearchSightSpotView;
import com.bravodex.turboradio.weibo.WeiboListView;

import java.util.ArrayList;
import java.util.Iterator;

public class FuncIcons {
	public static final String CATEGORY_NEWS = "1";
	public static final String CATEGORY_TRAN = "2";
	public static final String NAME_NEWS = "NEWS";
	public static final String NAME_TRAN = "TRAN";
	public static final String NAME_EVENT = "EVENT";
	public static final String NAME_SET = "SET";
	public static final String NAME_WEIBO = "WEIBO";
	public static final String NAME_CAIPIAO = "CAIPIAO";
	public static final String NAME_JIUDIAN = "JIUDIAN";
	public static final String NAME_JINGDIAN = "JINGDIAN";
	public static final String NAME_YIYAO = "YIYAO";
	public static final String NAME_USER = "USER";
	
	public static ArrayList<Icon> icons;
	
	/**
	 * 初始固定icon
	 */
	public static void init(){
		icons = new ArrayList<Icon>();
		// Only NEWS and TRAN carry a category, and only NEWS has sub_category "0"; USER and SET
		// have no entity class.
		icons.add(new Icon(NAME_NEWS, R.string.icon_news, R.drawable.func_zx_1,R.drawable.func_zx, CATEGORY_NEWS,"0",false, NewsListView.class,Article.class));
		icons.add(new Icon(NAME_TRAN, R.string.icon_tran, R.drawable.func_ly_1,R.drawable.func_ly, CATEGORY_TRAN,"",false, NewsSubcategoriesListView.class,Article.class));
		icons.add(new Icon(NAME_EVENT, R.string.icon_event, R.drawable.func_hdqd_1,R.drawable.func_hdqd, "","",false, EventListView.class,Event.class));
		icons.add(new Icon(NAME_WEIBO, R.string.icon_weibo, R.drawable.func_weibo_1,R.drawable.func_weibo, "","",false, WeiboListView.class,WeiboItem.class));
		icons.add(new Icon(NAME_USER, R.string.icon_user, R.drawable.func_grzx_1,R.drawable.func_grzx, "","",false, UserIndexView.class,null));
		icons.add(new Icon(NAME_SET, R.string.icon_set, R.drawable.func_set_1,R.drawable.func_set, "","",false, SettingView.class,null));
	}
	
	/**
	 * Example: "CAIPIAO,YIYAO" appends the lottery and then the medicament icon. Unknown names are
	 * skipped, and so are names with surrounding spaces such as " JIUDIAN". A second call without
	 * init adds duplicates, and getIcon returns the first match.
	 */
	public static void initModules(String module_icons){
		if(module_icons==null || "".equals(module_icons)){
			return;
		}
		String[] iconArr = module_icons.split(",");
		for(String icon : iconArr){
			if(NAME_CAIPIAO.equals(icon)){
				icons.add(new Icon(NAME_CAIPIAO,R.string.icon_caipiao, R.drawable.func_flcp_1,R.drawable.func_flcp, "","",false, LotteryIndex.class,Object.class));
			}else if(NAME_JIUDIAN.equals(icon)){
				icons.add(new Icon(NAME_JIUDIAN,R.string.icon_jiudian, R.drawable.func_jdyd_1,R.drawable.func_jdyd, "","",false, HotelSearchView.class,Object.class));
			}else if(NAME_JINGDIAN.equals(icon)){
				icons.add(new Icon(NAME_JINGDIAN,R.string.icon_jingdian, R.drawable.func_jdyh_1,R.drawable.func_jdyh, "","",false, SearchSightSpotView.class,Scenery.class));
			}else if(NAME_YIYAO.equals(icon)){
				icons.add(new Icon(NAME_YIYAO,R.string.icon_yiyao, R.drawable.func_pjyf_1,R.drawable.func_pjyf, "","",false, MedicamentView.class,Object.class));
			}
		}
	}
	
	/**
	 * Linear search that returns the first icon whose name equals the argument, or null; icons
	 * must already be set by init.
	 */
	public static Icon getIcon(String name){
		Iterator<Icon> iter = icons.iterator();
		while(iter.hasNext()){
			Icon icon = iter.next();
			if(icon.name.equals(name))
				return icon;
		}
		return null;
	}
}
