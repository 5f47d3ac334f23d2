/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.devlomi.fireapp.comments;

public abstract class PlaceholderBase {

}
