/*
 * Groups an image view, its progress bar and the bitmap for it in one Serializable holder.
 */
package com.branoren.turboradio.ticket;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Serializable;

public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	public ImageView imageView;
	public ProgressBar progressBar;
	public Bitmap bitmap;
}
