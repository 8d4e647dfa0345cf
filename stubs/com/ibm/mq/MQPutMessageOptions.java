// Stand-in for the IBM MQ client, whose queue manager can't be had here: the options of a put;
// option 2 puts under syncpoint.
package com.ibm.mq;

public class MQPutMessageOptions {
	public int options;
}
