/*
 * Sets up the application process: it registers a login-required callback, initializes analytics,
 * Places, storage, AWS, the local database and crash reporting, and listens for connectivity
 * changes. It observes the process lifecycle and a BackgroundDetector, posting Flag events on one
 * dedicated thread as the app moves between foreground and background. It tracks which chat room
 * is open so other code can call isInRoom. Its companion holds one shared socket client, reader,
 * logger and response handler, each built lazily on first use.
 */
package com.jallavia.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.auth.session.callback.LoginRequiredCallback
import app.auth.session.callback.LoginRequiredHandler
import app.socket.SocketClient
import app.socket.SocketDataLogger
import app.socket.SocketReader
import app.socket.SocketResponseHandler
import app.storage.files.setup.StorageSetup
import com.amazonaws.mobile.client.AWSMobileClient
import com.jallavia.authentication.LoginActivity
import com.jallavia.background.LocationService
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.jid.LogUtils
import com.jallavia.chat.network.NetworkChangeReceiver
import com.jallavia.chat.state.Flag
import com.google.android.libraries.places.api.Places
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

class MyBaseApp : Application(), LifecycleObserver {

    /**
     * Set and read only through setCurrentActivity and getCurrentActivity; this class never
     * updates it on its own.
     */
    private var currentActivity: Activity? = null
    private var connectivityReceiver: NetworkChangeReceiver? = null
    private val connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION
    private val className = MyBaseApp::class.java.simpleName
    /**
     * Holds a room ID, the string "<null>" once cleared, or null before any room is set; isInRoom
     * treats the last two as no room.
     */
    private val currentRoomId = AtomicReference<String>()
    /**
     * One thread runs every Flag post, so background and foreground flags are posted one at a
     * time, in the order they were launched.
     */
    private val flagDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val loginCallback = object : LoginRequiredCallback() {
        override fun onLoginRequired() {
            // Starts the login screen from the application context.
            LoginActivity.launcher.start(this@MyBaseApp)
        }
    }

    override fun onCreate() {
        super.onCreate()
        LoginRequiredHandler.setCallback(loginCallback)
        FirebaseAnalytics.getInstance(this)
        // getInstance returns null until this line has run.
        instance = this
        Places.initialize(
            this.applicationContext,
            "YOUR_PLACES_API_KEY"
        )
        StorageSetup.with(this).setName(".carco")

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        try {
            // Any initialization failure here is swallowed and startup continues.
            AWSMobileClient.getInstance().initialize(this).execute()
        } catch (e: Exception) {

        }

        AppDatabase.getOrCreate(applicationContext)

        connectivityReceiver = NetworkChangeReceiver()

        // Kept in connectivityReceiver so onTerminate can unregister the same instance.
        registerReceiver(connectivityReceiver, IntentFilter(connectivityAction))
        registerBgDetector()

        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } catch (e: Exception) {
            LogUtils.logError(className, e.stackTrace.toString())
        }

    }

    private fun registerBgDetector() {
        try {
            // The listener below posts Flag(true) on backgrounding, as onAppBackgrounded also
            // does, so one move to the background can produce two Flag(true) events.
            val lifecycleHandler = object : BackgroundDetector(this@MyBaseApp) {}
            BackgroundDetector.getInstance().addListener(object : BackgroundDetector.Listener {
                override fun onBecameBackground() {
                    try {
                        LogUtils.logError(className, "onBecameBackground")
                        CoroutineScope(flagDispatcher).launch {
                            EventBus.getDefault().post(Flag(true))
                        }
                    } catch (e: Exception) {
                        LogUtils.logError(className, e.stackTrace.toString())
                    }
                }

                override fun onBecameForeground() {

                }
            })
        } catch (e: Exception) {
            LogUtils.logError(className, e.stackTrace.toString())
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        LogUtils.logError(className, "App onTerminate")
        // Unregisters only if the receiver was created in onCreate.
        connectivityReceiver?.let { unregisterReceiver(it) }
    }

    fun setCurrentRoomId(roomId: String) {
        // lazySet makes the new value visible to other threads eventually rather than immediately.
        this.currentRoomId.lazySet(roomId)
    }

    fun clearCurrentRoomId() {
        // Uses the text "<null>" rather than null to mark that no room is open.
        this.currentRoomId.lazySet("<null>")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        //App enters background
        LogUtils.logError(className, "App in background")
        CoroutineScope(flagDispatcher).launch {
            EventBus.getDefault().post(Flag(true))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroyed() {
        LogUtils.logError(className, "App destroyed")
        // Routing through startLocationService ends location tracking when the process lifecycle
        // reports destruction.
        startLocationService()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        LogUtils.logError(className, "App in foreground")
        // Flag(false) marks the move to the foreground, mirroring the Flag(true) posts for the
        // background.
        CoroutineScope(flagDispatcher).launch {
            EventBus.getDefault().post(Flag(false))
        }
    }

    fun getCurrentActivity(): Activity? = currentActivity

    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var res = false
        // Any connected Wi-Fi or mobile network makes the result true; other network types are
        // ignored, and a null network list gives false.
        cm.allNetworkInfo?.let {
            for (net in it) {
                if (net.type == ConnectivityManager.TYPE_WIFI && net.isConnected) {
                    res = true
                } else if (net.type == ConnectivityManager.TYPE_MOBILE && net.isConnected) {
                    res = true
                }
            }
        }
        return res
    }

    fun isInRoom(roomId: String): Boolean {
        // After setCurrentRoomId("42"), isInRoom("42") is true and isInRoom("7") is false; after
        // clearCurrentRoomId, every call is false, including isInRoom("<null>").
        return currentRoomId.get() != null && currentRoomId.get() != "<null>" && currentRoomId.get() == roomId
    }

    fun setCurrentActivity(activity: Activity?) {
        this.currentActivity = activity
    }

    // Delivers the stop action, so the service stops itself
    fun startLocationService() {

        startService(
            Intent(
                this,
                LocationService::class.java
            ).setAction(LocationService.getStopLocationAction())
        )

    }

    companion object {
        /**
         * Each lazy uses the default synchronized mode, so every object is built once, on first
         * access, even across threads.
         */
        private val responseHandlerLazy: Lazy<SocketResponseHandler> =
            lazy { SocketResponseHandler() }
        /**
         * Building the reader also builds the client, logger and handler, so the reader and client
         * share one SocketDataLogger.
         */
        private val socketReaderLazy: Lazy<SocketReader> =
            lazy { SocketReader(socketClient, dataLogger, responseHandler) }
        private val dataLoggerLazy: Lazy<SocketDataLogger> = lazy {
            SocketDataLogger()
        }
        private val socketClientLazy: Lazy<SocketClient> =
            lazy { SocketClient(dataLogger) }
        private var instance: MyBaseApp? = null

        @Synchronized
        fun getInstance(): MyBaseApp? {
            return instance
        }

        private val responseHandler: SocketResponseHandler
            get() = responseHandlerLazy.value

        private val socketReader: SocketReader
            get() = socketReaderLazy.value

        private val dataLogger: SocketDataLogger
            get() = dataLoggerLazy.value

        private val socketClient: SocketClient
            get() = socketClientLazy.value

        /**
         * LocationService uses this client to send location messages and to close the socket when
         * the service is destroyed.
         */
        fun getSharedSocketClient(): SocketClient{
            return socketClient
        }

        /**
         * The first call to start or stop builds the reader and everything it depends on.
         */
        fun startSocketReader() {
            socketReader.start()
        }

        fun stopSocketReader() {
            socketReader.stop()
        }
    }
}
