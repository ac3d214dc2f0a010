/*
 * Turns connectivity broadcasts into LiveData values. While the LiveData has active observers, a
 * BroadcastReceiver listens for CONNECTIVITY_ACTION. On each broadcast it reads the active network
 * from ConnectivityManager and posts a ConnectionModel holding that network's type and connected
 * state.
 */
package app.network.connectivity.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import com.jallavia.chat.connection.ConnectionModel

/**
 * The device's network state while observed: a new ConnectionModel on every connectivity change.
 */
class ConnectionLiveData(private val context: Context) : LiveData<ConnectionModel>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetworkInfo
            // If there is no active network, the type is 0 and connected is false.
            value = ConnectionModel(network?.type ?: 0, network?.isConnected == true)
        }
    }

    /**
     * The receiver is registered only while the LiveData has active observers. onInactive
     * unregisters it, so the two calls always come in pairs.
     */
    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
