/*
 * Runs the same backup pass over WEB-INF/lib as the plain task, with two differences. A source jar
 * is accepted when the text before its last dash appears in a semicolon-separated prefix list, and
 * names are split into component and version at that last dash. Candidate jars are checked only by
 * the default rule, without the list. With isReName on, flagged jars are renamed to dated backups.
 * Otherwise they are deleted and a message is printed in place of failing.
 */
package com.fennobex.ini;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RemoveRepeatJarsOrderByPrefix extends Task {

	private static AbstractCompareVersion comparer = new StandardCompareVersion();
	private String dir;
	/**
	 * Semicolon-separated prefixes; this must be set before execute, which splits it.
	 */
	private String NamePrefixes;
	private boolean isReName = true;
	private List removeList = new ArrayList();

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getNamePrefixes() {
		return NamePrefixes;
	}

	public void setNamePrefixes(String NamePrefixes) {
		this.NamePrefixes = NamePrefixes;
	}

	/**
	 * Returns the rename flag, which is set through setIsReName.
	 */
	public boolean getIsRemove() {
		return isReName;
	}

	public void setIsReName(boolean isReName) {
		this.isReName = isReName;
	}

	/**
	 * execute only appends to this list, so a caller-supplied list collects the flagged files next
	 * to anything already in it.
	 */
	public void setRemoveList(List removeList) {
		this.removeList = removeList;
	}

	public List getRemoveList() {
		return removeList;
	}

	private String getBakName(String name)
	{
		name = name.substring(0,name.length()-4)+".bak_jar."+formatDate(new Date(),"yyyyMMdd");
		return name;
	}

	public static String formatDate(Date date, String pattern) {
		if(date == null){
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	public void execute() throws BuildException {

		//只处理约定的应用目录
		if(dir.toLowerCase().endsWith("smartpage")==false && dir.endsWith("AppService")==false&& dir.endsWith("FSS-Service")==false&& dir.endsWith("SMS-Service")==false)
		{
			return;
		}

		File f = new File(dir+File.separator+"WEB-INF"+File.separator+"lib");
		if(f.exists() == false)
		{
			return;
		}

		File[] files = f.listFiles();

		// 名称前缀以分号分隔
		List NamePrefixesList = new ArrayList();
		// split drops trailing empty entries, but an inner one, as in a;;b, stays. An empty prefix
		// matches names whose last dash is their first character.
		String[] splitNamePrefixes = NamePrefixes.split(";");
		for(int i=0;i<splitNamePrefixes.length;i++){
			NamePrefixesList.add(splitNamePrefixes[i]);
		}

        for (int j=0;j<files.length;j++) {

        	File file = files[j];

			if(file.getName().toLowerCase().endsWith(".jar") == false)
			{
				continue;
			}

        	//同目录下存在更高版本的同名JAR时，当前文件需要移除
        	if(isFindisHighVersion(file,file.getParentFile(),NamePrefixesList))
        	{
        		File bf = new File(file.getParentFile(),getBakName(file.getName()));
        		if(bf.exists())
        		{
        			bf.delete();
        		}
        		if(isReName)
        		{
        			//重命名为备份文件
        			file.renameTo(bf);
        			System.out.println("重命名JAR文件："+file);
        		}
        		// Recorded in both modes; in delete mode, the loop below acts on this list.
        		removeList.add(file);
        	}
        }

        if(isReName == false)
        {
        	for(int i=0;i<removeList.size();i++)
    		{
    			File rf = (File)removeList.get(i);
    			System.out.println("需要删除的重复Jar包"+rf.getAbsolutePath());
    			// Delete mode removes the older jars outright, with no backup copy.
    			rf.delete();
    		}
        	if(removeList.size()>0)
    		{
        		System.out.println("系统检测到重复的Jar包（同时存在多个版本），必须进行删除，否则系统不能正常启动。");

    		}
        }
	}

	public static boolean isFindisHighVersion(File sourceFile,File dir,List NamePrefixes)
	{
		if(comparer.checkNew(sourceFile,NamePrefixes))
		{
			FileEntity srcFileEntity = comparer.parseNew(sourceFile);
			File matchFiles[] = comparer.matchFileByRule(dir, srcFileEntity);
			return isFindisHighVersion(srcFileEntity, matchFiles);
		}else
		{
			System.out.println(sourceFile.getName()+"文件名不是标准文件名，不能智能处理");
		}

		return false;
	}

	private static boolean isFindisHighVersion(FileEntity srcFileEntity,File targetFiles[])
	{

		if(targetFiles == null || targetFiles.length==0)
		{
			return false;
		}

		for(int i=0;i<targetFiles.length;i++)
		{
			try{
				File tarFile = targetFiles[i];
				// Candidates are judged without the prefix list: exactly two dash parts, or an
				// integer and a dot after the last dash. For example, x-y-3.1.jar passes.
				if(comparer.checkNew(tarFile,null) == false)
				{
					continue;
				}
				FileEntity targetEntity = comparer.parseNew(tarFile);

				//只比较同一组件的JAR
				if(srcFileEntity.isSame(targetEntity) == false)
				{
					continue;
				}

				Boolean ret = comparer.isHighVersion(srcFileEntity.getVersion(), targetEntity.getVersion());
				if(ret == null)
				{
					if(targetEntity.getLastUpdateTime()>srcFileEntity.getLastUpdateTime()) return true;
				}
				if(Boolean.TRUE.equals(ret)) return true;

			}catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

		return false;

	}

	public static void main(String[] args)
	{
		String dir = "F:/SMS-Service";
		String NamePrefixes = "FWKW-j15;FWKW-j14;bp-connector-api;EBD-Service-J15;poi-ooxml-schemas;struts2-core-j4";
		RemoveRepeatJarsOrderByPrefix rrj = new RemoveRepeatJarsOrderByPrefix();
		rrj.setIsReName(true);
		rrj.setDir(dir);
		rrj.setNamePrefixes(NamePrefixes);
		// Runs the task outside an Ant build, with rename mode on and the sample prefix list
		// deciding which multi-dash names are accepted.
		rrj.execute();
	}
}
