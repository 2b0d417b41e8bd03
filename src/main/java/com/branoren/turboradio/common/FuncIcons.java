/*
 * Builds the shared list of function icons. init replaces icons with six built-in entries.
 * initModules then appends optional entries named in a comma-separated string, and getIcon looks
 * an entry up by name. Each entry pairs a name with a text resource, two image resources, a
 * category, a view class and an entity class. init must run before initModules or getIcon, since
 * both use icons directly.
 */
package com.branoren.turboradio.common;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.Event;
import com.branoren.turboradio.api.Scenery;
import com.branoren.turboradio.common.weibo.basicModel.WeiboItem;
import com.branoren.turboradio.event.EventListView;
import com.branoren.turboradio.hotel.HotelSearchView;
import com.branoren.turboradio.lottery.LotteryIndex;
import com.branoren.turboradio.medicament.MedicamentView;
import com.branoren.turboradio.news.NewsListView;
import com.branoren.turboradio.news.NewsSubcategoriesListView;
import com.branoren.turboradio.setting.SettingView;
import com.branoren.turboradio.setting.UserIndexView;
import com.branoren.turboradio.ticket.SearchSightSpotView;
import com.branoren.turboradio.weibo.WeiboListView;

import java.util.ArrayList;

public class FuncIcons {
	/**
	 * Category codes passed to Icon; only the news and travel entries carry one.
	 */
	public static final String CATEGORY_NEWS = "1";
	public static final String CATEGORY_TRAN = "2";
	
	public static final String NAME_NEWS = "NEWS";
	public static final String NAME_TRAN = "TRAN";
	public static final String NAME_EVENT = "EVENT";
	public static final String NAME_WEIBO = "WEIBO";
	public static final String NAME_USER = "USER";
	public static final String NAME_SET = "SET";

	public static final String NAME_CAIPIAO = "CAIPIAO";
	public static final String NAME_JIUDIAN = "JIUDIAN";
	public static final String NAME_JINGDIAN = "JINGDIAN";
	public static final String NAME_YIYAO = "YIYAO";
	

	public static ArrayList<Icon> icons;

	/**
	 * 初始化
	 */
	public static void init() {

		// Makes a new list on each call, so entries added earlier by initModules are dropped.
		icons = new ArrayList<Icon>();
		icons.add(new Icon(NAME_NEWS, R.string.icon_news, R.drawable.func_zx_1, R.drawable.func_zx, CATEGORY_NEWS, "0", false, NewsListView.class, Article.class));
		icons.add(new Icon(NAME_TRAN, R.string.icon_tran, R.drawable.func_ly_1, R.drawable.func_ly, CATEGORY_TRAN, "", false, NewsSubcategoriesListView.class, Article.class));
		icons.add(new Icon(NAME_EVENT, R.string.icon_event, R.drawable.func_hdqd_1, R.drawable.func_hdqd, "", "", false, EventListView.class, Event.class));
		icons.add(new Icon(NAME_WEIBO, R.string.icon_weibo, R.drawable.func_weibo_1, R.drawable.func_weibo, "", "", false, WeiboListView.class, WeiboItem.class));
		// The user and settings entries have a null entity class, while the optional modules use
		// Object.class where they have no specific type.
		icons.add(new Icon(NAME_USER, R.string.icon_user, R.drawable.func_grzx_1, R.drawable.func_grzx, "", "", false, UserIndexView.class, null));
		icons.add(new Icon(NAME_SET, R.string.icon_set, R.drawable.func_set_1, R.drawable.func_set, "", "", false, SettingView.class, null));
	}

	/**
	 * 初始化
	 * 
	 * @param moduleString
	 */
	public static void initModules(String moduleString) {
		// Null or empty means no optional modules, and the list stays as init left it.
		if (moduleString == null || "".equals(moduleString)) {

		} else {
			// Names must match exactly: "CAIPIAO,JIUDIAN" adds two entries, but " JIUDIAN" with a
			// leading space or a lowercase name matches nothing and is skipped. A name listed
			// twice is added twice.
			String[] modules = moduleString.split(",");
			for (String m : modules) {
				if (NAME_CAIPIAO.equals(m)) {
					icons.add(new Icon(NAME_CAIPIAO, R.string.icon_caipiao, R.drawable.func_flcp_1, R.drawable.func_flcp, "", "", false, LotteryIndex.class, Object.class));
				} else if (NAME_JIUDIAN.equals(m)) {
					icons.add(new Icon(NAME_JIUDIAN, R.string.icon_jiudian, R.drawable.func_jdyd_1, R.drawable.func_jdyd, "", "", false, HotelSearchView.class, Object.class));
				} else if (NAME_JINGDIAN.equals(m)) {
					icons.add(new Icon(NAME_JINGDIAN, R.string.icon_jingdian, R.drawable.func_jdyh_1, R.drawable.func_jdyh, "", "", false, SearchSightSpotView.class, Scenery.class));
				} else if (NAME_YIYAO.equals(m)) {
					icons.add(new Icon(NAME_YIYAO, R.string.icon_yiyao, R.drawable.func_pjyf_1, R.drawable.func_pjyf, "", "", false, MedicamentView.class, Object.class));
				}
			}
		}
	}

	/**
	 * A linear scan that returns the first entry whose name matches exactly, or null when none
	 * does; with duplicate names only the first is found.
	 */
	public static Icon getIcon(String name) {
		for (Icon icon : icons) {
			if (icon.name.equals(name)) {
				return icon;
			}
		}
		return null;
	}
}
