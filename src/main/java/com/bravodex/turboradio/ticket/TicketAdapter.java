/*
 * Adapts a list of Scenery records to news_item rows. getView passes each record's id, name,
 * address and image path to the static getNewsView. getNewsView reuses row views and keeps per-row
 * state in a NewsTag on the row's first child, so text and image are rebound only when a row shows
 * a different id. hotIndex picks the row drawn in hot colors, and nDelPosition picks the row that
 * shows the delete cover wired to the supplied listener.
 */
package com.bravodex.turboradio.ticket;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.Scenery;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.view.TRImageView;

import java.util.List;

//景点列表的adapter

public class TicketAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, and doNewItemsCome appends into it, so it must be
	 * mutable.
	 */
	protected List<Scenery> articles;
	protected View.OnClickListener onDeleteClick;
	protected int picWidth;
	protected int picHeight;
	/**
	 * -1 matches no row, since positions start at 0.
	 */
	protected int nDelPosition = -1;
	private int hotIndex = -1;

	public TicketAdapter(List<Scenery> articles,final View.OnClickListener onDeleteClick, int picWidth, int picHeight) {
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

	public List<Scenery> getArticles() {
		return articles;
	}

	public void setArticles(List<Scenery> articles) {
		this.articles = articles;
	}

	public int getCount() {
		return articles.size();
	}

	/**
	 * Observers are not notified here, so the list refreshes only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void doNewItemsCome(List<Scenery> articles) {
		this.articles.addAll(articles);
		// The items are appended, so both markers keep their rows.
	}

	public Object getItem(int pos) {
		return articles.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public int getHotIndex() {
		return hotIndex;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View view;
		if (pos >= articles.size()) {
			view = null;
		} else {
			Scenery article = articles.get(pos);			
			// The address goes in the time slot, so the date TextView shows up to its first 10
			// characters; subtitle and content are empty.
			view = getNewsView(convertView, parent, picWidth, picHeight, article.sceneryId,
					article.sceneryName, "", "", article.sceneryAddress, article.imgPath, "",
					pos == hotIndex, nDelPosition == pos, onDeleteClick);
		}
		return view;
	}
	
	/**
	 * 取得列表项的视图
	 */
	public static View getNewsView(View convertView, ViewGroup parent, int picWidth, int picHeight, String id, String title, String subtitle,
			String content, String time, String pic, String category_id, boolean isHot, boolean isShowDelete, View.OnClickListener onDelete) {
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.news_item, null);
		}

		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);

		NewsTag tag = (NewsTag) vNewsItem.getTag();
		if (tag == null) {
			tag = new NewsTag();
			vNewsItem.setTag(tag);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
		TextView tvSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
		TextView tvTime = (TextView) convertView.findViewById(R.id.date);
		tvSubtitle.setText("");

		Button btnDelete = (Button) convertView.findViewById(R.id.delete);

		TRImageView img = (TRImageView) convertView.findViewById(R.id.picture);
		img.setScale(true);
		View imgWrap = (View) img.getParent();
		ImageView imgArrow = (ImageView) convertView.findViewById(R.id.arraw);

		// Rebinding is skipped when the recycled view already shows this id. The subtitle cleared
		// above is written again only on rebind.
		if (!id.equals(tag.id)) {
			tvTitle.setText(title);

			String dt;
			try {
				// Strings shorter than 10 characters, or null, make substring throw, and the catch
				// keeps them as given; for example, "12 Lake Rd, North" becomes "12 Lake Rd".
				dt = time.substring(0, 10);
			} catch (Throwable e) {
				dt = time;
			}

			tvSubtitle.setVisibility(View.VISIBLE);
			tvSubtitle.setText(subtitle);
			tvSubtitle.setSingleLine(true);
			tvSubtitle.setLines(1);

			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(dt);

			// A null path hides the image frame. Otherwise the frame is 2 px larger each way than
			// the image, so 100x75 gives 102x77.
			if (pic == null) {
				imgWrap.setVisibility(View.GONE);
			} else {
				imgWrap.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = imgWrap.getLayoutParams();
				lp.width = picWidth + 2;
				lp.height = picHeight + 2;

				lp = img.getLayoutParams();
				lp.width = picWidth;
				lp.height = picHeight;

				// 重新刷新图片
				img.setImageBitmap(null);
				img.setImageURI(null);
				img.setImageURI(Uri.parse(pic));
			}
			tag.id = id;
		}

		// tag.isHot is 0 on a fresh tag, 1 for hot and -1 otherwise; colors are set on a fresh tag
		// or when the hot state changes.
		if (isHot != (1 == tag.isHot) || tag.isHot == 0) {
			ColorStateList csl = convertView.getResources().getColorStateList(isHot ? R.color.text_hot : R.color.color_text);
			int cGray = parent.getResources().getColor(R.color.text_gray);
			int cWhite = parent.getResources().getColor(R.color.text_white);
			tvTitle.setTextColor(csl);
			tvSubtitle.setTextColor(isHot ? cWhite : cGray);
		}

		tag.isHot = isHot ? 1 : -1;

		ViewGroup deleteCover = (ViewGroup) btnDelete.getParent();
		deleteCover.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		if (isShowDelete) {
			deleteCover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteCover.setVisibility(View.GONE);
				}
			});

			// A height of 0 means the row is not laid out yet, so it is measured at the screen
			// width to size the cover to the full row.
			int nHeight = convertView.getHeight();
			if (nHeight == 0) {
				convertView.measure(View.MeasureSpec.EXACTLY + Global.SIZE.x, 0);
				nHeight = convertView.getMeasuredHeight();
			}
			deleteCover.getLayoutParams().height = nHeight;

			btnDelete.setOnClickListener(onDelete);
		}
		return convertView;
	}

}
