/*
 * Reacts to connectivity broadcasts by asking the app whether a network is available. When it is,
 * the XMPP session is reconnected if a user is set. When it is not, the session is disconnected
 * and the socket reader is stopped. Either way a NetworkStateEvent is posted on the default
 * EventBus, and any exception is printed and swallowed.
 */
package com.jallavia.chat.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.jallavia.base.MyBaseApp;
import com.jallavia.chat.jid.LogUtils;
import com.jallavia.chat.state.NetworkStateEvent;
import com.jallavia.chat.xmpp.XmppManager;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            boolean isConnected = MyBaseApp.Companion.getInstance().isNetworkAvailable();
            LogUtils.logError("XMPP", "NetworkChangeEvent==>>" + isConnected);
            if (isConnected) {
                // Reconnecting is skipped when the current user is null or empty.
                if (!TextUtils.isEmpty(XmppManager.getInstance().getCurrentUser())) {

                    XmppManager.getInstance().connectIfNeeded();
                }
            } else {
                XmppManager.getInstance().disconnect();

                MyBaseApp.Companion.stopSocketReader();
            }

            // The type argument is always TYPE_WIFI here; NetworkStateEvent keeps only the
            // connected flag.
            EventBus.getDefault().post(new NetworkStateEvent(ConnectivityManager.TYPE_WIFI, isConnected));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
