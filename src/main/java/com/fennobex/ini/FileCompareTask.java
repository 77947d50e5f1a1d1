/*
 * Ant task that compares a historical version directory (source) with a current one (target). It
 * checks that both exist, then runs Builder.batchGeneIni on that pair with rules loaded from
 * confPath and output going to outputPath. After that it runs VersionCheck on the same directories
 * with the two version strings. Ant fills the fields through the setters before it calls execute.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class FileCompareTask extends Task {
	/**
	 * Historical version directory. It is the source side for Builder and the history directory
	 * for VersionCheck.
	 */
	private String source;
	private String target;
	private String confPath;
	private String outputPath;
	private String curVersion;
	private String hisVersion;

	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public String getHisVersion() {
		return hisVersion;
	}

	public void setHisVersion(String hisVersion) {
		this.hisVersion = hisVersion;
	}

	public void execute() throws BuildException
	{
		List list = new ArrayList();
		DirectoryInfo dir = null;
		File sourceFile=new File(getSource());
		File targetFile=new File(getTarget());
		// Both directories must exist before any work starts. A missing one is printed and ends
		// the build with a RuntimeException, so neither step runs.
		if(!sourceFile.exists()==true){
			String msg = "历史版本目录不存在："+ getSource();
			System.out.println(msg);
			throw new RuntimeException(msg);
		}
		if(!targetFile.exists()==true){
			String msg = "当前版本目录不存在："+ getTarget();
			System.out.println(msg);
			throw new RuntimeException(msg);
		}
		File out = new File(getOutputPath());
		dir = new DirectoryInfo();
		dir.setSourceDir(getSource());
		dir.setTargetDir(getTarget());
		list.add(dir);
        // An IOException from Builder is rethrown unchecked. VersionCheck then never runs, because
        // it only starts after Builder returns.
        try {
            Builder.batchGeneIni(list, new LogicRuleVer(confPath), out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        VersionCheck vc = new VersionCheck();
        vc.setCurDir(new File(target));
        vc.setHisDir(new File(source));
        vc.setCurVersion(curVersion);
        vc.setHisVersion(hisVersion);
        vc.execute();

	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}


	public String getConfPath() {
		return confPath;
	}

	public void setConfPath(String confPath) {
		this.confPath = confPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

}
