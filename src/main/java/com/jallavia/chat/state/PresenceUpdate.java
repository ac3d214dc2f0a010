/*
 * Built from a Smack Presence and a last-seen string; declares no fields.
 */
package com.jallavia.chat.state;

import org.jivesoftware.smack.packet.Presence;

public class PresenceUpdate {

    public PresenceUpdate(Presence presence, String lastSeen) {

    }
}
