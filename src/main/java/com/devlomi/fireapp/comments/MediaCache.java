package com.devlomi.fireapp.comments;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;

/**
 * Holder for the shared ExoPlayer cache.
 */
public abstract class MediaCache {

    /**
     * Shared cache instance, accessed via {@code MediaCache.cache}.
     */
    public static SimpleCache cache;
}
