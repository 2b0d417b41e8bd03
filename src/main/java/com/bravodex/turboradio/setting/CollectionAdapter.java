/*
 * Pages a list of collected Articles and Advertisements, showing STEP rows at a time plus a "More"
 * footer while more rows remain. mLength counts the data rows shown: getCount clamps it to the
 * list size and adds one for the footer, and getView draws the footer at position mLength. Item
 * rows are built by NewsAdapter.getNewsView with highlight and delete-mark flags. Recycled views
 * are tagged "0", "1" or "2" by row kind, and a view of another kind is dropped. doGetMore,
 * reached from the footer click or the owner's scroll check, adds STEP.
 */
package com.bravodex.turboradio.setting;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.news.NewsAdapter;

import java.util.List;

public class CollectionAdapter extends BaseAdapter implements View.OnClickListener {
	static final int STEP = 10;

	protected View.OnClickListener onDeleteClick;
	protected int picWidth;
	protected int picHeight;
	protected List datas;
	/**
	 * -1 means no row is marked for deletion.
	 */
	protected int nDelPosition = -1;
	protected int mLength;

	public CollectionAdapter(List datas, View.OnClickListener onDeleteClick,
			int picWidth, int picHeight) {
		this.onDeleteClick = onDeleteClick;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
		this.datas = datas;
		// Starts at min(size, STEP): 4 items give 4 rows, 25 items give 10.
		mLength = datas.size() <= STEP ? datas.size() : STEP;
	}

	public int getnDelPosition() {
		return nDelPosition;
	}

	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
	}

	public List getDatas() {
		return datas;
	}

	public void setDatas(List datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// getCount also clamps mLength. For example, 25 items with mLength 10 gives 11 rows
		// including the footer; after mLength reaches 30 it is cut to 25, giving 25 rows and no
		// footer. An empty list returns 0 without touching mLength.
		int count = 0;
		if (datas.size() == 0)
			return count;
		if (mLength > datas.size())
			mLength = datas.size();
		if (mLength == datas.size())
			count = mLength;
		else
			count = mLength + 1;// "More"按钮
		return count;
	}
	
	public void setCount(int count)
	{
		// Sets the number of data rows shown, not the total count; the next getCount clamps it to
		// the list size.
		this.mLength = count;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int hotIndex = -1;

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public int getHotIndex() {
		return hotIndex;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Same test as getCount: the footer sits just after the last shown row and exists only
		// while rows remain.
		if (mLength == position && mLength != datas.size()) {
			convertView = getMoreView(convertView, parent);
		} else {
			Object data = datas.get(position);
			if (data instanceof Article) {
				convertView = getNewsView((Article) data, position,
						convertView, parent);
			} else if (data instanceof Advertisement) {
				convertView = getAdvertisementView((Advertisement) data,
						position, convertView, parent);
			} else
				convertView = null;
		}
		return convertView;
	}

	protected View getNewsView(Article article, int position,
			View convertView, ViewGroup parent) {
		if (convertView != null) {
			Object objTag = convertView.getTag();
			// Tag "1" marks article rows, so a recycled footer or ad row is rebuilt instead of
			// reused.
			if (!"1".equals(objTag)) {
				convertView = null;
			}
		}
		convertView = NewsAdapter.getNewsView(convertView, parent, picWidth,
				picHeight, article.id, article.title, article.subtitle,
				article.content, article.created_at, article.small_pic,
				article.category_id, position == hotIndex,
				nDelPosition == position, onDeleteClick);
		convertView.setTag("1");
		return convertView;
	}

	private View getAdvertisementView(Advertisement ad, int position,
			View convertView, ViewGroup parent) {
		if (convertView != null) {
			Object objTag = convertView.getTag();
			if (!"2".equals(objTag)) {
				convertView = null;
			}
		}
		// Ads reuse the article layout: their content fills the subtitle slot, the content slot is
		// empty, start_time serves as the date, there is no picture and the category is "1".
		convertView = NewsAdapter.getNewsView(convertView, parent, picWidth,
				picHeight, ad.id, ad.title, ad.content, "", ad.start_time,
				null, "1", position == hotIndex, nDelPosition == position,
				onDeleteClick);
		convertView.setTag("2");
		return convertView;
	}

	private View getMoreView(View convertView, ViewGroup parent) {
		if (convertView != null) {
			Object objTag = convertView.getTag();
			if (!"0".equals(objTag)) {
				convertView = null;
			}
		}
		if (convertView == null) {
			TextView tvGetMore = new TextView(parent.getContext());
			tvGetMore.setText(R.string.pull_to_refresh_more);
			tvGetMore.setTextSize(16);
			tvGetMore.setPadding(5, 20, 5, 20);
			tvGetMore.setGravity(Gravity.CENTER);
			tvGetMore.setOnClickListener(this);
			tvGetMore.setTag("More");
			convertView = tvGetMore;
		}

		return convertView;
	}

	public void onClick(View v) {
		doGetMore();
	}

	public void doGetMore() {
		mLength += STEP;
		// Called to clamp mLength before the redraw, e.g. 25 items with mLength 20 goes to 30 and
		// is cut back to 25.
		getCount();
		notifyDataSetChanged();
	}
}
