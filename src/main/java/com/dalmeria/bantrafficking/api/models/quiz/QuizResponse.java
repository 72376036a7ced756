/*
 * The quiz call's answer: the quiz under the key quiz, plus the meta that ApiUtils.enqueue checks
 * first.
 */
package com.dalmeria.bantrafficking.api.models.quiz;

import com.dalmeria.bantrafficking.api.models.BaseResponse;
import com.dalmeria.bantrafficking.api.models.Meta;

public class QuizResponse extends BaseResponse {
    private Quiz quiz;

    public QuizResponse(Quiz quiz, Meta meta) {
        super(meta);
        this.quiz = quiz;
    }
}
