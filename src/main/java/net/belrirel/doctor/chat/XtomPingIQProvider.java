/*
 * Answers every IQ handed to it with a new XtomPingIQ, reading nothing from the parser.
 */
package net.belrirel.doctor.chat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 心跳
 */
public class XtomPingIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new XtomPingIQ();
	}

}
