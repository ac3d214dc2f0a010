/*
 * Static helpers for JID strings, for finding known stanza extensions and for mapping presence
 * modes to small integer codes.
 */
package com.jallavia.chat.xmpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;

public class XmppUtils {
	private static List<String> NAMESPACES = new ArrayList<String>() {{
		add("http://jabber.org/protocol/chatstates");
		add("urn:xmpp:receipts");
		add("jabber:x:event");
	}};

	/**
	 * Returns the first extension whose namespace is chat states, receipts or message events, or
	 * null if none matches or the iteration throws.
	 */
	public static ExtensionElement findKnownExtension(Collection<ExtensionElement> extensions) {
		ExtensionElement extension = null;
		try {
			for (ExtensionElement ex : extensions) {
				if (NAMESPACES.contains(ex.getNamespace())) {
					extension = ex;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extension;
	}

	public static String toFullJid(final String shortUserJid) {
		String jid = "" + shortUserJid;
		int atIndex = jid.indexOf("@");
		if (atIndex == -1) {
			jid = jid + "@localhost";
		}
		return jid;
	}

	public static String getLocalPart(final String fullJid) {
		String shortJid = "" + fullJid;
		int atIndex = shortJid.indexOf("@");
		if (atIndex != -1) {
			shortJid = shortJid.substring(0, atIndex);
		}
		return shortJid;
	}

	/**
	 * dnd gives 3, away or xa gives 2, and any other mode gives 1 if the presence is from me, else
	 * 0; a null mode gives 0.
	 */
	public static int getPresenceCode(Presence.Mode mode, boolean isPresenceFromMe) {
		int presenceCode = 0;
		if (mode != null) {
			if (mode == Presence.Mode.dnd) {
				presenceCode = 3;
			} else if (mode == Presence.Mode.away || mode == Presence.Mode.xa) {
				presenceCode = 2;
			} else if (isPresenceFromMe) {
				presenceCode = 1;
			}
		}
		return presenceCode;
	}
}
