/*
 * Keeps one process-wide XMPP session over a Smack TCP connection and connects it to the app's
 * local chat database and its EventBus. connect builds the configuration and opens the socket on a
 * new thread. The connected callback then calls login when autoLogin is set, and authenticated
 * announces presence, starts pinging, registers the push token and resends stored outgoing
 * messages. Incoming chat stanzas go through chatMessageListener into the database, EventBus
 * events and notifications, while sendMessage and its variants build outgoing stanzas that are
 * marked done on stream-management acknowledgement. The connection, the static instance and
 * currentUser, and the login flags are shared by every path, so connect must run before login,
 * sending or blocking.
 */
package com.jallavia.chat.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jallavia.R;
import com.jallavia.base.MyBaseApp;
import com.jallavia.chat.dbutils.AppDatabase;
import com.jallavia.chat.jid.AppBackgroundUtils;
import com.jallavia.chat.jid.DateUtils;
import com.jallavia.chat.jid.LogUtils;
import com.jallavia.chat.model.ChatMessage;
import com.jallavia.chat.model.ChatUser;
import com.jallavia.chat.state.Credentials;
import com.jallavia.chat.state.Flag;
import com.jallavia.chat.state.MessageEvent2;
import com.jallavia.chat.state.MessageHolder;
import com.jallavia.chat.state.PresenceUpdate;
import com.jallavia.events.ChatEvent;
import com.jallavia.events.MessageDeleteEvent;
import com.jallavia.events.MessageEditEvent;
import com.jallavia.fcm.NotificationHelper;
import com.jallavia.utils.AppUtils;
import com.jallavia.utils.MessageMode;
import com.jallavia.utils.PrefsHelper;
import com.jallavia.utils.S3PathBuilder;
import com.google.gson.Gson;
import com.network.model.UserMasterResponseFields;

import app.callbacks.DataSender;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.packet.MessageEvent;
import org.jivesoftware.smackx.xevent.provider.MessageEventProvider;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Implementing ConnectionListener lets the connection's lifecycle callbacks drive the session:
 * connect registers this object on each new connection, connected starts login, authenticated
 * finishes setup and connectionClosedOnError tears everything down.
 */
public class XmppManager implements ConnectionListener {
    /**
     * Created lazily by getInstance and set back to null by disconnect, so the next getInstance
     * call builds a new manager with fresh listeners and a fresh EventBus registration.
     */
    private static XmppManager instance;
    /**
     * Replaced on every connect and set to null by disconnectConnection, so most methods check it
     * for null or check isConnected before they use it.
     */
    private XMPPTCPConnection connection;
    /**
     * One builder is reused across reconnects; connect sets every field again before each build,
     * so values from an earlier attempt are overwritten rather than merged.
     */
    private XMPPTCPConnectionConfiguration.Builder connectionConfigBuilder;
    private ChatManagerListener chatManagerListener;
    private RosterListener rosterListener;
    private ChatMessageListener chatMessageListener;
    /**
     * Assigned only in connect and read by authenticated and by the upload callbacks, so those
     * paths rely on connect having run first.
     */
    private SharedPreferences prefs;

    /**
     * Holds the callback from the most recent sendMessage or sendEditedMessage call; each send
     * overwrites it, so onComplete for a failed send goes to the latest caller.
     */
    private MessageCallback messageCallback;
    /**
     * Replaced by every connect call; connectIfNeeded and the ping-failure handler pass null,
     * which silences the listener given to an earlier connect.
     */
    private StatusListener connectionCallback;

