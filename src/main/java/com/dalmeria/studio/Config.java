package com.dalmeria.studio;

import android.content.Context;

/**
 * Configurator for accessing various values from string resources.
 */
public abstract class Config {

    /**
     * Parses a BOOL from a string resource.
     *
     * @param id      Id of the element.
     * @param context Application context.
     * @return Parsed object.
     */
    public static boolean getBool(int id, Context context) {
        return Boolean.parseBoolean(context.getString(id));
    }

    /**
     * Parses a INT from a string resource.
     *
     * @param id      Id of the element.
     * @param context Application context.
     * @return Parsed object.
     */
    public static int getInt(int id, Context context) {
        return Integer.parseInt(context.getString(id));
    }

    /**
     * Parses a LONG from a string resource.
     *
     * @param id      Id of the element.
     * @param context Application context.
     * @return Parsed object.
     */
    public static long getLong(int id, Context context) {
        return Long.parseLong(context.getString(id));
    }

    /**
     * Parses a FLOAT from a string resource.
     *
     * @param id      Id of the element.
     * @param context Application context.
     * @return Parsed object.
     */
    public static float getFloat(int id, Context context) {
        return Float.parseFloat(context.getString(id));
    }

    /**
     * Parses a DOUBLE from a string resource.
     *
     * @param id      Id of the element.
     * @param context Application context.
     * @return Parsed object.
     */
    public static double getDouble(int id, Context context) {
        return Double.parseDouble(context.getString(id));
    }

    /**
     * Reads a STRING from a string resource.
     *
     * @param id      Id of the element.
     * @param context Application context.
     * @return Parsed object.
     */
    public static String getString(int id, Context context) {
        return context.getString(id);
    }
}
