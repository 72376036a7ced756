package com.dalmeria.bantrafficking.api.models;

/**
 * The server's verdict on a request: null or empty when it succeeded, else why it failed.
 */
public class Meta {
    private String error;

    public Meta(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
