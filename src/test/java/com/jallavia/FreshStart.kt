package com.jallavia

import com.jallavia.chat.xmpp.XmppManager
import com.network.ApiClient
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.util.ReflectionHelpers
import retrofit2.Retrofit

/**
 * Robolectric plug-in: each test begins as a new start of the app. The server answers and the chat connection
 * of the test before are done with and dropped, and the default EventBus and the snackbar queue are new ones.
 */
class FreshStart : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ReflectionHelpers.getStaticField<XmppManager?>(XmppManager::class.java, "instance")?.disconnect()
        ReflectionHelpers.setStaticField(XmppManager::class.java, "instance", null)
        val api = ReflectionHelpers.getStaticField<Lazy<Retrofit>>(ApiClient::class.java, "retrofit\$delegate")
        if (api.isInitialized()) {
            val calls = (api.value.callFactory() as OkHttpClient).dispatcher
            val end = System.currentTimeMillis() + 10_000
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        }
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
        ShadowPausedLooper.resetLoopers()
    }
}
