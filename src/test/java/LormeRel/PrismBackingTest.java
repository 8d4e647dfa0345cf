/*
 * Tests PrismBacking and ApexConnect against a local PostgreSQL prism database and queue folders
 * under mq/. Two test nodes are inserted into PRISM_NODES before the class runs and deleted after
 * it. Each test then reads the node list, chooses a node and checks the files its requests leave
 * in that node's queue folder, or it checks the config text, the date line and the feed list.
 */
package LormeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PrismBackingTest {
	/**
	 * Column 0 is the node name, column 2 the queue manager and column 4 the queue, as the tests
	 * index them. The rows fill the five placeholders of the insert in this order.
	 */
	private static final String[][] NODES = {
		{"TESTNODE1", "TEST.CHL1", "TESTQM1", "1414", "TEST.Q1"},
		{"TESTNODE2", "TEST.CHL2", "TESTQM2", "1415", "TEST.Q2"}};
	private PrismBacking backing = new PrismBacking();

	private static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/prism", "prism", "prism");
	}

	/**
	 * listFiles gives null when the folder does not exist yet, and the loop guard allows for that.
	 * The folder is returned without being created.
	 */
	static File emptyQueue(String qmgr, String queueName) {
		File queue = new File("mq/" + qmgr + "/" + queueName);
		File[] old = queue.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		return queue;
	}

	private static String classesFile(String name) throws IOException {
		// The expected message texts are read from the folder named by the prism.classes system
		// property.
		return new String(Files.readAllBytes(new File(System.getProperty("prism.classes"), name).toPath()), "UTF-8");
	}

	@BeforeClass
	public static void addNodes() throws SQLException {
		// Rows left behind by an earlier run are removed before the two rows are inserted again.
		removeNodes();
		try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("INSERT INTO PRISM_NODES VALUES (?, ?, ?, ?, ?)")) {
			for (String[] node : NODES) {
				for (int i = 0; i < node.length; i++)
					ps.setString(i + 1, node[i]);
				ps.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void removeNodes() throws SQLException {
		try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("DELETE FROM PRISM_NODES WHERE NODENAME IN (?, ?)")) {
			ps.setString(1, NODES[0][0]);
			ps.setString(2, NODES[1][0]);
			ps.executeUpdate();
		}
	}

	@Before
	public void setUp() {
		backing.getSetup();
	}

	@Test
	public void nodesListsEachRowOfTheNodeTable() {
		List<Object> values = new ArrayList<Object>();
		// The test uses contains rather than an exact match, since the table may hold other nodes
		// as well.
		for (SelectItem item : backing.getNodes())
			values.add(item.getValue());
		assertTrue(values.contains(NODES[0][0]));
		assertTrue(values.contains(NODES[1][0]));
	}

	@Test
	public void choosingANodePutsBothAdminRequestsOnItsQueue() throws IOException {
		File queue = emptyQueue(NODES[1][2], NODES[1][4]);
		backing.getNodes();
		backing.setChosenNode(NODES[1][0]);
		// Choosing node 2 writes two files, 1 and 2, one for each admin request in put order.
		assertEquals(2, queue.list().length);
		assertEquals(classesFile("AdminGetConfig.xml"), new String(Files.readAllBytes(new File(queue, "1").toPath()), "UTF-8"));
		assertEquals(classesFile("AdminGetAllStatus.xml"), new String(Files.readAllBytes(new File(queue, "2").toPath()), "UTF-8"));
		assertEquals("Get Node Config", backing.getLastOp());
	}

	@Test(expected = FileNotFoundException.class)
	public void aMissingAdminFolderIsReported() throws FileNotFoundException {
		backing.readAdminMessages("AdminMissing");
	}

	@Test
	public void readsGiveNoRowsWhenNoConnectionCanBeHad() throws SQLException {
		ApexConnect acon = new ApexConnect();
		// Holding one connection while the limit is 1 leaves no room for ApexConnect to connect.
		assertTrue(acon.readColumn().size() >= NODES.length);
		try (Connection held = db(); Statement st = held.createStatement()) {
			st.execute("ALTER DATABASE prism CONNECTION LIMIT 1");
			try {
				// Under the limit, readColumn gives an empty list, while readRow still gives three
				// entries.
				assertEquals(0, acon.readColumn().size());
				assertEquals(3, acon.readRow(NODES[0][0]).size());
			} finally {
				// The limit is reset in finally so that later tests and runs can connect again.
				st.execute("ALTER DATABASE prism CONNECTION LIMIT -1");
			}
		}
	}

	@Test
	public void aFailedRequestLeavesLaterRequestsWorking() {
		File queue = emptyQueue(NODES[0][2], NODES[0][4]);
		backing.getNodes();
		backing.setChosenNode(NODES[0][0]);
		try {
			// A request for a file that does not exist throws NullPointerException and adds
			// nothing to the queue.
			backing.sendMessage("Requesting a missing file:", "AdminMissing.xml");
			fail();
		} catch (NullPointerException e) {
		}
		backing.sendMessage("Requesting config for node:", "AdminGetConfig.xml");
		// The count is 2 from choosing the node, plus 0 from the failed request, plus 1 from the
		// config request, which gives 3.
		assertEquals(3, queue.list().length);
	}

	@Test
	public void nodeConfigIsTheTextOfAdminUpdateConfig() throws IOException {
		assertEquals(classesFile("AdminUpdateConfig.xml"), backing.getNodeConfig());
	}

	@Test
	public void dateTimeNamesTodayAndTheTime() {
		Date now = new Date();
		// The weekday uses the default locale while the month is in English, followed by a
		// trailing space before the time.
		String today = new SimpleDateFormat("EEEE").format(now) + new SimpleDateFormat(" MMMM dd yyyy ", Locale.ENGLISH).format(now);
		String dateTime = backing.getDateTime();
		assertTrue(dateTime, dateTime.startsWith(today));
		// After the prefix, exactly two digits, a colon, two digits, a colon and two digits must
		// follow. The actual value is passed as the failure message.
		assertTrue(dateTime, dateTime.substring(today.length()).matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void feedListGivesEachFeedItsOwnIdAndName() {
		List<FeedData> feeds = backing.getFeedDataList();
		assertEquals(2, backing.getFeedDataListSize());
		assertEquals("1 Prices", feeds.get(0).getFeedId() + " " + feeds.get(0).getFeedName());
		assertEquals("2 Trades", feeds.get(1).getFeedId() + " " + feeds.get(1).getFeedName());
	}
}
