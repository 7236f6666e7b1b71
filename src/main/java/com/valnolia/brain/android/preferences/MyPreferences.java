package com.valnolia.brain.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers around three private preference files: "GAME" for best scores, "MUSIC" and
 * "SOUND" for the toggles.
 */
public class MyPreferences {

    /**
     * Overwrites any stored value without comparing, so callers must check that the score is
     * really a new best.
     */
    public static void saveBestScore(GAMES game, int score, Context context) {

        SharedPreferences prefBestResult = context.getSharedPreferences("GAME", Context.MODE_PRIVATE);

        // get the first editor object for modification
        SharedPreferences.Editor editor = prefBestResult.edit();

        // set some data inside...
        editor.putInt(game.getText(), score);

        //  let's put those change please...
        editor.commit();
    }

    /**
     * Scores are keyed by the enum text, so renaming a GAMES value's text orphans the stored
     * scores.
     */
    public static int getBestScore(GAMES game, Context context) {

        SharedPreferences prefBestResult = context.getSharedPreferences("GAME", Context.MODE_PRIVATE);

        // get the stored best score, 0 if none
        return prefBestResult.getInt(game.getText(), 0);
    }

    public static void setBackgroundMusicState(boolean state, Context context) {

        SharedPreferences prefBackGroundMusic = context.getSharedPreferences("MUSIC", Context.MODE_PRIVATE);

        // get the first editor object for modification
        SharedPreferences.Editor editor = prefBackGroundMusic.edit();

        // set some data inside...
        editor.putBoolean("music", state);

        //  let's put those change please...
        editor.commit();
    }

    public static boolean getBackgroundMusicState(Context context) {

        SharedPreferences prefBackGroundMusic = context.getSharedPreferences("MUSIC", Context.MODE_PRIVATE);

        // Defaults to true, so music is on before the user has ever touched the setting.
        return prefBackGroundMusic.getBoolean("music", true);
    }

    public static void setSoundState(boolean state, Context context) {

        SharedPreferences prefSound = context.getSharedPreferences("SOUND", Context.MODE_PRIVATE);

        // get the first editor object for modification
        SharedPreferences.Editor editor = prefSound.edit();

        // set some data inside...
        editor.putBoolean("sound", state);

        //  let's put those change please...
        editor.commit();
    }

    public static boolean getSoundState(Context context) {

        SharedPreferences prefSound = context.getSharedPreferences("SOUND", Context.MODE_PRIVATE);

        // Sound is also on by default when no value has been saved.
        return prefSound.getBoolean("sound", true);
    }

    /**
     * The text of each value is the key for its preference and must stay stable.
     */
    public enum GAMES {

        GAME1("game1"),
        GAME2("game2"),
        GAME3("game3");

        private String text;

        GAMES(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Matching ignores case; returns null for null input or an unknown name.
         */
        public static GAMES fromString(String text) {
            if (text != null) {
                for (GAMES game : GAMES.values()) {
                    if (text.equalsIgnoreCase(game.text)) {
                        return game;
                    }
                }
            }
            return null;
        }

    }
}
