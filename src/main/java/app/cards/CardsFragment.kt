/*
 * Shows a two-column staggered grid of short, muted video cards fetched from the
 * "getRecommendations" Firebase callable, and each card plays a clipped HLS preview through
 * ExoPlayer. Data flows from fetchRecommendations into parseRecommendations, which fills
 * videoItems and hands that same list to CardsAdapter. Binding a card asks PlayerPool for a player
 * keyed by adapter position and records it in the fragment's players map. Attach and detach events
 * drive play and pause, while currentPosition and the host's isCardOverlayVisible answer decide whether a
 * player may start by itself. onDestroyView releases every player and clears the shared maps.
 */
package app.cards

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.video2.VideoInfo
import app.video2.ProgressDialogHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.devlomi.fireapp.R
import com.devlomi.fireapp.comments.MediaItem2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import java.util.concurrent.ConcurrentHashMap
import java.util.Comparator
import video.download.VideoCacheManager

class CardsFragment : Fragment {
    /**
     * The host activity implements this. onAttach keeps it only when the context implements it;
     * otherwise clicks, autoplay checks and saving do nothing. While the host shows the shorts
     * overlay (isCardOverlayVisible), the cards do not start playing by themselves.
     */
    interface CardsCallback {
        fun onCardClicked(thumb: ImageView, position: Int, clciked: Int)
        fun isCardOverlayVisible(): Boolean
        fun onItemsUpdated(updatedItems: List<Any>)
    }

    private var callback: CardsCallback? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private val videoItems = mutableListOf<VideoItem>()
    /**
     * Mirror of the pool's players, keyed by adapter position and exposed through getPlayers.
     * Binding writes into it and releasePlayer removes from it.
     */
    private var players = ConcurrentHashMap<Int, Player?>()
    /**
     * Controls layout of each bound card, keyed by adapter position, so showOnlyLayout can toggle
     * them all. A recycled view that rebinds at a new position is stored again under the new key.
     */
    private var layouts = SparseArray<LinearLayout>()

    /**
     * Adapter position of the last card attached to the window. It stays -1 until a card attaches.
     */
    private var currentPosition: Int = -1
    private var playerPool: PlayerPool? = null
    /**
     * Sent to the server as the pin, and opened automatically when its card binds.
     */
    private var pinVideoId: String? = null

    constructor()

    constructor(pinVideoId: String?) {
        this.pinVideoId = pinVideoId
    }

    /**
     * True whenever the host shows its shorts overlay. While true, playAt, resumePinned and newly
     * created players leave playWhenReady unchanged. With no host it is false.
     */
    private val isPinnedPlayback: Boolean
        get() = callback?.isCardOverlayVisible() ?: false

    fun getPlayers(): ConcurrentHashMap<Int, Player?> = players

    fun getVideoItems(): List<VideoItem> {
        Log.e("CardsParentFragment", "getVideoItems called videoItems : $videoItems")
        return videoItems
    }

    /**
     * Makes the controls layout at position visible and hides every other recorded one. A position
     * with no recorded layout leaves all of them hidden.
     */
    private fun showOnlyLayout(position: Int) {
        for (i in 0 until layouts.size()) {
            val key = layouts.keyAt(i)
            val layout = layouts[key]
            if (key == position) {
                layout.visibility = View.VISIBLE
            } else {
                layout.visibility = View.GONE
            }
        }
    }

    /**
     * The call is asynchronous, and its listeners run on the main thread. A signed-out user sends
     * an empty userId, and at most 4 recommendations are requested. On failure only a log line is
     * written, so the shimmer stays visible.
     */
    private fun fetchRecommendations(pinVideoId: String?) {
        FirebaseFunctions.getInstance().getHttpsCallable("getRecommendations")
            .call(
                mapOf(
                    "userId" to FirebaseAuth.getInstance().uid.orEmpty(),
                    "pinVideoId" to pinVideoId,
                    "recommendationLimit" to 4
                )
            )
            .addOnSuccessListener { result: HttpsCallableResult ->
                Log.e("CardsParentFragment", "Recommendations: " + result.data)
                parseRecommendations(result.data)
            }
            .addOnFailureListener { e: Exception ->
                Log.e("CardsParentFragment", "Recommendations error: " + e.localizedMessage)
            }
    }

