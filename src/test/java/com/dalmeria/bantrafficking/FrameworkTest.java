/*
 * Checks the framework's building blocks. These are value binding through
 * DalmeriaActivity.setViewItemValue, the device identifier, GameModel's saving and queries,
 * RecordSetAdapter, HTML stripping in Record, XMLNode parsing, and ImageRecord's loading,
 * cancelling and decoding. Tests that need an activity get one from activity(), which opens the
 * developer menu's Index action through the host made fresh in setUp.
 */
package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;
import com.dalmeria.studio.data.XMLNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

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
		// Any DalmeriaActivity serves as the binding target; the cast is needed because the
		// binding methods live on DalmeriaActivity.
		return (DalmeriaActivity) host.start(DalmeriaActivity.actionIntent(AppHost.app(), DevelopmentActivity.class, "Index")).top();
	}

	@Test
	public void aCheckBoxTakesAFlagInEachFormItIsStoredIn() throws IOException
	{
		DalmeriaActivity activity = activity();
		CheckBox box = new CheckBox(activity);
		// The same flag can arrive as a boolean, an int or null; both 0 and null leave the box
		// unchecked.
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
		// Two different ANDROID_ID values must give two different results, so getUUID's result
		// depends on ANDROID_ID.
		String first = Global.getUUID(AppHost.app());
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "e5f6a7b8");
		assertNotEquals(first, Global.getUUID(AppHost.app()));
	}

	/**
	 * Fields alternate name and value, as Record's constructor takes them.
	 */
	private static Record character(Object... fields)
	{
		return new Record(fields);
	}

	@Test
	public void aQueryTakesItsParametersAndSavingKeepsTheNewBeforeAnUpdatedLast() throws InvalidKeyException, IOException
	{
		GameModel model = new GameModel(AppHost.app());
		// The first save stores id 7, so the second saveAll holds two new records and one update
		// to id 7. find() lists id 7 first, then the new ones in order, so the update kept its row
		// instead of moving it to the end.
		model.saveAll(new RecordSet(character("id", 7, "name", "Ana", "age", 17, "scenario_id", 1)));
		model.saveAll(new RecordSet(character("name", "Marko", "age", 19, "scenario_id", 2),
			character("name", "Lejla", "age", 24, "scenario_id", 3), character("id", 7, "name", "Ana", "age", 18, "scenario_id", 1)));

		assertEquals(Arrays.asList("Ana", "Marko", "Lejla"), model.find(new String[] {"*"}).getValuesListByKey("name"));
		// Parameters bind to ? in order. The update raised id 7's age to 18, so age > 18 keeps
		// only the two new characters, ordered by scenario 2 and then 3.
		assertEquals(Arrays.asList("Marko", "Lejla"), model.query("SELECT name FROM game WHERE age > ? ORDER BY scenario_id", 18).getValuesListByKey("name"));
		assertEquals("Lejla", model.querySingle("SELECT name FROM game WHERE name = ?", "Lejla").get("name"));
	}

	@Test
	public void aListAdapterStartedEmptyShowsTheRecordsSetAndAddedLater()
	{
		DalmeriaActivity activity = activity();
		ListView list = new ListView(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(list);
		// The adapter attaches itself to the list it is given, so getAdapter() returns this same
		// object without any setAdapter call here.
		RecordSetAdapter adapter = new RecordSetAdapter(activity, new RecordSet(), R.layout.spot__list_subitem, list);
		assertSame(adapter, list.getAdapter());

		// set replaces the records and add appends, giving one plus one rows; clear then empties
		// the list.
		adapter.set(new RecordSet(character("title", "Papers taken away")));
		adapter.add(new RecordSet(character("title", "Never alone")));
		assertEquals(2, list.getAdapter().getCount());
		adapter.clear();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void htmlLosesItsScriptsAndStylesOverSeveralLines()
	{
		// The style and script blocks each span several lines, so the stripping has to match
		// across newlines; only the paragraph text should remain.
		Record record = new Record("text", "<style>\np { color: red; }\n</style><p>Ask for a contract.</p><script>\ntrack();\n</script>");
		assertEquals("Ask for a contract.", record.removeHTML("text"));
	}

	private static XMLNode xml(String text) throws IOException
	{
		// PullHandler is an inner class, so it is made from an XMLNode instance. parse returns the
		// root and reports a malformed document as IOException.
		return new XMLNode().new PullHandler().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void anXmlDocumentGivesItsRecordsAndABrokenOneAnError() throws IOException
	{
		XMLNode root = xml("<sync><time>20261217000000</time></sync>");
		// toRecord takes the named child's elements as fields; an absent child gives an empty
		// record instead of null.
		assertEquals("20261217000000", root.toRecord("sync").get("time"));
		assertTrue(root.toRecord("meta").isEmpty());
		try
		{
			// The time element is never closed, so parsing must throw.
			xml("<sync><time>2026</sync>");
			fail("a broken document gave a tree");
		}
		catch (IOException e)
		{
			// the caller learns that the document was broken
		}
	}

	@Test
	public void anImageLoadIsCancelledByItsAddressAndOneWithoutSourceKeepsThePlaceholder()
	{
		DalmeriaActivity activity = activity();
		ImageView view = new ImageView(activity);
		// showImage returns true once the record has a source to load, and cancelLoading finds
		// that pending load by its URL.
		ImageRecord record = new ImageRecord(AppHost.app().getString(R.string._server_url) + "images/game.png", 0, 0, false, null);
		assertTrue(record.showImage(view));
		assertTrue(ImageRecord.cancelLoading(record.getURL()));

		// A record without a source returns false and leaves the view with no drawable.
		assertFalse(new ImageRecord(null, 0, 0, false, null).showImage(view));
		assertNull(view.getDrawable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLocalPictureWithoutSizeDecodesWholeAndAMissingOneFails() throws IOException
	{
		File file = new File(AppHost.app().getFilesDir(), "picture.png");
		// A 64x48 PNG is written with the JVM's ImageIO. With width and height 0 the record
		// decodes the whole picture, so the bitmap is 64 pixels wide.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		assertEquals(64, new ImageRecord(file.getAbsolutePath(), 0, 0, false, null).syncLoad(AppHost.app()).getBitmap().getWidth());

		// A path to no file gives null rather than an exception.
		assertNull(new ImageRecord(new File(AppHost.app().getFilesDir(), "missing.png").getAbsolutePath(), 0, 0, false, null).syncLoad(AppHost.app()));
	}
}
