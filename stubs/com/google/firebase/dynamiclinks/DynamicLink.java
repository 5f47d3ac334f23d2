/*
 * Stand-in for com.google.firebase.dynamiclinks.DynamicLink (firebase-dynamic-links, not served here):
 * the long link is <domain>/?link=<deep link>&apn=<package>[&afl=..][&st=..][&sd=..][&si=..], as the
 * real library builds it; the short link is <domain>/<code> for that long link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        private static final SecureRandom RANDOM = new SecureRandom();

        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialParameters;
        private Uri longLink;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        @NonNull
        public Builder setLink(@NonNull Uri link) {
            this.link = link;
            return this;
        }

        @NonNull
        public Builder setDomainUriPrefix(@NonNull String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix.endsWith("/") ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            return this;
        }

        @NonNull
        public Builder setAndroidParameters(@NonNull AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        @NonNull
        public Builder setSocialMetaTagParameters(@NonNull SocialMetaTagParameters parameters) {
            this.socialParameters = parameters;
            return this;
        }

        @NonNull
        public Builder setLongLink(@NonNull Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        @NonNull
        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
            Uri.Builder b = Uri.parse(domainUriPrefix + "/").buildUpon();
            if (link != null) b.appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                b.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.fallbackUrl != null) b.appendQueryParameter("afl", androidParameters.fallbackUrl.toString());
            }
            if (socialParameters != null) {
                if (socialParameters.title != null) b.appendQueryParameter("st", socialParameters.title);
                if (socialParameters.description != null) b.appendQueryParameter("sd", socialParameters.description);
                if (socialParameters.imageUrl != null) b.appendQueryParameter("si", socialParameters.imageUrl.toString());
            }
            return new DynamicLink(b.build());
        }

        @NonNull
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri target = longLink != null ? longLink : buildDynamicLink().getUri();
            if (target.getScheme() == null || target.getAuthority() == null || target.getQueryParameter("link") == null) {
                return Tasks.forException(new IllegalArgumentException("Long link is not a dynamic link: " + target));
            }
            StringBuilder code = new StringBuilder();
            // No service is called. The 17-character code is drawn at random on the device, and
            // the pair is kept only in this process's shortLinks map, so the short link can be
            // turned back into the deep link only by getDynamicLink in the same process. The real
            // library asks the Dynamic Links service to shorten the link, and any device can then
            // open it.
            for (int i = 0; i < 17; i++) code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            Uri shortLink = Uri.parse(target.getScheme() + "://" + target.getAuthority() + "/" + code);
            links.shortLinks.put(shortLink.toString(), target);
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {

        final String packageName;
        final Uri fallbackUrl;

        private AndroidParameters(String packageName, Uri fallbackUrl) {
            this.packageName = packageName;
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {

            private final String packageName;
            private Uri fallbackUrl;

            public Builder(@NonNull String packageName) {
                this.packageName = packageName;
            }

            @NonNull
            public Builder setFallbackUrl(@NonNull Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            @NonNull
            public AndroidParameters build() {
                return new AndroidParameters(packageName, fallbackUrl);
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final String title;
        final String description;
        final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {

            private String title;
            private String description;
            private Uri imageUrl;

            public Builder() {
            }

            @NonNull
            public Builder setTitle(@NonNull String title) {
                this.title = title;
                return this;
            }

            @NonNull
            public Builder setDescription(@NonNull String description) {
                this.description = description;
                return this;
            }

            @NonNull
            public Builder setImageUrl(@NonNull Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            @NonNull
            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
