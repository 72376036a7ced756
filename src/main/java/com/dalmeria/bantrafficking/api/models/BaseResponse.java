package com.dalmeria.bantrafficking.api.models;

/**
 * What every answer of the content server carries: its meta.
 */
public class BaseResponse {
    private Meta meta;

    public BaseResponse(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }
}
