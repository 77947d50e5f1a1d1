/*
 * Compares an install source directory with a target directory and writes the relative paths of
 * differing files to update.ini, delete.ini and insert.ini. execute walks the target tree first:
 * .properties files other than version and report go to the insert check, and all other files go
 * to the update check. It then walks the source tree for non-.properties files absent from the
 * target. Each path loses its first directory and must pass any LogicRuleVer filter before being
 * listed. batchGeneIni clears old output and runs one Builder per DirectoryInfo.
 */
package com.fennobex.ini;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class Builder {
    /**
     * This field is static, so every Builder shares it. batchGeneIni replaces it when given a
     * non-empty name and deletes that directory under the working directory.
     */
    private static String DIR_NAME = "N6";
    /**
     * 对应安装配置中的安装源目录
     */
    private String sourceDir;
    /**
     * 对应安装配置中的目标目录
     */
    private String targetDir;

    /**
     * Holds the parent of sourceDir plus a separator. Its length is cut from source file paths, so
     * relative paths still begin with the source directory's own name.
     */
    private String sourceParent;

    /**
     * Same as sourceParent, for targetDir. Because relative paths keep the last directory name, a
     * target file is paired with a source file only when both trees end in a directory of the same
     * name.
     */
    private String targetParent;

    private String version;
    /**
     * 更新列表
     */
    private List updateFileList;
    /**
     * 删除列表
     */
    private List deleteFileList;
    /**
     * 新增列表
     */
    private List insertFileList;

    /**
     * 通过此属性来注入具体的逻辑规则，如果不注入，更新列表和删除列表不做过滤
     */
    private LogicRuleVer logicRuleInst;

    /**
     * ini文件输出目录
     */
    private File outputFile;

    public Builder(LogicRuleVer lrvInst, File outputFile) {
        logicRuleInst = lrvInst;
        this.outputFile = outputFile;
        // A null output location falls back to the current working directory.
        this.outputFile = this.outputFile == null ? new File(".")
                : this.outputFile;
        updateFileList = new ArrayList();
        deleteFileList = new ArrayList();
        insertFileList = new ArrayList();
    }

    /**
     * 比较sourceDir和targetDir两个目录，生成update.ini、delete.ini、insert.ini文件。
     */
    public void execute() throws IOException {

        // The setters append "/", and File drops a trailing separator. So for targetDir "out/N6/",
        // getParent gives "out" and targetParent becomes "out" plus the separator. Both parents
        // must be set before checkDir, because the find methods slice paths by their length.
        sourceParent = new File(sourceDir).getParent() + File.separator;
        targetParent = new File(targetDir).getParent() + File.separator;
        checkDir(targetDir, true);
        checkDir(sourceDir, false);
        System.out.println("规则器：" + logicRuleInst);
        // The completed lists reach the rule only after both walks have finished.
        if (null != logicRuleInst) {
            logicRuleInst.appendUpdateFilter(updateFileList);
            logicRuleInst.appendDeleteFilter(deleteFileList);
        }
        buildFile(new File(outputFile, "update.ini"), updateFileList);
        buildFile(new File(outputFile, "delete.ini"), deleteFileList);
        buildFile(new File(outputFile, "insert.ini"), insertFileList);
    }

    private void buildFile(File file, List list) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append("\r\n");
        }
        // Writing is in append mode, so every Builder in a batch adds to the same three files,
        // which is why batchGeneIni deletes them first. Each entry ends with CRLF.
        FileUtils.writeStringToFile(file, sb.toString(), true);
    }

    public void checkDir(String dir, boolean isTargetDir) throws IOException {
        File fileDir = new File(dir);
        // A missing directory adds nothing, so a wrong path produces no entries rather than an
        // error.
        if (!fileDir.exists())// 当前文件目录不存在。
            return;
        File[] file = fileDir.listFiles();

        for (int i = 0; i < file.length; i++) {
            if (file[i].isDirectory()) {
                checkDir(file[i].getPath(), isTargetDir);
            } else {
                File f = file[i];
                if (!f.getName().equalsIgnoreCase("Thumbs.db")) {
                    if (isTargetDir) {
                        // These .properties files are only checked for being new, never for
                        // changed content. Every other file, including version.properties and
                        // report.properties, goes through the update check.
                        if (f.getName().toLowerCase().endsWith(".properties")
                                && !f.getName().toLowerCase().equalsIgnoreCase(
                                        "version.properties")
                                && !f.getName().toLowerCase().equalsIgnoreCase(
                                        "report.properties")) {
                            findInsertFile(f);
                        } else {
                            findUpdateFile(f);
                        }
                    } else {
                        // In the source, .properties files are never reported for deletion.
                        if (!f.getName().toLowerCase().endsWith(".properties"))
                            findDeleteFile(f);
                    }
                }
            }
        }
    }

    private void findInsertFile(File file) {
        // 获取文件相对路径
        String path = file.getPath().substring(targetParent.length());
        // 拼成文件的安装源全路径
        String sourcePath = sourceParent + path;
        if (!new File(sourcePath).exists()) {
            // 将文件全路径的中第一层的目录（如：target\NSTC\）替换掉
            addInsertFilePath(path);
        }
    }

    private void findDeleteFile(File file) {
        // 获取文件相对路径
        String path = file.getPath().substring(sourceParent.length());

        // Drops the first directory, so "N6/patch/oracle/x.sql" is tested as "patch/oracle/x.sql",
        // and files under patch/oracle or patch/mssql are never listed for deletion.
        int index = path.indexOf(File.separator);
        String tempString = path.substring(index + 1);

        if (tempString.indexOf("patch" + File.separator + "oracle") == 0
                || tempString.indexOf("patch" + File.separator + "mssql") == 0) {
            return;
        }

        // The file is listed when the same relative path is absent under the target parent.
        if (!new File(targetParent + path).exists()) {
            // 将文件全路径的中第一层的目录（如：target\NSTC\）替换掉
            addDeleteFilePath(path);
        }
    }

    private void findUpdateFile(File file) {
        // 获取文件相对路径
        String path = file.getPath().substring(targetParent.length());
        // 拼成文件的安装源全路径
        String sourcePath = sourceParent + path;
        // A target file with no source counterpart is listed as an update, not an insert.
        if (!new File(sourcePath).exists()) {// 源或备份安装包中不存在改文件
            // 将文件全路径的中第一层的目录（如：target\NSTC\）替换掉
            addUpdateFilePath(path);
            return;
        }
        long targetlen = file.length();
        File sourceFile = new File(sourcePath);
        long sourcelen = sourceFile.length();
        // Different lengths mean the file is listed without reading any content.
        if (targetlen != sourcelen) {// 文件大小不一致必更新
            addUpdateFilePath(path);
            return;
        }
        BufferedInputStream srcInputStream = null;
        BufferedInputStream tarInputStream = null;
        try {

            srcInputStream = new BufferedInputStream(new FileInputStream(
                    sourceFile));
            tarInputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] srcBytes = new byte[1024];
            byte[] targetBytes = new byte[1024];

            int read = 0;
            // Each pass reads up to 1024 bytes from each stream and compares as many bytes as the
            // target read returned. The first mismatch lists the file and returns. If either
            // stream ends first, the file is not listed.
            while ((read = srcInputStream.read(srcBytes)) >= 0
                    && (read = tarInputStream.read(targetBytes)) >= 0) {
                for (int i = 0; i < read; i++) {
                    if (srcBytes[i] != targetBytes[i]) {
                        // 发现有不同之处,结束逐自节读取
                        addUpdateFilePath(path);
                        return;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (srcInputStream != null)
                try {
                    srcInputStream.close();
                } catch (Exception e2) {
                };
            if (tarInputStream != null)
                try {
                    tarInputStream.close();
                } catch (Exception e2) {
                };
        }
    }

    private void addUpdateFilePath(String filePath) {
        // With a rule set, the shortened path is kept only when findUpdateFile accepts it.
        String p = subAppName(filePath);
        if (logicRuleInst != null) {
            if (logicRuleInst.findUpdateFile(p))
                updateFileList.add(p);
        } else {
            updateFileList.add(p);
        }

    }

    private void addDeleteFilePath(String filePath) {
        String p = subAppName(filePath);
        if (logicRuleInst != null) {
            if (logicRuleInst.findDelFile(p))
                deleteFileList.add(p);
        } else {
            deleteFileList.add(p);
        }

    }

    private void addInsertFilePath(String filePath) {
        // Insert entries never pass through the rule.
        insertFileList.add(subAppName(filePath));
    }

    /**
     * 去掉文件相对路径中的第一层目录
     * 
     * @param path
     *            文件相对路径
     * @return 去掉第一层目录后的路径，没有目录时原样返回
     */
    private String subAppName(String path) {
        int idx = path.indexOf(File.separator);
        // For example, "N6/lib/a.jar" (with the platform separator) becomes "lib/a.jar".
        if (idx >= 0)
            return path.substring(idx + 1);
        return path;
    }

    public static void deleteFileOrDir(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // Children are deleted first because File.delete does not remove a non-empty
            // directory.
            File[] subFiles = file.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                deleteFileOrDir(subFiles[i]);
            }
            file.delete();
        }
    }

    public static void batchGeneIni(List list, LogicRuleVer lrvInst,
            File outputFile) throws IOException {
        batchGeneIni(null, list, lrvInst, outputFile);
    }

    public static void batchGeneIni(String dirName, List list,
            LogicRuleVer lrvInst, File outputFile) throws IOException {
        // A null or empty list returns before any old output is deleted.
        if (null == list || list.isEmpty())
            return;
        if (null != dirName && !"".equals(dirName)) {
            DIR_NAME = dirName;
        }
        // Earlier output must be removed because buildFile appends to it.
        deleteFileOrDir(new File(outputFile, "update.ini"));
        deleteFileOrDir(new File(outputFile, "delete.ini"));
        deleteFileOrDir(new File(outputFile, "insert.ini"));
        deleteFileOrDir(new File(Builder.DIR_NAME + "/"));
        List errorList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            DirectoryInfo di = (DirectoryInfo) list.get(i);
            String source = di.getSourceDir();
            String target = di.getTargetDir();

            // Entries with a null directory are skipped without recording an error.
            if (source == null || target == null)
                continue;

            Builder b = new Builder(lrvInst, outputFile);
            // The source checks are skipped when the entry reports its source as empty.
            if (!di.isSourceDirEmpty()) {
                File fileSourcre = new File(source);
                if (!fileSourcre.isDirectory()) {
                    errorList.add(source + "目录不存在,请确认是否定义错误");
                }
                if (fileSourcre.isDirectory()
                        && fileSourcre.listFiles().length == 0) {
                    errorList.add(source + "是一个空目录,请确认是否定义错误");
                }
            }
            b.setSourceDir(source);
            File fileTarget = new File(target);
            if (!fileTarget.isDirectory()) {
                errorList.add(target + "目录不存在,请确认是否定义错误");
            }
            if (fileTarget.isDirectory()
                    && fileTarget.listFiles().length == 0) {
                errorList.add(target + "是一个空目录,请确认是否定义错误");
            }
            b.setTargetDir(target);
            // execute runs even when the checks above recorded a problem. Errors are printed and
            // raised only after every entry has been processed and its output written.
            b.execute();
        }
        System.out.println("All Over");
        System.out.println("");
        for (int i = 0; i < errorList.size(); i++) {
            System.out.println(errorList.get(i));
        }
        if (errorList.size() > 0)
            throw new RuntimeException("执行时出错");
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        // A trailing "/" is added when missing. A null argument throws NullPointerException at
        // this line.
        if (!sourceDir.endsWith("/") && !sourceDir.endsWith("//")) {
            sourceDir += "/";
        }
        this.sourceDir = sourceDir;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String targetDir) {
        if (!targetDir.endsWith("/") && !targetDir.endsWith("//")) {
            targetDir += "/";
        }
        this.targetDir = targetDir;
    }

    public LogicRuleVer getLogicRuleInst() {
        return logicRuleInst;
    }

    public void setLogicRuleInst(LogicRuleVer logicRuleInst) {
        this.logicRuleInst = logicRuleInst;
    }

}
