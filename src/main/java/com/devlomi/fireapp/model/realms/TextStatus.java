/*
 * The look of a text status: its text, font name and background colour ("#rrggbb"), stored with
 * the Status it belongs to and carrying that status's id.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

public class TextStatus extends RealmObject {

    private String statusId;
    private String text;
    private String fontName;
    private String backgroundColor;

    public TextStatus() {
    }

    public TextStatus(String text, String fontName, String backgroundColor) {
        this.text = text;
        this.fontName = fontName;
        this.backgroundColor = backgroundColor;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
