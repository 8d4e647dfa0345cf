package LormeRel;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Test;

public class XMLHandlerTest {

	@Test(expected = ParserConfigurationException.class)
	public void missingFileFailsAsAParserConfigurationError() throws Exception {
		new XMLHandler().getXMLDoc("AdminMissing.xml");
	}
}
