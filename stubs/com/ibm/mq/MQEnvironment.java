// Stand-in for the IBM MQ client, whose queue manager can't be had here: the client settings that
// MqConnection.connQM sets before it connects.
package com.ibm.mq;

import java.util.Hashtable;

public class MQEnvironment {
	public static String hostname;
	public static String channel;
	public static int port;
	public static Hashtable<String, Object> properties = new Hashtable<String, Object>();
}
