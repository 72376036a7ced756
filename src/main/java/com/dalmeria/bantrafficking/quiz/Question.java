/*
 * Builds a question from a record, turning each nested answer record into an Answer in record-set
 * order. toString gives the question line followed by one tab-indented line per answer.
 */
package com.dalmeria.bantrafficking.quiz;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class Question {
    private final int mId;
    private final String mText;
    private final Answer[] mAnswers;

    public Question(Record question) {
        mId = question.getInt("id");
        mText = question.get("question").trim();
        RecordSet answers = question.getRecordSet("answers");
        mAnswers = new Answer[answers.size()];
        for(int i = 0; i<mAnswers.length; i++) {
            mAnswers[i] = new Answer(answers.get(i));
        }
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public Answer[] getAnswers() {
        // Returns the held array itself, so a change made by a caller shows in this question.
        return mAnswers;
    }

    @Override
    public String toString() {
        // The id is padded as in Answer; with no answers the string ends right after "Answers:".
        String value = "Q [" + String.format("% 3d", getId()) + "] " + getText() + " Answers:";
        StringBuilder valueBuilder = new StringBuilder(value);
        Answer[] answers = getAnswers();
        for(Answer answer : answers) {
            valueBuilder.append("\n\t" + answer.toString());
        }
        return valueBuilder.toString();
    }


}
