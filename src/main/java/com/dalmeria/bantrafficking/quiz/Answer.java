/*
 * Wraps one answer record as a fixed id, trimmed text and correctness flag, with a short one-line
 * debug form.
 */
package com.dalmeria.bantrafficking.quiz;

import com.dalmeria.studio.data.Record;

public class Answer {
    private final int mId;
    private final String mText;
    private final boolean mIsCorrect;

    public Answer(Record answer) {
        mId = answer.getInt("id");
        mText = answer.get("answer").trim();
        mIsCorrect = answer.getBool("correct_answer");
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public boolean isCorrect() {
        return mIsCorrect;
    }

    @Override
    public String toString() {
        String text = getText();
        if (text.length() > 60) {
            text = getText().substring(0, 60) + "...";
        }

        // Text over 60 characters is cut to its first 60 plus "..."; "% 3d" pads the id to three
        // columns, so id 7 with a correct answer gives "A [  7] ✓ " before the text.
        return "A [" + String.format("% 3d", getId()) + "] " + (isCorrect() ? "✓" : ".") + " " + text;
    }


}
