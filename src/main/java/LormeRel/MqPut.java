/*
 * Sends admin request text to a node's queue, building on MqConnection's session. setMessage
 * allows segmentation and picks the format from the node's message format. putMQmsg writes the
 * text and puts it with the options from setPutOptions; on an MQ failure it backs out and then
 * rethrows. The group setters overwrite the flags that setMessage set, so they must run after it.
 */
package LormeRel;

import com.ibm.mq.MQException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class MqPut extends MqConnection{
	private String mqMsgbodyStr;
	

	static Logger logger= Logger.getLogger("PRISM");	
	public MqPut() {}

		
	public void setFileName(String a){ }
	
	public void setMsgBody(char[] cbuf){
		mqMsgbodyStr = new String(cbuf);
	}
	
	// message in group
	public void setMsgGroup(){
		message.messageFlags = 8;
	}
	
	// last message in group
	public void setMsgLastInGroup(){
		
		message.messageFlags = 16;
	}

	@Override
	public void setMessage() {
		
		super.setMessage();
		
		// segmentation allowed
		message.messageFlags = 1;

		
		
		// "binary" in any letter case selects the blank format; any other value gets MQSTR. Both
		// are eight characters, padded with spaces.
		if (mqMsgFmt.equalsIgnoreCase("binary")){
			msgfmt = "        ";
		}
		else{
			msgfmt = "MQSTR   ";
		}
		
		message.format  = msgfmt;
		
	}

	
	public void putMQmsg(String mqMsgbodyStr) throws MQException{
		
		this.mqMsgbodyStr = mqMsgbodyStr;
		
		try{
			// clearMessage empties the buffer, so reusing the message object doesn't append to an
			// earlier body.
			message.clearMessage();
			message.writeString(this.mqMsgbodyStr);
			mqQ.put(message,pmo);
			
			// The log line is chosen by matching messageFlags exactly against 8 or 16, the values
			// the group setters assign.
			if (message.messageFlags == 8){
				logger.info("Group Message sequence #"+message.messageSequenceNumber+" successfully written to "+this.mqQueue);
			} else if (message.messageFlags == 16){
				logger.info("Group Message sequence #"+message.messageSequenceNumber+" successfully written to "+this.mqQueue); 	
				logger.info("Successfully enqueued all messages in group");	
			} else  {
			logger.info("Message written to queue successfully.");
			}
		} catch (MQException e) {
			try {
				logger.info("Problem committing message, backing out unit of work... ");
				mqMgr.backout();
				logger.info("done.");
			}
			catch (MQException excep) {
				logger.info("Unable to backout message.");

			}
			// The caller must not commit or go on as if the message was sent.
			throw e;
		}catch (IOException e) {
			logger.error("An error occurred whilst writing to the message buffer: " + e);
		}  
		}
	
	}
