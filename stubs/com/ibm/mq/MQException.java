// Stand-in for the IBM MQ client, whose queue manager can't be had here: the error of an MQ call,
// written to log unless that is set to null.
package com.ibm.mq;

import java.io.PrintStream;

public class MQException extends Exception {
	public static PrintStream log = System.err;
	public int completionCode;
	public int reasonCode;

	public MQException(int completionCode, int reasonCode, Object source) {
		super(source + ": completion code " + completionCode + " reason code " + reasonCode);
		this.completionCode = completionCode;
		this.reasonCode = reasonCode;
		if (log != null)
			log.println("MQException " + getMessage());
	}
}
