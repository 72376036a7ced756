/*
 * Wraps a list of Learn items together with the Meta that the constructor passes to BaseResponse;
 * the list is stored and returned as given, with no copy or null check.
 */
package com.dalmeria.bantrafficking.api.models.learn;

import com.dalmeria.bantrafficking.api.models.BaseResponse;
import com.dalmeria.bantrafficking.api.models.Meta;

import java.util.ArrayList;

public class LearnResponse extends BaseResponse {
    private ArrayList<Learn> learns;

    public LearnResponse(ArrayList<Learn> learns, Meta meta) {
        super(meta);
        this.learns = learns;
    }

    public ArrayList<Learn> getLearns() {
        return learns;
    }

    public void setLearns(ArrayList<Learn> learns) {
        this.learns = learns;
    }
}
