/*
 * Loads path rules for updates and deletions from two property files in a configuration directory
 * and answers whether a path is named by any of them. Rule lines beginning with + are entries that
 * appendUpdateFilter and appendDeleteFilter copy into a caller's list. Lines beginning with - are
 * filter entries, and all other lines are ignored. findUpdateFile and findDelFile return false for
 * any path named by either kind of rule.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class LogicRuleVer {


    private String[] confFiles = {
            "deleteFilter.properties", "updateFilter.properties"};   //0删除规则  1更新规则

    private FileGrep fileGrep;
    private List updateArr; //手工增加的更新列表
    private List updateFilterArr; //过滤更新列表
    private List delArr;  //手工增加的删除列表
    private List delFilterArr; //过滤的删除列表

    private File confFilePar; //配置文件的父目录

    public LogicRuleVer(String confFilePath) {
        confFilePar = new File(confFilePath);
        updateArr = new ArrayList();
        updateFilterArr = new ArrayList();
        delArr = new ArrayList();
        delFilterArr = new ArrayList();
        System.out.println("INI配置路径为：" + confFilePath);
        // If the directory is missing or is a plain file, the constructor returns with all four
        // lists empty and fileGrep unset. Every find method then returns true, and the append
        // methods add nothing.
        if (confFilePar.exists() == false || confFilePar.isDirectory() == false) {
            System.out.println("找不到INI配置路径");
            return;
        }

        fileGrep = FileGrep.getInst(Charset.forName("UTF-8"));

        doLoadUpdateRule();
        doLoadDeleteRule();

    }

    /**
     * 该方法是加载更新配置
     */
    private void doLoadUpdateRule() {
        File fileInst = getFile(confFiles[1]);
        if (fileInst != null && fileInst.exists()) {
            System.out.println("读到" + fileInst.getAbsolutePath());
        } else {
            System.out.println("找不到" + confFiles[1]);
            return;
        }

        String[] rtnArr = null;

        //加载规则文件
        try {
            rtnArr = fileGrep.readFileContent(fileInst);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A read failure is only printed. rtnArr stays null here, so the update rules stay empty.
        if (rtnArr == null) {
            return;
        }

        System.out.println("读到" + rtnArr.length + "条规则");

        for (int i = 0; rtnArr != null && i < rtnArr.length; i++) {
            String str = rtnArr[i];
            // For example, the line +web/a.jsp puts web/a.jsp into updateArr, and -web/b.jsp puts
            // web/b.jsp into updateFilterArr. The first character is dropped and nothing else is
            // trimmed.
            if (str.startsWith("+")) {
                updateArr.add(str.substring(1));
            } else if (str.startsWith("-")) {
                updateFilterArr.add(str.substring(1));
            }
        }
    }

    private void doLoadDeleteRule() {
        File fileInst = getFile(confFiles[0]);
        if (fileInst != null && fileInst.exists()) {
            System.out.println("读到" + fileInst.getAbsolutePath());
        } else {
            System.out.println("找不到" + confFiles[0]);
            return;
        }

        String[] rtnArr = null;

        //加载规则文件
        try {
            rtnArr = fileGrep.readFileContent(fileInst);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rtnArr == null) {
            return;
        }

        System.out.println("读到" + rtnArr.length + "条规则");

        for (int i = 0; rtnArr != null && i < rtnArr.length; i++) {
            String str = rtnArr[i];
            if (str.startsWith("+")) {
                delArr.add(str.substring(1));
            } else if (str.startsWith("-")) {
                delFilterArr.add(str.substring(1));
            }
        }
    }


    private File getFile(String fileName) {
        return new File(confFilePar, fileName);
    }

    /**
     * Matching is exact, case-sensitive string equality on the whole path, so a path that differs
     * only in separators or case is not found and returns true.
     */
    public boolean findUpdateFile(String filePath) {

        if (updateFilterArr.contains(filePath)) {  //更新过滤，在则不允许存在
            return false;
        }
        if (updateArr.contains(filePath)) { //增加规则也不用再添加了
            return false;
        }

        return true;
    }


    /**
     * Works like findUpdateFile, but uses the rules read from deleteFilter.properties.
     */
    public boolean findDelFile(String filePath) {

        if (delFilterArr.contains(filePath)) {  //删除过滤，在则不允许存在
            return false;
        }
        if (delArr.contains(filePath)) { //增加规则也不用再添加了
            return false;
        }

        return true;
    }

    /**
     * Adds only the + entries. The - filter entries are never copied, and the caller's existing
     * entries are not checked for duplicates.
     */
    public void appendUpdateFilter(List updateFileList) {
        updateFileList.addAll(this.updateArr);
    }

    public void appendDeleteFilter(List deleteFileList) {
        deleteFileList.addAll(this.delArr);
    }

    /**
     * Loads rules from a fixed directory and appends the delete entries to a list that is then
     * discarded.
     */
    public static void main(String args[]) {
        LogicRuleVer lrv = new LogicRuleVer("C:/");
        lrv.appendDeleteFilter(new ArrayList());
    }
}
