/*
 * Holds one comment's time, author uid, message text and replyTo value as strings, with a getter
 * and a setter for each.
 */
package com.devlomi.fireapp.comments;

import androidx.annotation.Keep;

@Keep
public class commentmodel {
    private String time;
    private String uid;
    private String usermsg;
    private String replyTo;

    /**
     * The no-argument constructor is package-private, so only code in this package can create an
     * empty instance and fill it through the setters.
     */
    commentmodel() {

    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getUsermsg() {
        return usermsg;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public void setUsermsg(String usermsg) {
        this.usermsg = usermsg;
    }

    private commentmodel(String time, String uid, String usermsg, String replyTo) {
        this.time = time;
        this.uid = uid;
        this.usermsg = usermsg;
        this.replyTo = replyTo;
    }
}
