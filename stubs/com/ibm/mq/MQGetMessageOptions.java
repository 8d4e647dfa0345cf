// Stand-in for the IBM MQ client, whose queue manager can't be had here: the options of a get.
package com.ibm.mq;

public class MQGetMessageOptions {
	public int options;
	public int matchOptions;
	public int waitInterval;
}
