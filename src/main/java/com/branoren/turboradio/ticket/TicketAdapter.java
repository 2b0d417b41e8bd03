/*
 * Backs a list of Scenery items, drawing each one through the shared getNewsView into a news_item
 * row. The row at hotIndex gets hot colors, and the row at nDelPosition shows a delete cover wired
 * to onDeleteClick. Recycled rows carry a NewsTag that records which id and hot state they show,
 * so unchanged content and colors are not set again.
 */
package com.branoren.turboradio.ticket;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Scenery;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.view.TRImageView;

import java.util.List;

public class TicketAdapter extends BaseAdapter {

	protected OnClickListener onDeleteClick;

	/**
	 * -1 means no row shows the delete cover.
	 */
	protected int nDelPosition = -1;

	protected List<Scenery> articles;

	protected int picWidth;

	protected int picHeight;
	/**
	 * -1 means no row is drawn as hot.
	 */
	private int hotIndex = -1;

	public TicketAdapter(List<Scenery> articles, OnClickListener onDeleteClick, int picWidth, int picHeight) {
		super();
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

	@Override
	public int getCount() {
		return articles.size();
	}

	/**
	 * New items are appended after the existing ones, so both markers keep their rows.
	 */
	public void doNewItemsCome(List<Scenery> articles) {
		this.articles.addAll(articles);
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public int getHotIndex() {
		return hotIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions past the end of the list get no view.
		if (position >= articles.size())
			return null;

		Scenery article = articles.get(position);

		// The address goes into the time slot, where getNewsView cuts it to 10 characters. The
		// subtitle, content and category are passed as empty strings.
		return getNewsView(convertView, parent, picWidth, picHeight,
				article.sceneryId, article.sceneryName, "", "",
				article.sceneryAddress, article.imgPath, "",
				position == hotIndex,
				nDelPosition == position, onDeleteClick);

	}
	
	/**
	 * Binds one row and returns it. The tag on the row's first child decides how much has to be
	 * redone for a recycled view.
	 */
	public static View getNewsView(View convertView, ViewGroup parent,
			 int picWidth, int picHeight, final String id,
			final String title, final String subtitle,final String content,final String time,
			final String pic,final String category_id,boolean isHot, boolean isShowDelete, OnClickListener onDelete) {
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(),
					R.layout.news_item, null);
		}

		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);
		NewsTag tag = (NewsTag) vNewsItem.getTag();
		if (tag == null) {
			vNewsItem.setTag(tag = new NewsTag());
		}

		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.title);
		TextView tvSubtitle = (TextView) convertView
				.findViewById(R.id.subtitle);
		TextView tvTime = (TextView) convertView.findViewById(R.id.date);
		tvSubtitle.setText("");
		Button btnDelete = (Button) convertView.findViewById(R.id.delete);

		TRImageView img = (TRImageView) convertView
				.findViewById(R.id.picture);
		img.setScale(true);
		final View imgWrap = (View) img.getParent();
		ImageView imgArrow = (ImageView) convertView.findViewById(R.id.arraw);

		// only rebind the content when the recycled view showed another item
		if (!id.equals(tag.id)) {
			tvTitle.setText(title);
			String dt;
			try {
				// Keeps the first 10 characters, such as "2019-01-01" from a longer timestamp. A
				// shorter or null string throws, and then the whole value is used.
				dt = time.substring(0, 10);
			} catch (Throwable ex) {
				dt = time;
			}

			tvSubtitle.setVisibility(View.VISIBLE);
			tvSubtitle.setText(subtitle);
			tvSubtitle.setSingleLine(true);
			tvSubtitle.setLines(1);

			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(dt);

			// With no picture, the whole image wrapper is removed from the layout.
			if (pic == null) {
				imgWrap.setVisibility(View.GONE);
			} else {
				imgWrap.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = imgWrap.getLayoutParams();
				// The wrapper is 2 px larger than the image in each dimension; for example, 100x75
				// gives a 102x77 wrapper.
				lp.width = picWidth + 2;
				lp.height = picHeight + 2;

				lp = img.getLayoutParams();
				lp.width = picWidth;
				lp.height = picHeight;
				img.setImageBitmap(null);
				img.setImageURI(null);
				img.setImageURI(Uri.parse(pic));
			}

			tag.id = id;
		}

		// tag.isHot is 0 on a fresh tag, 1 for hot and -1 otherwise. Colors are reset on first use
		// or when the hot state differs from what the view last showed.
		if (isHot != (1 == tag.isHot) || tag.isHot == 0) {
			ColorStateList csl = convertView.getResources().getColorStateList(
					isHot ? R.color.text_hot : R.color.color_text);
			int cGray = parent.getResources().getColor(R.color.text_gray);
			int cWhite = parent.getResources().getColor(R.color.text_white);
			tvTitle.setTextColor(csl);
			tvSubtitle.setTextColor(isHot ? cWhite : cGray);
		}
		tag.isHot = isHot ? 1 : -1;
		final ViewGroup deleteCover = (ViewGroup) btnDelete.getParent();
		deleteCover.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		if (isShowDelete) {
			deleteCover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the cover only hides it; a delete happens only through btnDelete.
					deleteCover.setVisibility(View.GONE);
				}
			});
			// A view not yet laid out has height 0. It is measured at the screen width (EXACTLY
			// plus the size forms the spec) so the cover can match the row's height.
			int nHeight = convertView.getHeight();
			if (nHeight == 0) {
				convertView.measure(View.MeasureSpec.EXACTLY + Global.SIZE.x,
						View.MeasureSpec.UNSPECIFIED);
				nHeight = convertView.getMeasuredHeight();
			}
			deleteCover.getLayoutParams().height = nHeight;
			btnDelete.setOnClickListener(onDelete);
		}

		return convertView;
	}

}
