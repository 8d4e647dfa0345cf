// Stand-in for the IBM MQ client, whose queue manager can't be had here: it writes each message
// to its queue's folder, holding those put under syncpoint until commit.
package com.ibm.mq;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MQQueueManager {
	final String name;
	private final List<MQQueue> heldQueues = new ArrayList<MQQueue>();
	private final List<String> heldBodies = new ArrayList<String>();

	public MQQueueManager(String name) throws MQException {
		this.name = name;
	}

	public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		return new MQQueue(this, queueName);
	}

	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
			String dynamicQueueName, String alternateUserId) throws MQException {
		return accessQueue(queueName, openOptions);
	}

	void hold(MQQueue queue, String body) {
		heldQueues.add(queue);
		heldBodies.add(body);
	}

	// The next file of the queue is numbered one past the highest there.
	void write(MQQueue queue, String body) throws MQException {
		try {
			Files.createDirectories(queue.dir.toPath());
			int last = 0;
			for (String file : queue.dir.list())
				last = Math.max(last, Integer.parseInt(file));
			Files.write(new File(queue.dir, String.valueOf(last + 1)).toPath(), body.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new MQException(2, 2102, e);
		}
	}

	public void commit() throws MQException {
		try {
			for (int i = 0; i < heldQueues.size(); i++)
				write(heldQueues.get(i), heldBodies.get(i));
		} finally {
			backout();
		}
	}

	public void backout() throws MQException {
		heldQueues.clear();
		heldBodies.clear();
	}

	public void disconnect() throws MQException {
		backout();
	}
}
