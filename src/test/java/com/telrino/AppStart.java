/*
 * Runs one manual check: it starts the main screen against the local server, lets requests settle,
 * prints every visible text of the whole window, then draws the window into a bitmap and saves it
 * as a PNG.
 */
package com.telrino;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telrino.mainui.HTCCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=AppStart): the forum server replacement on loopback,
 * the launcher activity with its Application, the current tab built from its TabSpec; prints the screen's texts and
 * writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("forum server: " + AppHarness.SERVER.apiBase());
		HTCCMainActivity main = AppHarness.startMain();
		// startMain leaves the built tab in AppHarness.tab; its class name labels the printed
		// screen.
		Activity tab = AppHarness.tab;
		AppHarness.settle();
		View screen = main.getWindow().getDecorView();
		System.out.println("---- screen (" + tab.getClass().getSimpleName() + ") ----");
		System.out.print(AppHarness.texts(screen));
		// The window was made visible and laid out by setup; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path, so the file lands in target under the working directory, which must
		// already exist.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
