package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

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
}
