/*
 * Stores the user's favourite articles and advertisements as lists through TRCacheManager getList2
 * and setList2, under one path per user and type. Adding an item copies every public String field
 * of the source into a Collection subclass, stamps collect_date and rewrites the list. Deleting
 * finds the entry through the item's equals and rewrites the list without it. getDatas() merges
 * both types and sorts them newest first.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class CollectionApi {

	public static final int ARTICLE = 1;
	public static final int EVENT = 2;
	public static final int ADVERTISEMENT = 3;
	/**
	 * This pattern sorts lexically in time order, which CollectComparator relies on.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static String COLLECTION_PATH;

	/**
	 * Lazily takes the root from the parent of Global.LOCAL, then appends the user id's hashCode
	 * (or 0 when there is no user) and the type; type 1 gives <parent>/collect/<hash>/1.
	 */
	protected static String getCollectionPath(int type) {
		if (COLLECTION_PATH == null) {

			COLLECTION_PATH = new File(Global.LOCAL).getParent() + "/collect/";
		}

		return COLLECTION_PATH + (UserSession.userid == null ? "0" : "" + UserSession.userid.hashCode()) + "/"
				+ type;
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public static List<Object> getDatas() {
		List<CollectionArticle> articles = getDatas(ARTICLE, CollectionArticle.class);
		List<CollectionAdvertisement> advertisements = getDatas(ADVERTISEMENT, CollectionAdvertisement.class);

		// A raw list is used so that both subclasses can sit in one sortable list.
		List rs = new ArrayList();
		rs.addAll(articles);
		rs.addAll(advertisements);

		Collections.sort(rs, new CollectComparator());
		return rs;
	}

	public static List getDatas(int type, Class clz) {
		List rs = new ArrayList();

		try {
			// Any read failure, including a missing file, yields an empty list.
			rs = TRCacheManager.manager.getList2(getCollectionPath(type), clz);
		} catch (Exception e) {
			rs = new ArrayList();
		}
		return rs;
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

		List datas;
		try {
			// Unlike getDatas, a failed read of an existing path throws instead of starting empty,
			// so the stored list is not overwritten.
			datas = TRCacheManager.manager.getList2(getCollectionPath(type), clz);
		} catch (Exception e) {
			if (new File(getCollectionPath(type)).exists()) {
				throw new TRException(e);
			}
			datas = new ArrayList();
		}

		Object citem = null;
		for (Object d : datas) {

			// equals compares only ids, so an Article matches its stored CollectionArticle.
			if (item.equals(d)) {
				citem = d;
				break;
			}
		}

		if (citem == null) {
			try {
				citem = clz.newInstance();
				// getFields includes inherited public fields, so each String field is copied by
				// name. A name that the target class lacks throws and aborts the add.
				for (Field f : item.getClass().getFields()) {
					if (f.getType().equals(String.class)) {
						Field f1 = citem.getClass().getField(f.getName());
						String v = (String) f.get(item);
						f1.set(citem, v);
					}
				}
			} catch (Exception e) {

				throw new TRException(e);
			}
			datas.add(citem);
		}

		// An item that is already collected keeps its place in the list but gets a fresh
		// collect_date, which moves it to the top of the sorted view.
		try {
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

		// Read failures here give an empty list, so nothing is removed or rewritten.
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

	static class CollectComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			String v1 = "";
			try {
				Field f = lhs.getClass().getField("collect_date");
				v1 = (String) f.get(lhs);
			} catch (Exception e) {
			}

			String v2 = "";
			try {
				Field f = rhs.getClass().getField("collect_date");
				v2 = (String) f.get(rhs);
			} catch (Exception e) {
			}

			// The result is negated to sort in descending order. An entry whose collect_date
			// cannot be read uses an empty string and sorts last.
			return v1.compareTo(v2) * -1;
		}

	}
}
