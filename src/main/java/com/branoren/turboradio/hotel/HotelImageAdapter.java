/*
 * Shows a hotel's detail images in a Gallery, one per entry of detail.listImage. getView inflates
 * the hotel_gallery_item layout on every call and ignores convertView. It takes the TRImageView
 * out of that layout and points it at HotelSearchView.imageBaseUrl plus the entry's relative image
 * URL. The returned view is a fixed square thumbnail.
 */
package com.branoren.turboradio.hotel;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.HotelDetail;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.main.MainActivity;

public class HotelImageAdapter extends BaseAdapter{
	private MainActivity main;
	private HotelDetail detail;
	
	ContentResolver resolver;
	byte[] mContent;
	
	public HotelImageAdapter(MainActivity main, HotelDetail detail) {
        this.main = main;
        this.detail = detail;
        resolver = main.getContentResolver();
    }
	
	@Override
	public int getCount() {
		return detail.listImage.size();
	}

	@Override
	public Object getItem(int position) {
		return detail.listImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 LayoutInflater inflater = LayoutInflater.from(main);
		 // The layout is inflated without a parent, so its own LayoutParams are discarded; the
		 // image's params are set by hand below.
		 LinearLayout galleryItem = (LinearLayout)inflater.inflate(R.layout.hotel_gallery_item,null);
		 TRImageView imageView = (TRImageView)galleryItem.findViewById(R.id.gallery_image);
		 imageView.setScale(true);
		 imageView.setRoundCorner(10f);
		 if(position<detail.listImage.size()){
			 // The URL is built by plain concatenation, so the result depends on how imageBaseUrl
			 // and getImageUrl() are joined.
			 imageView.setImageURI(Uri.parse(HotelSearchView.imageBaseUrl+detail.listImage.get(position).getImageUrl()));
		 }
		 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		 // Gallery.LayoutParams is required because the returned view becomes a direct child of
		 // the Gallery. Both sides are 40dp, converted to pixels.
		 imageView.setLayoutParams(new Gallery.LayoutParams(CommonUtil.dip2px(main.getApplication(), 40),CommonUtil.dip2px(main.getApplication(), 40)));
		 // The image is detached from the inflated LinearLayout so it has no parent. Android
		 // refuses to add a view that already has a parent to the Gallery.
		 galleryItem.removeView(imageView);
		 return imageView;
	}
}
