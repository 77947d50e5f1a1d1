/*
 * Checks that two web application directories hold the expected build versions, read as
 * build.version from WEB-INF/version.properties under each. Callers set the directories and
 * expected versions through the setters, then call execute. A null expected version skips that
 * check entirely.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class VersionCheck {


	private File curDir;
	private File hisDir;
	private String curVersion;
	private String hisVersion;
	
	
	
	public File getCurDir() {
		return curDir;
	}



	public void setCurDir(File curDir) {
		this.curDir = curDir;
	}



	public File getHisDir() {
		return hisDir;
	}



	public void setHisDir(File hisDir) {
		this.hisDir = hisDir;
	}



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




	public void execute() {
		// Both paths are built up front, but a file is only read when its expected version is
		// non-null.
		File curVersionFile = new File(curDir+File.separator+"WEB-INF"+File.separator+"version.properties");
		File hisVersionFile = new File(hisDir+File.separator+"WEB-INF"+File.separator+"version.properties");
		// a mismatch in the current version only warns; a mismatch in the historical version fails
		if(curVersion!=null)
			if(!curVersion.trim().equals(getVersion(curVersionFile))){
				System.out.println("警告：可测试但版本信息不正确，"+curVersionFile.getAbsolutePath()+"版本不等"+curVersion);
			}
		if(hisVersion!=null)
			if(!hisVersion.trim().equals(getVersion(hisVersionFile))){
				throw new RuntimeException(hisVersionFile+"版本不等"+hisVersion);
			}
	}
	
	
	/**
	 * Loads the file as Java properties and returns build.version trimmed. A missing or unreadable
	 * file, or an absent key, throws RuntimeException, so even the warn-only current check can
	 * stop execute.
	 */
	public  String getVersion(File f){
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("找不到"+f,e);
		} catch (IOException e) {
			throw new RuntimeException("找不到"+f,e);
		}
		String version = p.getProperty("build.version");
		if(version == null) throw new RuntimeException("找不到build.version"+f);
		// Expected values are trimmed too, so " 1.2 " matches a file value of "1.2".
		return version.trim();
	}

}
