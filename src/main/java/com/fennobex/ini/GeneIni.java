/*
 * Command-line entry that runs only the Builder.batchGeneIni step for one fixed pair of old and
 * new directories. Rules and output both come from one fixed directory, and no VersionCheck runs.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeneIni {


	public static void main(String[] args)throws IOException {
		List list = new ArrayList();
		DirectoryInfo dir = null;
		String source = "D:/bj/webgate_old/webgate";
		String target = "D:/bj/webgate_new/webgate";
		String confPath = "D:/test/";
		File out = new File("D:/test/");
		dir = new DirectoryInfo();
		dir.setSourceDir(source);
		dir.setTargetDir(target);
		list.add(dir);

		Builder.batchGeneIni(list, new LogicRuleVer(confPath), out);
	}

}
