/*
 * Drives the side drawer menu from the home screen. setUp starts the server and a host already
 * past the language choice in English, and open() taps the menu icon and then a row, settling
 * after each. Helpers read what the menu shows: each row's background resource, whether a label is
 * red, the title, the fragment back stack and whether the drawer is open. The tests check that a
 * section replaces any other on a one-entry back stack and that back returns home. They also cover
 * About's three linked screens, and how choosing another language restarts the app in it.
 */
package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalmeria.studio.Polyglot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Jobs 6, 7 and 11: the drawer menu, About with its three screens, and Settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private AppHost host;

	@Before
	public void setUp() throws IOException
	{
		AppHost.serverUp();
		host = new AppHost().home("English");
	}

	private AppHost open(String row)
	{
		return host.tap("img_menu").settle().tap(row).settle();
	}

	private static int resource(Drawable drawable)
	{
		// Robolectric's shadow records the resource a drawable was created from; a missing
		// drawable counts as 0, which matches no resource id.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	private int row(String tag)
	{
		// Rows are found by tag inside the right-hand menu, and the marker is read from the row's
		// background.
		return resource(host.top().findViewById(R.id.menu_right).findViewWithTag(tag).getBackground());
	}

	private boolean red(int label)
	{
		// A label counts as red when its text color equals the txt_red color resource parsed as a
		// color string.
		return ((TextView) host.top().findViewById(label)).getCurrentTextColor() == Color.parseColor(host.top().getString(R.color.txt_red));
	}

	private String title()
	{
		return ((TextView) host.find("txt_title")).getText().toString();
	}

	private FragmentManager fragments()
	{
		return ((FragmentActivity) host.top()).getSupportFragmentManager();
	}

	private boolean drawerOpen()
	{
		// The drawer opens from Gravity.END, so that is the edge checked.
		return ((DrawerLayout) host.top().findViewById(R.id.main_drawer)).isDrawerOpen(Gravity.END);
	}

	@Test
	public void aRowOpensItsSectionWithTitleAndMarks()
	{
		host.tap("img_menu").settle();
		assertTrue(drawerOpen());
		host.tap("btn_about").settle();

		assertFalse(drawerOpen());
		assertEquals("About", title());
		// The section fragment is pushed under the name about. The markers switch so that about
		// gets the active icon and a red label, and home gets the inactive one.
		assertEquals("about", fragments().getBackStackEntryAt(0).getName());
		assertEquals(R.drawable.menu_ic_active, row("about"));
		assertTrue(red(R.id.btn_about));
		assertEquals(R.drawable.menu_ic_inactive, row("home"));
		assertFalse(red(R.id.btn_play));
		assertFalse(host.shows("menu_help"));
	}

	@Test
	public void theRowOnTopOnlyClosesTheDrawer()
	{
		open("btn_about");
		// Opening the section already on top only closes the drawer, so the back stack still holds
		// one entry.
		open("btn_about");
		assertFalse(drawerOpen());
		assertEquals(1, fragments().getBackStackEntryCount());
		assertEquals("About", title());
	}

	@Test
	public void backFromASectionReturnsHome()
	{
		// Back pops the section's only entry and restores home's title, marker, help and grid.
		open("btn_protect").back().settle();

		assertEquals(0, fragments().getBackStackEntryCount());
		assertEquals("Play the game", title());
		assertEquals(R.drawable.menu_ic_active, row("home"));
		assertEquals(R.drawable.menu_ic_inactive, row("protect"));
		assertTrue(host.shows("menu_help"));
		assertTrue(host.shows("gridview"));
	}

	@Test
	public void aSectionOverAnotherTakesItsPlaceAndBackReturnsHome()
	{
		open("btn_about");
		// Settings replaces About instead of stacking on it, so a single back goes home. As the
		// last row, Settings uses the last_active and last_inactive backgrounds.
		open("btn_settings");
		assertEquals(1, fragments().getBackStackEntryCount());
		assertEquals("Settings", title());
		assertEquals(R.drawable.menu_ic_last_active, row("settings"));
		assertEquals(R.drawable.menu_ic_inactive, row("about"));
		assertFalse(red(R.id.btn_about));

		host.back().settle();
		assertEquals("Play the game", title());
		assertEquals(R.drawable.menu_ic_last_inactive, row("settings"));
		assertEquals(R.drawable.menu_ic_active, row("home"));
	}

	@Test
	public void aboutOpensItsThreeScreens()
	{
		open("btn_about");
		TextView version = (TextView) host.find("txt_about_version");
		// The version line carries exactly one link span.
		assertEquals(1, ((Spanned) version.getText()).getSpans(0, version.length(), URLSpan.class).length);

		host.tap("txt_about_text").until(() -> "ShowAbout".equals(host.action()));
		assertTrue(host.texts().contains("About the game"));
		assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("Traffickers look for people")));
		assertFalse(host.shows("btn_agree"));

		// Each back waits for its About row to reappear before the next tap, because the tap looks
		// the view up on the current screen.
		host.back().until(() -> host.shows("txt_about_project")).tap("txt_about_project").until(() -> "ShowAboutProject".equals(host.action()));
		String page = host.texts().stream().filter(text -> text.startsWith("[web]")).findFirst().get();
		// The project page is shown as a web page, listed among the texts with a [web] prefix and
		// its HTML.
		assertTrue(page.contains("<style>") && page.contains("<li>A campaign against human trafficking</li>"));

		host.back().until(() -> host.shows("txt_about_terms")).tap("txt_about_terms").until(() -> "ShowTermsAndCondition".equals(host.action()));
		assertTrue(host.texts().contains("Terms and conditions"));
		// Terms opened from About are read only, so neither the agree nor the disagree button is
		// present.
		assertFalse(host.shows("btn_agree"));
		assertFalse(host.shows("btn_dont_agree"));
	}

	@Test
	public void settingsStoresAnotherLanguageAndRestartsInIt()
	{
		open("btn_settings");
		// The current language's row has the active radio icon as its left compound drawable; the
		// other row has none.
		assertEquals(R.drawable.ic_radio_active, resource(((TextView) host.find("btn_lang_english")).getCompoundDrawables()[0]));
		assertNull(((TextView) host.find("btn_lang_serbian")).getCompoundDrawables()[0]);

		// Choosing Serbian restarts the app, so the wait is for text from the Serbian home screen;
		// the stored locale then reads sr.
		host.tap("btn_lang_serbian").until(() -> host.shows("Jelena"));
		assertEquals("sr", Polyglot.getLocale(host.top()));
		assertEquals("Play the game", title());
	}
}
