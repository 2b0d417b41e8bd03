/*
 * Adapter for a medicine list. Each row shows the name, a "￥"-prefixed price, the "规格:"-prefixed
 * specification in the date slot, and a picture. getView delegates to the static getNewsView,
 * which reuses convertView and stores the bound item id in a NewsTag on the first child. Text and
 * image are rebound only when that id changes. nDelPosition picks the single row whose delete
 * overlay is shown and wired to onDeleteClick, hotIndex is passed on as isHot, and every distinct
 * returned view is kept in views.
 */
package com.bravodex.turboradio.medicament;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.MedicamentList;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.view.TRImageView;

import java.util.ArrayList;
import java.util.List;

public class MedicamentListAdapter extends BaseAdapter {
	/**
	 * -1 means no row shows the delete overlay.
	 */
	protected int nDelPosition = -1;
	protected View.OnClickListener onDeleteClick;
	protected ArrayList<MedicamentList> articles;
	protected int picWidth, picHeight;
	/**
	 * Grows whenever getView returns a view it has not seen; contains compares views by equals.
	 */
	protected List<View> views = new ArrayList<View>();

	private int hotIndex = -1;

	public MedicamentListAdapter(ArrayList<MedicamentList> articles, View.OnClickListener onDeleteClick, int picWidth, int picHeight) {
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

	public List<MedicamentList> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<MedicamentList> articles) {
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	public void doNewItemsCome(List<MedicamentList> newArticles) {
		// New items are appended at the end, so both indexes keep pointing at the same rows.
		articles.addAll(newArticles);
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	/**
	 * 设置选择位置
	 * 
	 * @param index
	 */
	public void setHotIndex(int index) {
		hotIndex = index;

	}

	public int getHotIndex() {
		return hotIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Positions past the end of articles yield null.
		if (position >= articles.size()) {
			view = null;
		} else {
			view = getNewsView(convertView, parent, picWidth, picHeight, articles.get(position).id,
					articles.get(position).name, "￥"+articles.get(position).price, "", "规格:"+articles.get(position).specification,
					articles.get(position).small_pic, "0", position == hotIndex,
					nDelPosition == position, onDeleteClick);
			if (!views.contains(view))
				views.add(view);
		}
		return view;
	}

	public static View getNewsView(View convertView, ViewGroup parent, int picWidth, int picHeight, final String id,
			String title, String subtitle, String content, String time, String pic, String category_id, boolean isHot,
			boolean isShowDelete, View.OnClickListener onDelete) {

		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.medicine_list_item, null);
		}

		// 标签
		View vNewsItem = ((ViewGroup) convertView).getChildAt(0);

		// The tag on the first child records which item id and hot state the row currently shows.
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

		ImageView view = (ImageView)convertView.findViewById(R.id.arraw);

		// Rebinds only when the id differs. If an item's fields change but its id stays the same,
		// the row keeps the old text and picture.
		if (!id.equals(tag.id)) {
			tvTitle.setText(title);

			String dt;
			try {
				// Keeps the first 10 characters. "规格:10mg*24片" shows as "规格:10mg*24". A shorter
				// string makes substring throw and is shown whole.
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
			
			// A null pic hides the picture frame. Otherwise the frame is 2 px larger each way, so
			// a 100x80 picture sits in a 102x82 frame.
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

				// Clears the previous picture so a recycled row does not show it while the new URI
				// loads.
				img.setImageBitmap(null);
				img.setImageURI(null);
				img.setImageURI(Uri.parse(pic));
			}
			tag.id = id;
		}

		if (isHot == (1 == tag.isHot) && tag.isHot == 0) {
		}
		// Stored as 1 for hot and -1 otherwise.
		tag.isHot = isHot ? 1 : -1;

		final ViewGroup deleteCover = (ViewGroup) btnDelete.getParent();
		deleteCover.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		if (isShowDelete) {
			// Tapping the overlay outside the button hides it, but nDelPosition is unchanged, so
			// the next getView for that row shows it again.
			deleteCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCover.setVisibility(View.GONE);
				}
			});
			
			// The overlay is sized to the row's height. A row not laid out yet reports 0, so it is
			// measured instead.
			int nHeight = convertView.getHeight();
			if(nHeight==0){
				convertView.measure(View.MeasureSpec.EXACTLY + Global.SIZE.x, View.MeasureSpec.UNSPECIFIED);
				nHeight = convertView.getMeasuredHeight();
			}
			
			deleteCover.getLayoutParams().height = nHeight;
			// Every row shares one listener, and the row position is not passed to it here.
			btnDelete.setOnClickListener(onDelete);
		}
		return convertView;
	}
}
