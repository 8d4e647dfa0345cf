package LormeRel;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Keeps the last parsed document; each getXMLDoc call replaces the document that the query methods
 * read.
 */
public class XMLHandler {
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private DocumentBuilderFactory dbf;
	private DocumentBuilder db;
	private Document document;
	static Logger logger = Logger.getLogger("PRISM");
	
	
	// xmlFile is the name of the xml file, e.g. prismconfig.xml
	public Document getXMLDoc(String xmlFile) throws ParserConfigurationException, SAXException, IOException  {
		// xmlFile is appended to the classes folder (system property prism.classes), so it must
		// be a bare name or a path relative to that directory.
		String xmlPath = PrismBacking.CLASSES_DIR + "/" + xmlFile;
		
		// create a file object referencing the xmlfile
		File file = new File(xmlPath);
	
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			// make the parser namespace aware
			dbf.setNamespaceAware(true);
			
			
			// DTD validation stays off: the schema set below validates the document
			dbf.setValidating(false);
			
			// define the schema to use for validation
			String schemaFile =  PrismBacking.CLASSES_DIR + "/prismconfig.xsd";
			
			// defines which schema language to use if not set in the XML file
			SchemaFactory schemaFactory = SchemaFactory.newInstance(W3C_XML_SCHEMA);

			// Load the schema file; fails if it cannot be read or parsed
			schemaFactory.newSchema(new File(schemaFile));

			Source[] schemaSources = new Source[] {
				new StreamSource(schemaFile)
			};

			// Set the schema for validation 
			dbf.setSchema(schemaFactory.newSchema(schemaSources));

			// The builder takes the factory's settings when it is created, so it comes last
			db = dbf.newDocumentBuilder();

			// Register custom ErrorHandler
			db.setErrorHandler( new XMLErrorHandler() );

			// Parse the xml file
			document = db.parse(file);
			
		}

		catch (IOException e) {
			if (logger != null)
				logger.error("File error reading XML file: " + e);
			else
				// without a logger, print to the console
				System.out.println("File error reading XML file: " + e);
			// The original IOException is only logged; the thrown exception carries no message.
			throw new ParserConfigurationException();
		} 
		catch (SAXParseException e) {
			// This catch must stay above the SAXException catch, because SAXParseException is a
			// subclass of it.
			if (logger != null)
				logger.error("SAXParseException Exception reading "+file+" : "+e.getMessage() );
			else
				// without a logger, print to the console
				System.out.println("SAXParseException Exception reading "+file+" :"+e.getMessage() + " at line " + e.getLineNumber());
			throw new ParserConfigurationException(e.getMessage());
		} 
		catch (SAXException e) {
			if (logger != null)
				logger.error("SAXException Exception reading "+file+" : "+e.getMessage() );
			else 
				// without a logger, print to the console
				System.out.println("SAXException Exception reading "+file+" :"+e.getMessage());
		

			throw new ParserConfigurationException(e.getMessage());
		}
		
		// Also kept in the field so later queries run against it.
		return document;
	}

	
	/**
	 * Requires getXMLDoc to have run first. Returns null if the expression fails to compile or
	 * evaluate.
	 */
	public NodeList queryXpath(String XMLExpression) {
		NodeList readXML = null;
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression expression;

		try {
			expression = xpath.compile(XMLExpression);
			readXML = (NodeList)expression.evaluate(document,
					XPathConstants.NODESET);	
		} catch (XPathExpressionException e) {
			logger.error("Error processing Xpath query" + e.getMessage());
		}
		return readXML;
	}
	
	public String[] getXMLList(String XMLExpression) {
		NodeList readXML = queryXpath(XMLExpression);

		String[] retVal = new String[readXML.getLength()];
		for (int i = 0; i < retVal.length; i++ )
			retVal[i] = readXML.item(i).getNodeValue();

		return retVal;
	}
	
	/**
	 * Only the first match is returned; further matches are ignored. Returns null if nothing
	 * matches.
	 */
	public String getXMLValue(String XMLExpression) {

		NodeList readXML = queryXpath(XMLExpression);
		//if the XPath expression is successful but no value is matched
		if (readXML.getLength() == 0) {
			if (logger != null) {
				logger.error("Problem reading value from Prism config file: " + XMLExpression + ". ");
				logger.error("Exiting Prism");
			} else {
				// without a logger, print to the console
				System.out.println("Problem reading value from Prism config file: " + XMLExpression + ". ");
				System.out.println("Exiting Prism");
			}
			return null;
		}
		
		String retVal = null;
		try {
			// Returns null if the DOM throws while reading the value.
			retVal = readXML.item(0).getNodeValue();
		} catch (DOMException e ) {
			logger.error("Problem reading value from Prism config file: " + XMLExpression + ". " + e.toString());
		}
			
		return retVal;
	}

	/**
	 * SAX error handler that logs all parser warnings and errors.
	 */
	private static class XMLErrorHandler implements ErrorHandler {
		/**
		 * Each method only logs and returns, so warnings and recoverable errors do not stop the
		 * parse. Warnings are also logged at error level.
		 */
		public void warning( SAXParseException exception ) throws SAXException {
			logger.error(exception.getMessage());
		}
		public void error( SAXParseException exception ) throws SAXException {
			logger.error(exception.getMessage());
		}
		public void fatalError( SAXParseException exception ) throws SAXException {
			logger.error(exception.getMessage());
		}
	}
}
