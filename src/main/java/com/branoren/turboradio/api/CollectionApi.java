/*
 * Keeps per-user local lists of collected articles and advertisements as files read and written
 * through TRCacheManager.manager. Adding copies an item's public string fields into a Collection
 * subclass and stamps collect_date; getDatas merges both lists newest first. Files sit under a
 * collect folder beside Global.LOCAL, split by a hash of UserSession.userid and by type number.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class CollectionApi {
	/**
	 * The year-first, zero-padded pattern makes plain string order match time order, which
	 * CollectComparator depends on.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static String COLLECTION_PATH;
	public static final int ARTICLE = 1;
	public static final int EVENT = 2;
	public static final int ADVERTISEMENT = 3;

	/**
	 * Fixes the root once, then appends the user key and type, e.g. userid "u1" gives
	 * "<parent>/collect/" + "u1".hashCode() + "/1" for articles; with no userid the key is "0".
	 */
	protected static String getCollectionPath(int type) {
		if (COLLECTION_PATH == null) {
			// 取父目录
			COLLECTION_PATH = new File(Global.LOCAL).getParent()
					+ "/collect/";
		}
		String userid = "0";
		if (UserSession.userid != null)
			userid = UserSession.userid.hashCode() + "";
		return COLLECTION_PATH + userid + "/" + type;
	}

	public static List<Object> getDatas() {
		List<CollectionArticle> articles = CollectionApi.getDatas(ARTICLE,
				CollectionArticle.class);

		List<CollectionAdvertisement> advertisements = CollectionApi.getDatas(
				ADVERTISEMENT, CollectionAdvertisement.class);

		List<Object> datas = new ArrayList<Object>();
		datas.addAll(articles);
		datas.addAll(advertisements);
		Collections.sort(datas, new CollectComparator());
		return datas;
	}

	/**
	 * Any read failure yields an empty list, so callers cannot tell a missing file from an
	 * unreadable one.
	 */
	@SuppressWarnings("rawtypes")
	public static List getDatas(int type, Class clz) {
		try {
			return readDatas(type, clz);
		} catch (Exception e1) {
			return new ArrayList();
		}
	}

	@SuppressWarnings("rawtypes")
	private static List readDatas(int type, Class clz) throws TRException {
		String path = getCollectionPath(type);
		// A missing file means nothing is collected yet and is not an error.
		if (!new File(path).exists())
			return new ArrayList();
		try {
			return TRCacheManager.manager.getList2(path, clz);
		} catch (Exception e) {
			throw new TRException(e);
		}
	}

	static class CollectComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			String v1 = "";
			try {
				Field f1 = lhs.getClass().getField("collect_date");
				v1 = (String) f1.get(lhs);
			} catch (Exception e) {
			}
			String v2 = "";
			try {
				Field f2 = rhs.getClass().getField("collect_date");
				v2 = (String) f2.get(rhs);
			} catch (Exception e) {
			}

			// Negating the comparison sorts descending, newest first; an object without a readable
			// collect_date counts as "" and sorts last.
			return v1.compareTo(v2) * -1;
		}

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addCollection(Object item) throws TRException {
		Class clz;
		int type;

		if (item instanceof Article) {
			clz = CollectionArticle.class;
			type = ARTICLE;
		} else if (item instanceof Advertisement) {
			clz = CollectionAdvertisement.class;
			type = ADVERTISEMENT;
		} else {
			throw new TRException("Invalidate type");
		}

		// Uses readDatas rather than getDatas, so a read failure aborts the add instead of
		// overwriting the file with a one-item list.
		List datas = readDatas(type, clz);

		Object citem = null;
		// An existing entry with the same id is reused, so collecting it again only refreshes its
		// date.
		for (Object d : datas) {
			if (item.equals(d)) {
				citem = d;
				break;
			}
		}

		if (citem == null) {
			try {
				citem = clz.newInstance();
				// Copies each public String field by name onto the collection copy; non-string
				// fields, such as the int constants, are skipped.
				Field fields[] = item.getClass().getFields();
				for (Field field : fields) {
					if (field.getType().equals(String.class)) {
						Field f = citem.getClass().getField(field.getName());
						String s = (String) field.get(item);
						f.set(citem, s);
					}
				}
			} catch (Exception e) {
				throw new TRException(e);
			}

			datas.add(citem);
		}

		try {
			// A failure to set the date is ignored, and the item is saved without a new date.
			Field f = citem.getClass().getField("collect_date");
			f.set(citem, sdf.format(new Date()));
		} catch (Exception e) {

		}
		TRCacheManager.manager.setList2(getCollectionPath(type), datas);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void delCollection(Object item) throws TRException {

		Class clz;
		int type;

		if (item instanceof Article) {
			clz = CollectionArticle.class;
			type = ARTICLE;
		} else if (item instanceof Advertisement) {
			clz = CollectionAdvertisement.class;
			type = ADVERTISEMENT;
		} else if (item instanceof Event) {
			clz = CollectionEvent.class;
			type = EVENT;
		} else {
			throw new TRException("Invalidate type");
		}
		// An unreadable file is treated as empty here, so nothing is removed or written.
		List datas = getDatas(type, clz);

		Object citem = null;
		for (Object d : datas) {
			if (item.equals(d)) {
				citem = d;
				break;
			}
		}

		if (citem != null) {
			datas.remove(citem);
			TRCacheManager.manager.setList2(getCollectionPath(type), datas);
		}
	}
}
