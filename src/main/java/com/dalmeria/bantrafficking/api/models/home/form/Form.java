package com.dalmeria.bantrafficking.api.models.home.form;

/**
 * Whether the report form is offered, and the HTML text shown instead when it is not.
 */
public class Form {
    private boolean enabled;
    private String text;

    public Form(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }
}
