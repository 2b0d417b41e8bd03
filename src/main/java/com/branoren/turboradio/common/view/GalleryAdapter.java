package com.branoren.turboradio.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.branoren.turboradio.common.BitmapUtil;

import java.io.File;
import java.util.List;

/**
 * One zoomable picture per downloaded file of TRGallery. The tag is the file's name, which the
 * download button saves the picture under.
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<String> localPaths;

	public GalleryAdapter(Context context, List<String> localPaths) {
		this.context = context;
		this.localPaths = localPaths;
	}

	@Override
	public int getCount() {
		return localPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return localPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = localPaths.get(position);
		String key = new File(path).getName();
		// A recycled view already showing this file is kept, so it is not decoded again.
		if (convertView instanceof TRGalleryImageView
				&& key.equals(convertView.getTag())) {
			return convertView;
		}
		TRGalleryImageView view = new TRGalleryImageView(context);
		view.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		view.setImageBitmap(BitmapUtil.load(path));
		view.setTag(key);
		return view;
	}
}
