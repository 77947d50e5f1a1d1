/*
 * Tests the upgrade-list tooling. FileCompareTask compares a history app tree with a current one
 * and writes update.ini, insert.ini and delete.ini. Builder.batchGeneIni does the same for several
 * directory pairs, and CopyFile applies such lists to a deployed tree. compareTask builds both
 * trees and the filter files under conf and returns a configured task, with the history version as
 * the only input that varies. The expected list entries are paths relative to the app root.
 */
package com.fennobex.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpgradeListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(String path, String content) throws IOException {
		FileUtils.writeStringToFile(new File(tmp.getRoot(), path), content, "UTF-8");
	}

	private String read(String path) throws IOException {
		return FileUtils.readFileToString(new File(tmp.getRoot(), path), "UTF-8");
	}

	/**
	 * The lists are compared as sets, so the tests don't depend on the order in which lines are
	 * written.
	 */
	private HashSet lines(String path) throws IOException {
		return new HashSet(FileUtils.readLines(new File(tmp.getRoot(), path), "UTF-8"));
	}

	private FileCompareTask compareTask(String hisVersion) throws IOException {
		write("his/SmartPage/WEB-INF/version.properties", "build.version=1.0");
		write("his/SmartPage/same.jsp", "same");
		write("his/SmartPage/changed.jsp", "old");
		write("his/SmartPage/gone.jsp", "gone");
		write("his/SmartPage/kept.jsp", "kept");
		write("his/SmartPage/WEB-INF/classes/common.properties", "a=1");
		write("cur/SmartPage/WEB-INF/version.properties", "build.version=1.1");
		write("cur/SmartPage/same.jsp", "same");
		write("cur/SmartPage/changed.jsp", "new");
		write("cur/SmartPage/WEB-INF/lib/new-1.0.jar", "new");
		write("cur/SmartPage/filtered.jsp", "filtered");
		write("cur/SmartPage/WEB-INF/classes/common.properties", "a=2");
		write("cur/SmartPage/WEB-INF/classes/page.properties", "p=1");
		// The update filter is expected to add js/manual.js, which exists in neither tree, and to
		// exclude filtered.jsp despite the blank line and surrounding spaces. The delete filter
		// keeps kept.jsp out of delete.ini.
		write("conf/updateFilter.properties", "+js/manual.js\n\n  -filtered.jsp  \n");
		write("conf/deleteFilter.properties", "-kept.jsp\n");
		FileCompareTask task = new FileCompareTask();
		task.setSource(new File(tmp.getRoot(), "his/SmartPage").getPath());
		task.setTarget(new File(tmp.getRoot(), "cur/SmartPage").getPath());
		task.setConfPath(new File(tmp.getRoot(), "conf").getPath());
		task.setOutputPath(new File(tmp.getRoot(), "out").getPath());
		// curVersion 9.9 differs from the current tree's build.version of 1.1, yet
		// writesUpgradeLists passes. So only the history version is expected to be checked against
		// version.properties.
		task.setCurVersion("9.9");
		task.setHisVersion(hisVersion);
		return task;
	}

	@Test
	public void writesUpgradeLists() throws IOException {
		compareTask("1.0").execute();
		// The new jar is expected in update.ini, while the new page.properties goes to insert.ini.
		// common.properties changed but appears in neither list, and the identical same.jsp is
		// left out.
		assertEquals(new HashSet(Arrays.asList(new String[]{"WEB-INF/version.properties", "changed.jsp",
				"WEB-INF/lib/new-1.0.jar", "js/manual.js"})), lines("out/update.ini"));
		assertEquals(new HashSet(Arrays.asList(new String[]{"WEB-INF/classes/page.properties"})), lines("out/insert.ini"));
		assertEquals(new HashSet(Arrays.asList(new String[]{"gone.jsp"})), lines("out/delete.ini"));
	}

	@Test
	public void batchGeneIniKeepsEveryPairsLists() throws IOException {
		List list = new ArrayList();
		String[] apps = {"SmartPage", "AppService"};
		for (int i = 0; i < apps.length; i++) {
			write("his/" + apps[i] + "/" + apps[i] + ".jsp", "old");
			write("cur/" + apps[i] + "/" + apps[i] + ".jsp", "new");
			DirectoryInfo di = new DirectoryInfo();
			di.setSourceDir(new File(tmp.getRoot(), "his/" + apps[i]).getPath());
			di.setTargetDir(new File(tmp.getRoot(), "cur/" + apps[i]).getPath());
			list.add(di);
		}
		// Running twice into the same output directory must leave each pair's entry once and in
		// list order. This means a later run is expected to replace update.ini rather than append
		// to it.
		Builder.batchGeneIni(list, null, new File(tmp.getRoot(), "out"));
		Builder.batchGeneIni(list, null, new File(tmp.getRoot(), "out"));
		assertEquals(Arrays.asList(apps[0] + ".jsp", apps[1] + ".jsp"),
				FileUtils.readLines(new File(tmp.getRoot(), "out/update.ini"), "UTF-8"));
	}

	@Test
	public void failsOnWrongHistoryVersion() throws IOException {
		try {
			compareTask("0.9").execute();
			fail("历史版本号不一致应失败");
		} catch (RuntimeException e) {
			// The history tree holds 1.0, so passing 0.9 is expected to fail with a message naming
			// the wrong version.
			assertTrue(e.getMessage().contains("版本不等0.9"));
		}
	}

	@Test
	public void copyFileAppliesLists() throws IOException {
		write("src/SmartPage/changed.jsp", "new");
		write("src/SmartPage/WEB-INF/lib/poi-3.1.jar", "poi31");
		write("src/SmartPage/WEB-INF/classes/page.properties", "p=new");
		write("src/SmartPage/WEB-INF/classes/pms.properties", "m=1");
		write("app/SmartPage/changed.jsp", "old");
		write("app/SmartPage/gone.jsp", "gone");
		write("app/SmartPage/WEB-INF/lib/poi-3.0.jar", "poi30");
		write("app/SmartPage/WEB-INF/classes/page.properties", "p=local");
		// The lines end in CRLF and the poi-3.1 entry uses backslashes, so CopyFile is expected to
		// accept both separators.
		write("update.ini", "changed.jsp\r\nWEB-INF\\lib\\poi-3.1.jar\r\n");
		write("insert.ini", "WEB-INF/classes/page.properties\r\nWEB-INF/classes/pms.properties\r\n");
		write("delete.ini", "gone.jsp\r\n");
		CopyFile task = new CopyFile();
		task.setSourceDir(new File(tmp.getRoot(), "src/SmartPage").getPath());
		task.setTargetDir(new File(tmp.getRoot(), "app/SmartPage").getPath());
		task.setUpdateFile(new File(tmp.getRoot(), "update.ini").getPath());
		task.setInsertFile(new File(tmp.getRoot(), "insert.ini").getPath());
		task.setDeleteFile(new File(tmp.getRoot(), "delete.ini").getPath());
		// The expected effects are these. The update overwrites changed.jsp. The insert adds
		// pms.properties but keeps the existing page.properties. The delete removes gone.jsp.
		// Adding poi-3.1.jar leaves no poi-3.0.jar under that name, with two entries in lib.
		task.execute();
		assertEquals("new", read("app/SmartPage/changed.jsp"));
		assertEquals("p=local", read("app/SmartPage/WEB-INF/classes/page.properties"));
		assertEquals("m=1", read("app/SmartPage/WEB-INF/classes/pms.properties"));
		assertFalse(new File(tmp.getRoot(), "app/SmartPage/gone.jsp").exists());
		assertEquals(2, new File(tmp.getRoot(), "app/SmartPage/WEB-INF/lib").list().length);
		assertFalse(new File(tmp.getRoot(), "app/SmartPage/WEB-INF/lib/poi-3.0.jar").exists());

		// The same task is run again with an update entry that is missing from the source tree,
		// and it is expected to fail rather than skip the entry.
		write("update.ini", "missing.jsp\r\n");
		try {
			task.execute();
			fail("更新的源文件不存在应失败");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("无法更新"));
		}
	}
}
