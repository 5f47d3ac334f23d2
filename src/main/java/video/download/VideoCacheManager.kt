/*
 * Holds one process-wide ExoPlayer SimpleCache in the exoplayer_cache folder of the app cache,
 * limited by least-recently-used eviction. Every method is synchronized on the object, so
 * initialize, getCache, release and deleteCacheDirectory never run at the same time. getCache
 * creates the cache lazily through initialize, and release drops it. deleteCacheDirectory releases
 * the cache before removing the folder, so no open cache is left pointing at deleted files.
 */
package video.download

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object VideoCacheManager {
    /**
     * This is null before initialization, after a failed initialization and after release, and the
     * next getCache then tries to build a new instance.
     */
    private var cache: SimpleCache? = null


    /**
     * 删除缓存文件夹及其所有内容。
     *
     * @param context 用于获取缓存目录的应用程序上下文。
     */
    @Synchronized
    fun deleteCacheDirectory(context: Context): Boolean {
        val applicationContext = context.applicationContext
        val cacheDir = File(applicationContext.cacheDir, "exoplayer_cache")

        // 在删除目录之前，确保 SimpleCache 实例已经关闭
        release()

        // 检查目录是否存在
        if (cacheDir.exists()) {

            Log.d("VideoCacheManager", "Attempting to delete cache directory: " + cacheDir.absolutePath)
            // Returns false only when the directory existed but could not be fully removed; a
            // missing directory counts as success.
            val deleted = cacheDir.deleteRecursively()
            if (deleted) {
                Log.d("VideoCacheManager", "Cache directory deleted successfully.")
            } else {
                Log.e("VideoCacheManager", "Failed to delete cache directory: ${cacheDir.absolutePath}")
                return false
            }
        } else {
            Log.d("VideoCacheManager", "Cache directory does not exist, no deletion needed.")
        }
        return true
    }

    /**
     * 初始化全局唯一的媒体缓存。
     *

     * @param context 用于获取缓存目录的应用程序上下文。
     */
    @Synchronized
    fun initialize(context: Context) {
        if (cache == null) {
            val applicationContext = context.applicationContext // 使用应用级别的 context 避免内存泄漏
            val cacheDir = File(applicationContext.cacheDir, "exoplayer_cache")
            // The limit is 512 * 1024 * 1024 = 536,870,912 bytes, and least-recently-used content
            // is evicted once the cache grows past it.
            val evictor = LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024) // 512MB
            val databaseProvider = StandaloneDatabaseProvider(applicationContext)
            try {
                // Construction errors are logged and swallowed, leaving cache null, so a caller
                // only sees the failure through the check in getCache.
                cache = SimpleCache(cacheDir, evictor, databaseProvider)
                Log.d("VideoCacheManager", "ExoPlayer cache initialized at: ${cacheDir.absolutePath}")
            } catch (e: Exception) {
                // 处理初始化失败，例如数据库问题或无权限
                Log.e("VideoCacheManager", "Error initializing SimpleCache", e)
            }
        }
    }

    /**
     * 获取 SimpleCache 实例。
     * 如果缓存尚未初始化，则会尝试初始化。
     *
     * @param context 用于在缓存未初始化时进行初始化，使用其应用级别的 context。
     * @return SimpleCache 实例。
     */
    @Synchronized
    fun getCache(context: Context): SimpleCache {
        if (cache == null) {
            // 如果没有进行初始化，尝试进行初始化
            val applicationContext = context.applicationContext
            // Calling initialize from here cannot deadlock, because both methods lock the same
            // monitor and JVM monitors are reentrant.
            initialize(applicationContext)
        }
        // 理论上，如果 initialize 成功，cache 不会是 null
        return checkNotNull(cache) { "Cache could not be initialized or is null after initialization attempt." }
    }


    /**
     * 释放 SimpleCache 实例。
     */
    @Synchronized
    fun release() {
        try {
            cache?.release()
            Log.d("VideoCacheManager", "SimpleCache instance released.")
        } catch (e: Exception) {
            Log.e("VideoCacheManager", "Error releasing SimpleCache instance", e)
        } finally {
            // Clearing the field in finally means that even a failed release lets the next
            // getCache create a fresh instance.
            cache = null // 确保实例被置空
        }
    }
}
