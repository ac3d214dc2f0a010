package com.jallavia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import com.amazonaws.regions.RegionUtils
import com.amazonaws.mobile.client.AWSMobileClient
import org.robolectric.RuntimeEnvironment
import stub.backend.StubAwsServer
import stub.backend.StubBackend
import stub.backend.StubSocketServer
import java.io.File
import java.net.Socket

/** The servers the app talks to, started once on this machine for all tests. */
object TestServers {
    val backend: StubBackend by lazy { StubBackend.start(StubBackend.DEFAULT_PORT) }
    private val socket: StubSocketServer by lazy { StubSocketServer.start(backend.store(), StubSocketServer.DEFAULT_PORT) }
    /** The S3 + Cognito replacement; the SDK's region table points at it. */
    val aws: StubAwsServer by lazy {
        StubAwsServer.start(StubAwsServer.DEFAULT_PORT).also {
            it.useFromSdk(File(System.getProperty("java.io.tmpdir"), "jallavia-aws").apply { mkdirs() })
            RegionUtils.init()
            // the app of the first test started the AWS client before this server was up: start it again
            // (servers started before any app, as in a @BeforeClass, are found by the app's own start)
            RuntimeEnvironment.getApplication()?.let { AWSMobileClient.getInstance().initialize(it).execute() }
        }
    }

    fun start() {
        backend
        socket
        aws
        if (!listening(5222)) {
            val data = ProcessBuilder("bash", "stubs/xmpp/start.sh").redirectErrorStream(true).start()
                .inputStream.bufferedReader().readText().trim().lines().last()
            Runtime.getRuntime().addShutdownHook(Thread { ProcessBuilder("bash", "stubs/xmpp/stop.sh", data).start().waitFor() })
            check(File(data).isDirectory) { "XMPP server did not start: $data" }
        }
    }

    private fun listening(port: Int) = try {
        Socket("127.0.0.1", port).close(); true
    } catch (e: Exception) {
        false
    }
}

/** Runs the main looper until [condition] gives a value, as the app's callbacks arrive (at most 20 s). */
fun <T> waitFor(condition: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in time")
}

/** The next screen the activity started (the system's permission prompts passed over). */
fun Activity.nextStarted(): Intent = waitFor { shadowOf(this).nextStartedActivity?.takeIf { it.component != null } }

/** Whether some view of the screen shows this text (snackbars included). */
fun Activity.shows(text: String): Boolean {
    fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
    return find(window.decorView)
}
