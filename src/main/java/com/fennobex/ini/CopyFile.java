/*
 * An Ant task that deploys changes listed in three plain-text list files, where each line is a
 * path relative to both sourceDir and targetDir. execute reads the update, delete and insert
 * lists, then calls exec for updates, then inserts, and deletes last, so a path listed under both
 * insert and delete ends up removed. Updated jars go through copyJar and other files through
 * copyFile. A target directory ending in "smartpage" then gets a RemoveRepeatJars pass. A missing
 * source file or a failed delete throws, and the remaining entries are not processed.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.Task;

public class CopyFile extends Task{

	private String sourceDir;
	
	private String targetDir;
	
	/**
	 * The three list-file paths are relative by default, so they resolve against the process
	 * working directory, not sourceDir.
	 */
	private String updateFile="update.ini";
	
	private String deleteFile="delete.ini";
	
	private String insertFile="insert.ini";
	
	private String[] updateFiles = null;
	
	private String[] deleteFiles = null;
	
	private String[] insertFiles = null;
	
	/**
	 * When true, isSkipCopy limits every list to entries under WEB-INF/classes/ or
	 * WEB-INF/lib/BIZFLOW.
	 */
	private boolean bizflow = false;
	
	/**
	 * When true, update entries ending in /web.xml, /weblogic.xml or /common.properties are left
	 * unchanged in the target.
	 */
	private boolean publishTogether = false;

	public String getSourceDir() {
		return sourceDir;
	}
	
	public String getUpdateFile() {
		return updateFile;
	}
	
	public void setInsertFile(String insertFile) {
		this.insertFile = insertFile;
	}
	
	
	public String getInsertFile() {
		return insertFile;
	}

	public void setUpdateFile(String updateFile) {
		this.updateFile = updateFile;
	}

	public String getDeleteFile() {
		return deleteFile;
	}

	public void setDeleteFile(String deleteFile) {
		this.deleteFile = deleteFile;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}
	
	public boolean isBizflow() {
		return bizflow;
	}

	public void setBizflow(boolean bizflow) {
		this.bizflow = bizflow;
	}

	public boolean isPublishTogether() {
		return publishTogether;
	}

	public void setPublishTogether(boolean publishTogether) {
		this.publishTogether = publishTogether;
	}

	/**
	 * A missing list file gives an empty array, and read errors are printed and also give an empty
	 * array. For example, the line "WEB-INF\lib\a.jar \r" becomes "WEB-INF/lib/a.jar".
	 * String.split drops trailing empty lines, and blank lines in the middle come through as ""
	 * for exec to skip.
	 */
	public String[] getUpdateFiles() {
		try {
			File f = new File(updateFile);
			if(!f.exists())
				return new String[0];
				
			String updateFs = FileUtils.readFileToString(f);
			updateFs = updateFs.replaceAll("\r","");
			String[] list = updateFs.split("\n");
			for(int i=0;i<list.length;i++){
				list[i] = list[i].trim();
				list[i] = list[i].replaceAll("\\\\","/");
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	
	public String[] getInsertFiles() {
		try {
			File f = new File(insertFile);
			if(!f.exists())
				return new String[0];
				
			String insertFs = FileUtils.readFileToString(f);
			insertFs = insertFs.replaceAll("\r","");
			String[] list = insertFs.split("\n");
			for(int i=0;i<list.length;i++){
				list[i] = list[i].trim();
				list[i] = list[i].replaceAll("\\\\","/");
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	

	public String[] getDeleteFiles() {
		try {
			File f = new File(deleteFile);
			if(!f.exists())
				return new String[0];
				
			String deleteFs = FileUtils.readFileToString(f);
			deleteFs = deleteFs.replaceAll("\r","");
			String[] list = deleteFs.split("\n");
			for(int i=0;i<list.length;i++){
				list[i] = list[i].trim();
				list[i] = list[i].replaceAll("\\\\","/");
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	
	public void execute() {
		updateFiles  = getUpdateFiles();
		deleteFiles  = getDeleteFiles();
		insertFiles  = getInsertFiles();
		
		if(updateFiles==null)
			return;
		if(deleteFiles==null)
			return ;
		if(insertFiles==null)
			return ;
		
		System.out.println("安装源："+sourceDir+"\r\n"+"目标："+targetDir);

		exec(sourceDir,targetDir,updateFiles,"U");
		exec(sourceDir,targetDir,insertFiles,"I");
		exec(sourceDir,targetDir,deleteFiles,"D");
		
		if(targetDir.toLowerCase().endsWith("smartpage")){
			RemoveRepeatJars removeRepeatJars = new RemoveRepeatJars();
			removeRepeatJars.setDir(targetDir);
			removeRepeatJars.execute();
		}
		
		
	}
	
	/**
	 * The check is case-sensitive. In bizflow mode, "WEB-INF/lib/BIZFLOW-core.jar" is copied and
	 * "index.jsp" is skipped.
	 */
	private boolean isSkipCopy(String fs){
		if(!isBizflow())return false;
		boolean isLib = fs.indexOf("WEB-INF/lib/BIZFLOW")!=-1;
		boolean isClasses = fs.indexOf("WEB-INF/classes/")!=-1;
		if(!isLib&&!isClasses)return true;
		return false;
	}
	
	
	/**
	 * type selects the action: "D" deletes, "U" overwrites from source, "I" copies only when the
	 * target is absent. Any other value does nothing.
	 */
	public void exec(String sourceDir,String targetDir,String[] files,String type) {
		for(int i=0;i<files.length;i++){
			String fs = files[i];
			if(fs.trim().equals(""))
				continue;
			if(isSkipCopy(fs))continue;
			File sourceFile = new File(sourceDir+"/"+fs);
			File targetFile = new File(targetDir+"/"+fs);
			// A delete entry whose target is already absent is only logged, but a delete that
			// fails throws.
			if("D".equals(type)){
				if(targetFile.exists()){
					if(!targetFile.delete())
						throw new RuntimeException("无法删除"+targetFile+"文件");
					else System.out.println("删除文件："+targetFile);
				}else
					System.out.println("不存在要删除文件"+targetFile+"文件");
			}else if("U".equals(type)) {
				boolean endsWith = fs.endsWith("/web.xml")
									||  fs.endsWith("/weblogic.xml")
									||  fs.endsWith("/common.properties");
				if(isPublishTogether()&&endsWith)
					continue;
				if(sourceFile.exists()){
					if(sourceFile.getName().trim().toUpperCase().endsWith(".JAR")){
						copyJar(sourceFile, targetFile);
					}else{
						copyFile(sourceFile, targetFile);
					}
				}else
					throw new RuntimeException(sourceFile+"不存在,无法更新"+targetFile+"文件");
			}else if("I".equals(type)){
				// An insert never overwrites, so an existing target file is kept as it is.
				if(!targetFile.exists()){
					if(sourceFile.exists()){
						copyFile(sourceFile, targetFile);
						System.out.println("新增文件："+targetFile);
					}else
						throw new RuntimeException(sourceFile+"不存在,无法新增"+targetFile+"文件");
				}
			}
		}
	}

	/**
	 * jar文件复制
	 * @param sourceFile
	 * @param targetFile
	 */
	private void copyJar(File sourceFile, File targetFile) {
		try {
			// With matching names this is a plain copy. Otherwise, when
			// RemoveRepeatJars.isFindisHighVersion returns true for the target's directory, the
			// update is cancelled and logged.
			if(sourceFile.getName().equalsIgnoreCase(targetFile.getName())){
				copyFile(sourceFile, targetFile);
			}else if(RemoveRepeatJars.isFindisHighVersion(sourceFile,targetFile.getParentFile())){
				System.out.println("依据版本号智能复制规则"+sourceFile.getPath()+"文件更新操作被取消。");
			}else{
				copyFile(sourceFile, targetFile);
			}
		} catch(Throwable e) {
			e.printStackTrace();
			System.err.println(sourceFile.getPath()+"文件，依据版本号智能复制失败，程序将按照INI文件定义的内容进行后续的更新操作。");
			copyFile(sourceFile, targetFile);
		}
	}

	/**
	 * 普通文件复制
	 * @param sourceFile
	 * @param targetFile
	 */
	private void copyFile(File sourceFile, File targetFile) {
		try {
			FileUtils.copyFile(sourceFile, targetFile);
			if (System.getProperties().getProperty("os.name").toUpperCase()
					.indexOf("WINDOWS") != -1)
				rename(targetFile);
		} catch (IOException e) {
			// Wrapping the IOException in a RuntimeException aborts the whole exec loop, because
			// Ant's execute is declared here without checked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Recurses from the file up through each parent to the filesystem root, calling renameTo with
	 * the same path at every level.
	 */
	private void rename(File file){
		file.renameTo(file);
		if(file.getParent()!=null){
			rename(file.getParentFile());
		}
	}
	
	public static void main(String[] args){
		CopyFile cFile = new CopyFile();
		cFile.setSourceDir("C:/temp/hib");
		cFile.setTargetDir("C:/temp1/hib");
		// Only the update list is set here, so the insert and delete lists are read from
		// insert.ini and delete.ini in the working directory, if those files exist.
		cFile.setUpdateFile("C:/update.ini");
		cFile.execute();
	}
	
	
}
