/*
 * Carries one module's data as plain strings: id and current version from the modules table,
 * publish center name from a disk listing, and relation and handling type when built as a related
 * module. DBAccessService fills only the fields its query selects and leaves the rest null.
 */
package com.fennobex.build;

/**
 * 发布库中的模块
 */
public class Module {
    private String id;
    private String curVersion;
    private String publishCenterName;
    /**
     * 关联模块的关联类型
     */
    private String relationType;
    /**
     * 关联模块的处理方式
     */
    private String procType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getPublishCenterName() {
        return publishCenterName;
    }

    public void setPublishCenterName(String publishCenterName) {
        this.publishCenterName = publishCenterName;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getProcType() {
        return procType;
    }

    public void setProcType(String procType) {
        this.procType = procType;
    }
}
