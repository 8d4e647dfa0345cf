/*
 * Wraps one WebSphere MQ queue manager session, used to send a message to a node. Callers run
 * setMQVars with the list from ApexConnect.readRow, then connQM. Next they call setPutOptions or
 * setGetOptions to open the queue and setMessage to build the message, and finish with commitMsg
 * and disconnQM. The queue manager, open queue, options and message are protected fields, so MqPut
 * works on the same state. For client transport, connQM writes the host, channel and port into
 * MQEnvironment's static fields, which later connections in the same process share.
 */
package LormeRel;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MqConnection {
	protected String mqHost; 
	protected String mqTransport;
	protected String mqMsgFmt;
	protected String mqChl; 
	protected String mqManager; 
	protected String porto; 
	protected int mqPort;
	protected String mqQueue; 
	protected int openOptions;
	protected int t_interval;
	protected MQQueueManager mqMgr;
	protected MQQueue mqQ;
	protected MQPutMessageOptions pmo;	
	protected MQGetMessageOptions gmo;
	protected MQMessage message;
	protected String repq;
	protected String msgfmt;
	protected String appiddata;
	protected String appOrigData;	
	protected byte[] correlID;
	protected String FeedName;
	protected String feedstr;
	protected String qtfstr;
	protected String dstdir;
	protected String direction;
	protected File dstfile;

	List<String> nodeConnInfo = new ArrayList<String>();

	static Logger logger= Logger.getLogger("PRISM");	

	public MqConnection(){		
		// Clearing MQException.log turns off the library's own exception logging; errors are
		// logged through log4j instead.
		MQException.log = null;
	}
	
	/**
	 * Reads the list by position: 0 host, 1 transport, 2 format, 3 channel, 4 queue manager, 5
	 * port, 6 queue. A shorter list throws IndexOutOfBoundsException, and a non-numeric port
	 * throws NumberFormatException.
	 */
	public void setMQVars(List<String> nodeConnInfo)  {	
				
		this.nodeConnInfo = nodeConnInfo;
		
		mqHost = this.nodeConnInfo.get(0).toString();

		mqTransport = this.nodeConnInfo.get(1).toString();
		
		mqMsgFmt = this.nodeConnInfo.get(2).toString();
		
		mqChl = this.nodeConnInfo.get(3).toString();
		
		mqManager = this.nodeConnInfo.get(4).toString();
			
		mqPort = Integer.parseInt(this.nodeConnInfo.get(5).toString());
		
		mqQueue = this.nodeConnInfo.get(6).toString();
		
		logger.info("Host Name: " + mqHost);
		logger.info("Transport Type: " + mqTransport);
		logger.info("Message Format: " + mqMsgFmt);
		logger.info("Channel Name: " + mqChl);
		logger.info("Queue Manager: " + mqManager);
		logger.info("Port Number: " + mqPort);
		logger.info("Queue Name: " + mqQueue);		
	}

	public void connQM() throws MQException{
		try{	
			// Only client transport sets these values; any other transport leaves MQEnvironment as
			// an earlier call left it.
			if(mqTransport.equalsIgnoreCase("client")){

				MQEnvironment.hostname = mqHost;
				MQEnvironment.properties.put("transport", "MQSeries Client");
				MQEnvironment.channel = mqChl;
				MQEnvironment.port    = mqPort;
			}

			logger.info("Connecting to Queue Manager: " + mqManager + "...");

			mqMgr = new MQQueueManager(mqManager);
			
			logger.info("Ok");


		} catch (MQException e) {
			// The new exception keeps the completion and reason codes, which PrismBacking logs.
			throw new MQException(e.completionCode,e.reasonCode,"Disconnect");
		}
	}


	/**
	 * Catches and logs any exception, so it can run from a caller's finally block.
	 */
	public void disconnQM(){
		try { 		
			// If the queue was never opened or fails to close, the disconnect still runs and the
			// exception is caught below.
			try {
				logger.info("Closing queue " + mqQueue + "...");

				mqQ.close(); 
			} finally {
				logger.info("Disconnecting from Queue Manager ...");

				mqMgr.disconnect();				 
			}

			logger.info("Ok.");

		}
		catch (MQException e) {                 
			
			logger.error("A WebSphere MQ error occurred : Completion code " + e.completionCode + " Reason code "
					+ e.reasonCode);
		}
		catch(Exception e){
			logger.error("Error Closing queue/disconnecting from Queue Manager");
		}
	}

	/**
	 * If accessQueue fails, the error is only logged and mqQ keeps its previous value; pmo is
	 * built either way.
	 */
	public void setPutOptions(){

		// open for output with identity context set
		int openFlags = 1040; 		

		try {			

			mqQ = mqMgr.accessQueue(mqQueue, openFlags);					
		}
		catch (MQException e) {                 		  
			logger.error("A WebSphere MQ error occurred : Completion code " + e.completionCode + " Reason code "
					+ e.reasonCode);
		}

		pmo = new MQPutMessageOptions();
		// The put options are built by adding separate flag values, so each one must be added only
		// once.
		pmo.options = 1024;
		pmo.options += 2;
		pmo.options += 8192;
		pmo.options += 32768;

	}

	/**
	 * Opens the queue for reading and builds get options with matchOptions 0 and waitInterval
	 * taken from t_interval.
	 */
	public void setGetOptions(){

		int openFlags = 8196;
		
		try {	
			mqQ = mqMgr.accessQueue(mqQueue, openFlags, null, null, null);
			logger.info("Opened queue " + mqQueue);
		} catch (MQException e) {
			logger.error("A WebSphere MQ error occurred : Completion code " + e.completionCode + " Reason code "
					+ e.reasonCode);
		}

		gmo = new MQGetMessageOptions();

		gmo.options = 3;
		gmo.options += 65536;
		gmo.matchOptions = 0; 
		gmo.waitInterval = t_interval;

	}

	/**
	 * If commit fails, the unit of work is backed out, so the put is undone rather than left
	 * pending.
	 */
	public void commitMsg(){

		try { 
			logger.info("Attempting to commit message... ");
			mqMgr.commit();
			logger.info("Committed.");
		} catch (MQException mqExcep) {
			try {
				logger.info("Problem committing message, backing out unit of work... ");
				mqMgr.backout();
				logger.info("Done.");
			}
			catch (MQException e) {
				logger.error("Unable to backout message.");
			}
		}
	}
	
	/**
	 * Builds a new message on each call and takes appiddata and repq as they are at that moment,
	 * so set them before calling.
	 */
	public void setMessage(){
		message = new MQMessage(); 
		// persistent message
		message.persistence = 1;
		message.applicationIdData = appiddata;
		message.replyToQueueName = repq;

	}

}
