package com.branoren.turboradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.branoren.turboradio.init.InitActivity;
import com.branoren.turboradio.init.InitShowHelpActivity;
import com.branoren.turboradio.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The start (README): the server replacement, then the launcher activity under Robolectric until
 * MainActivity shows the news page; prints which splash was shown, writes target/start.png and
 * prints the texts on screen.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server replacement at " + SERVER);
		// The host's part: Robolectric's media player prepares what it is told the length of, as a
		// device's player reads it from the media: the radio stream is live (an hour here), the
		// slogan the server's 1.6 s MP3, played from its download.
		final DataSource stream = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(SERVER + "files/silence.mp3"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(stream) ? 3600000 : 1600, 0));
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		final ViewGroup frame = (ViewGroup) init.findViewById(R.id.main);
		final int bare = frame.getChildCount();
		init.onWindowFocusChanged(true);
		waitFor(() -> shadowOf(init).peekNextStartedActivityForResult() != null || shadowOf(init).peekNextStartedActivity() != null);
		if (shadowOf(init).peekNextStartedActivityForResult() != null) {
			// the first run shows the help pages; leaving them goes on to the main screen
			Intent help = shadowOf(init).getNextStartedActivityForResult().intent;
			Robolectric.buildActivity(InitShowHelpActivity.class, help).setup();
			shadowOf(init).receiveResult(help, Activity.RESULT_OK, null);
			waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
		}
		// the normal path lays the region image and the FM logo over the downloaded startup picture
		System.out.println(frame.getChildCount() > bare
				? "splash: the server's startup picture, region image and FM logo (normal path)"
				: "splash: a bundled picture (low-speed path)");
		final MainActivity main = startNext(init);
		// the news list is in, its header closed, and its pictures downloaded
		final String loading = main.getString(R.string.pull_to_refresh_refreshing_label);
		waitFor(() -> texts(main).size() > 3 && !texts(main).contains(loading));
		final long until = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > until);
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
		System.out.println("on screen:");
		for (String t : texts(main))
			System.out.println("  " + t);
	}
}
