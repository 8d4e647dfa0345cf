/*
 * Backs the JSF pages of the admin client. It lists nodes from the database; when a node is
 * chosen, it fetches that node's connection details and sends it two admin requests over MQ.
 * getSetup configures logging and loads each file whose name starts with Admin into a static map
 * keyed by file name. sendMessage and getNodeConfig read request bodies from that map, so getSetup
 * must run before a node is chosen. getFeedDataList parses AdminUpdateConfig.xml with XMLHandler
 * and turns each feed entry into a FeedData.
 */
package LormeRel;

import com.ibm.mq.MQException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.faces.model.SelectItem;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.SAXException;

public class PrismBacking  {

	/**
	 * The folder of the settings and admin files, named by the system property prism.classes.
	 */
	static final String CLASSES_DIR = System.getProperty("prism.classes", "C:/Program Files/Apache Software Foundation/Tomcat 6.0/webapps/prism/WEB-INF/classes");

	private String name;
	private String dateTime;
	private List<SelectItem> nodes;
	private List<String> nodeConnInfo;
	private String chosenNode;
	private String lastOp;
	private String nodeStat;
	/**
	 * getNodes must run before setChosenNode, because readRow relies on the settings that
	 * readColumn loads.
	 */
	private ApexConnect acon = new ApexConnect();
	/**
	 * Non-null only while sendMessage is running.
	 */
	private MqPut mqputobj=null;
	private String command;
	private String setup;
	private String adminFileDir = CLASSES_DIR;	
	
	private	String nodeConfig;
	
	/**
	 * Static, so admin files loaded by one instance's getSetup are seen by every instance.
	 */
	private static MapAccess admMsgs = new MapAccess();
	
	private int feedDataListSize;
	
	private ArrayList<FeedData> dataList;
	
	static Logger logger= Logger.getLogger("PRISM");	
	
	/**
	 * Gives the weekday, the full month name, a two-digit day, the year and hh:mm:ss on a 24-hour
	 * clock; for example, a day of 5 becomes 05. getWeekdays leaves index 0 empty with Sunday at
	 * 1, so DAY_OF_WEEK indexes it directly, and MONTH is zero-based, which matches strMonths.
	 */
	public String getDateTime(){
		Calendar cal = new GregorianCalendar();
		
		String[] strMonths = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
		String[] days= new DateFormatSymbols().getWeekdays();



		int year = cal.get(Calendar.YEAR);
		String date = String.format("%02d", cal.get(Calendar.DATE));
		String hour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
		String minute = String.format("%02d", cal.get(Calendar.MINUTE));
		String second = String.format("%02d", cal.get(Calendar.SECOND));
		dateTime = days[cal.get(Calendar.DAY_OF_WEEK)]+" "+strMonths[cal.get(Calendar.MONTH)]+" "+date+" "+year+" "+hour+":"+minute+":"+second;
	
		return dateTime;	
	}
	
	/**
	 * Called for its side effects, which are configuring log4j and loading the admin files; it
	 * returns whatever the setup field holds.
	 */
	public String getSetup(){
		PropertyConfigurator.configure(adminFileDir + "/log4j.properties");
		
		logger.info("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		logger.info("Prism client started.");
		logger.info("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		
		try {
			logger.info("Reading administration files and setting up...");

			readAdminMessages(adminFileDir);
		} catch (FileNotFoundException e) {
			System.out.println("*** ARGH trying to access administration files ***");
			logger.error("An administration file access problem has occurred: Please contact the administration team.");
		}
		return setup;
	}
	/**
	 * list() returns null when the path isn't a readable directory, and that becomes
	 * FileNotFoundException. Files are listed from dirPath but opened under adminFileDir, so the
	 * two must be the same folder, as they are when getSetup calls this.
	 */
	public void readAdminMessages(String dirPath) throws FileNotFoundException {

		File adminDir = new File(dirPath);
		if (adminDir.list()==null){
			logger.error("Cannot find class directory admin message files.  Stopping.");
			throw new FileNotFoundException(dirPath);
		} else {
			logger.info("Into readAdminMessages - DONT NEED THIS MESSAGE");
		}

		FilenameFilter adminMsgFiles = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith("Admin");
			}
		};

		String adminMsgFileDir[] = adminDir.list(adminMsgFiles);	

		for (int i=0;i<adminMsgFileDir.length;i++){
			StringBuilder fileAsStr=new StringBuilder();
			File fName = new File(adminFileDir + "/"+adminMsgFileDir[i]);
			try { 
				BufferedReader in = new BufferedReader(new FileReader(fName));
				String line;

				try{
					while ((line = in.readLine()) != null)
					{
						fileAsStr.append(line); 
						// Every line, including the last, gets the platform line separator, so the
						// stored text ends with one.
						fileAsStr.append(System.getProperty("line.separator"));

					}
					// The map entry is written only after the whole file is read, so a file that
					// fails partway is logged and left out.
					admMsgs.putAdminMap(adminMsgFileDir[i],fileAsStr.toString());
				}
				finally{
					in.close();     		
				}
			}catch (IOException e) {
				logger.error("Problem reading administration file: " + fName);
				e.printStackTrace();  
			}
			// This runs even after a read error, so it follows the error line for that file.
			logger.info("Read admin file: " + fName);
		}
	}	
	
	
	/**
	 * Runs a new query on each call and returns ApexConnect's own list.
	 */
	public List<SelectItem> getNodes (){
		
		nodes = acon.readColumn();
		
		return nodes;
	}


