/*
 * Stand-in for Google Mobile Ads SDK: AdRequest and its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the SDK gives when no ad is available for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
