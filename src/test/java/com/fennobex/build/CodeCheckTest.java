/*
 * Runs the CodeCheck build task on a temporary web output tree and checks both stdout and the
 * exception it throws. cleanOutput builds a compliant WEB-INF layout, and check runs the task for
 * a directory and a module id. One test expects the run to pass. The other adds six offending
 * files and expects every one of their paths to be printed before the task fails.
 */
package com.fennobex.build;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String path, String content) throws IOException {
		File f = new File(tmp.getRoot(), path);
		// Files are written in GBK, the same charset used below to read the bundled tld resource.
		FileUtils.writeStringToFile(f, content, "GBK");
		return f;
	}

	/** 符合集成规范的构建输出 */
	private File cleanOutput() throws IOException {
		write("web/WEB-INF/web.xml", "<web-app/>");
		// This copies the tld that sits next to CodeCheck on the classpath, so it matches the
		// reference. printsEveryFinding overwrites it with different content to provoke a finding.
		write("web/WEB-INF/nstc.tld", IOUtils.toString(CodeCheck.class.getResourceAsStream("nstc.tld"), "GBK"));
		write("web/WEB-INF/classes/com/fennobex/A.class", "a");
		write("web/WEB-INF/classes/common.properties", "a=1");
		write("web/WEB-INF/lib/commons-io-2.22.0.jar", "j");
		write("web/WEB-INF/lib/fennobex-build-tools-1.0.jar", "j");
		write("web/WEB-INF/lib/poi-3.9.jar", "j");
		write("web/IBT-ROOT/index.jsp", "i");
		return new File(tmp.getRoot(), "web");
	}

	private void check(File dir, String moduleId) {
		CodeCheck task = new CodeCheck();
		task.setDir(dir.getPath());
		task.setModuleId(moduleId);
		task.execute();
	}

	@Test
	public void passesCleanOutputAndUncheckedModule() throws IOException {
		File dir = cleanOutput();
		check(dir, "IBT");
		// The stray file is added only after the IBT run, so the CRM run is expected to skip
		// whatever check would reject it.
		write("web/stray.txt", "s");
		check(dir, "CRM");
	}

	@Test
	public void printsEveryFinding() throws IOException {
		File dir = cleanOutput();
		File[] findings = {
				write("web/WEB-INF/classes/stray.txt", "s"),
				write("web/WEB-INF/stray.xml", "s"),
				write("web/index.html", "s"),
				write("web/WEB-INF/lib/unknown-1.0.jar", "j"),
				write("web/WEB-INF/lib/servlet-api-2.5.jar", "j"),
				write("web/WEB-INF/nstc.tld", "<taglib/>")};
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Stdout is swapped for a UTF-8 buffer and restored in finally, so later tests get the
		// real stream back even when an assertion fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			check(dir, "IBT");
			fail("违反集成规范应失败");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("JAR 检查未能通过"));
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		for (int i = 0; i < findings.length; i++) {
			assertTrue(findings[i] + " 未报告", text.contains(findings[i].getPath()));
		}
		// findings[4] is the servlet-api jar and must follow the forbidden-jar prefix; findings[3]
		// is the unknown jar and must follow the outside-the-spec prefix.
		assertTrue(text.contains("禁止使用此jar包:" + findings[4]));
		assertTrue(text.contains("检查到规范外的jar包:" + findings[3]));
	}
}