    /**
     * Rebuilds videoItems from the callable's result, which is expected to be a list of maps.
     * Entries that are not maps or lack a non-empty url are dropped. A result that is not a list
     * leaves videoItems empty. Either way the shimmer is hidden and the grid is shown.
     */
    private fun parseRecommendations(o: Any?) {
        videoItems.clear()
        val list =
            (o as? List<*>)?.mapNotNull { map -> (map as? Map<*, *>)?.let { map2 ->
                val extras: VideoInfo?
                val quiz = map2["quiz"] as? Map<*, *>
                val affiliation = map2["affiliation"] as? Map<*, *>
                // Quiz extras apply when the type is "quiz" and a quiz map is present. Otherwise
                // affiliate extras apply when affiliateLink prints as non-empty text; failing
                // both, there are none.
                if (map2["type"].toString() == "quiz" && quiz != null)
                    extras = VideoInfo(
                        true,
                        quiz["answer"].toString(),
                        quiz["question"].toString(),
                        quiz["optionA"].toString(),
                        quiz["optionB"].toString()
                    )
                else if (affiliation?.let { it["affiliateLink"].toString().length > 0 } == true)
                    extras = VideoInfo(
                        true,
                        affiliation["affiliateImg"].toString(),
                        affiliation["affiliateLink"].toString()
                    )
                else
                    extras = null
                // The null check must come first, because toString() on null yields the text
                // "null", which would pass the length test.
                if (map2["url"] == null || map2["url"].toString().length <= 0)
                    return@let null
                // Other missing fields become the text "null" through toString(). Likes count as 0
                // unless they arrive as an Int.
                VideoItem(
                    map2["id"].toString(),
                    map2["tittle"].toString(),
                    map2["desc"].toString(),
                    map2["thumbnail"].toString(),
                    map2["url"].toString(),
                    map2["type"].toString(),
                    map2["creatorId"].toString(),
                    (map2["likes"] as? Int) ?: 0,
                    videoData = extras
                )
            } }
        if (list != null)
            // createdAt is never passed here, so it holds each item's construction time. The
            // descending sort puts later-built items first, and the stable sort keeps ties in
            // server order. Example: items built at 100, 100 and 101 ms come out as the 101 item,
            // then the two 100 items in their original order.
            videoItems.addAll(0, list.sortedWith(Comparator { o1: VideoItem, o2: VideoItem ->
                return@Comparator compareValues(
                    o2.getCreatedAt(),
                    o1.getCreatedAt()
                )
            }))
        // The adapter stores this very list, so later in-place edits to videoItems show in the
        // grid after a notify call.
        recyclerView.adapter?.let {
            val adapter = recyclerView.adapter as? CardsAdapter ?: return@let
            adapter.submitItems(videoItems)
        }
        Log.e("CardsParentFragment", "Recommendations parse and visibility dudpudp")
        shimmerLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter =
            CardsAdapter().also {
                // Clicks are forwarded to the host's onCardClicked, so nothing happens without a
                // callback.
                it.setItemListener { view, position, scrollPosition ->
                    callback?.onCardClicked(view, position, scrollPosition)
                }
            }
    }

    // Marks an already listed video to keep playing, or puts the given video in place of the card at position.
    fun updateCard(videomodel: MediaItem2, position: Int, scrollPosition: Int) {
        // Returns from updateCard on the first id match, so a video already in the grid is never
        // added twice. The matched card's index, not the given position, picks the visible
        // controls.
        videoItems.forEachIndexed { index, item ->
            if (item.getId() == videomodel.path) {
                item.setKeepPlaying(true)
                showOnlyLayout(index)
                return
            }
        }
        // position must be a valid index into videoItems, or this throws
        // IndexOutOfBoundsException. The replacement is marked as changed, remembers
        // scrollPosition for later clicks and is marked to keep playing.
        // MediaItem2 keeps the key as path, the description as id, the thumbnail as url, the
        // video URL as thumbUrl, the type as description, the creator as name and likes as position.
        videoItems[position] = VideoItem(
            videomodel.path,
            videomodel.title,
            videomodel.id,
            videomodel.url,
            videomodel.thumbUrl,
            videomodel.description,
            videomodel.name,
            videomodel.position,
            true,
            scrollPosition,
            true,
            videomodel.reference
        )
        // Stops the old clip at once. Because the pool slot is then empty, the rebind requested
        // next builds a player for the new URL.
        playerPool?.releasePlayer(position)
        recyclerView.adapter?.notifyItemChanged(position)
        showOnlyLayout(position)
        // Restarts the current card's player when the host shows no overlay.
        playerPool?.resumePinned()
    }

