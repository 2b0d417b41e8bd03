/*
 * Serializable holder grouping a Bitmap, an ImageView and a ProgressBar in public fields.
 */
package com.bravodex.turboradio.ticket;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Serializable;

public class Photo implements Serializable{
	private static final long serialVersionUID = 1L;

	public Bitmap bitmap;

	public ImageView imageView;
	
	public ProgressBar progressBar;

}
