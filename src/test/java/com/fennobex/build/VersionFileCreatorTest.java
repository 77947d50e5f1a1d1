/*
 * Runs VersionFileCreator for module CRM at version 1.2.11 against an in-memory H2 database that
 * is seeded once per class. It then reads back the properties and XML files the task writes. The
 * task gets its connection settings only from the jdbc.* system properties, so loadDatabase must
 * run before any task executes. The seeded rows put CRM on disk D1 but not on D2, which gives the
 * success path and the failure path.
 */
package com.fennobex.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionFileCreatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void loadDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this setup connection
		// closes, so the task's later connections still see the seeded rows.
		String url = "jdbc:h2:mem:release;DB_CLOSE_DELAY=-1";
		System.setProperty("jdbc.url", url);
		System.setProperty("jdbc.user", "sa");
		System.setProperty("jdbc.password", "");
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/com/fennobex/build/schema.sql'");
			st.execute("insert into modules values ('CRM', '1.2.10'), ('BASE', '3.0'), ('RPT', '2.1')");
			st.execute("insert into setup_disk_modules values ('D1', 'BASE', null), ('D1', 'CRM', '资金中心'), ('D2', 'BASE', null)");
			// Only the two rows for version 1.2.11 are expected in the output. The 1.2.10 row
			// pointing at BASE 2.9 checks that relations of other versions are left out.
			st.execute("insert into module_relations values ('CRM', '1.2.11', 'RPT', '2.1', null, 'down'),"
					+ " ('CRM', '1.2.11', 'BASE', '3.0', 'strong', 'up'), ('CRM', '1.2.10', 'BASE', '2.9', 'strong', 'up')");
		}
	}

	/**
	 * Every task targets CRM 1.2.11 and writes into the temporary folder; only the disk number
	 * varies between the tests.
	 */
	private VersionFileCreator task(String diskNo) {
		VersionFileCreator task = new VersionFileCreator();
		task.setId("CRM");
		task.setVersion("1.2.11");
		task.setOutputPath(tmp.getRoot().getPath());
		task.setDiskNo(diskNo);
		return task;
	}

	@Test
	public void writesVersionFiles() throws Exception {
		task("D1").execute();
		assertEquals("CRM.version=1.2.11", FileUtils.readFileToString(new File(tmp.getRoot(), "CRM.properties"), "UTF-8"));
		Element root = new SAXReader().read(new File(tmp.getRoot(), "CRM.xml")).getRootElement();
		assertEquals("1.2.11", root.element("module").attributeValue("version"));
		assertEquals("资金中心", root.elementText("publish-center-name"));
		// Relations are expected in BASE then RPT order. The RPT row's null type is expected as an
		// empty type attribute, which is why its string has a double space.
		List relations = root.element("module-relation-list").elements("module");
		assertEquals(2, relations.size());
		Element base = (Element) relations.get(0);
		assertEquals("BASE 3.0 strong up", base.attributeValue("name") + " " + base.attributeValue("version") + " "
				+ base.attributeValue("type") + " " + base.attributeValue("dir"));
		Element rpt = (Element) relations.get(1);
		assertEquals("RPT 2.1  down", rpt.attributeValue("name") + " " + rpt.attributeValue("version") + " "
				+ rpt.attributeValue("type") + " " + rpt.attributeValue("dir"));
	}

	@Test
	public void failsWhenDiskLacksModule() {
		try {
			task("D2").execute();
			fail("产品盘不含模块应失败");
		} catch (RuntimeException e) {
			// The full message is compared, so it must name both the disk and the module exactly.
			assertEquals("产品盘 D2 不存在模块 CRM......", e.getMessage());
		}
	}
}
