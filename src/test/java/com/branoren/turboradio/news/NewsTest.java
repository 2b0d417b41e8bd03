package com.branoren.turboradio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.ArticleApi;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.StationServer;

public class NewsTest extends AppTestBase {

	/** The news list of the icon, loaded. */
	static NewsListView openList(final MainActivity main) throws Exception {
		waitFor(() -> page(main) instanceof NewsListView && ((NewsListView) page(main)).newsAdapter.getCount() > 0);
		return (NewsListView) page(main);
	}

	/** Opens the list's article of that title and waits for its text. */
	static NewsContentView open(final MainActivity main, NewsListView list, String title) throws Exception {
		List<Article> l = list.newsAdapter.getArticles();
		int i = 0;
		while (!l.get(i).title.equals(title))
			i++;
		tap(list.lvContent, i + 1);
		waitFor(() -> page(main) instanceof NewsContentView && ((NewsContentView) page(main)).imgDots != null);
		return (NewsContentView) page(main);
	}

	@Test
	public void j09BrowseNewsAndOpenArticle() throws Exception {
		final MainActivity main = startMain("NEWS");
		// the first visit asks about auto play
		assertEquals(main.getString(R.string.setting_auto_play_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		final NewsListView list = openList(main);
		assertEquals(10, list.newsAdapter.getCount());
		assertTrue(texts(main).contains("早高峰主要路段通行缓慢"));
		// more: the two older ones, then no more
		tap(list.lvContent, list.lvContent.getCount() - 1);
		waitFor(() -> list.newsAdapter.getCount() == 12);
		assertEquals("高速公路春运期间免费通行时段公布", list.newsAdapter.getArticles().get(11).title);
		assertTrue(!com.branoren.turboradio.cache.TRCacheManager.manager.isCategoryHasMore("NEWS"));
		// a new article on the server: the count poll (what the five-minute timer runs) badges NEWS
		StationServer.publishArticle("1", "0", "机场快线今晚延长运营", "机场快线今晚末班车延后一小时发车。");
		list.doUpdateCount();
		assertEquals(1, FuncIcons.getIcon("NEWS").getCount());
		// pull to refresh brings it to the top
		tap(list.lvContent, 0);
		waitFor(() -> "机场快线今晚延长运营".equals(list.newsAdapter.getArticles().get(0).title));
		waitFor(() -> FuncIcons.getIcon("NEWS").getCount() == 0);
		// the article: text, picture pager with a dot per picture, text size
		NewsContentView a = open(main, list, "城市音乐节本周末开幕");
		assertTrue(texts(main).contains("二十余组乐队同台献艺"));
		assertEquals(3, a.imgDots.length);
		TextView text = (TextView) a.findViewById(R.id.news_detail_content);
		float size = text.getTextSize();
		a.findViewById(R.id.news_detail_btn_style).performClick();
		assertTrue(text.getTextSize() > size);
		// a tap on the picture opens the photo viewer on it, which loads the three
		ViewPager pager = (ViewPager) a.findViewById(R.id.news_detail_pic);
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		final TRGallery g = startNext(main);
		assertEquals(3, g.getIntent().getStringArrayExtra(TRGallery.IMAGES).length);
		waitFor(() -> ((android.widget.AdapterView<?>) g.findViewById(R.id.gallery)).getCount() == 3);
	}

	@Test
	public void j10TravelNewsBySubcategory() throws Exception {
		final MainActivity main = startMain("TRAN");
		final NewsSubcategoriesListView subs = (NewsSubcategoriesListView) page(main);
		waitFor(() -> subs.adapter.getCount() == 3);
		assertEquals("美食地图", subs.adapter.getDatas().get(1).name);
		tap(subs.lvList, 2);
		NewsListView list = openList(main);
		assertEquals(2, list.newsAdapter.getCount());
		assertTrue(texts(main).containsAll(java.util.Arrays.asList("夜市美食全攻略", "老街里的百年小吃")));
		// this one has no main picture in the list: its detail comes from the server
		open(main, list, "夜市美食全攻略");
		assertTrue(texts(main).contains("城东夜市每晚六点开市，烤串、炒冰、臭豆腐、酸辣粉应有尽有。建议错峰前往，并注意保管好随身物品。"));
	}

	@Test
	public void j11CollectArticleThenAgain() throws Exception {
		final MainActivity main = startMain("NEWS");
		login("tester01", "123456");
		NewsListView list = openList(main);
		NewsContentView a = open(main, list, "气象台发布暴雨蓝色预警");
		a.findViewById(R.id.news_detail_collect).performClick();
		waitFor(() -> main.getString(R.string.news_collect_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1003", ((Article) CollectionApi.getDatas(CollectionApi.ARTICLE, Article.class).get(0)).id);
		// back to the list and in again: it shows collected, and a second collect is refused here
		main.onBackPressed();
		a = open(main, list, "气象台发布暴雨蓝色预警");
		final NewsContentView again = a;
		waitFor(() -> again.isCollected);
		a.findViewById(R.id.news_detail_collect).performClick();
		assertEquals("您已收藏过该内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectKeepsUnreadableCollection() throws Exception {
		final MainActivity main = startMain("NEWS");
		login("tester01", "123456");
		NewsListView list = openList(main);
		open(main, list, "气象台发布暴雨蓝色预警").findViewById(R.id.news_detail_collect).performClick();
		waitFor(() -> main.getString(R.string.news_collect_ok).equals(ShadowToast.getTextOfLatestToast()));
		// the user's stored collection can no longer be read: a second collect fails and leaves it as it is
		File stored = new File(CollectionApi.COLLECTION_PATH + "tester01".hashCode() + "/" + CollectionApi.ARTICLE);
		Files.write(stored.toPath(), "<list><broken".getBytes("UTF-8"));
		try {
			main.onBackPressed();
			open(main, list, "城市音乐节本周末开幕").findViewById(R.id.news_detail_collect).performClick();
			assertEquals("<list><broken", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(R.string.msg_serverinfoerror)
					.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		} finally {
			// the collection folder outlives the test: later ones collect as this user
			stored.delete();
		}
	}

	@Test
	public void collectingRules() throws Exception {
		// logged out: asked to log in first
		final MainActivity main = startMain("NEWS");
		NewsContentView a = open(main, openList(main), "地铁新线路今日开通试运营");
		a.findViewById(R.id.news_detail_collect).performClick();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.msg_login), d.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// collected from another phone: the server refuses, nothing is kept here
		login("tester02", "654321");
		ArticleApi.collect("1002", "1");
		Thread.sleep(1000);
		a.findViewById(R.id.news_detail_collect).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您已收藏过该内容".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(!a.isCollected);
		assertEquals(0, CollectionApi.getDatas(CollectionApi.ARTICLE, Article.class).size());
	}
}
