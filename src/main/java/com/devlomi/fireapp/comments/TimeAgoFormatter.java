package com.devlomi.fireapp.comments;

public abstract class TimeAgoFormatter {

    public static String formatTimeAgo(long timeInMillis) {
        // Convert seconds to milliseconds if necessary
        if (timeInMillis < 1000000000000L) {
            timeInMillis *= 1000L;
        }

        long now = System.currentTimeMillis();

        // Return null if the input time is in the future
        if (timeInMillis > now || timeInMillis <= 0) {
            return null;
        }

        final long diff = now - timeInMillis;

        if (diff < 1 * 60 * 1000) { // Less than 1 minute
            return "just now";
        } else if (diff < 2 * 60 * 1000) { // Less than 2 minutes
            return "a minute ago";
        } else if (diff < 50 * 60 * 1000) { // Less than 50 minutes
            return (diff / (60 * 1000)) + " minutes ago";
        } else if (diff < 90 * 60 * 1000) { // Less than 1.5 hours
            return "an hour ago";
        } else if (diff < 24 * 60 * 60 * 1000) { // Less than 24 hours
            return (diff / (60 * 60 * 1000)) + " hours ago";
        } else if (diff < 48 * 60 * 60 * 1000) { // Less than 48 hours
            return "yesterday";
        } else if (diff < 7 * 24 * 60 * 60 * 1000) { // Less than 7 days
            return (diff / (24 * 60 * 60 * 1000)) + " days ago";
        } else {
            int weeks = (int) (diff / ((long) 7 * 24 * 60 * 60 * 1000));
            if (weeks < 4) { // Less than 4 weeks
                if (weeks == 1) {
                    return weeks + " week ago";
                }
                return weeks + " weeks ago";
            } else if (weeks < 52) { // Less than 52 weeks
                if (weeks < 8) { // Less than 2 months
                    return (weeks / 4 + " month ago");
                }
                return (weeks / 4) + " months ago";
            } else if (weeks < 104) { // Less than 2 years
                return (weeks / 52 + " year ago");
            } else {
                return (weeks / 52) + " years ago";
            }
        }
    }
}
