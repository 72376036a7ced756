package com.dalmeria.bantrafficking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dalmeria.studio.DalmeriaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, with Robolectric as its Android host and the content server stand-in beside it.
 * It starts the launcher, or with -Dstart=activity/Action that action as `am start` would, then
 * gives the taps listed in -Dtaps, separated by ";": a view's id name or shown text; "back" for
 * the back key; "field=text" to type into a field; Interface.method() for a web page's button
 * that calls the app; "launcher" to start the app again from its icon; "am start activity/Action"
 * to start an action on top; "server off" and "server on" to stop and start the stand-in. After
 * the start and after each tap it prints what the screen shows (its window, any dialog, a new
 * toast, an intent for another app) and saves it as target/screens/NN.png.
 *
 * mvn test -Dtest=AppStart -Dtaps="English;btn_agree"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart
{
	private int mToasts = 0;
	private int mExternal = 0;

	@Test
	public void start() throws Exception
	{
		AppHost.serverUp();

		AppHost host = new AppHost();
		String start = System.getProperty("start", "");
		if (start.isEmpty())
			host.launch();
		else
			host.start(action(start));
		show(host, 0, start.isEmpty() ? "launcher" : start);

		int step = 1;
		for (String tap : System.getProperty("taps", "").split(";"))
		{
			tap = tap.trim();
			if (tap.isEmpty())
				continue;
			if (tap.equals("back"))
				host.back();
			else if (tap.equals("server off"))
				AppHost.serverDown();
			else if (tap.equals("server on"))
				AppHost.serverUp();
			else if (tap.equals("launcher"))
				host.launch();
			else if (tap.startsWith("am start "))
				host.start(action(tap.substring("am start ".length())));
			else if (tap.contains("="))
				host.type(tap.substring(0, tap.indexOf('=')), tap.substring(tap.indexOf('=') + 1));
			else
				host.tap(tap);
			host.settle();
			show(host, step++, tap);
		}
		AppHost.serverDown();
	}

	/** The intent for "activity/Action", as the framework builds it. */
	@SuppressWarnings("unchecked")
	private static Intent action(String name) throws ClassNotFoundException
	{
		Class<?> activity = Class.forName(name.substring(0, name.indexOf('/')));
		return DalmeriaActivity.actionIntent(AppHost.app(), (Class<? extends DalmeriaActivity>) activity, name.substring(name.indexOf('/') + 1));
	}

	private void show(AppHost host, int step, String what) throws IOException
	{
		Activity top = host.top();
		System.out.println();
		System.out.println(String.format("== %02d after %s: %s", step, what,
			top == null ? "the app has closed" : top.getClass().getSimpleName() + " " + host.action()));
		for (String text : host.texts())
			System.out.println("   " + text.trim().replace("\n", "\n   "));

		String toast = null;
		if (ShadowToast.shownToastCount() > mToasts)
		{
			mToasts = ShadowToast.shownToastCount();
			toast = ShadowToast.getTextOfLatestToast();
			System.out.println("   [toast] " + toast);
		}
		for (; mExternal < host.external.size(); mExternal++)
			System.out.println("   [started outside the app] " + host.external.get(mExternal).toUri(0));

		if (top != null)
			screenshot(host, top, toast, new File(String.format("target/screens/%02d.png", step)));
	}

	private static void screenshot(AppHost host, Activity top, String toast, File file) throws IOException
	{
		View window = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		window.draw(canvas);

		if (host.dialog() != null)
		{
			View dialog = host.dialog().getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}

		if (toast != null)
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(14 * top.getResources().getDisplayMetrics().scaledDensity);
			float width = Math.min(paint.measureText(toast), bitmap.getWidth() - 40);
			float y = bitmap.getHeight() - 64;
			paint.setColor(0xE0333333);
			canvas.drawRoundRect((bitmap.getWidth() - width) / 2 - 12, y - 28, (bitmap.getWidth() + width) / 2 + 12, y + 12, 16, 16, paint);
			paint.setColor(0xFFFFFFFF);
			canvas.drawText(toast, 0, paint.breakText(toast, true, width, null), (bitmap.getWidth() - width) / 2, y, paint);
		}

		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
