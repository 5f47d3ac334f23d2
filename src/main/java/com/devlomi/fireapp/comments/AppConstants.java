/*
 * Holds one public, mutable static string shared across the app.
 */
package com.devlomi.fireapp.comments;

public abstract class AppConstants {

    public static String defaultValue = "";
}
