// Stand-in for the IBM MQ client, whose queue manager can't be had here: a message, its header
// fields and the body that writeString builds.
package com.ibm.mq;

import java.io.IOException;

public class MQMessage {
	public int persistence;
	public String applicationIdData;
	public String replyToQueueName;
	public int messageFlags;
	public String format;
	public int messageSequenceNumber;
	StringBuilder body = new StringBuilder();

	public void clearMessage() throws IOException {
		body.setLength(0);
	}

	public void writeString(String str) throws IOException {
		body.append(str);
	}
}