    /**
     * Equality covers every field, including createdAt, so two items built from the same server
     * data at different milliseconds are not equal. likes, keepPlaying and the card flags are
     * mutable.
     */
    data class VideoItem(
        private val id: String,
        private val title: String,
        private val description: String,
        private val thumbnailUrl: String,
        private val videoUrl: String,
        private val type: String,
        private val creatorId: String,
        private var likes: Int = 0,
        private var isCardChanged: Boolean = false,
        private var scrollPosition: Int = 0,
        private var keepPlaying: Boolean = false,
        private val videoData: VideoInfo?,
        private val createdAt: Long = System.currentTimeMillis()
    ) {

        fun getCreatedAt(): Long = createdAt

        fun getCreatorId(): String = creatorId

        fun getDescription(): String = description

        fun getId(): String = id

        fun isKeepPlaying(): Boolean = keepPlaying

        fun getLikes(): Int = likes

        fun getScrollPosition(): Int = scrollPosition

        fun getThumbnailUrl(): String = thumbnailUrl

        fun getTitle2(): String = title

        fun getType2(): String = type

        fun getVideoExtras(): VideoInfo? = videoData

        fun getVideoUrl(): String = videoUrl

        fun isCardChanged(): Boolean = isCardChanged

        fun setKeepPlaying(k: Boolean) {
            keepPlaying = k
        }
    }

    inner class CardsAdapter : RecyclerView.Adapter<CardsAdapter.CardViewHolder>() {
        private var items: List<VideoItem> = emptyList()
        private var itemListener: ((ImageView, Int, Int) -> Unit)? = null

        fun setItemListener(listener: (ImageView, Int, Int) -> Unit) {
            itemListener = listener
        }

        /**
         * Reads the system's low-RAM flag from ActivityManager; onBindViewHolder uses it to decide
         * which cards get a player.
         */
        private fun isLowRamDevice2(context: Context): Boolean {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return activityManager.isLowRamDevice
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)
            return CardViewHolder(view)
        }

        /**
         * Records the attached card as current and starts its player if one exists. An unattached
         * holder reports NO_POSITION (-1), which matches no player.
         */
        fun onItemAttached(holder: CardViewHolder) {
            super.onViewAttachedToWindow(holder)
            currentPosition = holder.adapterPosition
            playerPool?.playAt(holder.adapterPosition)
        }

        /**
         * Pausing keeps the player and its buffer, so reattaching resumes through playAt without a
         * rebuild.
         */
        fun onItemDetached(holder: CardViewHolder) {
            super.onViewDetachedFromWindow(holder)
            playerPool?.pausePlayer(holder.adapterPosition)
        }

