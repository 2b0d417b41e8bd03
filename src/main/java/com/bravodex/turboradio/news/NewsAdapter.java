/*
 * Binds a list of articles to news rows, and exposes the row-building routine as a static method
 * that works from plain values, so it does not need an adapter instance. getView reads the article
 * at each position and passes getNewsView two flags: whether the row is the highlighted hot index
 * and whether it is the row marked for deletion. getNewsView reuses recycled rows. A NewsTag on
 * the row's first child remembers the last hot styling, so colours and backgrounds are reapplied
 * only when that state changes. The marked row gets a delete overlay as tall as the row.
 */
package com.bravodex.turboradio.news;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Article;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.view.TRImageView;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	protected View.OnClickListener onDeleteClick;
	protected List<Article> articles;
	/**
	 * -1 matches no position, so no row shows the delete overlay until a caller sets a real index.
	 */
	protected int nDelPosition = -1;
	protected int picWidth, picHeight;
	private int hotIndex = -1;//记录需要换颜色的条目

	public NewsAdapter(List<Article> articles, View.OnClickListener onDeleteClick, int picWidth, int picHeight) {
		this.onDeleteClick = onDeleteClick;
		this.articles = articles;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
	}

	public int getnDelPosition() {
		return nDelPosition;
	}

	public void setnDelPosition(int nDelPosition) {
		this.nDelPosition = nDelPosition;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	/**
	 * Counts the live list, so rows appended by doNewItemsCome or by the list's owner appear only
	 * after the caller notifies the adapter; nothing here does.
	 */
	public int getCount() {
		return this.articles.size();
	}

	/**
	 * Appends the new articles; the markers keep their rows.
	 */
	public void doNewItemsCome(List<Article> articles) {
		this.articles.addAll(articles);
	}

	public Object getItem(int position) {
		return articles.get(position);
	}

	/**
	 * Ids are just positions, so an item's id changes whenever rows before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public int getHotIndex() {
		return hotIndex;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end yield a null view instead of an index exception.
		if (position >= articles.size()) return null;
		Article article = articles.get(position);
		convertView = getNewsView(convertView, parent,
				picWidth, picHeight,
				article.id, article.title, article.subtitle, article.content, article.created_at, article.small_pic,
				article.category_id,
				position == hotIndex,
				nDelPosition == position,
				onDeleteClick);
		return convertView;
	}


	public static View getNewsView(View convertView, ViewGroup parent,
	                               int picWidth, int picHeight,
	                               String id, String title, String subtitle,
	                               String content, String time, String pic,
	                               String category_id,
	                               boolean isHot,
	                               boolean isShowDelete,
	                               View.OnClickListener onDelete) {
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.news_item, null);
		}

		// The tag's isHot holds 0 for a freshly created tag, 1 after hot styling and -1 after
		// normal styling; it survives recycling along with the view.
		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);
		NewsTag tag = (NewsTag) vNewsItem.getTag();
		if (tag == null) {
			tag = new NewsTag();
			vNewsItem.setTag(tag);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		TextView tvSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
		TextView tvTime = (TextView) convertView.findViewById(R.id.date);
		Button btnDelete = (Button) convertView.findViewById(R.id.delete);
		TRImageView img = (TRImageView) convertView.findViewById(R.id.picture);
		img.setScale(true);
		View imgWrap = (View) img.getParent();
		ImageView imgArrow = (ImageView) convertView.findViewById(R.id.arraw);
		tvTitle.setText(title);

		String dt;
		// Keeps the first ten characters of the timestamp; a shorter string makes substring throw
		// and the whole value is shown, and a null time leaves dt null.
		try {dt = time.substring(0, 10);} catch (Throwable e) {dt = time;}
		tvSubtitle.setVisibility(View.VISIBLE);
		tvSubtitle.setText(subtitle);
		tvSubtitle.setSingleLine(true);
		tvSubtitle.setLines(1);
		tvTime.setVisibility(View.VISIBLE);
		tvTime.setText(dt);

		// Only null hides the picture; any other value, even an empty one, is parsed as a URI and
		// shown.
		if (pic == null) {
			imgWrap.setVisibility(View.GONE);
		} else {
			imgWrap.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = imgWrap.getLayoutParams();
			// The wrapper is two pixels larger in each dimension than the image, e.g. picWidth 100
			// gives a 102-wide wrapper around a 100-wide image.
			lp.width = picWidth + 2;
			lp.height = picHeight + 2;
			lp = img.getLayoutParams();
			lp.width = picWidth;
			lp.height = picHeight;
			// Clearing both sources first drops the recycled row's previous picture before the new
			// URI is set.
			img.setImageBitmap(null);
			img.setImageURI(null);
			img.setImageURI(Uri.parse(pic));
		}

		tag.id = id;

		// only restyle when the hot state changed or the view is fresh
		if (isHot != (1 == tag.isHot) || tag.isHot == 0) {
			vNewsItem.setBackgroundResource(isHot ? R.drawable.bg_selected : R.drawable.list_item);
			imgArrow.setBackgroundResource(isHot ? R.drawable.arrow_r_selected : R.drawable.arrow_r_unselected);
			ColorStateList csl = convertView.getResources().getColorStateList(isHot ? R.color.text_hot : R.color.color_text);
			tvTitle.setTextColor(csl);
			int cGray = parent.getResources().getColor(R.color.text_gray);
			int cWhite = parent.getResources().getColor(R.color.text_white);
			tvSubtitle.setTextColor(isHot ? cWhite : cGray);
			tvTime.setTextColor(isHot ? cWhite : cGray);
		}
		// Recorded after styling so the next bind of this view can compare against it.
		tag.isHot = isHot ? 1 : -1;

		final ViewGroup deleteCover = (ViewGroup) btnDelete.getParent();
		// Every bind sets the overlay's visibility, so a recycled row never keeps an overlay meant
		// for another position.
		deleteCover.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		if (isShowDelete) {
			deleteCover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the overlay only hides it; nDelPosition is not reset, so the next
					// bind at that position shows it again.
					deleteCover.setVisibility(View.GONE);
				}
			});
			// A row not yet laid out reports height 0, so it is measured to give the overlay a
			// real height.
			int nHeight = convertView.getHeight();
			if (nHeight == 0) {
				// Adding EXACTLY to Global.SIZE.x forms an exact width spec; the height spec 0 is
				// unspecified, so the measured height is the row's natural height at that width.
				convertView.measure(View.MeasureSpec.EXACTLY + Global.SIZE.x, 0);
				nHeight = convertView.getMeasuredHeight();
			}
			deleteCover.getLayoutParams().height = nHeight;
			btnDelete.setOnClickListener(onDelete);
		}
		return convertView;
	}

}
