package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeria.bantrafficking.game.GameModel;
import com.dalmeria.studio.Polyglot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 to 4: the language picker, the splash, the terms and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private AppHost host;

	@Before
	public void setUp() throws IOException
	{
		AppHost.serverUp();
		host = new AppHost();
	}

	private static List<String> characters(Context context)
	{
		return new GameModel(context).find(new String[] {"*"}).getValuesListByKey("name");
	}

	@Test
	public void firstStartAsksTheLanguageAndLaterStartsDoNot()
	{
		host.launch();
		for (String language : new String[] {"English", "Srpski", "Crnogorski", "Hrvatski", "Bosanski", "Македонски", "Nederlands", "Français", "Русский", "Shqip"})
			assertTrue(language, host.shows(language));

		host.tap("Srpski").until(() -> host.shows("btn_agree"));
		assertEquals("sr", Polyglot.getLocale(host.top()));

		host.tap("btn_agree").until(() -> host.shows("gridview"));
		host.launch();
		assertFalse(host.shows("btn_lang_english"));
		host.until(() -> host.shows("gridview"));
	}

	@Test
	public void splashStoresTheHomeContent()
	{
		host.launch().tap("English").until(() -> host.shows("btn_agree"));

		Context context = host.top();
		assertEquals("Terms and conditions", AppStatus.getTermsTitle(context));
		assertTrue(AppStatus.getAboutText(context).startsWith("<p>Traffickers look for people"));
		assertEquals("About the project", AppStatus.getProjectTitle(context));
		assertEquals("Privacy", AppStatus.getPrivacyTitle(context));
		assertEquals("http://localhost:8765/images/game.png", AppStatus.getGameImage(context));
		assertTrue(AppStatus.getContactFormFlag(context));
		assertEquals("http://localhost:8765/images/menu.png", AppStatus.getMenuImage(context));
		assertEquals(Arrays.asList("Ana", "Marko", "Lejla"), characters(context));
	}

	@Test
	public void splashWithTheServerDownToastsAndStays()
	{
		AppHost.serverDown();
		host.launch().tap("English").until(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(host.top().getString(R.string.message_not_sent_succesfull), ShadowToast.getTextOfLatestToast());
		host.settle();
		assertEquals("ShowSplash", host.action());
	}

	@Test
	public void agreeingToTheTermsOpensHomeAndTheyAreNotAskedAgain()
	{
		host.launch().tap("English").until(() -> host.shows("btn_agree"));
		assertTrue(host.texts().contains("Terms and conditions"));
		assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("The stories in this app are made up")));
		// the picture comes sized through ImageRecord
		host.until(() -> ((ImageView) host.find("image")).getDrawable() != null);

		host.tap("btn_agree").until(() -> host.shows("gridview"));
		assertTrue(AppStatus.getFirstTime(host.top()));

		host.launch().until(() -> host.shows("gridview"));
		assertEquals("ShowHome", host.action());
	}

	@Test
	@Config(qualifiers = "h320dp")
	public void aFlingAcrossTheTermsPictureLeavesItCovered()
	{
		host.launch().tap("English").until(() -> host.shows("btn_agree"));
		View image = host.find("image");
		int height = image.getHeight();

		// one scroll step from the top to past 1.7 picture heights
		host.top().findViewById(R.id.scroll).scrollTo(0, height * 2);
		assertEquals(height * 2, host.top().findViewById(R.id.scroll).getScrollY());
		assertEquals(1f, host.top().findViewById(R.id.over).getAlpha(), 0f);
		assertEquals((int) (-height * 1.7f / 4), ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).topMargin);
	}

	@Test
	public void notAgreeingClosesTheApp()
	{
		host.launch().tap("English").until(() -> host.shows("btn_agree"));
		host.tap("btn_dont_agree").until(() -> host.top() == null);
		assertFalse(AppStatus.getFirstTime(AppHost.app()));
	}

	@Test
	public void homeShowsTheCharactersInScenarioOrderAndTheHelpPopup()
	{
		host.home("English");
		List<String> texts = host.texts();
		assertEquals(Arrays.asList("Ana", "17", "Marko", "19"), texts.subList(texts.indexOf("Ana"), texts.indexOf("Ana") + 4));
		RecyclerView grid = (RecyclerView) host.find("gridview");
		assertEquals(3, grid.getAdapter().getItemCount());
		grid.scrollToPosition(2);
		host.until(() -> host.texts().contains("Lejla") && host.texts().contains("24"));

		host.tap("menu_help").until(() -> host.dialog() != null);
		assertTrue(host.texts().contains("Play the game"));
		assertTrue(((TextView) host.find("popup_text")).getText().toString().startsWith("Traffickers look for people"));
		host.tap("popup_btn_ok").until(() -> host.dialog() == null);
	}

	@Test
	public void leavingHomeTakesASecondBackPressWithinTwoSeconds()
	{
		host.home("English");
		String confirm = host.top().getString(R.string.tapp_againg_to_exit_app);

		host.back();
		assertEquals(confirm, ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		host.back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNotNull(host.top());

		host.back().until(() -> host.top() == null);
	}

	@Test
	public void aSecondSplashReplacesTheCharacters()
	{
		host.home("English");
		Polyglot.setLocale(host.top(), "sr");
		host.launch().until(() -> host.shows("Jelena"));
		assertEquals(Arrays.asList("Jelena", "Stefan"), characters(host.top()));
	}
}
