/*
 * Holds three strings, one per score band: bellow_average, average and above_average, set together
 * by the constructor. The class only stores them; choosing the band that fits a result is up to
 * the code that reads it. All fields are String, so it serializes without further requirements.
 */
package com.dalmeria.bantrafficking.api.models.quiz;

import java.io.Serializable;

public class QuizScore implements Serializable {
    private String bellow_average;
    private String average;
    private String above_average;

    public QuizScore(String bellow_average, String average, String above_average) {
        this.bellow_average = bellow_average;
        this.average = average;
        this.above_average = above_average;
    }

    public String getBellow_average() {
        return bellow_average;
    }

    public void setBellow_average(String bellow_average) {
        this.bellow_average = bellow_average;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getAbove_average() {
        return above_average;
    }

    public void setAbove_average(String above_average) {
        this.above_average = above_average;
    }
}
