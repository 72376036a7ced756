package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DevelopmentActivity;
import com.dalmeria.studio.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The framework's rules that the jobs rest on: record binding, the models and the loaders. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest
{
	private AppHost host;

	@Before
	public void setUp()
	{
		host = new AppHost();
	}

	private DalmeriaActivity activity()
	{
		return (DalmeriaActivity) host.start(DalmeriaActivity.actionIntent(AppHost.app(), DevelopmentActivity.class, "Index")).top();
	}

	@Test
	public void aCheckBoxTakesAFlagInEachFormItIsStoredIn() throws IOException
	{
		DalmeriaActivity activity = activity();
		CheckBox box = new CheckBox(activity);
		activity.setViewItemValue(box, true);
		assertTrue(box.isChecked());
		activity.setViewItemValue(box, 0);
		assertFalse(box.isChecked());
		activity.setViewItemValue(box, null);
		assertFalse(box.isChecked());
	}

	@Test
	public void aPictureAddressWithoutItsSchemeIsShownOnceLoaded() throws IOException
	{
		AppHost.serverUp();
		DalmeriaActivity activity = activity();
		ImageView view = new ImageView(activity);
		String server = AppHost.app().getString(R.string._server_url).replaceFirst("^http://", "");
		activity.setViewItemValue(view, server + "images/game.png");
		host.until(() -> view.getDrawable() != null);
	}

	@Test
	public void eachDeviceSendsAnIdentifierOfItsOwn()
	{
		ContentResolver resolver = AppHost.app().getContentResolver();
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4");
		String first = Global.getUUID(AppHost.app());
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "e5f6a7b8");
		assertNotEquals(first, Global.getUUID(AppHost.app()));
	}
}
