/*
 * Pairs a list of Question objects with a QuizScore kept under the field name responses; both are
 * set by the constructor and exposed by plain accessors. Being Serializable, it serializes only if
 * Question is serializable too, as QuizScore is.
 */
package com.dalmeria.bantrafficking.api.models.quiz;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable {
    private ArrayList<Question> questions;
    private QuizScore responses;

    public Quiz(ArrayList<Question> questions, QuizScore responses) {
        this.questions = questions;
        this.responses = responses;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public QuizScore getResponses() {
        return responses;
    }

    public void setResponses(QuizScore responses) {
        this.responses = responses;
    }
}