	public void setNodes(List<SelectItem> nodes) {

		this.nodes = nodes;

	}

	public String getLastOp() {
		return lastOp;
	}
	
	public void setLastOp(String lastOp) {
		
		this.lastOp = lastOp;
		
	}

	public String getNodeStat() {

		return nodeStat;

	}

	public void setNodeStat(String nodeStat) {

		this.nodeStat = nodeStat;

	}

	public String getChosenNode() {
		return chosenNode;
	}
	
	/**
	 * Choosing a node loads its connection details, then sends two admin requests, config first
	 * and then status, each on its own connection.
	 */
	public void setChosenNode(String chosenNode) {
		
		this.chosenNode = chosenNode;
		
		logger.info("Working on node "+chosenNode);	
		logger.info("------------------------------------------------------------------------------------------------");
		
		nodeConnInfo = acon.readRow(this.chosenNode);
		
		sendMessage("Requesting config for node:","AdminGetConfig.xml");
		sendMessage("Requesting node status:", "AdminGetAllStatus.xml");

		setLastOp("Get Node Config");              
	}
	
	/**
	 * Sends the stored text of xmlAdmnFile to the node described by nodeConnInfo, running
	 * setMQVars, connQM, setPutOptions, setMessage, the put and the commit in that order.
	 */
	public void sendMessage(String logMsg, String xmlAdmnFile){
	
		// mqputobj is reset to null in the finally block, so each call builds, uses and tears down
		// its own connection, even when a step throws.
		if (mqputobj == null) {
			logger.info(logMsg);		
			
			mqputobj = new MqPut();
			try {
				mqputobj.setMQVars(nodeConnInfo);
				try {
					mqputobj.connQM();
					mqputobj.setPutOptions();	
					mqputobj.setMessage();
				} catch (MQException e) {
					System.out.println("*** ARGH trying to setup an MQ connection ***");
					logger.error("An error has occurred while connecting to the Queue Manager. Re-trying connection ...");
					logger.error("A WebSphere MQ error occurred : Completion code " + e.completionCode + " Reason code "+ e.reasonCode);
					// After a connect failure nothing is put; the finally block disconnects.

					logger.error("Waiting 30 seconds before attempting to re-connect to QM");
					return;
				} 
				// A file that getSetup did not load makes getAdminMap throw NullPointerException;
				// it leaves this method after the finally block disconnects.
				command = admMsgs.getAdminMap(xmlAdmnFile);
				

				mqputobj.putMQmsg(command);			
				// Commit is reached only after a successful put, because putMQmsg backs out and
				// rethrows on MQ errors.
				mqputobj.commitMsg();
			} catch (MQException e) {
				logger.error("A WebSphere MQ error occurred : Completion code " + e.completionCode + " Reason code "+ e.reasonCode);
			} finally {
				mqputobj.disconnQM();
				mqputobj=null;
			}
			logger.info("--------------------------------------");
			}
	}
			
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}

	public String getNodeConfig() {
		// Returns the raw admin text of AdminUpdateConfig.xml as loaded by getSetup.
		this.nodeConfig = admMsgs.getAdminMap("AdminUpdateConfig.xml");
		return nodeConfig;
	}

	/**
	 * If parsing fails, the error is only logged and the queries below still run on whatever
	 * XMLHandler holds.
	 */
	public ArrayList<FeedData> getFeedDataList(){

		XMLHandler xmlObj = new XMLHandler();

		String file = "AdminUpdateConfig.xml";
		dataList = new ArrayList<FeedData>();
		try {
			xmlObj.getXMLDoc(file);
		} catch (ParserConfigurationException exp) {
			logger.error("Problem parsing " + file);
			exp.printStackTrace();
		} catch (SAXException exp) {
			logger.error("Problem with SAX parse of " + file);
			exp.printStackTrace();
		} catch (IOException exp) {
			logger.error("IO error parsing " + file);
			exp.printStackTrace();
		}		
		String feedIds[] = xmlObj.getXMLList("//feed/feed_id/text()");


		for (String feed_id : feedIds) {
			FeedData feedData = new FeedData();
			// For ids 7 and 9, this runs //feed[feed_id='7']/feedname/text() and then the same
			// query for 9, giving two FeedData entries.
			String feedName = xmlObj.getXMLValue ("//feed[feed_id='" + feed_id + "']" + "/feedname/text()");
			feedData.setFeedId(feed_id);
			feedData.setFeedName(feedName);	 
			dataList.add(feedData);		
			}
		// The size is stored so that getFeedDataListSize matches the list from the latest call.
		setFeedDataListSize(dataList.size());

		return dataList;
	}

	public void setFeedDataList (ArrayList<FeedData> dataList){
		this.dataList=dataList;
	}

	public void setFeedDataListSize (int size){
		this.feedDataListSize = size;
	}
	public int getFeedDataListSize(){
		return feedDataListSize;
	}

}