        /**
         * items becomes the list passed in, not a copy, and items are matched by data-class
         * equality.
         */
        fun submitItems(newItems: List<VideoItem>) {
            val diffCallback = object : DiffUtil.Callback() {
                override fun getOldListSize() = items.size
                override fun getNewListSize() = newItems.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return items[oldItemPosition] == newItems[newItemPosition]
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return items[oldItemPosition].getId() == newItems[newItemPosition].getId()
                }
            }
            // The diff runs against the old items before the swap, so the dispatched events
            // describe the change from old to new.
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            items = newItems
            diffResult.dispatchUpdatesTo(this)
        }


        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val item = items[position]
            // Both listener branches hide the card's shimmer, and a failed load shows
            // bg_live_shimmer instead. Returning false from either lets Glide finish its normal
            // handling of the target.
            Glide.with(holder.thumbnailView)
                .load(Uri.parse(item.getThumbnailUrl()))
                .thumbnail(0.5f)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.thumbnailView.setImageResource(R.drawable.bg_live_shimmer)
                        holder.shimmerView.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.shimmerView.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.thumbnailView)

            // Detaches whatever player a recycled view still shows before a new one is set.
            holder.playerView.player = null

            // Any player already at this position is released, so getOrCreatePlayer builds a fresh
            // one for this item's URL and view instead of returning the old one.
            val existingPlayer = playerPool?.getPlayer(position)
            if (existingPlayer != null) {
                playerPool!!.releasePlayer(position)
            }

            // No player is created while the fragment has no context.
            context?.let {
                // low-RAM devices only get players at positions 0 and 4
                if (isLowRamDevice2(it)) {
                    if (position == 0 || position == 4) {
                        val player = playerPool?.getOrCreatePlayer(
                            position,
                            item.getVideoUrl(),
                            holder.playerView
                        )
                        // playWhenReady is set true after creation, whatever currentPosition or
                        // the host's overlay answer.
                        player?.playWhenReady = true
                        players[position] = player
                    }
                } else {
                    val player = playerPool?.getOrCreatePlayer(
                        position,
                        item.getVideoUrl(),
                        holder.playerView
                    )
                    player?.playWhenReady = true
                    // Recorded in the fragment map, so getPlayers callers see the same player the
                    // pool holds.
                    players[position] = player
                }
            }

            // Controls show only on cards marked to keep playing, which updateCard sets.
            if (item.isKeepPlaying()) {
                holder.controlsLayout.visibility = View.VISIBLE
            } else {
                holder.controlsLayout.visibility = View.GONE
            }
            // Stored even when hidden, so showOnlyLayout can toggle it later.
            layouts.put(position, holder.controlsLayout)

            holder.itemView.setOnClickListener {
                // Replaced cards report the scroll position saved by updateCard. Example: a card
                // swapped in at position 2 with scrollPosition 7 sends (2, 7); any other card
                // sends (position, position).
                val layoutPosition = if (item.isCardChanged()) item.getScrollPosition() else position
                itemListener?.invoke(holder.thumbnailView, position, layoutPosition)
            }

            // the pinned video opens once, then the pin is cleared
            if (pinVideoId != null && pinVideoId?.isNotEmpty() == true && item.getId() == pinVideoId) {
                Log.e(
                    "CardsParentFragment",
                    "OnBindViewHolder pinVideo called id: ${item.getId()} pinVideoId: $pinVideoId"
                )
                // Any progress dialog still showing is dismissed before the pinned card opens.
                if (ProgressDialogHelper.isProgressShowing()) {
                    ProgressDialogHelper.dismissProgress()
                }
                itemListener?.invoke(holder.thumbnailView, position, position)
                pinVideoId = null
            }
        }

        override fun onViewAttachedToWindow(holder: CardViewHolder) {
            onItemAttached(holder)
        }

        override fun onViewDetachedFromWindow(holder: CardViewHolder) {
            onItemDetached(holder)
        }

        /**
         * Views are looked up once per inflated card and reused on every rebind.
         */
        inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val thumbnailView: ImageView
            val playerView: StyledPlayerView
            val controlsLayout: LinearLayout
            val shimmerView: ShimmerFrameLayout

            init {
                thumbnailView = itemView.findViewById(R.id.thumbnailView)!!
                playerView = itemView.findViewById(R.id.playerView)!!
                controlsLayout = itemView.findViewById(R.id.controlsLayout)!!
                shimmerView = itemView.findViewById(R.id.shimmerLayout)!!
            }
        }
    }

    /**
     * Owns ExoPlayer instances keyed by adapter position, in a map separate from the fragment's.
     * Every method works on these positions and on currentPosition.
     */
    inner class PlayerPool(context: Context) {

        private val players = ConcurrentHashMap<Int, ExoPlayer>()

        /**
         * Reads go through the VideoCacheManager cache, with plain HTTP as the upstream.
         * FLAG_IGNORE_CACHE_ON_ERROR makes the cache be bypassed after a cache error.
         */
        private fun createCacheFactory(context: Context): CacheDataSource.Factory {
            return CacheDataSource.Factory()
                .setCache(VideoCacheManager.getCache(context))
                .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }

        private fun createPlayer(
            videoUrl: String,
            view: StyledPlayerView?,
            context: Context
        ): ExoPlayer {
            // requireContext() throws when the fragment is detached; getOrCreatePlayer calls here
            // only with a non-null context.
            val player = ExoPlayer.Builder(requireContext()).also {
                val trackSelector = DefaultTrackSelector(requireContext())
                // Caps track selection at 200000 bits per second.
                trackSelector.parameters = trackSelector
                    .buildUponParameters()
                    .setMaxVideoBitrate(200000)
                    .build()

                // Buffers at least 1 s and at most 3 s, and needs 1 s buffered to start playback
                // or to resume after a rebuffer.
                val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(1000, 3000, 1000, 1000)
                    .build()
                it.setTrackSelector(trackSelector)
                it.setLoadControl(loadControl)
            }.build()
            // Every player is muted.
            player.volume = 0f
            // Clipped from 0 to 4000000 microseconds, so only the first 4 seconds of each stream
            // play.
            val mediaSource = ClippingMediaSource(
                HlsMediaSource.Factory(createCacheFactory(context))
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(MediaItem.fromUri(videoUrl)), 0, 4000000
            )
            player.setMediaSource(mediaSource)
            view?.player = player

            // Each event fades the player view in over 300 ms while playing, and out otherwise.
            player.addListener(object : Player.Listener {

                override fun onPlaybackStateChanged(state: Int) {
                    super.onPlaybackStateChanged(state)
                    if (player.isPlaying) view?.let { fadeView(it, 1f) }
                    else view?.let { fadeView(it, 0f) }
                    // On reaching the end, seeks back to 0, so the 4-second clip loops while
                    // playWhenReady stays true.
                    if (state == Player.STATE_ENDED) {
                        player.seekTo(0)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    if (player.isPlaying) view?.let { fadeView(it, 1f) }
                    else view?.let { fadeView(it, 0f) }
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    if (isPlaying) view?.let { fadeView(it, 1f) }
                    else view?.let { fadeView(it, 0f) }
                }
            })
            return player
        }

        fun fadeView(view: View, v: Float) {
            view.animate().alpha(v).setDuration(300).start()
        }

        fun getPlayer(i: Int): ExoPlayer? {
            return players[i]
        }

        /**
         * getOrPut builds and prepares a player only when the slot is empty. The new player starts
         * by itself only if its slot is the current position and the host shows no
         * overlay. With no context, the !! throws NullPointerException.
         */
        fun getOrCreatePlayer(i: Int, videoUrl: String, playerView: StyledPlayerView): ExoPlayer {
            return players.getOrPut(i) {
                val player = context?.let {
                    createPlayer(videoUrl, playerView, it).also { created ->
                        created.prepare()
                        if (i == currentPosition && !isPinnedPlayback) {
                            created.playWhenReady = true
                        }
                    }
                }
                player!!
            }
        }

        /**
         * Keeps the player and its buffer; only playback stops.
         */
        fun pausePlayer(i: Int) {
            players[i]?.playWhenReady = false
        }

        /**
         * Updates currentPosition even when playback is left alone.
         */
        fun playAt(i: Int) {
            currentPosition = i
            if (!isPinnedPlayback) {
                players[i]?.playWhenReady = true
            }
        }

        /**
         * Afterwards every slot is empty, so the next bind creates new players.
         */
        fun releaseAll() {
            players.values.forEach {
                it.stop()
                it.release()
            }
            players.clear()
        }

        /**
         * Removes the slot from the fragment's map as well, and stops the player before releasing
         * it.
         */
        fun releasePlayer(i: Int) {
            getPlayers().remove(i)
            players[i]?.stop()
            players[i]?.release()
            players.remove(i)
        }

        /**
         * Acts only when the host shows no overlay, and only on the current position's player
         * when it is not already playing. If the current position has no player, nothing happens.
         */
        fun resumePinned() {
            if (!isPinnedPlayback) {
                players[currentPosition]?.let {
                    if (!it.isPlaying) {
                        it.playWhenReady = true
                    }
                }
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? CardsCallback
        // The pool is made on attach, so it exists before onCreateView binds any card.
        playerPool = PlayerPool(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.recycler_view_cards, container, false)
        recyclerView = view.findViewById(R.id.autoScrollRecyclerView)!!
        shimmerLayout = view.findViewById(R.id.shLayoutRecyclerViewCards)!!

        // The adapter must exist before fetchRecommendations, whose result is submitted to it.
        setupRecyclerView()

        fetchRecommendations(pinVideoId)

        return view
    }

    override fun onDestroyView() {
        Log.e("CardsParentFragment", "CardsFragment onDestroyView called")
        super.onDestroyView()
        // Hands the item list to the host before it is cleared.
        callback?.onItemsUpdated(videoItems)
        videoItems.clear()
        // Setting the adapter to null detaches the card views before the players are released.
        recyclerView.adapter = null
        playerPool?.releaseAll()
        players.clear()
        layouts.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Frees all pooled players under memory pressure. Cards that rebind afterwards get new
        // ones.
        playerPool?.releaseAll()
        players.clear()
    }

    companion object
}
