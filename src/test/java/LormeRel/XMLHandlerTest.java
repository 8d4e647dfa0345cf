package LormeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Tests XMLHandler. It checks that a file which does not exist fails with
 * ParserConfigurationException, that schema errors are logged at ERROR level on the PRISM logger,
 * and that an XPath matching nothing gives null.
 */
public class XMLHandlerTest {

	@Test(expected = ParserConfigurationException.class)
	public void missingFileFailsAsAParserConfigurationError() throws Exception {
		new XMLHandler().getXMLDoc("AdminMissing.xml");
	}

	@Test
	public void documentsAreValidatedAgainstTheSchema() throws Exception {
		final List<String> errors = new ArrayList<String>();
		// The appender collects the rendered text of each logged event, so the test can inspect
		// what validation reported.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				errors.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		// With the ERROR threshold, only error-level events are collected.
		appender.setThreshold(Level.ERROR);
		Logger.getLogger("PRISM").addAppender(appender);
		try {
			new XMLHandler().getXMLDoc("AdminUpdateConfig.xml");
			assertEquals(0, errors.size());
			new XMLHandler().getXMLDoc("AdminGetConfig.xml");
			// AdminGetConfig.xml does not pass validation, and the logged error names the admin
			// element.
			assertTrue(errors.toString(), errors.toString().contains("'admin'"));
		} finally {
			// The appender is removed in finally so that it stops collecting from later tests.
			Logger.getLogger("PRISM").removeAppender(appender);
		}
	}

	@Test
	public void aValueThatMatchesNothingIsNull() throws Exception {
		XMLHandler xmlObj = new XMLHandler();
		xmlObj.getXMLDoc("AdminUpdateConfig.xml");
		// No feed has id 3, so the query matches nothing and the value is null.
		assertNull(xmlObj.getXMLValue("//feed[feed_id='3']/feedname/text()"));
	}
}
