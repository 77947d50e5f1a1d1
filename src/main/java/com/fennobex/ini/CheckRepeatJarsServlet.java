/*
 * At servlet startup, gets the web application's root directory from the context and logs it, then
 * runs a RemoveRepeatJars pass over that directory with setRemove(false).
 */
package com.fennobex.ini;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class CheckRepeatJarsServlet extends HttpServlet {
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String dir = config.getServletContext().getRealPath("/");
		File file = new File(dir);
		System.out.println("重复Jar包检查："+file.getAbsolutePath());
		RemoveRepeatJars rrj = new RemoveRepeatJars();
		rrj.setRemove(false);
		rrj.setDir(file.getAbsolutePath());
		rrj.execute();
	}
}
