/*
 * Reads jar file names of the form component-version plus optional suffix and fills a FileEntity
 * with the prefix, the numeric version and the trailing text. check and parse split the name at
 * the first or second dash that is followed by an integer and a dot. checkNew and parseNew split
 * it at the last dash, and checkNew can also accept names through an exact prefix list. Both parse
 * methods end the version at the first character that is neither a digit nor a dot. They move a
 * trailing dot into the suffix before calling afterPropertiesSet.
 */
package com.fennobex.ini;

import java.io.File;
import java.util.List;

/**
 * 该类时处理 XXXX-xxxx-x.x.x.x.jar 每个段都以-形式出现组成
 */
public class StandardCompareVersion extends AbstractCompareVersion {

    @Override
    public boolean check(File file) {

        String fileName = getJarFileName(file);
        // The index must be strictly positive, so a name with no such dash fails unless it has
        // exactly two dash parts.
        return fileName.split("\\-").length == 2 || findIdxOfVers(fileName) > 0;
    }


    /**
     * 根据文件名称得到文件实体
     * @param file
     * @return
     */
    @Override
    public FileEntity parse(File file) {

        String fileName = getJarFileName(file);

        String fileNamePart[] = fileName.split("\\-");
        FileEntity fileEntity = new FileEntity(file);
        String versionPart = null;
        // Example: waf-3.0.1.fix has two parts, giving prefix waf and versionPart 3.0.1.fix.
        if (fileNamePart.length == 2) {
            fileEntity.setPrefix(fileNamePart[0]);
            versionPart = fileNamePart[1];
        } else {
            // Example: for reflect-util-1.0.1, the first dash is followed by util-1 before the
            // dot, which is no integer. The second dash is followed by 1, so idx is 12, the prefix
            // is reflect-util and versionPart is 1.0.1.
            int idx = findIdxOfVers(fileName);
            fileEntity.setPrefix(fileName.substring(0, idx));
            versionPart = fileName.substring(idx + 1);
        }

        // findIdxOfChar returns -1 for a part made only of digits and dots, and 0 when the part
        // starts with another character. In both cases the whole part is kept as the version.
        int endIdx = findIdxOfChar(versionPart);
        if (endIdx > 0) {
            fileEntity.setVersion(versionPart.substring(0, endIdx));
            fileEntity.setLastfix(versionPart.substring(endIdx));
        } else {
            fileEntity.setVersion(versionPart);
            fileEntity.setLastfix("");
        }

        String ver = fileEntity.getVersion();
        // For waf, 3.0.1.fix stops at f, leaving version 3.0.1. and lastfix fix. This step turns
        // them into 3.0.1 and .fix.
        if (ver.endsWith(".")) {
            fileEntity.setVersion(ver.substring(0, ver.length() - 1));
            fileEntity.setLastfix("." + fileEntity.getLastfix());
        }

        //填充实体
        fileEntity.afterPropertiesSet();

        return fileEntity;
    }

    /**
     * 重载检测方法以支持名称直接匹配，允许匹配以 "-"分割的多个名称
     */
    @Override
    public boolean checkNew(File file, List NamePrefixes) {

        String fileName = getJarFileName(file);

        int lastDashIdx = fileName.lastIndexOf("-");
        if (lastDashIdx < 0) {
            return false;
        }
        String fileNamePrefix = fileName.substring(0, lastDashIdx);

        if (null == NamePrefixes) {
            return fileName.split("\\-").length == 2 || findIdxOfVersNew(fileName) > 0;
        } else {
            // contains compares with equals, so the listed prefix must match the text before the
            // last dash exactly, case included. For example, bp-connector-api accepts
            // bp-connector-api-1.2.jar. The version part is not examined here.
            return fileName.split("\\-").length == 2 || NamePrefixes.contains(fileNamePrefix);
        }
    }

