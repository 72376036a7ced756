/*
 * Parses a quiz record into questions and three HTML score responses, then counts correct answers
 * as they are reported and plays a sound for each. Callers report every pick through answer, and
 * getResponse maps the share of correct picks onto one of the three responses.
 */
package com.dalmeria.bantrafficking.quiz;

import android.content.Context;
import android.text.Spanned;

import com.dalmeria.bantrafficking.R;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class Quiz {
    private final Question[] mQuestions;
    private final Spanned mResponseBad;
    private final Spanned mResponseAverage;
    private final Spanned mResponseGood;
    /**
     * Only ever rises, so a fresh score needs a new Quiz.
     */
    private int mCorrectAnswers;
    private final Context mContext;
    private final SoundPlay mSoundPlay;

    public Quiz(final Context context, Record data) {
        mContext = context;
        // Its pool is static, so creating this SoundPlay releases the pool of any earlier one.
        mSoundPlay = new SoundPlay(mContext, new int[]{R.raw.correct, R.raw.incorrect});

        RecordSet questions = data.getRecord("quiz").getRecordSet("questions");
        mQuestions = new Question[questions.size()];
        for (int i = 0; i < questions.size(); i++) {
            mQuestions[i] = new Question(questions.get(i));
        }
        Record responses = data.getRecord("quiz").getRecord("responses");
        mResponseBad = (Spanned) responses.parseHTML("bellow_average");
        mResponseAverage = (Spanned) responses.parseHTML("average");
        mResponseGood = (Spanned) responses.parseHTML("above_average");
    }

    public Question[] getQuestions() {
        return mQuestions;
    }

    public boolean answer(boolean value) {
        if (value) {
            mCorrectAnswers++;
            // Sound 1 follows a correct pick and sound 2 a wrong one.
            mSoundPlay.playSound(mContext, 1);
        } else {
            mSoundPlay.playSound(mContext, 2);
        }
        return value;
    }

    public int getCorrectAnswers() {
        return mCorrectAnswers;
    }

    public Spanned getResponse() {
        // The 1f forces float division. 3 of 10 gives 0.3 (bad), 5 of 10 gives 0.5 (average) and 7
        // of 10 gives 0.7 (good). With no questions the ratio is NaN, every comparison fails, and
        // the good response is returned.
        float d = (getCorrectAnswers() * 1f) / getQuestions().length;
        if (d <= .34f) {
            return mResponseBad;
        } else if (d <= .67f) {
            return mResponseAverage;
        } else {
            return mResponseGood;
        }
    }

    @Override
    public String toString() {
        StringBuilder valueBuilder = new StringBuilder();
        for (Question question : getQuestions()) {
            valueBuilder.append("\n" + question.toString());
        }
        return valueBuilder.toString();
    }


}
