package com.jallavia

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.jallavia.chat.xmpp.XmppManager
import com.network.ApiClient
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.util.ReflectionHelpers
import retrofit2.Retrofit
import javax.inject.Inject
import javax.inject.Named

/**
 * Robolectric plug-in: each test begins as a new start of the app. The server answers and the chat connection
 * of the test before are done with and dropped, and the default EventBus and the snackbar queue are new ones. The
 * process lifecycle begins anew (no activity started, no observer); the app's start ([AppStart]) attaches it again.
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
        val process = ProcessLifecycleOwner.get()
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true, "mRegistry" to LifecycleRegistry(process))
            .forEach { (field, value) -> ReflectionHelpers.setField(process, field, value) }
    }
}

/**
 * The app's start on this host, as Android's: every provider the manifest declares (FacebookInitProvider,
 * FirebaseInitProvider, ProcessLifecycleOwnerInitializer...) is created before Application.onCreate. Robolectric
 * finds it through META-INF/services, so each test and the start command ([AppLauncher]) start the app this way.
 */
class AppStart @Inject constructor(
    @Named("runtimeSdk") runtimeSdk: Sdk, @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>, plugins: Array<TestEnvironmentLifecyclePlugin>
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, plugins) {
    init {
        setInstallContentProviders(true)
    }

    class Spec : AndroidSandbox.TestEnvironmentSpec(AppStart::class.java)
}