    @Override
    public FileEntity parseNew(File file) {

        String fileName = getJarFileName(file);

        String fileNamePart[] = fileName.split("\\-");
        FileEntity fileEntity = new FileEntity(file);
        String versionPart = null;
        if (fileNamePart.length == 2) {
            fileEntity.setPrefix(fileNamePart[0]);
            versionPart = fileNamePart[1];
        } else {
            // For suffixed names this gives different results from parse. lib-a-1.0-rc parses
            // there as prefix lib-a, version 1.0 and lastfix -rc, but here as prefix lib-a-1.0 and
            // version rc.
            int idx = fileName.lastIndexOf("-");
            fileEntity.setPrefix(fileName.substring(0, idx));
            versionPart = fileName.substring(idx + 1);
        }

        int endIdx = findIdxOfChar(versionPart);
        if (endIdx > 0) {
            fileEntity.setVersion(versionPart.substring(0, endIdx));
            fileEntity.setLastfix(versionPart.substring(endIdx));
        } else {
            fileEntity.setVersion(versionPart);
            fileEntity.setLastfix("");
        }

        String ver = fileEntity.getVersion();
        if (ver.endsWith(".")) {
            fileEntity.setVersion(ver.substring(0, ver.length() - 1));
            fileEntity.setLastfix("." + fileEntity.getLastfix());
        }

        //填充实体
        fileEntity.afterPropertiesSet();

        return fileEntity;
    }

    private int findIdxOfChar(String name) {
        char cs[] = name.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            if (!isNumAndDot(c + "")) {
                return i;
            }
        }
        return -1;
    }

    private int findIdxOfVers(String name) {
        int idx = name.indexOf("-");
        // Only the first two dashes are tried, so a version that follows a third dash yields -1.
        if (isNumAfterIdxToDot(name, idx)) {
            return idx;
        }

        idx = name.indexOf("-", idx + 1);
        if (isNumAfterIdxToDot(name, idx)) {
            return idx;
        }
        return -1;
    }

    private int findIdxOfVersNew(String name) {
        int idx = name.lastIndexOf("-");
        if (isNumAfterIdxToDot(name, idx)) {
            return idx;
        } else {
            return -1;
        }
    }

    /**
     * True when the text from just after idx up to the next dot is an integer. For example, idx at
     * the dash in a-12.3 gives 12.
     */
    private boolean isNumAfterIdxToDot(String s, int idx) {
        int tempIdx = s.indexOf(".", idx);
        if (tempIdx > 0)
        {
            String maxVers = s.substring(idx + 1, tempIdx);
            if (isInt(maxVers)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInt(String s) {

        // parseInt also accepts a leading sign, as in -1 or +1; requiring a digit first rejects
        // those.
        if (!isNum(s.substring(0, 1))) {
            return false;
        }

        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean isNumAndDot(String c) {
        // c holds one character, so this tests whether it is a digit or a dot.
        return "1234567890.".indexOf(c) >= 0;
    }

    private boolean isNum(String c) {
        return "1234567890".indexOf(c) >= 0;
    }

    private String getJarFileName(File file) {
        String fileName = file.getName();
        // Matches .jar in any case and cuts at its last occurrence. All splitting works on the
        // name without it.
        int lastIdx = fileName.toLowerCase().lastIndexOf(".jar");
        if (lastIdx < 0) {
            throw new RuntimeException("该类只能处理JAR文件");
        }
        fileName = fileName.substring(0, lastIdx);
        return fileName;
    }

    /**
     * Prints parse results for three sample names and three version comparisons.
     */
    public static void main(String args[]) {
        StandardCompareVersion d = new StandardCompareVersion();
        FileEntity fe = d.parse(new File("C:\\temp\\poi-scratchpad-2.5.1-final-20040804.jar"));
        System.out.println("prefix:" + fe.getPrefix());
        System.out.println("lastfix:" + fe.getLastfix());
        System.out.println("version:" + fe.getVersion());

        fe = d.parse(new File("C:\\temp\\reflect-util-1.0.1.jar"));
        System.out.println("prefix:" + fe.getPrefix());
        System.out.println("lastfix:" + fe.getLastfix());
        System.out.println("version:" + fe.getVersion());

        fe = d.parse(new File("C:\\temp\\waf-3.0.1.fix.jar"));
        System.out.println("prefix:" + fe.getPrefix());
        System.out.println("lastfix:" + fe.getLastfix());
        System.out.println("version:" + fe.getVersion());


        System.out.println(d.isHighVersion("1.2.1.0", "1.3.3"));
        System.out.println(d.isHighVersion("2.x.1", "2.x.3"));
        System.out.println(d.isHighVersion("1.y.2", "1.y"));
    }
}
