/*
 * Launches the app from its launcher intent and walks through up to ten screens, opening each
 * intent the previous screen started and stopping when none is. For each screen it prints the
 * class name and every text, lays the window out at 480x800 if it has no size yet, and saves a PNG
 * under target/screens numbered by step. Native graphics mode lets the draw produce real pixels.
 */
package net.belrirel.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the backend stand-in, then the manifest's launcher activity,
 * and each screen the app goes on to open until it waits for input. Prints every screen's class
 * and texts and writes a PNG of it under target/screens. Run with `mvn -q test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// The package's launcher intent, so the first screen is the one Android itself would open.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		// Ten screens at most, so a screen that keeps starting others cannot loop forever.
		for (int n = 1; intent != null && n <= 10; n++) {
			Activity activity = open(intent);
			// Read right after opening, so the started screen is taken before drawing.
			intent = nextStarted();
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getName());
			for (String text : texts(root))
				System.out.println("   " + text);
			// Bitmap.createBitmap throws on a zero size, so an unlaid window gets an exact 480x800
			// layout first.
			if (root.getWidth() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 480, 800);
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   -> " + png.getPath());
		}
	}
}
