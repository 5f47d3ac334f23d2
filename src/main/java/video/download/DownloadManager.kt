/*
 * Runs HLS downloads into the shared video cache on coroutines using the IO dispatcher, keeping at
 * most one job per media id. startDownload cancels any earlier job for the same id before it
 * launches a new one (the key is the item's URI). cancelDownload and clearAll cancel their jobs and remove them from the map.
 */
package video.download

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DownloadManager {
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private val jobs = mutableMapOf<String, Job>()
    private val pendingUrls = ArrayList<String>()

    fun startDownload(mediaItem: MediaItem,context: Context) {
        // Items made with MediaItem.fromUri all have the empty media id, so the URI is the key in jobs.
        val url = mediaItem.localConfiguration?.uri?.toString() ?: return

        cancelDownload(url)

        // The cache data source reads from and writes to VideoCacheManager's single cache, which
        // getCache creates on first use.
        jobs[url] = scope.launch {
            val downloader = HlsDownloader(
                mediaItem,
                CacheDataSource.Factory()
                    .setCache(VideoCacheManager.getCache(context))
                    .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory()),
            )
            // The blocking download ignores coroutine cancellation, so cancel the downloader when this job is cancelled.
            val stopOnCancel = launch(start = CoroutineStart.UNDISPATCHED) {
                try {
                    awaitCancellation()
                } finally {
                    downloader.cancel()
                }
            }
            try {
                downloader.download { contentLength, bytesDownloaded, progress ->
                    // Stop once 3 MB are downloaded
                    if (bytesDownloaded >= 3 * 1024 * 1024) {
                        downloader.cancel()
                    }
                }

            } catch (e: Exception) {
                // Download failures and cancellation are ignored
            } finally {
                stopOnCancel.cancel()
            }
        }
    }

    fun cancelDownload(url: String) {
        jobs[url]?.cancel()
        jobs.remove(url)
    }

    fun clearAll() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }
}
