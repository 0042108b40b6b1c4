package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start with Robolectric as the phone: the stand-in server and media store, then
 * MainActivity from the launcher intent. Prints the screen and writes target/screen.png. Run it
 * with mvn test -Dtest=StartApp (it is no test of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + Apps.useServer());
		Apps.useMediaStore();
		MainActivity activity = Apps.launch();
		View root = activity.getWindow().getDecorView();

		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			LinearLayout button = (LinearLayout) bar.getChildAt(i);
			String icon = Apps.drawableName((ImageView) button.getChildAt(0));
			if (icon.endsWith("_blue") || icon.endsWith("_active")) {
				System.out.println("selected tab: " + Apps.texts(button));
			}
		}
		System.out.println("screen: " + Apps.texts(root));

		// Lets the pending layout pass and frame run before the picture is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/screen.png");
	}
}
