package com.dalmeria.bantrafficking.api.models.learn;

import java.util.ArrayList;

/**
 * A section of advice (or of signs, which share its shape): title, picture and items.
 */
public class Learn {
    private String title;
    private String image;
    private ArrayList<Item> items;

    public Learn(String title, String image, ArrayList<Item> items) {
        this.title = title;
        this.image = image;
        this.items = items;
    }

    public static class Item {
        private String title;
        private String text;

        public Item(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }
}
