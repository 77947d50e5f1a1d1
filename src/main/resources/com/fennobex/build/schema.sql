-- 发布库
CREATE TABLE modules (
    id VARCHAR(64) PRIMARY KEY,
    cur_version VARCHAR(32) NOT NULL
);

-- 产品盘中的模块
CREATE TABLE setup_disk_modules (
    disk_no VARCHAR(32) NOT NULL,
    module_id VARCHAR(64) NOT NULL REFERENCES modules (id),
    publish_center_name VARCHAR(128),
    PRIMARY KEY (disk_no, module_id)
);

-- 模块关联：某模块某版本关联的模块及版本
CREATE TABLE module_relations (
    module_id VARCHAR(64) NOT NULL REFERENCES modules (id),
    module_version VARCHAR(32) NOT NULL,
    rel_module_id VARCHAR(64) NOT NULL REFERENCES modules (id),
    rel_module_version VARCHAR(32) NOT NULL,
    relation_type VARCHAR(32),
    proc_type VARCHAR(32),
    PRIMARY KEY (module_id, module_version, rel_module_id)
);
