/*
 * Supplies a Gallery with one image view for each entry of a HotelDetail's listImage. Each view is
 * a rounded, scaled 40 dp square loaded from the entry's path appended to a fixed base URL. The
 * adapter keeps the HotelDetail it was given, so its count and items follow that object's list.
 * getView inflates a fresh item layout on every call without reusing convertView, then returns
 * only the inner TRImageView.
 */
package com.bravodex.turboradio.hotel;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.api.HotelDetail;
import com.bravodex.turboradio.common.CommonUtil;
import com.bravodex.turboradio.common.view.TRImageView;
import com.bravodex.turboradio.main.MainActivity;

public class HotelImageAdapter extends BaseAdapter{

	private MainActivity main;
	ContentResolver resolver;
	private HotelDetail detail;
	byte[] mContent;
	
	public HotelImageAdapter(MainActivity main, HotelDetail detail) {
		this.main = main;
		this.detail = detail;
		resolver = main.getContentResolver();
	}

	@Override
	public int getCount() {
		return detail .listImage.size();
	}

	@Override
	public Object getItem(int position) {
		return detail.listImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout galleryItem = (LinearLayout) LayoutInflater.from(
				main).inflate(R.layout.hotel_gallery_item, null);
		TRImageView iv = (TRImageView) galleryItem
				.findViewById(R.id.gallery_image);
		iv.setScale(true);
		iv.setRoundCorner(10);
		
        // Skips loading when the position is past the list, leaving the view without an image.
        if(position < detail.listImage.size()){
	        Uri u = Uri.parse("http://images.example/hotel" 
					+ detail.listImage.get(position).getImageUrl());
	        iv.setImageURI(u);
		}
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        
		iv.setLayoutParams(new Gallery.LayoutParams(CommonUtil.dip2px(main.getApplication(), 40),
				CommonUtil.dip2px(main.getApplication(), 40)));

		// Detaches the image from its inflated parent, because Android does not let a view that
		// already has a parent be added to the Gallery.
		galleryItem.removeView(iv);
		return iv;
	}
}
