/*
 * A single Robolectric test opens the main screen on the CAIPIAO icon and checks that the lottery
 * title and the not-implemented message are shown, with a LotteryIndex as the last child of
 * content_wrap.
 */
package com.branoren.turboradio.lottery;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.main.MainActivity;

import org.junit.Test;

import java.util.List;

/** J47: the lottery page from the CAIPIAO icon. */
public class LotteryTest extends AppTestBase {

	@Test
	public void j47LotteryPage() throws Exception {
		MainActivity main = startMain("CAIPIAO");
		List<String> shown = texts(main);
		// The shown texts are the failure message, so a miss lists what was on screen.
		assertTrue(shown.toString(), shown.contains(main.getString(R.string.icon_caipiao)) && shown.contains(main.getString(R.string.msg_notimpl)));
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.content_wrap);
		assertTrue(pages.getChildAt(pages.getChildCount() - 1) instanceof LotteryIndex);
	}
}
