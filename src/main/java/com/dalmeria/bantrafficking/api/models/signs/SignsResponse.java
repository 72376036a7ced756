package com.dalmeria.bantrafficking.api.models.signs;

import com.dalmeria.bantrafficking.api.models.BaseResponse;
import com.dalmeria.bantrafficking.api.models.Meta;
import com.dalmeria.bantrafficking.api.models.learn.Learn;

import java.util.ArrayList;

/**
 * The signs of trafficking, in sections shaped like the Learn ones.
 */
public class SignsResponse extends BaseResponse {
    private ArrayList<Learn> signs;

    public SignsResponse(ArrayList<Learn> signs, Meta meta) {
        super(meta);
        this.signs = signs;
    }
}
