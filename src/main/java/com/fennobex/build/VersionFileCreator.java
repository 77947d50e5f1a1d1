/*
 * An Ant task that checks four required attributes, writes a one-line properties file with the
 * module version, then reads the module, its product disk and its related modules through
 * DBAccessService and writes an XML description of them. The setters must be called before
 * execute, which trims the values and then runs the steps in order. Any failure is rethrown as a
 * RuntimeException, so the build stops.
 */
package com.fennobex.build;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class VersionFileCreator extends Task {
    private String id;
    private String version;
    private String outputPath;
    /**
     * Used as given in the disk lookup: execute trims the other three values but never this one.
     */
    private String diskNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getDiskNo() {
        return diskNo;
    }

    public void setDiskNo(String diskNo) {
        this.diskNo = diskNo;
    }

    public void execute() throws BuildException {
        // Null, blank or the literal text "null" in any letter case all count as missing, and the
        // task stops before writing anything.
        if (id == null || "".equals(id.trim()) || "null".equalsIgnoreCase(id.trim())) {
            throw new RuntimeException("模块id不能为空!");
        }
        if (version == null || "".equals(version.trim()) || "null".equalsIgnoreCase(version.trim())) {
            throw new RuntimeException("模块版本号 不能为空!");
        }
        if (outputPath == null || "".equals(outputPath.trim()) || "null".equalsIgnoreCase(outputPath.trim())) {
            throw new RuntimeException("模块输出路径不能为空!");
        }
        // Unlike the checks above, "null" is matched here in lower case only.
        if (diskNo == null || "".equals(diskNo.trim()) || "null".equals(diskNo.trim()))
            throw new RuntimeException("盘符不能为空!");

        // Trimming comes after validation, so file names, file contents and lookups use the bare
        // values.
        this.id = this.id.trim();
        this.version = this.version.trim();
        this.outputPath = this.outputPath.trim();

        try {
            // For id "CRM", version "1.2.11" and outputPath "out", this writes out/CRM.properties
            // containing "CRM.version=1.2.11"; FileUtils creates missing parent directories.
            FileUtils.writeStringToFile(new File(outputPath + File.separator + id + ".properties"), id + ".version=" + version, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        Module module = new Module();
        module.setId(id);
        module.setCurVersion(version);
        // The XML is built from the module read from the database, but its current version is
        // replaced with the requested one, so both files report the same version.
        Module result = DBAccessService.getInstance().getModuleInfo(module);
        result.setCurVersion(version);

        SetupDisk setupDisk = DBAccessService.getInstance().readDiskInfo(diskNo, id);
        // A null result means the disk does not list the module; the message is printed and then
        // thrown.
        if (setupDisk == null) {
            String message = "产品盘 " + diskNo + " 不存在模块 " + id + "......";
            System.out.println(message);
            throw new RuntimeException(message);
        }
        String publishCenterName = null;
        List modules = setupDisk.getModules();
        // Only the first disk module with a matching id is used; a blank name there still ends the
        // search and leaves publishCenterName null.
        for (int k = 0; k < modules.size(); k++) {
            Module diskModule = (Module) modules.get(k);
            if (module.getId().equals(diskModule.getId())) {
                String publishCenterNameDisk = diskModule.getPublishCenterName();
                if (publishCenterNameDisk != null && !"".equals(publishCenterNameDisk.trim())) {
                    publishCenterName = publishCenterNameDisk.trim();
                }
                break;
            }
        }
        buildModuleVersionXml(outputPath, result, publishCenterName);
    }

    /**
     * Builds an nstc root with the module's name and version, an optional publish-center-name, and
     * a module-relation-list with one entry per related module from the database, then writes it
     * to dir/<id>.xml.
     */
    private void buildModuleVersionXml(String dir, Module module, String publishCenterName) {
        try {
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement("nstc");
            Element moduleE = root.addElement("module");
            moduleE.addAttribute("name", module.getId());
            moduleE.addAttribute("version", module.getCurVersion());
            if (publishCenterName != null && !"".equals(publishCenterName.trim())) {
                Element publishCenterNameE = root.addElement("publish-center-name");
                publishCenterNameE.setText(publishCenterName.trim());
            }


            Element moduleListE = root.addElement("module-relation-list");
            List list = DBAccessService.getInstance().getModuleRelationList(module);
            for (int i = 0; i < list.size(); i++) {
                Module m = (Module) list.get(i);
                Element mE = moduleListE.addElement("module");
                mE.addAttribute("name", m.getId());
                mE.addAttribute("version", m.getCurVersion());
                String relationType = m.getRelationType();
                // A null or blank relation type becomes an empty string, so every entry carries a
                // type attribute.
                mE.addAttribute("type", (relationType != null && !"".equals(relationType.trim())) ? relationType.trim() : "");
                mE.addAttribute("dir", m.getProcType());
            }

            OutputFormat format = OutputFormat.createPrettyPrint();
            // The output is pretty-printed and declared as GBK, not the UTF-8 used for the
            // properties file.
            format.setEncoding("GBK");
            format.setNewLineAfterDeclaration(false);
            String fileName = dir + File.separator + module.getId() + ".xml";
            File file = new File(fileName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // Byte stream so the written bytes follow the declared GBK encoding
            XMLWriter writer = new XMLWriter(new FileOutputStream(fileName), format);
            writer.write(document);
            writer.close();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Runs execute directly with fixed sample values, without an Ant project.
     */
    public static void main(String[] args) {
        VersionFileCreator versionCreator = new VersionFileCreator();
        versionCreator.setId("CRM");
        versionCreator.setVersion("1.2.11");
        versionCreator.setOutputPath("D:\\");
        versionCreator.execute();
    }
}
