/*
 * Drives the developer menu and the database browser through AppHost, which starts a screen by its
 * action intent, taps views by id name or shown text, and waits with until() or settle(). setUp
 * starts the server and makes a fresh host for each test. The browser tests walk from the table
 * list to a table's rows, then to one record's fields, and back again. The network test switches
 * the network override from the developer menu and checks the toast and the please-wait dialog
 * that sending the log gives for each setting.
 */
package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dalmeria.bantrafficking.game.GameModel;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DevelopmentActivity;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.DBAdmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** Job 13: the developer menu and the database browser, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest
{
	private AppHost host;

	@Before
	public void setUp() throws IOException
	{
		AppHost.serverUp();
		host = new AppHost();
	}

	@Test
	public void theDatabaseBrowserShowsTheStoredCharacters()
	{
		// The table list labels each table with its row count, so "game (3)" expects the game
		// table to hold three rows.
		host.home("English").start(DalmeriaActivity.actionIntent(AppHost.app(), DBAdmin.class, "DBAdmin"));
		assertTrue(host.shows("game (3)"));

		// Each tap is followed by until() on the next screen's action, because asserting earlier
		// would read the screen being left.
		host.tap("game (3)").until(() -> "Show".equals(host.action()));
		assertTrue(host.shows("Lejla"));
		host.tap("Lejla").until(() -> "FieldDetails".equals(host.action()));
		// The field screen lists a field's name before its value, so the first two texts are the
		// name key and the stored name.
		assertEquals(Arrays.asList("name", "Lejla"), host.texts().subList(0, 2));

		// Each back waits for its screen, which checks that the browser's back stack holds Show
		// and then DBAdmin.
		host.back().until(() -> "Show".equals(host.action())).back().until(() -> "DBAdmin".equals(host.action()));
	}

	@Test
	public void theDatabaseBrowserCountsATableWithoutIds()
	{
		host.home("English");
		// The table has no id column, and the browser must still count it, as zero rows, beside
		// the game table.
		new GameModel(AppHost.app()).query("CREATE TABLE notes (text TEXT)");
		host.start(DalmeriaActivity.actionIntent(AppHost.app(), DBAdmin.class, "DBAdmin"));
		assertTrue(host.shows("notes (0)"));
		assertTrue(host.shows("game (3)"));
	}

	/**
	 * Opens the developer menu, taps the send-log row, waits for the confirmation dialog and
	 * confirms. It returns once the toast count passes toasts, the count before the send, so the
	 * caller then reads the toast from this send.
	 */
	private void sendLog(int toasts)
	{
		host.start(DalmeriaActivity.actionIntent(AppHost.app(), DevelopmentActivity.class, "Index"));
		host.tap("Send log to Dalmeria").until(() -> host.dialog() != null).tap("Send");
		host.until(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Whether a please-wait dialog was shown and has gone. */
	private static boolean pleaseWaitShown()
	{
		// Only the first ProgressDialog found decides the result. True means it was shown and is
		// now dismissed; false means none was shown or it is still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				return !dialog.isShowing();
		return false;
	}

	@Test
	public void theNetworkOverrideDecidesWhatATaskReports()
	{
		host.start(DalmeriaActivity.actionIntent(AppHost.app(), DevelopmentActivity.class, "Index"));
		// Choosing None closes the developer menu, so the wait is for no activity on top.
		host.tap("None").until(() -> host.top() == null);
		assertEquals(Global.NETWORK_NONE, (int) Global.getNetworkConnection(AppHost.app()));
		sendLog(0);
		assertEquals("Error: Sending logs reqires active network connection", ShadowToast.getTextOfLatestToast());
		// With no network the send ends in its error before any please-wait dialog is shown.
		assertFalse(pleaseWaitShown());

		host.start(DalmeriaActivity.actionIntent(AppHost.app(), DevelopmentActivity.class, "Index"));
		// Auto is followed by settle() rather than a wait on the top activity; under the test host
		// it resolves to NETWORK_WIFI.
		host.tap("Auto").settle();
		assertEquals(Global.NETWORK_WIFI, (int) Global.getNetworkConnection(AppHost.app()));
		// The argument is 1 because the earlier error toast is already counted.
		sendLog(1);
		assertEquals("Logs have been successfully sent to Dalmeria", ShadowToast.getTextOfLatestToast());
		assertTrue(pleaseWaitShown());
	}
}
