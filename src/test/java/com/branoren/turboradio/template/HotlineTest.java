/*
 * Robolectric test that picks the hotline from the banner's comment options, checks that it
 * becomes the banner comment button's choice, then opens the hotline list and taps a number to
 * place a call.
 */
package com.branoren.turboradio.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.template.comment.HotlineActivity;

import org.junit.Test;

import java.util.Arrays;

public class HotlineTest extends AppTestBase {

	@Test
	public void j15CallHotline() throws Exception {
		MainActivity main = startMain("NEWS");
		// the banner's fold: hotline chosen, then kept as the comment button's choice
		main.findViewById(R.id.banner_comment_ex).performClick();
		main.commentSelect.findViewById(R.id.hotline).performClick();
		assertEquals(HotlineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.updateCommonBtn(); // as back on the main screen
		assertEquals("Hotline", main.findViewById(R.id.banner_comment).getTag());
		main.findViewById(R.id.banner_comment).performClick();
		HotlineActivity h = startNext(main);
		assertTrue(texts(h).containsAll(Arrays.asList("400-800-9860", "010-6598-9860")));
		// a tap on a number calls it
		ListView lv = h.getListView();
		// Runs pending main-looper work so the list has laid out its rows before getChildAt(1) is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent call = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Row 1 holds 010-6598-9860, and the dialled URI keeps only its digits: 01065989860.
		assertEquals("tel:01065989860", call.getDataString());
		assertTrue(h.isFinishing());
	}
}
