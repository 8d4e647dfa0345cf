/*
 * Reads node data from an Oracle table for the UI. readColumn returns the first column of every
 * row as select items, and readRow builds one node's connection details for MQ. Each read builds a
 * caching OracleDataSource the first time it is needed, takes a connection from it, runs one
 * query, then closes the result set and the statement and hands the connection back. The
 * connection, statement and result set are instance fields shared by both reads. Both returned
 * lists are this object's own fields, cleared and refilled on each call. readRow relies on the
 * database settings that readColumn loads, so readColumn must run first on the same object.
 */
package LormeRel;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.faces.model.SelectItem;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ApexConnect {
	
		/**
		 * Database settings filled from apex.properties by getJDBCVars; they stay null until it
		 * has run.
		 */
		private String dbHost;
		private String dbSid;
		private String dbPort;		
		private String dbUsr;
		private String dbTable;
		private String dbPwd;	
		
		
		/**
		 * Built once by setupDS and kept for the object's life; its connection cache supplies conn
		 * for each read.
		 */
		private OracleDataSource ods;
		/**
		 * Set by dbOpenConn and null after a failed open; both reads test it before querying.
		 */
		private Connection conn;
		private PreparedStatement pstmt;
		private ResultSet rs ;
		private String nodeName;
		private String mqTransport;
		private String mqMsgFmt;
		/**
		 * readColumn returns this list itself, so each call clears and refills a list a caller may
		 * still hold.
		 */
		ArrayList<SelectItem> nodes = new ArrayList<SelectItem>();
		/**
		 * After readRow: index 0 is the node name, 1 the transport, 2 the message format, then
		 * columns 2 to 5 of each matching row. MqConnection.setMQVars reads indexes 0 to 6.
		 */
		ArrayList<String> nodeConnInfo = new ArrayList<String>();	

		List<Object> nods = null;	
		
		static Logger logger;
		static {
			logger = Logger.getLogger("PRISM");
		}


	public ApexConnect(){		
		prepList();

	}


	/**
	 * Replaces nods with a new empty list and returns it.
	 */
	public List<Object> prepList(){		
		nods = new ArrayList<Object>();
		return nods;
	}

	/**
	 * Turns connection caching on with a cache MinLimit of 5 and builds the URL in the thin
	 * host:port:SID form.
	 */
	private void setupDS (){

		try{
			logger.info("Setting up Data Source");

			ods = null;
			
			ods = new OracleDataSource();

			ods.setUser(dbUsr);
			ods.setPassword(dbPwd);
			
			ods.setConnectionCachingEnabled(true);
			ods.setConnectionCacheName("PrismCache");
			Properties cacheProperties = new Properties ();
			cacheProperties.setProperty("MinLimit", "5");
			ods.setConnectionCacheProperties(cacheProperties);
			
			
			ods.setURL("jdbc:oracle:thin:@"+dbHost+":"+dbPort+":"+dbSid);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("SQLException caught");
			// Walks the getNextException chain so that every linked error is logged, not just the
			// first.
			while (e != null) {
				logger.error("SQLState: " + e.getSQLState());
				logger.error("Message: " + e.getMessage());                
				logger.error("Error Code: " + e.getErrorCode());
				e = e.getNextException();

				logger.error("------------------------------------------------------------------------------------------------");
			}
		}
	}
	
	   /**
	    * Auto-commit is turned off, and that is why the read methods call rollback on conn when a
	    * query fails.
	    */
	   private void dbOpenConn(){
			try{
			    logger.info("Retrieving DB connection from cache...");
				conn = ods.getConnection();
				conn.setAutoCommit(false);
				logger.info("Done.");
		      
			} catch (SQLException e) {
		    	// On failure conn is cleared, so the read is skipped rather than run on the closed
		    	// connection of an earlier read.
		    	conn = null;
		    	logger.error("Error Connecting to database " + dbSid + ": " + e.getMessage());
			}
		}
	   
		/**
		 * Neither step rethrows a database error, so a failure shows only as conn being null.
		 */
		private void openDst() throws FileNotFoundException {
			if (ods == null){
				setupDS();
			}
			dbOpenConn();
		}
	
		/**
		 * A missing key leaves its field null; if the file can't be read, the fields keep their
		 * earlier values.
		 */
		private void getJDBCVars() {
			Properties prop = new Properties();   
			try{
				prop.load(new FileReader(PrismBacking.CLASSES_DIR + "/apex.properties"));
				dbHost = prop.getProperty("dbHost");
				dbPort = prop.getProperty("dbPort");
				dbSid  = prop.getProperty("dbSid");			
				dbUsr  = prop.getProperty("dbUsr");
				dbPwd = prop.getProperty("dbPwd");			
				dbTable = prop.getProperty("dbTable");
			} catch (IOException e) {
				logger.error("Error loading properties file apex.properties");
				e.printStackTrace();
			}
		}
		/**
		 * With caching on, close hands the connection back to the data source's cache.
		 */
		private void dbReturnConn(){
		     
		     try{
			    logger.info("Returning connection to cache...");
		    	conn.close();
				logger.info("Done.");
			} catch (SQLException e) {
		       System.err.println ("Error disconnecting from "+dbSid);
			}
		}
		private void closeDst(){
			dbReturnConn();
		}
		/**
		 * Returns the list empty when no connection opens; if the query fails partway, it returns
		 * the rows added before the failure.
		 */
		public List<SelectItem> readColumn(){
		
		getJDBCVars();
	
		nodes.clear();
	
		PropertyConfigurator.configure(PrismBacking.CLASSES_DIR + "/log4j.properties");
		
			try {
				openDst();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if (conn == null)
				return nodes;
			try {
				logger.info("Extracting available Prism nodes list from DB table " + dbTable + " on database " + dbSid);

				// The table name comes from the settings file and is joined into the SQL, because
				// a JDBC bind parameter can't stand for a table name.
				pstmt = conn.prepareStatement("SELECT * FROM "+dbTable);
				pstmt.execute();
				rs = pstmt.getResultSet();

				while (rs.next()) {
					nodes.add(new SelectItem(rs.getString(1)));
				}
			} catch (SQLException e) {
				e.printStackTrace();
				try {
	                conn.rollback();
	            }
	            catch(SQLException rollbackEx) {
	                logger.error("Cannot rollback read from Apex database:"+rollbackEx);
	            }
				finally {
					try {
						if (pstmt != null)
							pstmt.close();
					}
					catch (SQLException closeEx) {
						logger.error("Unable to close prepared statement:"+closeEx);
					}
				}
			} finally {
				// Fields are nulled after closing so the next read starts fresh. The connection is
				// returned last, after its statement and result set.
				if (rs != null) {
					try {
						rs.close();
					} 
					catch (SQLException sqlEx) { }

					rs = null;
				}
				if (pstmt != null) {
					try {
						pstmt.close();
					} 
					catch (SQLException sqlEx) { }

					pstmt = null;
				}
				if (conn != null)
					closeDst();
			}
			logger.info("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			return nodes;
		}
			
		/**
		 * Transport and message format come from mq.properties and are the same for every node;
		 * they fill indexes 1 and 2 of nodeConnInfo.
		 */
		private void getMQVars() {
			Properties prop = new Properties();   
			try{
				prop.load(new FileReader(PrismBacking.CLASSES_DIR + "/mq.properties"));
				
				mqTransport = prop.getProperty("mqTransport");
				mqMsgFmt = prop.getProperty("mqMsgFmt");

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses dbTable and the data source that readColumn set up, because it does not load
		 * apex.properties itself.
		 */
		public List<String> readRow(String nodeName){
			
			this.nodeName = nodeName;		
			
			getMQVars();
			
			nodeConnInfo.clear();
			
			// For node N with one matching row whose columns 2 to 5 hold a, b, c and d, the list
			// becomes [N, transport, format, a, b, c, d]: seven entries, the count setMQVars
			// reads.
			nodeConnInfo.add(nodeName);
			
			nodeConnInfo.add(mqTransport);
			nodeConnInfo.add(mqMsgFmt);
			

			try {
				openDst();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// Without a connection, only the three entries added above are returned.
			if (conn == null)
				return nodeConnInfo;
			
			try {
				logger.info("Accessing " + dbTable + " on " + dbSid + " database for node " + this.nodeName);
				
				pstmt = conn.prepareStatement("SELECT * FROM "+dbTable+" WHERE NODENAME = ?");
				pstmt.setString(1, this.nodeName);
			
				pstmt.execute();

				rs = pstmt.getResultSet();
				while (rs.next()) {
					
					// Each matching row adds four entries; with several rows, setMQVars reads only
					// the first seven.
					for (int i = 2; i <= 5; i++){
					nodeConnInfo.add(rs.getString(i));
					
					}
					}
			} catch (SQLException e) {
				e.printStackTrace();
				try {
	                conn.rollback();
	            }
	            catch(SQLException rollbackEx) {
	                logger.error("Cannot rollback read from Apex database:"+rollbackEx);
	            }
				finally {
					try {
						if (pstmt != null)
							pstmt.close();
					}
					catch (SQLException closeEx) {
						logger.error("Unable to close prepared statement:"+closeEx);
					}
				}
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} 
					catch (SQLException sqlEx) { }

					rs = null;
				}
				if (pstmt != null) {
					try {
						pstmt.close();
					} 
					catch (SQLException sqlEx) { }

					pstmt = null;
				}
				if (conn != null)
					closeDst();
			}
			logger.info("------------------------------------------------------------------------------------------------");
				return nodeConnInfo;
		}
	}
