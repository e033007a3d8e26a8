/*
 * Exposes a native video player to JavaScript as the "ZappPlayer" module, and reports back through
 * the "playbackStateChanged" device event. Incoming maps become a Playable according to their
 * type. The current PlayersManager player is reused only when its first playable's content URL
 * equals the map's playableStreamUrl; otherwise play, seekTo and seekBy stop it and create a new
 * one. Player state and progress arrive as local broadcasts, which a receiver registered in
 * initialize turns into the same event shape. Every emitted map carries "state" and
 * "playableStreamUrl", plus position, duration or progress when they are known.
 */
package com.calletro.reactnative

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calletro.atom.model.APAtomEntry
import com.calletro.model.APVodItem
import com.calletro.player.VideoAdsUtil
import com.calletro.plugin_manager.playersmanager.AdsConfiguration
import com.calletro.plugin_manager.playersmanager.Playable
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration
import com.calletro.plugin_manager.playersmanager.PlayerContract
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager
import com.calletro.util.AppData
import com.calletro.util.serialization.SerializationUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

class ReactNativePlayerBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    /**
     * Type strings accepted by playFullScreen; "atom_entry" is the only value handled there.
     */
    enum class Type {
        ATOM_ENTRY {
            override fun getTypeValue(): String = "atom_entry"
        };

        abstract fun getTypeValue(): String
    }

    /**
     * JS-facing state strings, produced from PlayerContract.State by getPlayerStateFormat and sent
     * as the "state" field of each event.
     */
    val PLAYBACK_STATE_UNKNOWN = "unknown"
    val PLAYBACK_STATE_LOADING = "loading"
    val PLAYBACK_STATE_PAUSED = "paused"
    val PLAYBACK_STATE_PLAYING = "playing"
    val PLAYBACK_STATE_SEEKING = "seeking"
    val PLAYBACK_STATE_STOPPED = "stopped"

    /**
     * Rejection messages; MISSING_CONTEXT_REJECT_MESSAGE is also used when the playable or player
     * cannot be resolved, not only when there is no context.
     */
    val MISSING_CONTEXT_REJECT_MESSAGE = "No context"
    val INVALID_PARAMETERS = "Invalid parameters"

    /**
     * Keys shared by incoming JS maps, broadcast extras and emitted event maps; POSITION and
     * DURATION are read both from ReadableMaps and from broadcast bundles.
     */
    val START_TIME = "startTime"
    var PLAYER_CONFIGURATION = "player_configuration"
    val DURATION = "duration"
    val POSITION = "position"
    val PROGRESS = "progress"
    val STATE = "state"
    val PLAYABLE_STREAM_URL = "playableStreamUrl"

    //region Constructor & 'Initialize'
    private val reactContextWeakReference: WeakReference<ReactContext> =
        WeakReference(reactContext)

    override fun initialize() {
        // The lifecycle listener and the broadcast receiver are registered on the React context,
        // so they do not depend on an activity being current at initialization.
        val context = reactContextWeakReference.get() ?: return
        context.addLifecycleEventListener(this)
        registerBroadcaster(context)
    }

    /**
     * Name under which JavaScript finds this module in NativeModules.
     */
    override fun getName(): String {
        return "ZappPlayer"
    }
    //endregion


    //region React-Native Methods
    @ReactMethod
    fun playFullScreen(
        type: String,
        params: String,
        configuration: ReadableMap,
        promise: Promise
    ) {
        // params is the JSON of an APAtomEntry; an optional "custom_configuration" map in
        // configuration is passed to the player as its custom configuration.
        when (type) {
            Type.ATOM_ENTRY.getTypeValue() -> {
                val atomEntry: APAtomEntry? = SerializationUtils.fromJson(params, APAtomEntry::class.java)
                val currentActivity = reactContextWeakReference.get()?.currentActivity
                // A missing activity and params that fail to deserialize both reject with the same
                // "No context" message.
                if (currentActivity == null || atomEntry == null) {
                    promise.reject(javaClass.simpleName, MISSING_CONTEXT_REJECT_MESSAGE)
                } else {
                    // Configuration
                    val builder = PlayableConfiguration.Builder()
                    if (configuration.hasKey("custom_configuration")) {
                        val customConfigurationMap = configuration.getMap("custom_configuration")
                        builder.setCustomConfiguration(customConfigurationMap?.toHashMap())
                    }
                    // The preroll ad extension is chosen from whether the entry's playable is
                    // live, with the second argument fixed to false.
                    val adsConfiguration = AdsConfiguration().apply {
                        extensionName =
                            VideoAdsUtil.getPrerollExtension(atomEntry.playable.isLive, false)
                    }
                    builder.setAdsConfiguration(adsConfiguration)

                    val finalConfiguration: PlayableConfiguration = builder.build()

                    // Load player
                    PlayersManager.getInstance()
                        .createPlayer(atomEntry.playable, currentActivity)
                        ?.playInFullscreen(
                            finalConfiguration, 333, currentActivity
                        )

                    // Resolving only signals that the request was handed to PlayersManager; it
                    // does not wait for playback to start.
                    promise.resolve(true)
                }
            }
        }
    }

    /**
     * Building the Playable first means an unrecognised or unparsable map rejects before any
     * current player is stopped by getMatchingPlayerInstance.
     */
    @ReactMethod
    fun play(playableMap: ReadableMap, promise: Promise) {
        val playable = getPlayableFromMap(playableMap)

        if (playable == null) {
            promise.reject(javaClass.simpleName, MISSING_CONTEXT_REJECT_MESSAGE)
            return
        }

        val playerInstance = getMatchingPlayerInstance(playableMap, shouldCreate = true)

        if(playerInstance == null) {
            promise.reject(javaClass.simpleName, INVALID_PARAMETERS)
            return
        }

        // Emits "loading" before play so JS sees the state at once; the URL comes from the
        // playable's contentVideoURL, not from the map's playableStreamUrl.
        sendEvent(PLAYBACK_STATE_LOADING, playable.contentVideoURL, null)

        // A null configuration leaves the start position to the player; for example, position 90
        // gives a startTime of 90000 ms.
        val newPlayableConfig = getPlayableConfiguration(playableMap)

        playerInstance.play(newPlayableConfig)

        promise.resolve(true)
    }

    /**
     * Pause never creates a player: when playableStreamUrl is absent or differs from the current
     * player's URL, it rejects.
     */
    @ReactMethod
    fun pause(playableMap: ReadableMap, promise: Promise) {
        getMatchingPlayerInstance(playableMap, shouldCreate = false)?.let {
            it.pause()
            promise.resolve(true)
        } ?: run {
            promise.reject(javaClass.simpleName, MISSING_CONTEXT_REJECT_MESSAGE)
        }
    }

    @ReactMethod
    fun seekTo(playableMap: ReadableMap, promise: Promise) {
        // When there is no match, the current player is stopped and replaced before the seek.
        getMatchingPlayerInstance(playableMap, shouldCreate = true)?.let {
            // "position" is in whole seconds and is converted to milliseconds, so 42 becomes
            // 42000.
            val seekToPosition =
                MILLISECONDS.convert(playableMap.getInt(POSITION).toLong(), SECONDS)
            it.seekTo(seekToPosition)
            // The seeking event uses the player's first playable URL, which is null if the player
            // has no playable.
            sendEvent(PLAYBACK_STATE_SEEKING, it.firstPlayable?.contentVideoURL, null)
            promise.resolve(true)
        } ?: run {
            promise.reject(javaClass.simpleName, MISSING_CONTEXT_REJECT_MESSAGE)
        }
    }

    @ReactMethod
    fun seekBy(playableMap: ReadableMap, promise: Promise) {
        getMatchingPlayerInstance(playableMap, shouldCreate = true)?.let {
            // "delta" is in seconds and keeps its sign, so -10 becomes -10000 ms. Unlike seekTo,
            // no seeking event is emitted.
            val seekByPosition = MILLISECONDS.convert(playableMap.getInt("delta").toLong(), SECONDS)
            it.seekBy(seekByPosition)
            promise.resolve(true)
        } ?: run {
            promise.reject(javaClass.simpleName, MISSING_CONTEXT_REJECT_MESSAGE)
        }
    }

    /**
     * The argument is ignored; sync reports whatever player is current, and with no player or
     * playable it emits "stopped" with a null URL.
     */
    @ReactMethod
    fun sync(playableMap: ReadableMap?, promise: Promise) {
        val currentPlayer = PlayersManager.getCurrentPlayer()
        val currentPlayable = currentPlayer?.firstPlayable
        if (currentPlayer == null || currentPlayable == null) {
            sendEvent(PLAYBACK_STATE_STOPPED, null, null)
            promise.resolve(true)
            return
        }

        val playerState = currentPlayer.playerState
        val playableUrl = currentPlayable.contentVideoURL

        val progressInfo = Arguments.createMap()

        // Send playback position on sync
        currentPlayer.playbackPosition?.let {
            progressInfo.putInt(POSITION, it.toInt())
        }

        // Send duration on sync
        currentPlayer.playbackDuration?.let {
            progressInfo.putInt(DURATION, it.toInt())
        }

        sendEvent(getPlayerStateFormat(playerState), playableUrl, progressInfo)

        promise.resolve(true)
    }
    //endregion

    //region Broadcaster
    private fun registerBroadcaster(context: Context) {
        // Only these two action names reach the receiver; each name must match what the player
        // broadcasts.
        val filter = IntentFilter().apply {
            addAction("player_state_change")
            addAction("player_progress_update")
        }
        // LocalBroadcastManager.getInstance resolves to the application-wide instance, so
        // unregistering through an activity context in onHostDestroy reaches this same
        // registration.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(trackPlayerBroadcastReceiver, filter)
    }

    /**
     * Broadcasts without extras or without playableStreamUrl are dropped. The STATE extra is cast
     * directly, so each accepted broadcast must carry a PlayerContract.State.
     */
    private val trackPlayerBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras ?: return
            val playableUrl = bundle.getString(PLAYABLE_STREAM_URL) ?: return

            val state = getPlayerStateFormat(bundle.get(STATE) as PlayerContract.State)

            when (intent.action) {
                "player_state_change" -> {
                    sendEvent(state, playableUrl, null)
                }
                "player_progress_update" -> {
                    // Missing numeric extras read as 0. Duration and position are narrowed to Int
                    // and progress is widened to a double before emitting.
                    val position = bundle.getLong(POSITION)
                    val duration = bundle.getLong(DURATION)
                    val progress = bundle.getFloat(PROGRESS)

                    val progressInfo = Arguments.createMap().apply {
                        putInt(DURATION, duration.toInt())
                        putInt(POSITION, position.toInt())
                        putDouble(PROGRESS, progress.toDouble())
                    }

                    sendEvent(state, playableUrl, progressInfo)
                }
            }
        }
    }
    //endregion

    //region React-Native Util
    private fun getPlayableFromMap(playableMap: ReadableMap): Playable? {
        // Type is matched case-insensitively. "channel" looks up the account channel by numeric
        // id, "vod" parses the "object" JSON with Gson, and "audio" parses "model" as an
        // APAtomEntry and takes its playable. Any other type yields null.
        val type = playableMap.getString("type")
        var playable: Playable? = null

        if ("channel".equals(type, ignoreCase = true)) {
            val id = playableMap.getInt("id").toString()
            playable = AppData.getAPAccount().getChannel(id)
        } else if ("vod".equals(type, ignoreCase = true)) {
            val vodItem = playableMap.getString("object")
            playable = Gson().fromJson(vodItem, APVodItem::class.java)
        } else if ("audio".equals(type, ignoreCase = true)) {
            val modelJson = playableMap.getString("model")
            modelJson?.let {
                playable = SerializationUtils.fromJson(it, APAtomEntry::class.java)?.playable
            }
        }

        return playable
    }

    /**
     * Only a positive "position" (in seconds) yields a configuration: 15 gives startTime 15000 ms,
     * while 0, a negative value or a missing key returns null.
     */
    private fun getPlayableConfiguration(playableMap: ReadableMap): PlayableConfiguration? {
        var playableConfiguration: PlayableConfiguration? = null

        if (playableMap.hasKey(POSITION)) {
            val startTimeInSeconds = playableMap.getInt(POSITION)

            if (startTimeInSeconds > 0) {
                playableConfiguration = PlayableConfiguration().apply {
                    startTime = SECONDS.toMillis(startTimeInSeconds.toLong()).toInt()
                }
            }
        }

        return playableConfiguration
    }

    // Base event sender
    internal fun sendEvent(state: String?, playableStreamUrl: String?, info: WritableMap?) {
        // The caller's map is reused, so progress fields and state travel in one event.
        val writableMap = info ?: Arguments.createMap()
        writableMap.putString(STATE, state)
        writableMap.putString(PLAYABLE_STREAM_URL, playableStreamUrl)
        // If the React context has been collected, the event is dropped without error.
        reactContextWeakReference.get()
            ?.getJSModule(RCTDeviceEventEmitter::class.java)
            ?.emit("playbackStateChanged", writableMap)
    }

    // Common player getter util
    private fun getMatchingPlayerInstance(
        playableMap: ReadableMap,
        shouldCreate: Boolean
    ): PlayerContract? {
        // The URL is taken from playableStreamUrl when present; an absent key never matches, so
        // the creation path runs.
        val playableUrl = if (playableMap.hasKey(PLAYABLE_STREAM_URL)) {
            playableMap.getString(PLAYABLE_STREAM_URL)
        } else null

        return getMatchingPlayerInstance(playableUrl)
            ?: run {
                if (shouldCreate) {
                    // The current player is stopped first; if no activity is available or the map
                    // yields no playable, null is returned after the stop.
                    PlayersManager.getCurrentPlayer()?.stop()
                    reactContextWeakReference.get()?.currentActivity?.let { activity ->
                        getPlayableFromMap(playableMap)?.let { playable ->
                            return PlayersManager.getInstance().createPlayer(playable, activity)
                        }
                    }
                }

                return null
            }
    }

    /**
     * Matching considers only the single current player, comparing its first playable's
     * contentVideoURL for equality.
     */
    private fun getMatchingPlayerInstance(playableUrl: String?): PlayerContract? {
        if (playableUrl != null) {
            val currentPlayer = PlayersManager.getCurrentPlayer()
            currentPlayer?.firstPlayable?.let {
                if (it.contentVideoURL == playableUrl) {
                    return currentPlayer
                }
            }
        }

        return null
    }

    // Player state to JS format
    private fun getPlayerStateFormat(state: PlayerContract.State?): String {
        // A null state and any State not listed both map to "unknown".
        return state?.let {
            when (it) {
                PlayerContract.State.LoadingPlayable -> PLAYBACK_STATE_LOADING
                PlayerContract.State.Playing -> PLAYBACK_STATE_PLAYING
                PlayerContract.State.Paused -> PLAYBACK_STATE_PAUSED
                PlayerContract.State.Seeking -> PLAYBACK_STATE_SEEKING
                PlayerContract.State.Stop -> PLAYBACK_STATE_STOPPED
                else -> PLAYBACK_STATE_UNKNOWN
            }
        } ?: PLAYBACK_STATE_UNKNOWN
    }
    //endregion

    //region React-Native Activity Lifecycle
    override fun onHostPause() {
    }

    override fun onHostResume() {
    }

    /**
     * Removes the broadcast receiver only when an activity is still current at destroy time.
     */
    override fun onHostDestroy() {
        reactContextWeakReference.get()?.currentActivity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(trackPlayerBroadcastReceiver)
        }
    }
    //endregion

}
