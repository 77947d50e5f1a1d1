/*
 * An Ant task that audits a built web module tree against layout and jar rules and fails the build
 * on any finding. execute loads four name lists and a reference tld text from classpath resources.
 * Only when the module id is listed does it walk dir recursively with replaceAll. Each plain file
 * gets a jar-name check and an exact nstc.tld content check. A directory named classes triggers
 * checks of itself, of its parent as WEB-INF and of that directory's parent as the web root.
 * Findings build up in errorMsg, errorJarListRs and warnJarListRs, and printRs reports them and
 * throws if any list is non-empty.
 */
package com.fennobex.build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CodeCheck extends Task {
    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    private String dir;
    private String moduleId;
    private String nstcTld;

    /**
     * These hold File objects collected over the whole walk: jars matched by the illegal list, and
     * jars in neither the standard nor the extension list that are not already errors.
     */
    private List errorJarListRs = new ArrayList();
    private List warnJarListRs = new ArrayList();

    /**
     * execute replaces these with lists loaded from classpath .cfg files, with any .jar suffix
     * stripped, before the walk reads them.
     */
    private List stdJarList = new ArrayList();
    private List extJarList = new ArrayList();
    private List illegalJarList = new ArrayList();
    private List checkModuleList = new ArrayList();

    private List errorMsg = new ArrayList();

    /**
     * Depth-first: a subdirectory is fully walked before checkClasse looks at it, so deeper
     * findings are recorded first.
     */
    public void replaceAll(File dir) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                replaceAll(f);
                checkClasse(f);
            } else if (f.isFile()) {
                checkJarName(f);
                checkWeblogicXml(f);
                checkFile(f, "nstc.tld", nstcTld);
            }
        }
    }

    private void checkWeblogicXml(File f) {
    }

    /**
     * Acts only on a directory whose lowercased name is classes. It allows three named properties
     * files and subdirectories named com or ending in -CFG, then treats the parent as WEB-INF.
     * Because this runs for every classes directory found, the parent checks repeat for each one.
     */
    private void checkClasse(File f) {
        if ("SmartPage".equalsIgnoreCase(getModuleId())) return;
        String fileName = f.getName().toLowerCase().trim();
        if (!fileName.equals("classes")) return;
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            File fl = files[i];
            if (fl.isFile()) {
                if (!fl.getName().equals("page.properties") && !fl.getName().equals("common.properties") && !fl.getName().equals("pms.properties")) {
                    errorMsg.add("classes目录下不能存在文件" + fl);
                }
            } else if (fl.isDirectory()) {
                if (!fl.getName().endsWith("-CFG") && !fl.getName().equals("com"))
                    errorMsg.add("classes目录下不能存在文件" + fl);
            }
        }
        checkWebInf(f.getParentFile());
    }

    /**
     * Treats f as WEB-INF: it allows five named files plus the classes and lib directories, then
     * checks f's parent as the web root. Names compare case-sensitively here, unlike the classes
     * match.
     */
    private void checkWebInf(File f) {
        if ("SmartPage".equalsIgnoreCase(getModuleId())) return;
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            File fl = files[i];
            if (fl.isFile()) {
                if (!fl.getName().equals("web.xml") && !fl.getName().equals("weblogic.xml") && !fl.getName().equals("nstc.tld") && !fl.getName().equals("version.properties") && !fl.getName().equals("sys.report.properties"))
                    errorMsg.add("WEB-INF目录下不能存在" + fl);
            } else if (fl.isDirectory()) {
                if (!fl.getName().equals("classes") && !fl.getName().equals("lib"))
                    errorMsg.add("WEB-INF目录下不能存在" + fl);
            }
        }
        checkWebRoot(f.getParentFile());
    }

    /**
     * Any plain file at the web root is an error; only WEB-INF and directories ending in -ROOT may
     * sit there.
     */
    private void checkWebRoot(File f) {
        if ("SmartPage".equalsIgnoreCase(getModuleId())) return;
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            File fl = files[i];
            if (fl.isFile()) {
                errorMsg.add("Web根目录下不能存在" + fl);
            } else if (fl.isDirectory()) {
                if (!fl.getName().equals("WEB-INF") && !fl.getName().endsWith("-ROOT"))
                    errorMsg.add("Web根目录下不能存在" + fl);
            }
        }
    }

    /**
     * The name match lowercases the file name, so srcfileName must be given in lowercase. The
     * whole file, read as GBK, must equal content exactly. The message shows both lengths, so
     * equal lengths mean the texts differ in characters, not size.
     */
    private void checkFile(File f, String srcfileName, String content) {
        String fileName = f.getName().toLowerCase().trim();
        if (!fileName.equals(srcfileName)) return;
        String tstr = null;
        InputStream is = null;
        try {
            is = FileUtils.openInputStream(f);
            tstr = IOUtils.toString(is, "GBK");
        } catch (IOException e) {
            throw new RuntimeException("无法读取weblogic.xml", e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if (!content.equals(tstr)) {
            errorMsg.add(f + "与规范不一致," + content.length() + "!=" + tstr.length());
        }
    }


    private void checkJarName(File f) {
        String fileName = f.getName().toLowerCase().trim();
        // Only jars whose parent path ends in WEB-INF, the platform separator, then lib are
        // checked.
        if (!f.getParent().endsWith("WEB-INF" + File.separator + "lib")) return;

        if (!fileName.endsWith(".jar")) return;
        // The suffix is stripped so names compare with list entries; for example, foo-1.2.jar
        // becomes foo-1.2 and matches the entry foo. Case is kept, so matching is case-sensitive.
        String jarName = getSimpleName(f.getName().trim());
        if (isContains(illegalJarList, jarName)) {
            errorJarListRs.add(f);
        }
        // The check against errorJarListRs keeps an illegal jar from also being reported as a
        // warning.
        if (!isContains(stdJarList, jarName) && !isContains(extJarList, jarName) && !errorJarListRs.contains(f)) {
            warnJarListRs.add(f);
        }

    }

    // Prefix match: a configured name covers every versioned jar starting with it
    private boolean isContains(List list, String jarName) {
        for (int i = 0; i < list.size(); i++) {
            String iname = (String) list.get(i);
            if (jarName.startsWith(iname)) return true;
        }
        return false;
    }

    /**
     * Each line is trimmed, so a trailing carriage return from CRLF files is removed. Blank lines
     * and lines starting with # are skipped.
     */
    public List loadSimpleFile(String fileName) throws IOException {
        String cfg = readFile(fileName, "GBK");
        String[] strs = cfg.split("\n");
        List list = new ArrayList();
        for (int i = 0; i < strs.length; i++) {
            String name = strs[i].trim();
            if (name.length() > 0 && !name.startsWith("#"))
                list.add(getSimpleName(name));
        }
        return list;
    }

    /**
     * A relative fileName resolves against this class's package on the classpath.
     */
    private String readFile(String fileName, String charSet) throws IOException {
        InputStream is = null;
        try {
            is = CodeCheck.class.getResourceAsStream(fileName);
            return IOUtils.toString(is, charSet);
        } finally {
            if (is != null) is.close();
        }
    }

    /**
     * The .jar test ignores case, and the last four characters are removed.
     */
    private String getSimpleName(String name) {
        if (name.toLowerCase().endsWith(".jar"))
            return name.substring(0, name.length() - 4);
        else
            return name;
    }

    public void execute() throws BuildException {
        System.out.println("开始进行代码检查:" + getModuleId());
        try {
            checkModuleList = loadSimpleFile("checkModule.cfg");
            stdJarList = loadSimpleFile("checkStdJar.cfg");
            extJarList = loadSimpleFile("checkExtJar.cfg");
            illegalJarList = loadSimpleFile("checkIllegalJar.cfg");
            nstcTld = readFile("nstc.tld", "GBK");


            // Membership is an exact, case-sensitive string match. An unlisted module skips the
            // walk, and printRs then passes because all result lists are empty.
            if (checkModuleList.contains(getModuleId())) {
                System.out.println("进行代码检查" + dir);
                replaceAll(new File(dir));
            }
            printRs();
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.out.println("检查没有通过" + e.getMessage());
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("检查没有通过" + e.getMessage());
            throw new RuntimeException(e);
        }

    }

    /**
     * The check passes only when all three lists are empty. Otherwise it prints rule errors, then
     * jars outside the standard and extension lists, then illegal jars, and throws, so warnings
     * alone also fail the build.
     */
    public void printRs() {
        if (errorMsg.isEmpty() && errorJarListRs.isEmpty() && warnJarListRs.isEmpty()) {
            System.out.println("集成检查通过*************************************************");
            System.out.println("集成检查通过" + dir);
            return;
        }
        System.out.println("************************************************************");
        System.out.println("************************************************************");
        System.out.println("************************************************************");
        System.out.println("集成检查没有通过**********************************************");

        showList(errorMsg, "违反集成规范：");
        showList(warnJarListRs, "检查到规范外的jar包");
        showList(errorJarListRs, "禁止使用此jar包");

        System.out.println("************************************************************");
        System.out.println("************************************************************");
        System.out.println("************************************************************");
        throw new RuntimeException("JAR 检查未能通过！！！");
    }

    private void showList(List list, String msg) {
        for (int i = 0; i < list.size(); i++) {
            System.out.println(msg + ":" + list.get(i));
        }
    }


    /**
     * Runs the task outside Ant with a fixed directory and module id; execute writes only to
     * System.out.
     */
    public static void main(String args[]) {
        CodeCheck jck = new CodeCheck();
        jck.setDir("D:\\DEV\\works\\prod\\IBT\\build\\oracle");
        jck.setModuleId("IBT");
        jck.execute();
    }
}
