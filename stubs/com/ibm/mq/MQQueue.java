// Stand-in for the IBM MQ client, whose queue manager can't be had here: a queue is the folder
// mq/<queue manager>/<queue>/ under the working directory, a message one file in it.
package com.ibm.mq;

import java.io.File;

public class MQQueue {
	private static final int SYNCPOINT = 2;
	private static final int IN_GROUP = 8;
	private static final int LAST_IN_GROUP = 16;
	final File dir;
	private final MQQueueManager qmgr;
	private int groupSequence;

	MQQueue(MQQueueManager qmgr, String name) {
		this.qmgr = qmgr;
		this.dir = new File(new File("mq", qmgr.name), name);
	}

	public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
		if ((message.messageFlags & (IN_GROUP | LAST_IN_GROUP)) != 0) {
			message.messageSequenceNumber = ++groupSequence;
			if ((message.messageFlags & LAST_IN_GROUP) != 0)
				groupSequence = 0;
		}
		if ((pmo.options & SYNCPOINT) != 0)
			qmgr.hold(this, message.body.toString());
		else
			qmgr.write(this, message.body.toString());
	}

	public void close() throws MQException {
	}
}
