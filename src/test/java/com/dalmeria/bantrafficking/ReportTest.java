/*
 * Drives the report section opened from the drawer's menu_image row, with the server started in
 * setUp. Reports that reach the server show up in target/reports.txt, which the tests read to
 * learn whether a send happened. The sent content carries a System.nanoTime value, so it can be
 * told apart from earlier runs. Tests cover a sent report, empty fields, the Serbian text in place
 * of the form, the dial intent for a phone line, a refused request made through ReportAPI
 * directly, and a send with the server down.
 */
package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;
import com.dalmeria.bantrafficking.api.calls.ReportAPI;
import com.dalmeria.studio.data.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: the report form, the phone lines and the server's text in place of the form. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest
{
	private static final Path REPORTS = Paths.get("target/reports.txt");

	private AppHost host;

	@Before
	public void setUp() throws IOException
	{
		AppHost.serverUp();
		host = new AppHost();
	}

	private AppHost report(String language)
	{
		return host.home(language).tap("img_menu").settle().tap("menu_image").settle();
	}

	private static String reports() throws IOException
	{
		// A missing file reads as empty, so the comparison still works before any report exists.
		return Files.exists(REPORTS) ? Files.readString(REPORTS) : "";
	}

	private void toasted(int message)
	{
		// Waits for a toast whose text is the given string resource in the current language.
		host.until(() -> ShadowToast.showedToast(host.top().getString(message)));
	}

	@Test
	public void aReportGoesToTheServerAndTheSectionCloses() throws IOException
	{
		String content = "An employer keeps my cousin's passport, " + System.nanoTime();
		report("English").type("edt_subject", "Stolen passport").type("edt_conten", content).tap("btn_report");

		toasted(R.string.your_feedback_is_sent_succesfull);
		host.until(() -> host.shows("gridview"));
		// The JSON body holds language, subject and content in that order, with en as the code for
		// English.
		assertTrue(reports().contains("\"language\":\"en\",\"subject\":\"Stolen passport\",\"content\":\"" + content + "\""));
	}

	@Test
	public void anEmptyFieldToastsAndNothingIsSent() throws IOException
	{
		report("English");
		// The file's contents before the taps are the baseline, and after settle() they must be
		// unchanged.
		String before = reports();

		host.tap("btn_report");
		// The subject is checked first; once it is filled, the missing content gives the second
		// toast.
		toasted(R.string.please_enter_subject);
		host.type("edt_subject", "Stolen passport").tap("btn_report");
		toasted(R.string.please_enter_content);

		host.settle();
		assertEquals(before, reports());
		assertTrue(host.shows("btn_report"));
	}

	@Test
	public void withTheFormOffTheServersTextShowsInstead()
	{
		report("Srpski");
		assertFalse(host.shows("report_holder"));
		TextView text = (TextView) host.find("txt_forbiden_report");
		// In Serbian the server's text takes the place of the form, with two links and
		// LinkMovementMethod so the links can be tapped.
		assertTrue(text.getText().toString().startsWith("Prijave za sada primamo samo telefonom."));
		assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void aNumberOpensTheDialer()
	{
		// The dial intent goes to another app, so it is read from host.external rather than from
		// the screen; the last entry is the newest.
		report("English").tap("txt_call_2").until(() -> !host.external.isEmpty());
		Intent dial = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + host.top().getString(R.string.phone_2), dial.getData().toString());
	}

	@Test
	public void aReportTheServerRefusesEndsInAnError()
	{
		List<String> errors = new ArrayList<>();
		// Empty subject and content go straight through ReportAPI without the form's checks; the
		// server refuses them, and onError gets the HTTP status line.
		ReportAPI.getInstance().report(ApiUtils.getInstance().getLanguage(AppHost.app()), "", "", new LongRunningTask()
		{
			@Override
			public void onSuccess(Record record)
			{
				errors.add("sent");
			}

			@Override
			public void onError(String message)
			{
				errors.add(message);
			}
		});
		host.until(() -> !errors.isEmpty());
		assertEquals(Arrays.asList("HTTP 400 Bad Request"), errors);
	}

	@Test
	public void withTheServerDownTheFormToastsAndStays()
	{
		report("English");
		// The server stops after the section has loaded, so only the send fails; the form stays
		// and keeps its subject.
		AppHost.serverDown();
		host.type("edt_subject", "Stolen passport").type("edt_conten", "An employer keeps my passport").tap("btn_report");

		toasted(R.string.message_not_sent_succesfull);
		assertEquals("Stolen passport", ((TextView) host.find("edt_subject")).getText().toString());
	}
}
