/*
 * Supplies one rounded 40dp square image per entry of the scenery detail's image list, for a
 * Gallery. Each call to getView inflates a fresh row, loads its image by URI, and returns the bare
 * image view instead of the row.
 */
package com.bravodex.turboradio.ticket;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.SceneryDetail;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.main.MainActivity;

/***
 * 门票图片适配器
 *
 */
public class TicketImageAdapter extends BaseAdapter{

	private SceneryDetail detail;
	private MainActivity main;
	
	public TicketImageAdapter(MainActivity main,SceneryDetail detail){
		this.main = main;
		this.detail = detail;
	}

	@Override
	public int getCount() {
		
		return this.detail.image.size();
	}

	@Override
	public Object getItem(int position) {
		return this.detail.image.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout layout =(LinearLayout)LayoutInflater.from(main).inflate(R.layout.gallery_item, null);
		TRImageView imageView = (TRImageView)layout.findViewById(R.id.gallery_image);
		imageView.setRoundCorner(10.0F);
		imageView.setScale(true);
		// The URL joins imageBaseUrl, the first sizeCodes entry, a slash and the image path, so
		// sizeCodes must have at least one entry.
		imageView.setImageURI(Uri.parse(this.detail.imageBaseUrl+this.detail.sizeCodes.get(0).sizeCode+"/"+this.detail.image.get(position).imagePath));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(CommonUtil.dip2px(this.main.getApplication(), 40.0F), CommonUtil.dip2px(this.main.getApplication(), 40.0F)));
		((ViewGroup) imageView.getParent()).removeView(imageView);

		// The image view is detached from its inflated row just above, because a view can have
		// only one parent and the gallery adds the returned view to itself.
		return imageView;
	}

}
