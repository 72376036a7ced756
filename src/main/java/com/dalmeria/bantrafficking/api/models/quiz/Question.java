/*
 * Holds one quiz question as Gson fills it from the server's JSON, with field names as the keys,
 * so correct_answer must keep its snake case. Answer is Serializable too, because serializing a
 * Question also writes each answer in its list.
 */
package com.dalmeria.bantrafficking.api.models.quiz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question with its answers in the order they are offered.
 */
public class Question implements Serializable {
    private int id;
    private String question;
    private ArrayList<Answer> answers;

    public Question(int id, String question, ArrayList<Answer> answers) {
        this.id = id;
        this.question = question;
        this.answers = answers;
    }

    public static class Answer implements Serializable {
        private int id;
        private String answer;
        private boolean correct_answer;

        public Answer(int id, String answer, boolean correct_answer) {
            this.id = id;
            this.answer = answer;
            this.correct_answer = correct_answer;
        }
    }
}
