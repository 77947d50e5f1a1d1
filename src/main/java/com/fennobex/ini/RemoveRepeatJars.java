/*
 * Backs up older duplicate jars in the WEB-INF/lib folder of an accepted application directory.
 * For each jar, the shared comparer checks and parses the name, finds candidate files in the same
 * folder and compares their versions. When versions cannot be ordered, it compares last update
 * times instead. Every jar found to have a newer sibling goes into removeList. With isRemove on,
 * such jars are renamed to dated backups; otherwise they are listed and execute throws.
 */
package com.fennobex.ini;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RemoveRepeatJars extends Task {

	/**
	 * Static, so every instance and both lookup methods use one comparer.
	 */
	private static AbstractCompareVersion comparer = new StandardCompareVersion();
	private String dir;
	private boolean isRemove = true;
	private List removeList = new ArrayList();

	public RemoveRepeatJars() {
		super();
	}

	public RemoveRepeatJars(String dir) {
		super();
		this.dir = dir;
	}

	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	private String getBakName(String name)
	{
		// Drops the last four characters, the .jar ending that execute requires, and appends
		// today's date. So app-1.0.jar becomes app-1.0.bak_jar. followed by the date as yyyyMMdd.
		name = name.substring(0,name.length()-4)+".bak_jar."+formatDate(new Date(),"yyyyMMdd");
		return name;
	}

	@Override
	public void execute() throws BuildException {

		//只处理约定的应用目录
		if(dir.toLowerCase().endsWith("smartpage")==false && dir.endsWith("AppService")==false&& dir.endsWith("FSS-Service")==false&& dir.endsWith("SMS-Service")==false)
		{
			return;
		}

		// Reaching here needs a non-null dir that ends in smartpage in any case, or exactly in
		// AppService, FSS-Service or SMS-Service.
		File f = new File(dir+File.separator+"WEB-INF"+File.separator+"lib");
		if(f.exists() == false)
		{
			return;
		}

		File[] files = f.listFiles();

        for (int i=0;i<files.length;i++) {

        	File file = files[i];

			if(file.getName().toLowerCase().endsWith(".jar") == false)
			{
				continue;
			}

        	//同目录下存在更高版本的同名JAR时，当前文件需要移除
        	if(isFindisHighVersion(file,file.getParentFile()))
        	{
        		File bf = new File(file.getParentFile(),getBakName(file.getName()));
        		if(bf.exists())
        		{
        			// A backup from an earlier run on the same day would block the rename, so it
        			// is removed first.
        			bf.delete();
        		}
        		if(isRemove)
        		{
        			//重命名为备份文件
        			file.renameTo(bf);
        			System.out.println("重命名JAR文件："+file);

        		}
        		// Recorded in both modes, so report mode can list every older jar.
        		removeList.add(file);
        	}
        }

        if(isRemove == false)
        {
        	for(int i=0;i<removeList.size();i++)
    		{
    			File rf = (File)removeList.get(i);
    			System.out.println("需要删除的重复Jar包"+rf.getAbsolutePath());
    		}
        	if(removeList.size()>0)
    		{
        		// Thrown only in report mode, after every flagged jar has been printed.
        		throw new RuntimeException("系统检测到重复的Jar包（同时存在多个版本），必须进行删除，否则系统不能正常启动。");
    		}
        }
	}

	public static String formatDate(Date date, String pattern) {
		if(date == null){
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	public static boolean isFindisHighVersion(File sourceFile,File dir)
	{
		if(comparer.check(sourceFile))
		{
			FileEntity srcFileEntity = comparer.parse(sourceFile);
			File matchFiles[] = comparer.matchFileByRule(dir, srcFileEntity);
			return isFindisHighVersion(srcFileEntity, matchFiles);
		}else
		{
			System.out.println(sourceFile.getName()+"文件名不是标准文件名，不能智能处理");
		}

		return false;
	}

	/**
	 * Returns true at the first readable candidate of the same component that makes the source
	 * older. That is either a TRUE version result, or, when the comparer returns null for the
	 * pair, a later update time on the candidate. Any exception ends the scan and keeps the
	 * source.
	 */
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
				if(comparer.check(tarFile) == false)
				{
					continue;
				}
				FileEntity targetEntity = comparer.parse(tarFile);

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
		RemoveRepeatJars rrj = new RemoveRepeatJars();
		rrj.setRemove(true);
		rrj.setDir(dir);
		rrj.execute();
	}
}
