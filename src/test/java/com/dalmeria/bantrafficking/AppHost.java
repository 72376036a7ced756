package com.dalmeria.bantrafficking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.Dispatcher;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.SQLModel;
import com.dalmeria.studio.data.SharedStorage;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Hosts the app under Robolectric as Android would: it starts the launcher (or a given intent),
 * then each activity the app starts, in turn, pausing, stopping, resuming and destroying them as
 * the app starts and finishes them, and runs the main looper while background work comes back.
 * Taps, typing and the back key act on the top window. The content server stand-in runs in this
 * process on the port the _server_url setting names.
 */
public class AppHost
{
	private static HttpServer sServer;

	private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
	private final Map<WebView, String> mLoaded = new WeakHashMap<>();
	/** Intents for other apps (dialer, uninstaller, chooser), which are not started. */
	public final List<Intent> external = new ArrayList<>();

	public static void serverUp() throws IOException
	{
		if (sServer == null)
		{
			try
			{
				int port = Uri.parse(app().getString(R.string._server_url)).getPort();
				sServer = ContentServer.start(port, Paths.get("stubs/server/content"), Paths.get("target/reports.txt"));
			}
			catch (BindException e)
			{
				// a stand-in started by hand serves already
			}
		}
	}

	public static void serverDown()
	{
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	/**
	 * Robolectric keeps one class loader for every test, so the app's static state is set back to
	 * that of a new process.
	 */
	public AppHost()
	{
		set(SharedStorage.class, "mSharedPreferences", null);
		set(SharedStorage.class, "mSharedPreferencesEditor", null);
		set(DalmeriaActivity.class, "confirmExitTextSet", false);
		set(DalmeriaActivity.class, "resetApplication", false);
		set(DalmeriaActivity.class, "mRevalidateAll", false);
		set(DalmeriaActivity.class, "depthTotal", 0);
		set(DalmeriaActivity.class, "depthToRevalidate", 0);
		set(SQLModel.class, "handle", null);
		set(SQLModel.class, "handleLevel", 0);
		set(ApiUtils.class, "mInstance", null);
		Global.setDebugNetworkConnection(null);

		// The app is installed signed, and the device is on Wi-Fi, its mobile network off.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
			new Signature[] {new Signature("0a0b0c0d")};
		ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network("WIFI", ConnectivityManager.TYPE_WIFI, true));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network("MOBILE", ConnectivityManager.TYPE_MOBILE, false));
	}

	private static NetworkInfo network(String name, int type, boolean connected)
	{
		NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
			type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(network, "mTypeName", name);
		return network;
	}

	private static void set(Class<?> owner, String name, Object value)
	{
		try
		{
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from the launcher, as a tap on its icon does. */
	public AppHost launch()
	{
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setComponent(new ComponentName(app(), Dispatcher.class)));
	}

	/** A first start in this language, through the terms to the home screen. */
	public AppHost home(String language)
	{
		launch().tap(language).until(() -> shows("btn_agree"));
		return tap("btn_agree").until(() -> shows("gridview"));
	}

	/** Starts an activity by intent, as `am start` does. */
	public AppHost start(Intent intent)
	{
		open(intent);
		return settle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent)
	{
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app().getPackageName()))
		{
			external.add(intent);
			return;
		}

		ActivityController<? extends Activity> below = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
		if (below != null && state(below) == Lifecycle.State.RESUMED)
			below.pause();
		try
		{
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			mActivities.add(Robolectric.buildActivity(type, delivered(intent)).setup());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		if (below != null && state(below) == Lifecycle.State.STARTED)
			below.stop();
	}

	/** The intent as an activity receives it: through a parcel, as it passes the system. */
	private static Intent delivered(Intent intent)
	{
		Parcel parcel = Parcel.obtain();
		try
		{
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		}
		finally
		{
			parcel.recycle();
		}
	}

	private static Lifecycle.State state(ActivityController<? extends Activity> controller)
	{
		return ((FragmentActivity) controller.get()).getLifecycle().getCurrentState();
	}

	/**
	 * Runs the main looper for a moment, starts what the app started, ends what it finished and
	 * resumes what that uncovered.
	 */
	private void cycle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		for (View window : windows())
			frame(window);

		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null)
			open(next);

		for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities))
		{
			if (!controller.get().isFinishing())
				continue;
			if (state(controller) == Lifecycle.State.RESUMED)
				controller.pause();
			if (state(controller) == Lifecycle.State.STARTED)
				controller.stop();
			controller.destroy();
			mActivities.remove(controller);
		}

		if (!mActivities.isEmpty())
		{
			ActivityController<? extends Activity> top = mActivities.get(mActivities.size() - 1);
			if (state(top) == Lifecycle.State.CREATED)
				top.restart();
			if (state(top) == Lifecycle.State.STARTED)
				top.resume();
		}
	}

	/**
	 * What the display's frames and the web engine give each view, which Robolectric does not: the
	 * scroll step that moves flings, smooth scrolls and sliding drawers on as a view is drawn, and
	 * the end of loading for a page a web view opened.
	 */
	private void frame(View view)
	{
		view.computeScroll();
		if (view instanceof WebView)
		{
			ShadowWebView web = shadowOf((WebView) view);
			String url = web.getLastLoadedUrl();
			if (url != null && !url.equals(mLoaded.put((WebView) view, url)) && web.getWebViewClient() != null)
				web.getWebViewClient().onPageFinished((WebView) view, url);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				frame(((ViewGroup) view).getChildAt(i));
	}

	/** Runs the app for a second and a half, the time the stand-in takes to answer. */
	public AppHost settle()
	{
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end)
			step();
		return this;
	}

	/** Runs the app until the condition holds, for at most 20 seconds. */
	public AppHost until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("The app did not get there in time; it shows " + texts());
			step();
		}
		return this;
	}

	private void step()
	{
		cycle();
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The activity on top, or null when the app has closed. */
	public Activity top()
	{
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
	}

	/** The framework action the top activity runs, or null when the app has closed. */
	public String action()
	{
		return top() == null ? null : ((DalmeriaActivity) top()).getAction();
	}

	public Dialog dialog()
	{
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The windows on screen, the top one first. */
	public List<View> windows()
	{
		List<View> windows = new ArrayList<>();
		if (dialog() != null)
			windows.add(dialog().getWindow().getDecorView());
		if (top() != null)
			windows.add(top().getWindow().getDecorView());
		return windows;
	}

	/** The shown view with this id name, or else with this text; null when there is none. */
	public View find(String what)
	{
		int id = app().getResources().getIdentifier(what, "id", app().getPackageName());
		for (View window : windows())
		{
			View view = id != 0 ? window.findViewById(id) : null;
			if (view == null)
				view = withText(window, what);
			if (view != null && view.isShown())
				return view;
		}
		return null;
	}

	private static View withText(View view, String text)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public boolean shows(String what)
	{
		return find(what) != null;
	}

	/**
	 * Taps the view found by id name or text, or the nearest one around it that takes taps. A tap
	 * given as Interface.method() is one on a web page's button that calls that method of the
	 * object the app handed the page under that name.
	 */
	public AppHost tap(String what)
	{
		if (what.matches("\\w+\\.\\w+\\(\\)"))
			return script(what.substring(0, what.indexOf('.')), what.substring(what.indexOf('.') + 1, what.indexOf('(')));

		View view = find(what);
		if (view == null)
			throw new AssertionError("Nothing to tap as \"" + what + "\"; the screen shows " + texts());
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
		return this;
	}

	private AppHost script(String name, String method)
	{
		List<View> views = new ArrayList<>(windows());
		for (int i = 0; i < views.size(); i++)
		{
			View view = views.get(i);
			Object bridge = view instanceof WebView ? shadowOf((WebView) view).getJavascriptInterface(name) : null;
			if (bridge != null)
			{
				try
				{
					bridge.getClass().getMethod(method).invoke(bridge);
				}
				catch (ReflectiveOperationException e)
				{
					throw new AssertionError(e);
				}
				return this;
			}
			if (view instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++)
					views.add(((ViewGroup) view).getChildAt(j));
		}
		throw new AssertionError("No web page has a " + name + "; the screen shows " + texts());
	}

	/** Types into the field with this id name. */
	public AppHost type(String field, String text)
	{
		View view = find(field);
		if (!(view instanceof TextView))
			throw new AssertionError("No field " + field + "; the screen shows " + texts());
		((TextView) view).setText(text);
		return this;
	}

	/** The back key: it cancels a dialog, else goes to the activity. */
	public AppHost back()
	{
		if (dialog() != null)
			dialog().onBackPressed();
		else
			top().onBackPressed();
		return this;
	}

	/** The texts shown, top window first, and what each web view loaded. */
	public List<String> texts()
	{
		List<String> texts = new ArrayList<>();
		for (View window : windows())
			collect(window, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		// what lies scrolled out of sight is left out; web views have no size here
		if (!view.isShown() || !(view instanceof WebView) && !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof WebView)
		{
			ShadowWebView web = shadowOf((WebView) view);
			texts.add("[web] " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
				: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : ""));
		}
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
