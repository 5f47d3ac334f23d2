/*
 * Placeholder for the feed's video statistics references; the shorts feed only creates one and
 * keeps it in its videoStats field.
 */
package app.video2;

public class UserProfileReferences {
}
