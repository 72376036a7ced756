package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmeria.bantrafficking.game.GameModel;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DevelopmentActivity;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.Arrays;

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

	private static Record character(Object... fields)
	{
		return new Record(fields);
	}

	@Test
	public void aQueryTakesItsParametersAndSavingKeepsTheNewBeforeAnUpdatedLast() throws InvalidKeyException, IOException
	{
		GameModel model = new GameModel(AppHost.app());
		model.saveAll(new RecordSet(character("id", 7, "name", "Ana", "age", 17, "scenario_id", 1)));
		model.saveAll(new RecordSet(character("name", "Marko", "age", 19, "scenario_id", 2),
			character("name", "Lejla", "age", 24, "scenario_id", 3), character("id", 7, "name", "Ana", "age", 18, "scenario_id", 1)));

		assertEquals(Arrays.asList("Ana", "Marko", "Lejla"), model.find(new String[] {"*"}).getValuesListByKey("name"));
		assertEquals(Arrays.asList("Marko", "Lejla"), model.query("SELECT name FROM game WHERE age > ? ORDER BY scenario_id", 18).getValuesListByKey("name"));
		assertEquals("Lejla", model.querySingle("SELECT name FROM game WHERE name = ?", "Lejla").get("name"));
	}

	@Test
	public void aListAdapterStartedEmptyShowsTheRecordsSetAndAddedLater()
	{
		DalmeriaActivity activity = activity();
		ListView list = new ListView(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(list);
		RecordSetAdapter adapter = new RecordSetAdapter(activity, new RecordSet(), R.layout.spot__list_subitem, list);
		assertSame(adapter, list.getAdapter());

		adapter.set(new RecordSet(character("title", "Papers taken away")));
		adapter.add(new RecordSet(character("title", "Never alone")));
		assertEquals(2, list.getAdapter().getCount());
		adapter.clear();
		assertEquals(0, list.getAdapter().getCount());
	}
}
