/*
 * Tests jar-name parsing, version comparison and three ways of handling duplicate jars in a
 * WEB-INF/lib tree. lib creates the jars as files that each contain their own name, and it returns
 * the lib directory. The tasks therefore take its grandparent, the folder above the app, as their
 * root. The cases cover renaming older copies, deleting older copies for listed prefixes, and a
 * servlet that refuses to start.
 */
package com.fennobex.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepeatJarsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File lib(String app, String[] jars) throws IOException {
		File lib = new File(tmp.getRoot(), app + "/WEB-INF/lib");
		for (int i = 0; i < jars.length; i++) {
			FileUtils.writeStringToFile(new File(lib, jars[i]), jars[i], "UTF-8");
		}
		return lib;
	}

	@Test
	public void parsesNamesAndComparesVersions() {
		StandardCompareVersion c = new StandardCompareVersion();
		// Each name is split into a prefix, a numeric version and the rest as a suffix. The second
		// case shows the prefix is expected in lower case, and the third shows that a suffix
		// starting with a dot is kept.
		FileEntity fe = c.parse(new File("poi-scratchpad-2.5.1-final-20040804.jar"));
		assertEquals("poi-scratchpad", fe.getPrefix());
		assertEquals("2.5.1", fe.getVersion());
		assertEquals("-final-20040804", fe.getLastfix());
		fe = c.parse(new File("Reflect-Util-1.0.1.jar"));
		assertEquals("reflect-util", fe.getPrefix());
		assertEquals("1.0.1", fe.getVersion());
		assertEquals("", fe.getLastfix());
		fe = c.parse(new File("waf-3.0.1.fix.jar"));
		assertEquals("waf", fe.getPrefix());
		assertEquals("3.0.1", fe.getVersion());
		assertEquals(".fix", fe.getLastfix());
		// A name with no numeric version part is expected to fail check.
		assertFalse(c.check(new File("commons-lang-abc.jar")));

		assertEquals(Boolean.TRUE, c.isHighVersion("1.2.1.0", "1.3.3"));
		assertEquals(Boolean.FALSE, c.isHighVersion("1.3.3", "1.2.1.0"));
		assertNull(c.isHighVersion("1.0.a", "1.0.b"));
	}

	@Test
	public void renamesOlderJars() throws IOException {
		File lib = lib("SmartPage", new String[]{"poi-3.0.jar", "poi-3.1.jar", "poi-3.2.jar", "poi-3.3.jar", "poi-3.4.jar",
				"poi-3.9.jar", "poi-ooxml-2.0.jar"});
		// isFindisHighVersion is expected to find poi-3.9.jar in lib as a higher version than
		// poi-3.4.jar.
		assertTrue(RemoveRepeatJars.isFindisHighVersion(new File(lib, "poi-3.4.jar"), lib));
		RemoveRepeatJars task = new RemoveRepeatJars();
		task.setDir(lib.getParentFile().getParent());
		task.execute();
		assertFalse(new File(lib, "poi-3.0.jar").exists());
		// Older copies are renamed with a .bak_jar. suffix plus today's yyyyMMdd date. This leaves
		// only two files with the jar extension, and poi-ooxml is treated as a prefix separate
		// from poi.
		assertTrue(new File(lib, "poi-3.0.bak_jar." + RemoveRepeatJars.formatDate(new Date(), "yyyyMMdd")).exists());
		assertEquals(2, FileUtils.listFiles(lib, new String[]{"jar"}, false).size());
		assertTrue(new File(lib, "poi-3.9.jar").exists());
		assertTrue(new File(lib, "poi-ooxml-2.0.jar").exists());
	}

	@Test
	public void deletesOlderJarsByPrefix() throws IOException {
		File lib = lib("FSS-Service", new String[]{"bp-connector-api-1.0.jar", "bp-connector-api-1.1.jar",
				"bp-connector-api-1.2.jar", "bp-connector-api-1.3.jar", "bp-connector-api-1.9.jar", "FWKW-j15-SNAPSHOT.jar"});
		RemoveRepeatJarsOrderByPrefix task = new RemoveRepeatJarsOrderByPrefix();
		task.setDir(lib.getParentFile().getParent());
		task.setNamePrefixes("FWKW-j15;bp-connector-api");
		// With renaming off, the older bp-connector-api jars are removed outright, leaving two
		// files. The SNAPSHOT jar has no numeric version and is expected to survive.
		task.setIsReName(false);
		task.execute();
		assertEquals(2, lib.list().length);
		assertTrue(new File(lib, "bp-connector-api-1.9.jar").exists());
		assertTrue(new File(lib, "FWKW-j15-SNAPSHOT.jar").exists());
	}

	@Test
	public void servletStartFailsOnRepeatedJars() throws Exception {
		File lib = lib("AppService", new String[]{"dom4j-2.0.jar", "ant-1.10.jar"});
		final String realPath = lib.getParentFile().getParent() + File.separator;
		// The proxies answer only getRealPath and getServletContext. getRealPath returns the app
		// root with a trailing separator, and every other call returns null.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{ServletContext.class}, (p, m, a) -> "getRealPath".equals(m.getName()) ? realPath : null);
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{ServletConfig.class}, (p, m, a) -> "getServletContext".equals(m.getName()) ? context : null);
		new CheckRepeatJarsServlet().init(config);

		// Adding dom4j-2.2 beside dom4j-2.0 creates the duplicate. The final count of three files
		// shows the servlet is expected to report it without removing either jar.
		lib("AppService", new String[]{"dom4j-2.2.jar"});
		try {
			new CheckRepeatJarsServlet().init(config);
			fail("重复Jar包应使启动失败");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("重复的Jar包"));
		}
		assertEquals(3, lib.list().length);
	}
}
