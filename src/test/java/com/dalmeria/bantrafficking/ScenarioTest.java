package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dalmeria.bantrafficking.game.GameScenarioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Job 5: a character opens its game scenario. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioTest
{
	@Test
	public void aCharacterOpensItsScenarioAndThePageClosesIt() throws IOException
	{
		AppHost.serverUp();
		AppHost host = new AppHost().home("English");

		host.tap("Marko").until(() -> host.top() instanceof GameScenarioActivity);
		WebView page = host.top().findViewById(R.id.web_view);
		assertEquals("http://localhost:8765/en/scenario/2.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertEquals(2, ((GameScenarioActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface")).loadScenario);
		assertFalse(host.shows("header"));
		host.until(() -> host.top().findViewById(R.id.web_progress).getVisibility() == View.GONE);

		host.tap("JSInterface.finish()").until(() -> host.shows("gridview"));
	}
}
