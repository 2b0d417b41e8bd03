/*
 * Supplies gallery thumbnails for a scenery's images, one for each entry in detail.image. Each URL
 * is built from imageBaseUrl, the first size code and the image path, and each image is shown as a
 * 40dp square with rounded corners.
 */
package com.branoren.turboradio.ticket;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.SceneryDetail;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.main.MainActivity;

public class TicketImageAdapter extends BaseAdapter {

	private MainActivity main;
	private SceneryDetail detail;

	public TicketImageAdapter(MainActivity main, SceneryDetail detail) {
		this.main = main;
		this.detail = detail;
	}

	@Override
	public int getCount() {
		return detail.image.size();
	}

	@Override
	public Object getItem(int index) {
		return detail.image.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on each call and convertView is not reused. The image view is
		// detached from that layout so it can be returned alone with gallery layout params.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(main).inflate(R.layout.gallery_item, null);
		TRImageView imageView = (TRImageView) layout.findViewById(R.id.gallery_image);
		layout.removeView(imageView);
		imageView.setRoundCorner(10);
		imageView.setScale(true);
		imageView.setImageURI(Uri.parse(detail.imageBaseUrl + detail.sizeCodes.get(0).sizeCode + "/" + detail.image.get(position).imagePath));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(CommonUtil.dip2px(main.getApplication(),40), CommonUtil.dip2px(main.getApplication(),40)));
		return imageView;
	}
}
