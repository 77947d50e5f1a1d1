/*
 * Reads module, setup-disk and module-relation rows from the release database over JDBC. A lazily
 * created singleton loads the url, user and password once from db.properties, resolved relative to
 * this class's package, and a JVM system property of the same name replaces each value. Each
 * public method runs its SQL through query, which opens a new connection per call, binds every
 * parameter as a string and returns each row as a String array in select-list order. Callers then
 * copy those columns into Module or SetupDisk objects, and any SQLException surfaces as a
 * RuntimeException.
 */
package com.fennobex.build;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 发布库访问（JDBC）。连接配置取自 db.properties，同名的JVM系统属性优先。
 */
public class DBAccessService {
    /**
     * Built on the first getInstance call; the synchronized getter ensures concurrent first calls
     * still create only one instance.
     */
    private static DBAccessService instance;

    private String url;
    private String user;
    private String password;

    private DBAccessService() {
        Properties p = new Properties();
        try (InputStream in = DBAccessService.class.getResourceAsStream("db.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new RuntimeException("无法读取db.properties", e);
        }
        // The second argument is the fallback, so starting the JVM with -Djdbc.url=... wins over
        // the file; if neither defines the key the field stays null.
        url = System.getProperty("jdbc.url", p.getProperty("jdbc.url"));
        user = System.getProperty("jdbc.user", p.getProperty("jdbc.user"));
        password = System.getProperty("jdbc.password", p.getProperty("jdbc.password"));
    }

    public static synchronized DBAccessService getInstance() {
        if (instance == null) {
            instance = new DBAccessService();
        }
        return instance;
    }

    /**
     * 按模块id读取模块信息
     */
    public Module getModuleInfo(Module module) {
        // The argument is used only for its id, and only the first row is read, so the result
        // carries just id and curVersion with the other fields null.
        List rows = query("select id, cur_version from modules where id = ?", new String[]{module.getId()});
        if (rows.isEmpty()) {
            throw new RuntimeException("发布库中不存在模块 " + module.getId());
        }
        String[] row = (String[]) rows.get(0);
        Module result = new Module();
        result.setId(row[0]);
        result.setCurVersion(row[1]);
        return result;
    }

    /**
     * 读取产品盘中的模块，产品盘中没有模块id时返回null
     */
    public SetupDisk readDiskInfo(String diskNo, String id) {
        // The whole disk, with every module on it, is returned only when id matches one module_id
        // by exact case-sensitive equals; a disk with no rows gives null.
        List rows = query("select module_id, publish_center_name from setup_disk_modules where disk_no = ?", new String[]{diskNo});
        SetupDisk disk = new SetupDisk();
        boolean found = false;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            Module m = new Module();
            m.setId(row[0]);
            m.setPublishCenterName(row[1]);
            disk.getModules().add(m);
            if (row[0].equals(id)) found = true;
        }
        return found ? disk : null;
    }

    /**
     * 读取模块当前版本关联的模块，按id排序
     */
    public List getModuleRelationList(Module module) {
        // Relations are looked up by the module's id and current version, so curVersion must be
        // set first, e.g. from getModuleInfo; in each result curVersion holds the related module's
        // version, not the input's.
        List rows = query("select rel_module_id, rel_module_version, relation_type, proc_type from module_relations"
                + " where module_id = ? and module_version = ? order by rel_module_id", new String[]{module.getId(), module.getCurVersion()});
        List list = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            Module m = new Module();
            m.setId(row[0]);
            m.setCurVersion(row[1]);
            m.setRelationType(row[2]);
            m.setProcType(row[3]);
            list.add(m);
        }
        return list;
    }

    /**
     * Parameters are bound positionally from index 1 and every column is read with getString, so
     * values arrive as String or null; connection and statement close when the call ends.
     */
    private List query(String sql, String[] params) {
        try (Connection conn = DriverManager.getConnection(url, user, password);
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            List rows = new ArrayList();
            try (ResultSet rs = ps.executeQuery()) {
                // Taking the column count from the metadata makes each row array as wide as the
                // select list, e.g. 4 for the relation query.
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new RuntimeException("访问发布库出错：" + e.getMessage(), e);
        }
    }
}
