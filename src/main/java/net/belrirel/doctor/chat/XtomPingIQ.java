/*
 * An XMPP IQ whose child element is an empty ping in the urn:xmpp:ping namespace.
 */
package net.belrirel.doctor.chat;

import org.jivesoftware.smack.packet.IQ;

/**
 * 心跳包：空的ping
 */
public class XtomPingIQ extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
