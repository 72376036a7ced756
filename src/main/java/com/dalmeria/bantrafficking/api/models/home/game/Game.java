package com.dalmeria.bantrafficking.api.models.home.game;

import java.util.ArrayList;

/**
 * The game's own text and picture, and the characters the player can choose.
 */
public class Game {
    private String title;
    private String text;
    private String image;
    private ArrayList<Character> characters;

    public Game(String title, String text, String image, ArrayList<Character> characters) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.characters = characters;
    }

    /**
     * A character and the scenario page its link opens.
     */
    public static class Character {
        private String name;
        private int age;
        private String profile_image;
        private String link;
        private int scenario_id;

        public Character(String name, int age, String profile_image, String link, int scenario_id) {
            this.name = name;
            this.age = age;
            this.profile_image = profile_image;
            this.link = link;
            this.scenario_id = scenario_id;
        }
    }
}