    /**
     * Static and empty until connect sets it; it is used as the login name, as the password and as
     * the user key for the database lookups.
     */
    private static String currentUser = "";
    private String password;
    private boolean autoLogin;
    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return false;
        }
    };

    /**
     * Set true at the start of login and set back to false on login failure, in authenticated and
     * in changeUserStatusInBackground; isLoginProcessRunning reads it together with lastLoginTime.
     */
    private boolean loginInProgress;
    private long lastLoginTime = -1;
    /**
     * A login that started more than this many milliseconds (30 s) ago is treated as stale, so
     * connectIfNeeded may start another one.
     */
    private long loginTimeoutMs = 30000;
    /**
     * Written when the app goes to the background; in the shown code it is only logged.
     */
    private long lastPresenceTime = 0L;

    public final int mode = 1;

    private XmppManager() {
        password = "YOUR_XMPP_PASSWORD";
        // Attaches the shared chatMessageListener to every chat the ChatManager creates, so both
        // chats opened by peers and chats started locally get the same incoming handling; the
        // boolean argument is ignored.
        chatManagerListener = new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean able) {
                chat.addMessageListener(chatMessageListener);
            }
        };

        // Sends subscription requests for roster additions and mirrors presence changes into the
        // database and onto the EventBus; the other two callbacks only log.
        rosterListener = new RosterListener() {

            @Override
            public void entriesAdded(Collection<Jid> addresses) {
                LogUtils.logError("ROSTER", "entriesAdded: " + addresses.toString());

                // Each added contact gets its own subscribe presence so that its presence updates
                // start arriving; the try is inside the loop, so one failed send does not stop the
                // rest.
                for (Jid entry : addresses) {
                    try {
                        Presence p = new Presence(Presence.Type.subscribe);
                        p.setTo(entry);
                        p.setMode(Presence.Mode.available);
                        // Uses the same priority, 24, as the presences sent by
                        // changeUserStatusInBackground.
                        p.setPriority(24);

                        connection.sendStanza(p);

                        if (LogUtils.isLogEnabled()) {
                            LogUtils.logDebug("XMPP", "RosterListener:presenceChanged(): \n"
                                    + "Available: " + p.isAvailable() + "\n"
                                    + "From: " + p.getFrom() + "\n"
                                    + "Status: " + p.getStatus() + "\n"
                                    + "Type: " + p.getType() + "\n"
                                    + "Priority: " + p.getPriority() + "\n"
                                    + "Mode: " + p.getMode());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
                LogUtils.logError("ROSTER", "entriesDeleted: " + addresses.toString());
            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
                LogUtils.logError("ROSTER", "entriesUpdated: " + addresses.toString());
            }

            @Override
            public void presenceChanged(Presence presence) {
                LogUtils.logWarning("XMPP", "RosterListener:presenceChanged() ******");
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logDebug("XMPP", "RosterListener:presenceChanged(): \n"
                            + "Available: " + presence.isAvailable() + "\n"
                            + "From: " + presence.getFrom() + "\n"
                            + "Status: " + presence.getStatus() + "\n"
                            + "Type: " + presence.getType() + "\n"
                            + "Priority: " + presence.getPriority() + "\n"
                            + "Mode: " + presence.getMode());
                }

                // Only the localpart of the sender is kept, which is the key that PresenceUpdate
                // subscribers receive.
                String from = XmppUtils.getLocalPart(presence.getFrom().toString());

                // Update UI
                updateUserPresence(presence);

                // Posted after updateUserPresence has written the new online status, so a
                // subscriber that reads the database sees the updated value.
                PresenceUpdate update = new PresenceUpdate(presence, from);
                EventBus.getDefault().post(update);
            }
        };

        // Messages with a body are stored and published; bodyless messages are checked for a
        // chat-state, delivery-receipt or message-event extension and passed to the matching
        // handler.
        chatMessageListener = new ChatMessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
                LogUtils.logError("XMPP", "processMessage(User) **********************");
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logDebug("XMPP", "StanzaId: " + message.getStanzaId() + "\n"
                            + "From: " + chat.getParticipant() + "\n"
                            + "Message: " + message.getBody() + "\n"
                            + "Type: " + message.getType() + "\n"
                            + "Subject: " + message.getSubject() + "\n"
                            + "toXML: " + message.toString());
                }

                if (message.getBody() != null) {
                    // A null result from the converter drops the message without storing anything.
                    MessageConverter converter = new MessageConverter();
                    ChatMessage messageList = converter.convert(message);
                    if (messageList == null) return;

                    // Duplicates are found by the pair of stanza id and jid, so a redelivered
                    // stanza with the same id for the same chat is matched to the row already
                    // stored.
                    ChatMessage oldMessage = AppDatabase.getInstance().chatDao().getMessage(messageList.getStanzaId(), messageList.getJid());
                    if (oldMessage != null) {
                        // Skip messages already stored, unless they came from a push notification
                        if (!oldMessage.isFromFCMPush()) {
                            return;
                        }
                    }

                    // A delete carries the id of its target in correctionStanzaId.
                    // handleDeleteMessage runs before the row is removed because it compares that
                    // id with the newest stored message to decide whether the chat summary must
                    // change.
                    if (messageList.getOtherTypes() == MessageMode.DELETE_MESSAGE.getValue()) {
                        handleDeleteMessage(messageList);
                        AppDatabase.getInstance().chatDao().deleteMessageByStanzaId(messageList.getCorrectionStanzaId());
                        EventBus.getDefault().post(new MessageDeleteEvent(messageList.getCorrectionStanzaId()));
                    } else {
                        // For an edit, the stanza id is replaced with the id of the message being
                        // corrected, so the stored row and the MessageEditEvent carry the original
                        // message's id. The edit is marked displayed, and no notification is
                        // shown.
                        if (messageList.getOtherTypes() == MessageMode.EDIT_MESSAGE.getValue()) {
                            messageList.setStanzaId(messageList.getCorrectionStanzaId());
                            messageList.setDisplayed(true);

                            AppDatabase.getInstance().chatDao().insertMessage(messageList);
                            EventBus.getDefault().post(new MessageEditEvent(messageList));
                            handleEditMessage(messageList);
                        } else {
                            // A normal message is stored first and then published, so a subscriber
                            // that handles MessageHolder can already read it from the database.
                            AppDatabase.getInstance().chatDao().insertMessage(messageList);

                            MessageHolder holder = new MessageHolder(messageList);
                            EventBus.getDefault().post(holder);

                            // The chat summary row is loaded, or created with only the jid when
                            // missing, and then filled with the newest message's text, type,
                            // sticker, date, user id and user name.
                            ChatUser chatUser = AppDatabase.getInstance().chatDao().getChatUser(messageList.getJid(), messageList.getUserId());
                            if (chatUser == null) {
                                chatUser = new ChatUser();
                                chatUser.setmJid(messageList.getJid());
                            }

                            chatUser.setmLastMessage(messageList.getMessageText());
                            chatUser.setmLastMessageType(messageList.getType());
                            chatUser.setStickerImageId(messageList.getStickerImageId());
                            chatUser.setMessageDate(messageList.getMessageDate());
                            chatUser.setUserId(messageList.getUserId());
                            chatUser.setmUserName(messageList.getUserName());

                            AppDatabase.getInstance().chatDao().insertChatUser(chatUser);

                            EventBus.getDefault().post(new ChatEvent(true));

                            // Any row found earlier is one that came from a push, because other
                            // stored rows returned above. For such a message the flag is cleared
                            // on the loaded copy and no second notification is shown; a message
                            // seen for the first time always reaches showPushNotification.
                            if (oldMessage != null) {
                                if (!oldMessage.isFromFCMPush()) {
                                    showPushNotification(messageList);
                                } else {
                                    oldMessage.setFromFCMPush(false);
                                }
                            } else {
                                showPushNotification(messageList);
                            }
                        }
                    }

                } else {
                    // A null result means no supported extension was found, and the stanza is
                    // ignored without logging.
                    ExtensionElement element = XmppUtils.findKnownExtension(message.getExtensions());
                    if (element != null) {
                        if (element instanceof ChatStateExtension) {
                            LogUtils.logDebug("XMPP", "processMessage(User) > ExtensionElement > ChatStateExtension");
                            ChatStateExtension extension = (ChatStateExtension) element;
                            // The room argument is null because this listener only handles
                            // one-to-one chats; the participant jid becomes the sender.
                            handleChatState(null, String.valueOf(chat.getParticipant()), extension.getChatState());
                        } else if (element instanceof DeliveryReceipt) {
                            LogUtils.logDebug("XMPP", "processMessage(User) > ExtensionElement > DeliveryReceipt");
                            DeliveryReceipt rcp = (DeliveryReceipt) element;
                            // ReceiptHandler receives the sender, the recipient and the id of the
                            // stanza being acknowledged, which is the stanza id that sendMessage
                            // took from the local message.
                            ReceiptHandler.getInstance().onReceiptReceived(message.getFrom(), message.getTo(), rcp.getId(), message);
                        } else if (element instanceof MessageEvent) {
                            LogUtils.logDebug("XMPP", "processMessage(User) > ExtensionElement > MessageEvent");
                            MessageEvent messageEvent = (MessageEvent) element;
                            // The stanza id inside the event names the message the peer reports as
                            // displayed, not this stanza.
                            MessageEventHandler.getInstance().displayedNotification(message.getFrom(), messageEvent.getStanzaId());
                        } else {
                            LogUtils.logError("XMPP", "processMessage(User) > ExtensionElement Not Support!");
                        }
                    }
                }
            }
        };

        // Debug and logger
        SmackConfiguration.DEBUG = true;

        // Config connection
        connectionConfigBuilder = XMPPTCPConnectionConfiguration.builder();

        // Register event bus
        if(!EventBus.getDefault().isRegistered(this)) {
            // The guard prevents a second registration, which EventBus rejects; the registration
            // lets onEvent receive Flag events for the app's background state.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts only the missing step: nothing while a recent login is still running or when already
     * authenticated, login alone when the socket is up, and a full connect with auto-login
     * otherwise. The connect call passes a null listener, so it replaces any status callback set
     * earlier.
     */
    public void connectIfNeeded() {
        LogUtils.logError("XMPP", "connectInNotConnected");
        if (isLoginProcessRunning()) {
            LogUtils.logError("XMPP", "Login request already sent");
            return;
        }

        if (!isLoggedIn()) {
            if (isConnected()) {
                login();
            } else {
                connect(true, currentUser, null);
            }
        } else {
            LogUtils.logError("XMPP", "Already authenticated");
        }
    }

    /**
     * Order matters: the unavailable presence must go out while the session is still
     * authenticated, then listeners and the EventBus registration are removed and the singleton is
     * cleared before the socket closes. The connection field itself is not reset here. Any
     * exception is printed and ignored.
     */
    public void disconnect() {
        try {
            if (connection == null) {
                return;
            }
            changeUserStatusInBackground(true);
            connection.removeConnectionListener(this);
            removeChatListener(chatManagerListener);
            removeRosterListener(rosterListener);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // Clearing the static reference makes the next getInstance call build a new manager
            // instead of reusing this one.
            instance = null;
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on whatever thread calls it, which is the connection thread when reached through
     * connected. The start time is recorded before the blocking login call so
     * isLoginProcessRunning can expire it, and the chat and roster listeners are added first so
     * that no stanza arriving right after authentication is missed. On failure the flag is cleared
     * and the error text goes to connectionCallback; on success the flag stays set until
     * authenticated clears it.
     */
    private void login() {
        LogUtils.logError("XMPP", "login() *******  User: " + currentUser);

        try {
            loginInProgress = true;
            lastLoginTime = System.currentTimeMillis();
            addChatListener(chatManagerListener);
            addRosterListener(rosterListener);

            // The username is the converted currentUser, the password is the value connect copied
            // from the same user string, and the resource is fixed as "Android".
            connection.login(AppUtils.INSTANCE.toUserIdString(currentUser), password, Resourcepart.from("Android"));

            applyBlockedPrivacyList();

            // Delivery Receipts
            DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            // With AutoReceiptMode.always the library answers receipt requests from peers by
            // itself; this listener handles receipts that peers return for messages sent from
            // here.
            DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(ReceiptHandler.getInstance());

            MessageEventManager.getInstanceFor(connection).addMessageEventNotificationListener(MessageEventHandler.getInstance());

            // Runs last, after the session is authenticated, because the roster needs a logged-in
            // connection to load.
            enableAcceptAllSubscriptions();
        } catch (XMPPException | SmackException | InterruptedException | IOException e) {
            loginInProgress = false;
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
        } catch (Exception e) {
            loginInProgress = false;
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
        }
    }

    /**
     * These four helpers look up the manager for the current connection on each call, so they must
     * run after a connection exists and act on whichever connection is current at that moment.
     */
    private void addChatListener(ChatManagerListener listener) {
        ChatManager.getInstanceFor(connection).addChatListener(listener);
    }

    private void removeChatListener(ChatManagerListener listener) {
        ChatManager.getInstanceFor(connection).removeChatListener(listener);
    }

    private void addRosterListener(RosterListener listener) {
        Roster.getInstanceFor(connection).addRosterListener(listener);
    }

    private void removeRosterListener(RosterListener listener) {
        Roster.getInstanceFor(connection).removeRosterListener(listener);
    }

    /**
     * Only a connected socket is closed and the field set to null; a disconnected but non-null
     * connection is left as it is and simply replaced by connect.
     */
    private void disconnectConnection() {
        // Check connection
        if (connection != null && connection.isConnected()) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection = null;
            }
        }
    }

    /**
     * The synchronized part covers only the field assignments; the network work runs on a new
     * thread after this method returns, and results arrive through the ConnectionListener
     * callbacks and connectionCallback.
     */
    public synchronized void connect(boolean autoLogin, final String user, StatusListener listener) {
        try {
            // Used only for logging numeric user ids; a non-numeric or null user makes parseInt
            // throw, which is ignored.
            int i = Integer.parseInt(user);
            LogUtils.logError("XMPP", "connect : " + i);
        } catch (Exception e) {

        }
        this.prefs = PrefsHelper.INSTANCE.getPrefs(MyBaseApp.Companion.getInstance());
        XmppManager.currentUser = user;
        // The login password is the same string as the user id.
        this.password = user;
        this.autoLogin = autoLogin;
        this.connectionCallback = listener;

        // Make sure run in Background thread
        Thread thread = new Thread(() -> {
            // The host name from resources is resolved first, so an unknown host is reported as
            // UnknownHostException before any connection is built.
            try {
                Context settings = MyBaseApp.Companion.getInstance();
                InetAddress addr = InetAddress.getByName(settings.getString(R.string.xmpp_host));
                connectionConfigBuilder.setHost(settings.getString(R.string.xmpp_host));
                connectionConfigBuilder.setPort(settings.getResources().getInteger(R.integer.xmpp_port));
                // The service domain is "localhost", the same domain appended to bare ids
                // elsewhere in this class when building recipient jids.
                connectionConfigBuilder.setXmppDomain(JidCreate.from("localhost").asDomainBareJid());
                connectionConfigBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                connectionConfigBuilder.setConnectTimeout(30000);
                connectionConfigBuilder.setHostAddress(addr);
                connectionConfigBuilder.setHostnameVerifier(hostnameVerifier);

                // These parser registrations are global to the process and are made again on each
                // connect, so the parsers are in place before the new connection starts reading
                // stanzas.
                ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
                ProviderManager.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());
                ProviderManager.addExtensionProvider("x", new MessageEvent().getNamespace(), new MessageEventProvider());
                ProviderManager.addIQProvider("vCard", "vcard-temp", new VCardProvider());
                ProviderManager.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

                // The previous connection is closed before it is replaced, so only one live socket
                // is kept in the field.
                disconnectConnection();
                connection = new XMPPTCPConnection(connectionConfigBuilder.build());
                // Stream management gives the per-stanza acknowledgements that sendMessage waits
                // for, and resumption lets a dropped stream continue without a full new login.
                connection.setUseStreamManagement(true);
                connection.setUseStreamManagementResumption(true);
                // 5 × 60 × 1000 = 300000 ms, so blocking requests on this connection wait up to
                // five minutes for a reply.
                connection.setReplyTimeout(5 * 60 * 1000);
                // The listener is added before connect so that the connected callback for this
                // connection reaches this object.
                connection.addConnectionListener(this);
                // Blocks this background thread until the socket is open; on success connected
                // runs and, when autoLogin is set, calls login.
                connection.connect();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                if (connectionCallback != null) {
                    connectionCallback.onMessage("UnknownHostException");
                }
            } catch (XmppStringprepException e) {
                e.printStackTrace();
                if (connectionCallback != null) {
                    connectionCallback.onMessage("XmppStringprepException");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (connectionCallback != null) {
                    connectionCallback.onMessage("InterruptedException");
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (connectionCallback != null) {
                    connectionCallback.onMessage("IOException");
                }
            } catch (SmackException e) {
                e.printStackTrace();
                if (connectionCallback != null) {
                    connectionCallback.onMessage("SmackException");
                }
            } catch (XMPPException e) {
                e.printStackTrace();
                if (connectionCallback != null) {
                    connectionCallback.onMessage("XMPPException");
                }
            }

        });

        thread.start();

    }

    /**
     * onEnd is sent to the status listener as soon as the socket is open; with autoLogin false,
     * the caller must start login itself, for example through createAccount.
     */
    @Override
    public void connected(XMPPConnection xmppConnection) {
        LogUtils.logError("XMPP", "connected ***********");
        if (connectionCallback != null) {
            connectionCallback.onEnd();
        }

        if (autoLogin) {
            login();
        }
    }

    /**
     * The steps run in order: status callback, available presence, ping schedule, stanza logger,
     * raw push-token registration, and finally a resend of pending messages once the session can
     * carry them. Each step catches its own errors, so one failure does not skip the rest.
     */
    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean b) {
        loginInProgress = false;
        LogUtils.logError("XMPP", "authenticated ***********");

        if (connectionCallback != null) {
            connectionCallback.onStart();
        }

        // Made user available
        changeUserStatusInBackground(false);

        // Ping server
        schedulePing();

        // Register the FCM token for push
        final String registerIq = "<iq type='set' to='localhost' id='execute'>\n" +
                "  <command xmlns='http://jabber.org/protocol/commands'\n" +
                "           node='register-push-fcm'\n" +
                "           action='execute'>\n" +
                "    <x xmlns='jabber:x:data' type='submit'>\n" +
                "      <field\n" +
                "      var='token'>\n" +
                "        <value>" + prefs.getString("pref_fcm_token", "") + "</value>\n" +
                "      </field>\n" +
                "    </x>\n" +
                "  </command>\n" +
                "</iq>";

        // Adds a fresh logging listener on the connection each time authentication completes.
        try {
            registerStanzaLogger();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The anonymous Stanza returns the prebuilt IQ text from toXML, so the connection
            // writes that string to the stream exactly as built.
            xmppConnection.sendStanza(new Stanza() {
                @Override
                public String toString() {
                    return registerIq;
                }

                @Override
                public CharSequence toXML(String s) {
                    return registerIq;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if any messages are unsent, make sure to send it again
        handleOfflineMessages();

    }

    /**
     * Only reports the close; unlike connectionClosedOnError it leaves listeners, the EventBus
     * registration and the singleton in place.
     */
    @Override
    public void connectionClosed() {
        LogUtils.logError("XMPP", "connectionClosed ***********");
        if (connectionCallback != null) {
            connectionCallback.onMessage("connectionClosed");
        }
    }

    /**
     * After reporting the error it calls disconnect, which also clears the singleton, so the next
     * getInstance call starts from a new manager.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        LogUtils.logError("XMPP", "connectionClosedOnError ***********");
        e.printStackTrace();
        if (connectionCallback != null) {
            connectionCallback.onMessage("connectionClosedOnError" + e.getMessage());
        }

        // disconnect
        disconnect();
    }

    /**
     * Built on first use; after disconnect has cleared the field, the next call returns a new
     * manager that has no connection until connect runs.
     */
    public static XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }

        return instance;
    }

    public synchronized void addRosterEntry(String jid, String name) {
        String to = jid.contains("@") ? AppUtils.INSTANCE.toUserIdString(jid) : AppUtils.INSTANCE.toUserIdString(jid) + "@localhost";
        try {
            Roster roster = getRoster();
            roster.createEntry(JidCreate.bareFrom(to), name, null);
            roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        } catch (SmackException.NotLoggedInException e) {
            LogUtils.logError("addRosterEntry()==>", "NotLoggedInException" + e.getLocalizedMessage());
        } catch (SmackException.NoResponseException e) {
            LogUtils.logError("addRosterEntry()==>", "NoResponseException" + e.getLocalizedMessage());
        } catch (XMPPException.XMPPErrorException e) {
            LogUtils.logError("addRosterEntry()==>", "XMPPErrorException" + e.getLocalizedMessage());
        } catch (SmackException.NotConnectedException e) {
            LogUtils.logError("addRosterEntry()==>", "NotConnectedException" + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            LogUtils.logError("addRosterEntry()==>", "InterruptedException" + e.getLocalizedMessage());
        } catch (XmppStringprepException e) {
            LogUtils.logError("addRosterEntry()==>", "XmppStringprepException" + e.getLocalizedMessage());
        } catch (Exception e) {
            LogUtils.logError("addRosterEntry()==>", "Exception" + e.getLocalizedMessage());
        }
    }

    /**
     * Registers an account using the same name and password that login uses, then logs in. Any
     * listed failure is reported and ends the call without a login attempt. When the socket is not
     * connected, no account is created but login still runs and reports its own error.
     */
    public void createAccount() {
        try {
            if (isConnected()) {
                AccountManager accountManager = AccountManager.getInstance(connection);
                accountManager.sensitiveOperationOverInsecureConnection(true);
                accountManager.createAccount(Localpart.from(AppUtils.INSTANCE.toUserIdString(currentUser)), password);
            }
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
            return;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
            return;
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
            return;
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (connectionCallback != null) {
                connectionCallback.onMessage(e.getMessage());
            }
            return;
        }

        login();
    }

    /**
     * Maps a presence type to the stored online flag: 1 only for available, and 0 for every other
     * type and for null, for example unavailable gives 0.
     */
    public int toOnlineStatus(Presence.Type type) {
        if (type == null) return 0;
        if (type == Presence.Type.available) {
            return 1;
        }

        return 0;
    }

    /**
     * Rewrites the whole named privacy list: items for other users are kept, any earlier item for
     * this jid is replaced, and the new item gets an order above every existing one. A blocked jid
     * has all four stanza kinds filtered, while an allowed jid filters none. It returns false when
     * not logged in or when the server update fails.
     */
    public Boolean setUserBlocked(Boolean isBlocked, String jid) {
        if (!isLoggedIn()) {
            return false;
        }
        Vector<PrivacyItem> privacyItems = new Vector<>();
        PrivacyItem.Type iqtype = PrivacyItem.Type.jid;
        // The jid is always built with "@localhost", so this method targets one-to-one contacts on
        // the service domain.
        String value = AppUtils.INSTANCE.toUserIdString(jid) + "@localhost";
        boolean allow = !isBlocked;
        long order = 1L;
        // The list keeps the items of the other users; only this user's item is replaced
        for (PrivacyItem item : getBlockedListItems()) {
            if (!value.equals(item.getValue())) privacyItems.add(item);
            // The order is taken over all existing items, including the one being replaced.
            // Example: items with orders 1 and 3 give the new item order 4, and an empty list
            // gives order 1.
            order = Math.max(order, item.getOrder() + 1);
        }
        PrivacyItem p_item = new PrivacyItem(iqtype, value, allow, order);
        p_item.setFilterIQ(allow ? false : true);
        p_item.setFilterMessage(allow ? false : true);
        p_item.setFilterPresenceIn(allow ? false : true);
        p_item.setFilterPresenceOut(allow ? false : true);
        privacyItems.add(p_item);
        PrivacyListManager privacyListManager = PrivacyListManager.getInstanceFor(connection);
        try {
            privacyListManager.updatePrivacyList("carco_public_blocked_list", privacyItems);
            privacyListManager.setActiveListName("carco_public_blocked_list");
            return true;
        } catch (Exception e) {
            LogUtils.logError("PRIVACY_ERROR: ", " " + e.toString());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Any failure, such as the list not existing on the server yet, yields an empty list, so
     * setUserBlocked then builds a list that holds only its new item.
     */
    private List<PrivacyItem> getBlockedListItems() {
        try {
            return PrivacyListManager.getInstanceFor(connection).getPrivacyList("carco_public_blocked_list").getItems();
        } catch (Exception e) {
            return new ArrayList<>(); // no list yet
        }
    }

    /**
     * Makes the stored block list active for this session right after login; when the server has
     * no such list, the exception is printed and login continues.
     */
    private void applyBlockedPrivacyList() {
        PrivacyListManager privacyListManager = PrivacyListManager.getInstanceFor(connection);
        PrivacyList privacyList = null;
        try {
            privacyList = privacyListManager.getPrivacyList("carco_public_blocked_list");
            if (privacyList != null) {
                privacyListManager.setActiveListName(privacyList.getName());
            }
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepting all subscriptions lets contacts' subscribe requests be approved without prompting;
     * a null roster or send error is printed and ignored.
     */
    private void enableAcceptAllSubscriptions() {
        try {
            getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            Presence presence = new Presence(Presence.Type.subscribe);
            connection.sendStanza(presence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PingManager getPingManager() {
        return PingManager.getInstanceFor(connection);
    }

    /**
     * The server is pinged every 30 seconds, and a failed ping starts a full reconnect with
     * auto-login and a null status listener. This runs on every authentication, so each session
     * registers its own failure listener.
     */
    private void schedulePing() {
        LogUtils.logError("XMPP", "tryPingServer() ***********");
        try {
            getPingManager().setPingInterval(30);
            getPingManager().registerPingFailedListener(() -> {
                LogUtils.logError("XMPP", "ping to server is Failed!");
                connect(true, currentUser, null);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sending needs both device network and an open socket; authentication is not checked here.
     */
    private boolean isNotReadyToSend() {
        boolean isNotReadyToSend = !MyBaseApp.Companion.getInstance().isNetworkAvailable() || !isConnected();

        return isNotReadyToSend;
    }

    /**
     * Builds a stanza from a local message and waits for the server's stream-management
     * acknowledgement to mark it sent. When the network or socket is down, it returns without
     * calling the callback, so the message stays as stored. An unparseable jid is thrown to the
     * caller as IllegalArgumentException.
     */
    public void sendMessage(final ChatMessage messageModel, MessageCallback callback) {
        if (isNotReadyToSend()) {
            return;
        }

        messageCallback = callback;
        // The sender's display name is put on the model before it is serialized into the body and
        // subject below.
        messageModel.setUserName(getUserName());

        // Group messages go to "@conference.localhost" and one-to-one messages to "@localhost"
        // when the stored jid has no domain; a jid that already has "@" is only converted.
        String jid;
        if (messageModel.isFromGroup()) {
            if (messageModel.getJid().contains("@")) {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid());
            } else {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid()) + "@conference.localhost";
            }
        } else {
            if (messageModel.getJid().contains("@")) {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid());
            } else {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid()) + "@localhost";
            }
        }

        Jid userJid;
        try {
            userJid = JidCreate.from(jid);

        } catch (XmppStringprepException e) {
            throw new IllegalArgumentException(e);
        }

        Message newMessage = new Message();
        newMessage.setType(messageModel.isFromGroup() ? Message.Type.groupchat : Message.Type.chat);

        // Because ack message will be sent with this ID
        newMessage.setStanzaId(messageModel.getStanzaId());

        // When the message has no text, for example a photo, the body carries the whole model as
        // JSON; the subject always carries it.
        if (messageModel.getMessageText() == null || messageModel.getMessageText().equals("")) {
            newMessage.setBody(new Gson().toJson(messageModel));
        } else {
            newMessage.setBody(messageModel.getMessageText());
        }
        newMessage.setSubject(new Gson().toJson(messageModel));
        newMessage.setTo(userJid);

        // Receipt requests are added only to one-to-one messages; group messages rely on the
        // acknowledgement alone.
        if (!messageModel.isFromGroup()) {
            DeliveryReceiptRequest.addTo(newMessage);
        }

        // The connection is read through the current singleton rather than this object; when that
        // has no connection, the caller is told the attempt ended through onComplete.
        if (getInstance().connection == null) {
            if (messageCallback != null) {
                messageCallback.onComplete();
            }
            return;
        }

        try {
            // Registered before the send so an acknowledgement cannot arrive before the listener
            // exists. On acknowledgement the row is marked seen and uploaded and saved, a
            // ChatEvent is posted, and the result goes to the callback or, without one, as a
            // MessageEvent2 on the EventBus.
            getInstance().connection.addStanzaIdAcknowledgedListener(newMessage.getStanzaId(), packet -> {
                LogUtils.logError("XMPP", "processStanza +" + packet.getStanzaId());
                messageModel.setSeen(true);
                messageModel.setUploaded(true);

                AppDatabase.getInstance().chatDao().updateMessage(messageModel);
                EventBus.getDefault().post(new ChatEvent(true));

                if (callback != null) {
                    callback.onMessage(messageModel);
                } else {
                    MessageEvent2 messageEvent = new MessageEvent2(messageModel, true);
                    EventBus.getDefault().post(messageEvent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (messageCallback != null) {
                messageCallback.onComplete();
            }
        }

        try {
            // A failed send calls onComplete, but the acknowledgement listener registered above
            // stays in place.
            getInstance().connection.sendStanza(newMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (messageCallback != null) {
                messageCallback.onComplete();
            }
        }
    }

    /**
     * Works like sendMessage, but first stores the id of the message being corrected on the model,
     * so the JSON subject carries it and a receiving chatMessageListener can treat the stanza as
     * an edit.
     */
    public void sendEditedMessage(final String correctionStanzaId, final ChatMessage messageModel, MessageCallback callback) {
        if (isNotReadyToSend()) {
            return;
        }

        messageCallback = callback;
        messageModel.setUserName(getUserName());
        // Must be set before the Gson serialization below, otherwise the correction id would be
        // missing from the sent subject.
        messageModel.setCorrectionStanzaId(correctionStanzaId);

        String jid;
        if (messageModel.isFromGroup()) {
            if (messageModel.getJid().contains("@")) {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid());
            } else {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid()) + "@conference.localhost";
            }
        } else {
            if (messageModel.getJid().contains("@")) {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid());
            } else {
                jid = AppUtils.INSTANCE.toUserIdString(messageModel.getJid()) + "@localhost";
            }
        }

        Jid userJid;
        try {
            userJid = JidCreate.from(jid);

        } catch (XmppStringprepException e) {
            throw new IllegalArgumentException(e);
        }

        Message newMessage = new Message();
        newMessage.setType(messageModel.isFromGroup() ? Message.Type.groupchat : Message.Type.chat);

        // Because ack message will be sent with this ID
        newMessage.setStanzaId(messageModel.getStanzaId());

        if (messageModel.getMessageText() == null || messageModel.getMessageText().equals("")) {
            newMessage.setBody(new Gson().toJson(messageModel));
        } else {
            newMessage.setBody(messageModel.getMessageText());
        }
        newMessage.setSubject(new Gson().toJson(messageModel));
        newMessage.setTo(userJid);

        if (!messageModel.isFromGroup()) {
            DeliveryReceiptRequest.addTo(newMessage);
        }

        if (getInstance().connection == null) {
            if (messageCallback != null) {
                messageCallback.onComplete();
            }
            return;
        }

        try {
            getInstance().connection.addStanzaIdAcknowledgedListener(newMessage.getStanzaId(), packet -> {
                LogUtils.logError("XMPP", "processStanza +" + packet.getStanzaId());
                messageModel.setSeen(true);
                messageModel.setUploaded(true);

                AppDatabase.getInstance().chatDao().updateMessage(messageModel);
                EventBus.getDefault().post(new ChatEvent(true));

                if (callback != null) {
                    callback.onMessage(messageModel);
                } else {
                    MessageEvent2 messageEvent = new MessageEvent2(messageModel, true);
                    EventBus.getDefault().post(messageEvent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (messageCallback != null) {
                messageCallback.onComplete();
            }
        }

        try {
            getInstance().connection.sendStanza(newMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (messageCallback != null) {
                messageCallback.onComplete();
            }
        }
    }

    public void sendChatState(final String jid, final ChatState state, boolean isGroup) {
        try {
            ChatStateExtension extension = new ChatStateExtension(state);

            Message message = new Message();
            message.setType(Message.Type.chat);

            String to;
            if (jid.contains("@")) {
                to = jid;
            } else {
                to = jid + "@";
                if (isGroup) {
                    to += "conference.localhost";
                } else {
                    to += "localhost";
                }
            }

            message.setTo(to);
            message.addExtension(extension);
            if (connection != null) {
                connection.sendStanza(message);
            }

        } catch (SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "displayed" message event for the given stanza id.
     *
     * @return the id of the sent stanza
     */
    private String sendMessageEvent(String jid, String stanzaId, boolean isGroup) throws SmackException.NotConnectedException, InterruptedException {
        // One-to-one events use type normal and group events use groupchat; the domain rule
        // matches sendChatState.
        Message message = new Message();
        message.setType(isGroup ? Message.Type.groupchat : Message.Type.normal);
        String to = jid;
        if (!to.contains("@")) {
            to += "@" + (isGroup ? "conference.localhost" : "localhost");
        }
        message.setTo(to);

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setDisplayed(true);
        // The stanza id inside the event names the message being reported as displayed; the
        // returned id is that of this new stanza.
        messageEvent.setStanzaId(stanzaId);
        message.addExtension(messageEvent);

        // A receipt request is added in both cases, so the peer can confirm that the event
        // arrived.
        DeliveryReceiptRequest.addTo(message);

        // The connection is not checked here; a null connection throws, and
        // sendDisplayedNotifications catches it.
        connection.sendStanza(message);

        return message.getStanzaId();
    }

    /**
     * For each stored message of this chat with a stanza id, a displayed event is sent, and the
     * new event's id and the displayed flag are saved on the row. The try surrounds the whole
     * loop, so the first failure stops the remaining messages.
     */
    public void sendDisplayedNotifications(String jid, boolean isGroup) {
        try {
            if (currentUser == null) {
                return;
            }

            // The pair query takes the chat jid and the static currentUser, the user that connect
            // set.
            List<ChatMessage> listMessages = AppDatabase.getInstance().chatDao().getMessagesForPair(jid, currentUser);
            for (ChatMessage message : listMessages) {
                String stanzaId = message.getStanzaId();
                if (!TextUtils.isEmpty(stanzaId)) {
                    stanzaId = sendMessageEvent(jid, stanzaId, isGroup);
                    LogUtils.logDebug("XMPP", "SendDisplayedNotificationEvent > messageId: " + stanzaId);

                    message.setDisplayedStanzaId(stanzaId);
                    message.setDisplayed(true);

                    AppDatabase.getInstance().chatDao().updateMessage(message);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A roster that is not loaded yet is reloaded synchronously; on the listed failures null is
     * returned, so callers must handle a null roster.
     */
    public Roster getRoster() {
        Roster roster = Roster.getInstanceFor(connection);
        if (!roster.isLoaded()) {
            try {
                roster.reloadAndWait();
            } catch (SmackException.NotLoggedInException e) {
                e.printStackTrace();
                roster = null;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                roster = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                roster = null;
            }
        }

        return roster;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * True only when the socket is open and authenticated, which is stricter than isConnected.
     */
    public boolean isLoggedIn() {
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            return true;
        }

        return false;
    }

    public boolean isConnected() {
        if (connection != null && connection.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * The flag counts as running only within loginTimeoutMs of the last login start. Example: a
     * login started at t=1000 ms gives true at t=20000 (19000 < 30000) and false at t=40000
     * (39000), which lets connectIfNeeded retry even though the flag is still set.
     */
    boolean isLoginProcessRunning() {
        try {
            LogUtils.logError("XMPP", "isLoginProcessRunning => isLoginProcessRunning = " + loginInProgress);
            if (loginInProgress) {
                long currentTime = System.currentTimeMillis();
                LogUtils.logError("XMPP", "isLoginProcessRunning => lastLoggedInTime = " + lastLoginTime);
                LogUtils.logError("XMPP", "isLoginProcessRunning => currentTime = " + currentTime);
                long differenceTime = currentTime - lastLoginTime;
                LogUtils.logError("XMPP", "isLoginProcessRunning => differenceTime = " + differenceTime);

                if (differenceTime < loginTimeoutMs) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Fall back to the last known state
            return loginInProgress;
        }
    }

    /**
     * Going to the background sends an unavailable presence in away mode, and returning sends
     * available in available mode, both with priority 24. The login flag is cleared on every call,
     * even when not logged in, and nothing is sent in that case. Errors are logged and ignored.
     */
    public synchronized void changeUserStatusInBackground(boolean isInBackground) {
        LogUtils.logWarning("Motorly", "ApplicationStateEvent => changeUserStatusInBackground ****** isInBackground: " + isInBackground);
        try {
            loginInProgress = false;
            if (isLoggedIn()) {
                Presence p = new Presence(isInBackground ? Presence.Type.unavailable : Presence.Type.available);
                p.setMode(isInBackground ? Presence.Mode.away : Presence.Mode.available);
                p.setPriority(24);
                connection.sendStanza(p);

                if (isInBackground) {
                    lastPresenceTime = System.currentTimeMillis();
                    LogUtils.logError("MUC", "lastPresenceTime() " + lastPresenceTime);
                }
            }
        } catch (Exception e) {
            LogUtils.logWarning("Motorly", "ApplicationStateEvent => error");
            e.printStackTrace();
        }
        LogUtils.logWarning("Motorly", "ApplicationStateEvent => END changePresence");
    }

    /**
     * The contact row is found by the sender's localpart and the recipient's localpart; the local
     * currentUser hides the static field of the same name. A missing row or a presence without a
     * recipient throws, and the exception is only logged, so the presence is then not stored.
     */
    public void updateUserPresence(Presence presence) {
        try {
            String from = XmppUtils.getLocalPart(presence.getFrom().toString());
            String currentUser = XmppUtils.getLocalPart(presence.getTo().toString());
            ChatUser chatUser = AppDatabase.getInstance().chatDao().getChatUser(from, currentUser);
            chatUser.setmOnlineStatus(toOnlineStatus(presence.getType()));

            AppDatabase.getInstance().chatDao().insertChatUser(chatUser);

            LogUtils.logDebug("XMPP", "updateUserPresence(): \n" +
                    "mUserName: " + chatUser.mUserName + "\n" +
                    "mJid: " + chatUser.mJid + "\n" +
                    "mLastMessage: " + chatUser.mLastMessage + "\n" +
                    "userId: " + chatUser.userId + "\n" +
                    "vProfilePic: " + chatUser.vProfilePic + "\n" +
                    "mOnlineStatus: " + chatUser.mOnlineStatus);
        } catch (Exception e) {
            LogUtils.logDebug("XMPP", "updateUserPresence(): " + e.getLocalizedMessage());
        }
    }

    /**
     * Shows a chat notification with the latest unseen messages, unless the chat is muted
     * or the user is currently in that chat with the app in foreground.
     */
    private void showPushNotification(ChatMessage message) {
        // Muted chats are checked first and never notify.
        if (AppUtils.INSTANCE.isUserMuted(message.getJid(), message.getUserId())) {
            return;
        }

        // A notification is shown when the app is in the background, or when it is in the
        // foreground but this chat's room is not open.
        if (AppBackgroundUtils.isAppInBackground(MyBaseApp.Companion.getInstance().getApplicationContext())
                || !MyBaseApp.Companion.getInstance().isInRoom(message.getJid())) {
            try {
                // Every row the pair query returns is counted as unseen, and at most the first
                // five get a preview line.
                List<ChatMessage> listMessages = AppDatabase.getInstance().chatDao().getMessagesForPair(message.getJid(), message.getUserId());
                int numberUnSeen = listMessages.size();

                if (numberUnSeen > 0) {
                    List<String> listContentMessages = new ArrayList<>();
                    int unReadMsgCount = Math.min(numberUnSeen, 5);
                    for (int i = 0; i < unReadMsgCount; i++) {
                        ChatMessage msg = listMessages.get(i);
                        String msgMsg = msg.getMessageText();

                        // Media and location messages show a fixed label instead of their text;
                        // other messages, ads included, show their own text.
                        if (msg.isImage()) {
                            msgMsg = MyBaseApp.Companion.getInstance().getString(R.string.lbl_sent_photo);
                        } else if (msg.isVideo()) {
                            msgMsg = MyBaseApp.Companion.getInstance().getString(R.string.lbl_sent_video);
                        } else if (msg.isLocation()) {
                            msgMsg = MyBaseApp.Companion.getInstance().getString(R.string.lbl_sent_location);
                        } else if (msg.isSticker()) {
                            msgMsg = MyBaseApp.Companion.getInstance().getString(R.string.lbl_sent_sticker);
                        } else if (msg.isAd()) {
                            msgMsg = msg.getMessageText();
                        }

                        listContentMessages.add(msgMsg);
                    }

                    String title = message.getUserName();
                    String text;
                    // With exactly one row the text is that message's preview; otherwise it is a
                    // count, for example 7 rows give "7 new messages". The title is the sender's
                    // name from the incoming message.
                    if (numberUnSeen == 1) {
                        text = listContentMessages.get(0);
                    } else {
                        text = String.format("%s new messages", numberUnSeen);
                    }
                    NotificationHelper.INSTANCE.showChatNotification(MyBaseApp.Companion.getInstance().getApplicationContext(), message.getJid(), title, text);
                } else {
                    LogUtils.logError("XMPP", "handlerPushNotification() *********** ZERO NumberUnSeen");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the signed-in user's JSON from the "AppPref" preferences, not from the prefs field,
     * and returns its VName; when nothing is stored it returns the empty stored value.
     */
    public String getUserName() {
        Context context = MyBaseApp.Companion.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        String str = sharedPreferences.getString("USER_PREF", ""); //Storing string JSON

        if (TextUtils.isEmpty(str))
            return str;
        else {
            Gson gson = new Gson();
            UserMasterResponseFields signUp = gson.fromJson(str, UserMasterResponseFields.class);
            return signUp.getVName();
        }
    }

    // Logs every incoming message stanza
    public void registerStanzaLogger() {
        // The listener is attached to the current connection only, so each new connection needs it
        // added again, which authenticated does after every login.
        if (connection != null) {
            StanzaTypeFilter filterQuestion = new StanzaTypeFilter(Message.class);
            connection.addAsyncStanzaListener(packet -> {
                LogUtils.logDebug("StanzaTypeFilter=>", "----------------------------------------------");
                LogUtils.logDebug("StanzaTypeFilter=>", packet.toString());

                try {
                    if (packet instanceof Message) {
                        Message _message = (Message) packet;
                        LogUtils.logDebug("StanzaTypeFilter=>", _message.getBody());
                        LogUtils.logDebug("StanzaTypeFilter=>", _message.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtils.logDebug("StanzaTypeFilter=>", "----------------------------------------------");
            }, filterQuestion);
        }
    }

    /**
     * Only composing produces an event; the other states leave the action empty, so nothing is
     * posted. The posted Credentials carries the room, which is null for one-to-one chats, the
     * sender's localpart and the status text.
     */
    private void handleChatState(String roomJid, String jid, ChatState chatState) {
        LogUtils.logWarning("XMPP", "handleChatStateChanged() *****");
        String action = "";
        switch (chatState) {
            case active:
                break;
            case inactive:
                break;
            case composing:
                action = "typing...";

                break;
            case paused:
                break;
            case gone:
                break;
        }

        LogUtils.logDebug("XMPP", "state: " + action + ", from: " + jid);

        if (!TextUtils.isEmpty(action)) {
            String from = XmppUtils.getLocalPart(jid);
            Credentials credentials = new Credentials(roomJid, from, action);

            EventBus.getDefault().post(credentials);
        }
    }

    /**
     * Runs before the deleted row is removed. The newest message is taken to be the last element
     * of the list. Example: with stored [a, b, c] and c deleted, the chat summary is rebuilt from
     * b; with only [c], the summary is reset. When the deleted message is not the newest, the
     * summary is left as it is, and an empty list also resets it.
     */
    void handleDeleteMessage(ChatMessage message) {
        // Delete Message
        try {
            List<ChatMessage> messages = AppDatabase.getInstance().chatDao().getMessagesByUser(message.getJid(), message.getUserId());
            if (messages.size() > 0) {
                if (messages.get(messages.size() - 1).getStanzaId().equals(message.getCorrectionStanzaId())) {
                    // Delete last message
                    if (messages.size() > 1) {
                        ChatMessage prevMessage = messages.get(messages.size() - 2);
                        updateChatUserFromMessage(prevMessage);
                    } else {
                        resetLastMessage(message.getJid(), message.getUserId());
                    }
                }
            } else {
                resetLastMessage(message.getJid(), message.getUserId());
            }
        } catch (Exception e) {
            LogUtils.logError("DELETE_MESSAGE", e.getLocalizedMessage());
        }
    }

    /**
     * Clears the chat summary with the values -1 for type and sticker and 0 for the date. A
     * missing row throws, and that exception reaches the caller, which for both handlers is caught
     * and logged.
     */
    void resetLastMessage(String jid, String currentUserId) {
        ChatUser chatUser = AppDatabase.getInstance().chatDao().getChatUser(jid, currentUserId);
        chatUser.setmLastMessage("");
        chatUser.setmLastMessageType(-1);
        chatUser.setStickerImageId(-1);
        chatUser.setMessageDate(0);
        AppDatabase.getInstance().chatDao().insertChatUser(chatUser);

        EventBus.getDefault().post(new ChatEvent(true));
    }

    /**
     * Runs after the edited row has been stored under the original id. When the newest stored
     * message has the corrected id, the summary is rebuilt from that row, which now holds the
     * edited text; an empty list resets the summary.
     */
    void handleEditMessage(ChatMessage message) {
        // Edit Message
        try {
            List<ChatMessage> messages = AppDatabase.getInstance().chatDao().getMessagesByUser(message.getJid(), message.getUserId());
            if (messages.size() > 0) {
                if (messages.get(messages.size() - 1).getStanzaId().equals(message.getCorrectionStanzaId())) {
                    // Edit last message
                    if (messages.size() > 0) {
                        ChatMessage prevMessage = messages.get(messages.size() - 1);
                        updateChatUserFromMessage(prevMessage);
                    }
                }
            } else {
                resetLastMessage(message.getJid(), message.getUserId());
            }
        } catch (Exception e) {
            LogUtils.logError("DELETE_MESSAGE", e.getLocalizedMessage());
        }
    }

    /**
     * Copies the same summary fields that chatMessageListener sets for a new message, creating the
     * row when it is missing, then posts a ChatEvent so chat lists refresh.
     */
    void updateChatUserFromMessage(ChatMessage chatMessage) {
        ChatUser chatUser = AppDatabase.getInstance().chatDao().getChatUser(chatMessage.getJid(), chatMessage.getUserId());
        if (chatUser == null) {
            chatUser = new ChatUser();
            chatUser.setmJid(chatMessage.getJid());
        }

        chatUser.setmLastMessage(chatMessage.getMessageText());
        chatUser.setmLastMessageType(chatMessage.getType());
        chatUser.setStickerImageId(chatMessage.getStickerImageId());
        chatUser.setMessageDate(chatMessage.getMessageDate());
        chatUser.setUserId(chatMessage.getUserId());
        chatUser.setmUserName(chatMessage.getUserName());

        AppDatabase.getInstance().chatDao().insertChatUser(chatUser);

        EventBus.getDefault().post(new ChatEvent(true));
    }

    /**
     * Resends messages that the database returns for the listed type codes and the current user,
     * all with a null callback so results arrive as MessageEvent2. Videos upload in up to three
     * steps: thumbnail, then video, then send. Images and ads upload first when they have no
     * remote path, and other messages are sent directly. An exception stops the rest of the loop.
     */
    private void handleOfflineMessages() {
        LogUtils.logWarning("XMPP", "handleMessageOffline() ******");
        try {
            if (currentUser == null) return;
            // Upload pending media and resend all unsent messages

            List<ChatMessage> notSeenMessageList = AppDatabase.getInstance().chatDao().getMessagesByTypes(new int[]{
                    0, 1, 2, 3, 4, 5, 6, 7, 8
            }, currentUser);

            for (int i = 0; i < notSeenMessageList.size(); i++) {
                ChatMessage messageModel = notSeenMessageList.get(i);
                // A video with no thumbnail URL starts with the thumbnail upload, whose callback
                // then uploads the video and finally sends it.
                if (messageModel.isVideo()) {
                    if (TextUtils.isEmpty(messageModel.getThumbnail())) {
                        uploadThumbnail(messageModel, new File(messageModel.getLocalThumbnail()), new File(messageModel.getLocalPath()));
                    } else if (TextUtils.isEmpty(messageModel.getRemotePath())) {
                        uploadMedia(messageModel, new File(messageModel.getLocalPath()));
                    } else {
                        sendMessage(messageModel, null);
                    }
                } else if (messageModel.isImage()) {
                    if (TextUtils.isEmpty(messageModel.getRemotePath())) {
                        S3PathBuilder builder = new S3PathBuilder();
                        File file = new File(messageModel.getLocalPath());
                        builder.resolveFile(file);
                        uploadMedia(messageModel, file);
                    } else {
                        sendMessage(messageModel, null);
                    }
                } else if (messageModel.isAd()) {
                    if (TextUtils.isEmpty(messageModel.getRemotePath())) {
                        S3PathBuilder builder = new S3PathBuilder();
                        File file = new File(messageModel.getLocalPath());
                        builder.resolveFile(file);
                        uploadMedia(messageModel, file);
                    } else {
                        sendMessage(messageModel, null);
                    }
                } else {
                    sendMessage(messageModel, null);
                }

            }

            LogUtils.logError("XMPP", "handleMessageOffline().End");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the remote URL is built from the public base URL resource, "chats/", the stored
     * user id and the returned name. Example: user 42 and name "a.jpg" give the base URL followed
     * by "chats/42/a.jpg". The row is saved, the date set to now and the message sent. A failed
     * upload records nothing, so the remote path stays empty.
     */
    private synchronized void uploadMedia(ChatMessage messageModel, File file) {
        AppUtils.INSTANCE.uploadFileWithPath(MyBaseApp.Companion.getInstance().getApplicationContext(), file, new DataSender() {
            @Override
            public void onDataReceived(String data) {
                long userId = prefs.getLong("USER_ID", 0);
                messageModel.setRemotePath(MyBaseApp.Companion.getInstance().getString(R.string.s3_public_url) + "chats/" + userId + "/" + data);

                AppDatabase.getInstance().chatDao().insertMessage(messageModel);

                // The new date is set after the insert; the stored row gets it only when the
                // acknowledgement listener in sendMessage saves the model again.
                messageModel.setMessageDate(DateUtils.currentTimeMillis());
                sendMessage(messageModel, null);
            }

            @Override
            public void onMessageSent(String fileName, String filePath, int forwardTo) {

            }

            @Override
            public void onUploadProgress(int progress) {
                LogUtils.logError(messageModel.isVideo() ? "Video : " : "Image :", progress + "%   >> " + file.getAbsolutePath());
            }

            @Override
            public void onUploadFailed(String data) {

            }
        }, true, false, false, prefs.getLong("USER_ID", 0));
    }

    /**
     * Stores the uploaded thumbnail's URL on the model, built the same way as in uploadMedia, then
     * chains into uploadMedia for the video file; a failed thumbnail upload ends the chain.
     */
    private synchronized void uploadThumbnail(ChatMessage messageModel, File file, File video) {
        new S3PathBuilder().resolveFile(file);
        AppUtils.INSTANCE.uploadFileWithPath(MyBaseApp.Companion.getInstance().getApplicationContext(), file, new DataSender() {
            @Override
            public void onDataReceived(String data) {
                long userId = prefs.getLong("USER_ID", 0);
                messageModel.setThumbnail(MyBaseApp.Companion.getInstance().getString(R.string.s3_public_url) + "chats/" + userId + "/" + data);

                uploadMedia(messageModel, video);
            }

            @Override
            public void onMessageSent(String fileName, String filePath, int forwardTo) {

            }

            @Override
            public void onUploadProgress(int progress) {
            }

            @Override
            public void onUploadFailed(String data) {

            }
        }, true, false, false, prefs.getLong("USER_ID", 0));
    }

    /**
     * Delivered on the main thread; an enabled flag means the app went to the background and sends
     * unavailable, while a disabled flag sends available.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final Flag event) {
        changeUserStatusInBackground(event.getEnabled());
    }
}
