/*
 * Turns post text into styled text for a TextView: bracketed keys found in a name-to-drawable
 * table become inline face images, and other bracketed runs are coloured blue. The static tables
 * mapFaces and listFaces are filled lazily on first use from a string array of face names, pairing
 * each name with consecutive drawable resource ids. setWeiboText writes the plain text first, and
 * setTextToImage then reads it back from the view and replaces it with the spanned version. A
 * pattern built from the current channel's nickname is cached in RADIO_AT the first time non-empty
 * text is set.
 */
package com.branoren.turboradio.weibo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.weibo.basicModel.WeiboEmotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WeiboUtils {

	/**
	 * Compiled once, on the first non-empty setWeiboText call, from Global.channel.weibo_nickname,
	 * so a later nickname change does not rebuild it.
	 */
	static Pattern RADIO_AT;
	public final static Pattern NAME_Pattern = Pattern.compile(
			"@([\\u4e00-\\u9fa5\\w\\-\\—]{2,30})", Pattern.CASE_INSENSITIVE);
	public final static Pattern FACE_Pattern = Pattern.compile(
			"@([\\u4e00-\\u9fa5\\w\\-\\—]{2,30})", Pattern.CASE_INSENSITIVE);

	public static Map<String, Integer> mapFaces = null;
	public static List<WeiboEmotion> listFaces = null;

	/**
	 * Does nothing once mapFaces is non-null; listFaces keeps the array order, and each entry's
	 * url holds its resource id as a decimal string.
	 */
	public static void inisWeiboEmotino(Context context) {
		if (mapFaces == null) {
			mapFaces = new HashMap<String, Integer>();
			listFaces = new ArrayList<WeiboEmotion>();
			// face drawables are consecutive resource ids starting at face001
			int faceId = R.drawable.face001;
			for (String name : context.getResources().getStringArray(
					R.array.weibo_face_name)) {
				WeiboEmotion emotion = new WeiboEmotion();
				emotion.phrase = name;
				emotion.url = String.valueOf(faceId);				
				// A repeated name overwrites the earlier map entry with the later id, while
				// listFaces keeps both entries.
				mapFaces.put(name, faceId);
				listFaces.add(emotion);
				faceId++;
			}
		}
	}

	public static void setWeiboText(Context context, TextView text, String weiboText) {
		// Null or empty text clears the view and skips all span work.
		if (weiboText == null || "".equals(weiboText)) {
			text.setText("");
			return;
		}
		if (RADIO_AT == null) {
			RADIO_AT = Pattern.compile("@" + Global.channel.weibo_nickname,
					Pattern.CASE_INSENSITIVE);
		}
		RADIO_AT.matcher(weiboText);
		text.setText(weiboText);
		// Must run after setText, because setTextToImage takes its input from the view's current
		// text.
		setTextToImage(context, text);
	}

	private static void setTextToImage(Context context, TextView tv) {
		if (mapFaces == null)
			inisWeiboEmotino(context);
		SpannableString sp = new SpannableString(tv.getText());
		// The extra space exists only in the search copy, after the last real character, so
		// offsets found in temp still fit inside sp.
		String temp = tv.getText().toString() + " ";
		int tempVali = 0;
		// Each pass takes the first "[" and the first "]" after it. tempVali counts
		// the characters already cut off, so spans land at the right offsets. For example, in
		// "a[x]b[y]" the first key spans 1 to 4; temp then becomes "b[y] " and tempVali is 4, so
		// "[y]" spans 5 to 8.
		while (temp.indexOf("[") != -1 && temp.indexOf("]", temp.indexOf("[")) != -1) {
			int start = temp.indexOf("[");
			int end = temp.indexOf("]", start);
			String key = temp.substring(start, end + 1);
			// The lookup key keeps both brackets, so only array names written with their brackets
			// can match.
			if (mapFaces.get(key) != null) {
				Drawable d = context.getResources().getDrawable(
						mapFaces.get(key));
				// Each face is scaled to a square whose side is the textsize_h2 dimension in
				// pixels.
				d.setBounds(0, 0, context.getResources()
						.getDimensionPixelSize(R.dimen.textsize_h2), context
						.getResources().getDimensionPixelSize(R.dimen.textsize_h2));
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

				sp.setSpan(span, tempVali + start, tempVali + end + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// An unknown bracketed run keeps its text and is only coloured blue.
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), start + tempVali, end
						+ 1 + tempVali, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			// Cutting past the closing bracket consumes any inner "[" with the run: in "[a[b]"
			// start is 0, end is 4, and the single key is "[a[b]".
			temp = temp.substring(end + 1);
			tempVali += end + 1;
		}
		tv.setText(sp);
	}

}
