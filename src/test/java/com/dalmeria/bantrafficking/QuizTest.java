/*
 * Plays the quiz opened from the drawer menu. setUp reaches the first question and then reports
 * both answer sounds as loaded. It does so through the shadow of SoundPlay's static pool, which is
 * read by reflection. Tests tap answers by their text, read each answer's color and right-hand
 * check mark, and count playbacks on the pool's shadow. band() builds a Quiz directly from a
 * record of questions and response texts to check where the score bands meet.
 */
package com.dalmeria.bantrafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.TextView;

import com.dalmeria.bantrafficking.quiz.Quiz;
import com.dalmeria.bantrafficking.quiz.SoundPlay;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;

/** Job 10: the quiz. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest
{
	private AppHost host;

	@Before
	public void setUp() throws IOException
	{
		AppHost.serverUp();
		host = new AppHost().home("English");
		host.tap("img_menu").settle().tap("btn_quiz").until(() -> host.shows("txt_question"));
		loaded();
	}

	/** The sounds finish loading, as the device's audio loader reports. */
	private static void loaded()
	{
		shadowOf(sounds()).notifyResourceLoaded(R.raw.correct, true);
		shadowOf(sounds()).notifyResourceLoaded(R.raw.incorrect, true);
	}

	private static SoundPool sounds()
	{
		try
		{
			// soundPool is a private static field of SoundPlay, so it is read with get(null); a
			// lookup failure becomes an IllegalStateException and fails the test at once.
			Field pool = SoundPlay.class.getDeclaredField("soundPool");
			pool.setAccessible(true);
			return (SoundPool) pool.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private TextView view(String text)
	{
		return (TextView) host.find(text);
	}

	private int color(int color)
	{
		return host.top().getResources().getColor(color);
	}

	private static int mark(TextView answer)
	{
		// Index 2 is the right-hand compound drawable; 0 means the answer has no mark.
		return answer.getCompoundDrawables()[2] == null ? 0 : shadowOf(answer.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void aQuizPlaysThroughToItsScoreAndStartsAgain()
	{
		String[] right = {"B) Check the company and ask for a contract", "B) No, nobody may keep your papers",
						  "A) A debt for travel that keeps growing", "B) Call the help line and report it"};
		for (int card = 0; card < right.length; card++)
		{
			final int number = card + 1;
			// Each card's question begins with its number and a period, so card 0 shows "1. ".
			assertTrue(host.texts().stream().anyMatch(text -> text.startsWith(number + ". ")));
			host.tap(right[card]);
			// The button reads Next on the first three cards and See your score on the fourth.
			assertEquals(card == 3 ? "See your score" : "Next", view("btn_next").getText().toString());
			host.tap("btn_next").settle();
		}

		host.until(() -> host.dialog() != null);
		assertTrue(host.texts().contains("Your score: 4/4"));
		assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("Well done! You know the signs.")));
		// Four right picks play the correct sound four times.
		assertEquals(4, shadowOf(sounds()).getResourcePlaybacks(R.raw.correct).size());

		// Closing the score dialog starts again at question 1, with no next button and no mark
		// left over.
		host.tap("popup_btn_ok").until(() -> host.dialog() == null && host.shows("txt_question"));
		assertTrue(host.texts().stream().anyMatch(text -> text.startsWith("1. ")));
		assertFalse(host.shows("btn_next"));
		assertEquals(0, mark(view(right[0])));
	}

	@Test
	public void aWrongPickShowsTheRightAnswerAndACardTakesOneAnswer()
	{
		TextView wrong = view("A) Pack, it is a chance");
		TextView right = view("B) Check the company and ask for a contract");
		// A wrong pick turns that answer red with the false mark and shows the right one in green
		// with the true mark. It also plays the incorrect sound and shows the next button.
		host.tap(wrong.getText().toString());

		assertEquals(color(R.color.txt_red), wrong.getCurrentTextColor());
		assertEquals(R.drawable.ic_check_false, mark(wrong));
		assertEquals(color(R.color.txt_green), right.getCurrentTextColor());
		assertEquals(R.drawable.ic_check_true, mark(right));
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.incorrect));
		assertTrue(host.shows("btn_next"));

		TextView other = view("C) Give them your passport to arrange the visa");
		// A second pick on the same card is ignored: it gets no mark and plays no second sound.
		host.tap(other.getText().toString());
		assertEquals(0, mark(other));
		assertEquals(1, shadowOf(sounds()).getResourcePlaybacks(R.raw.incorrect).size());
	}

	/** The response text for this many right answers out of this many questions. */
	private String band(int questions, int right)
	{
		RecordSet set = new RecordSet();
		// Each generated question has one answer flagged correct, so only the count of right
		// answers matters.
		for (int i = 0; i < questions; i++)
			set.add(new Record("id", i, "question", "Q" + i, "answers", new RecordSet(new Record("id", i, "answer", "A", "correct_answer", true))));
		Record data = new Record("quiz", new Record("questions", set,
			"responses", new Record("bellow_average", "below", "average", "average", "above_average", "above")));

		Quiz quiz = new Quiz(host.top(), data);
		for (int i = 0; i < questions; i++)
			quiz.answer(i < right);
		return quiz.getResponse().toString();
	}

	@Test
	public void theScoreBandsMeetAtTheirEdges()
	{
		// 1 of 3 (0.33) is below and 7 of 20 (0.35) average; 2 of 3 (0.67) is average and 7 of 10
		// (0.7) above. So each band edge lies between those pairs.
		assertEquals("below", band(3, 1));
		assertEquals("average", band(20, 7));
		assertEquals("average", band(3, 2));
		assertEquals("above", band(10, 7));
	}
}
