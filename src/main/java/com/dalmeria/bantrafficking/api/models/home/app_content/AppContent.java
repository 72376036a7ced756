package com.dalmeria.bantrafficking.api.models.home.app_content;

/**
 * One text section of the app (about, terms, privacy, project): HTML text with its title and a
 * picture.
 */
public class AppContent {
    private String title;
    private String text;
    private String image;

    public AppContent(String title, String text, String image) {
        this.title = title;
        this.text = text;
        this.image = image;
    }
}
