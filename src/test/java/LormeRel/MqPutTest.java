/*
 * Tests MqPut against queue folders under mq/. It checks the message format that the third setting
 * picks, and it puts a three-message group through connect, put, commit and disconnect to check
 * the sequence numbers and the files written.
 */
package LormeRel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.ibm.mq.MQException;

public class MqPutTest {

	/**
	 * Settings go in the order setMQVars reads them. Only the third one, the message format,
	 * differs between tests.
	 */
	private static MqPut mqPut(String msgFmt) {
		MqPut put = new MqPut();
		put.setMQVars(Arrays.asList("TESTNODE", "client", msgFmt, "TEST.CHL", "TESTQM", "1414", "TEST.GROUP"));
		return put;
	}

	@Test
	public void messageFormatIsBlankForBinaryAndStringOtherwise() {
		MqPut put = mqPut("Binary");
		put.setMessage();
		assertEquals("        ", put.message.format);
		put = mqPut("string");
		put.setMessage();
		assertEquals("MQSTR   ", put.message.format);
	}

	@Test
	public void groupMessagesAreNumberedInPutOrder() throws MQException, IOException {
		// The queue is emptied first because each new file is numbered one past the highest
		// already there. That way the third message lands in file 3.
		File queue = PrismBackingTest.emptyQueue("TESTQM", "TEST.GROUP");
		MqPut put = mqPut("string");
		put.connQM();
		put.setPutOptions();
		put.setMessage();
		for (String body : new String[] {"first", "second"}) {
			put.setMsgGroup();
			put.putMQmsg(body);
		}
		put.setMsgLastInGroup();
		put.putMQmsg("last");
		// The queue counts every put that carries a group flag and resets after the last one, so
		// the puts are numbered 1, 2 and 3.
		assertEquals(3, put.message.messageSequenceNumber);
		put.commitMsg();
		put.disconnQM();
		assertEquals("last", new String(Files.readAllBytes(new File(queue, "3").toPath()), "UTF-8"));
		assertEquals(3, queue.list().length);
	}
}
