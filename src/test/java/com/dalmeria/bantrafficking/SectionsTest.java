package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalmeria.bantrafficking.spot.ExpandableRecordSetAdapter;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** Jobs 8 and 9: Spot the signs and Protect yourself. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest
{
	private AppHost host;

	@Before
	public void setUp() throws IOException
	{
		AppHost.serverUp();
		host = new AppHost();
	}

	private ViewGroup section(int index)
	{
		return (ViewGroup) ((ViewGroup) host.top().findViewById(R.id.spot_holder)).getChildAt(index);
	}

	private static int arrow(ViewGroup section)
	{
		return shadowOf(((TextView) section.findViewById(R.id.txt_header)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void spotListsTheSignsWithTheFirstOpen()
	{
		host.home("English").tap("img_menu").settle().tap("btn_spot").until(() -> host.shows("The offer is too good"));

		assertEquals(3, ((ViewGroup) host.top().findViewById(R.id.spot_holder)).getChildCount());
		assertTrue(host.texts().contains("High pay for easy work"));
		assertEquals(View.VISIBLE, section(0).findViewById(R.id.subitems_holder).getVisibility());
		assertEquals(View.GONE, section(1).findViewById(R.id.subitems_holder).getVisibility());
		assertEquals(View.GONE, section(2).findViewById(R.id.subitems_holder).getVisibility());
		assertEquals(2, ((ViewGroup) section(1).findViewById(R.id.items_holder)).getChildCount());
	}

	@Test
	public void protectListsTheAdviceInTheStoredLanguage()
	{
		host.home("Srpski").tap("img_menu").settle().tap("btn_protect").until(() -> host.shows("Pre nego što odeš"));

		assertEquals(2, ((ViewGroup) host.top().findViewById(R.id.spot_holder)).getChildCount());
		assertTrue(host.texts().contains("Proveri poslodavca"));
		assertEquals(View.GONE, section(1).findViewById(R.id.subitems_holder).getVisibility());
	}

	@Test
	public void aHeaderTapTogglesItsSectionAndArrow()
	{
		host.home("English").tap("img_menu").settle().tap("btn_spot").until(() -> host.shows("Control"));

		host.tap("Control");
		assertEquals(View.VISIBLE, section(1).findViewById(R.id.subitems_holder).getVisibility());
		assertEquals(R.drawable.list_ic_close, arrow(section(1)));
		host.tap("Control");
		assertEquals(View.GONE, section(1).findViewById(R.id.subitems_holder).getVisibility());
		assertEquals(R.drawable.list_ic_open, arrow(section(1)));
	}

	@Test
	public void theSectionsToastWhenTheServerIsDown()
	{
		host.home("English");
		AppHost.serverDown();
		for (String row : new String[] {"btn_spot", "btn_protect"})
		{
			int toasts = ShadowToast.shownToastCount();
			host.tap("img_menu").settle().tap(row).until(() -> ShadowToast.shownToastCount() > toasts).settle();
			assertEquals(host.top().getString(R.string.message_not_sent_succesfull), ShadowToast.getTextOfLatestToast());
		}
	}

	/** A stand-in that holds each request until released, then answers it with a server error. */
	private static HttpServer holding(CountDownLatch release) throws IOException
	{
		AppHost.serverDown();
		HttpServer server = HttpServer.create(new InetSocketAddress(Uri.parse(AppHost.app().getString(R.string._server_url)).getPort()), 0);
		server.createContext("/", exchange ->
		{
			try
			{
				release.await();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	@Test
	public void aReplyThatComesAfterTheSignsWereLeftIsDropped() throws IOException
	{
		host.home("English");
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = holding(release);
		try
		{
			host.tap("img_menu").settle().tap("btn_spot").settle();
			host.tap("img_menu").settle().tap("btn_protect").settle();
			int toasts = ShadowToast.shownToastCount();
			release.countDown();
			// only the screen still shown tells of the error
			host.until(() -> ShadowToast.shownToastCount() > toasts).settle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
		finally
		{
			release.countDown();
			server.stop(0);
		}
	}

	@Test
	public void theExpandableAdapterGivesEachGroupItsOwnItems()
	{
		host.home("English");
		DalmeriaActivity activity = (DalmeriaActivity) host.top();
		ExpandableListView list = new ExpandableListView(activity);
		list.setId(View.generateViewId());
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(list);
		RecordSet groups = new RecordSet();
		groups.add(new Record("title", "Control", "items", new RecordSet(
			new Record("title", "Papers taken away"), new Record("title", "Never alone"))));
		groups.add(new Record("title", "Debt", "items", new RecordSet(new Record("title", "Fines and costs"))));

		ExpandableRecordSetAdapter adapter = new ExpandableRecordSetAdapter(activity, groups, R.layout.spot__list_item, R.layout.spot__list_subitem, list.getId());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		View child = adapter.getChildView(1, 0, true, null, list);
		assertEquals("Fines and costs", ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString());
	}
}
