/*
 * Describes one JAR file by prefix, version and suffix, all set from outside. afterPropertiesSet
 * must run after prefix is set, because it lowercases prefix (a null prefix throws) and caches the
 * file's modification time. isSame then matches two entities on prefix and suffix only, ignoring
 * version.
 */
package com.fennobex.ini;

import java.io.File;

/**
 * JAR文件实体：主文件名、版本号、后缀
 * 如：poi-scratchpad-2.5.1-final-20040804.jar 主文件名为 poi-scratchpad，版本号为 2.5.1，后缀为 -final-20040804
 */
public class FileEntity {
	private File file;
	private String prefix;
	private String version;
	private String lastfix;
	private long lastUpdateTime;

	public FileEntity(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLastfix() {
		return lastfix;
	}

	public void setLastfix(String lastfix) {
		this.lastfix = lastfix;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * 填充实体：主文件名转为小写，并取文件的最后修改时间
	 */
	public void afterPropertiesSet() {
		prefix = prefix.toLowerCase();
		// File.lastModified returns 0 when the file does not exist or cannot be read.
		lastUpdateTime = file.lastModified();
	}

	/**
	 * 是否同一组件的JAR：主文件名和后缀都相同（不区分大小写）
	 */
	public boolean isSame(FileEntity other) {
		// Both lastfix values must be non-null; e.g. prefix poi with suffix -final matches at
		// versions 2.5.1 and 3.0 alike.
		return prefix.equalsIgnoreCase(other.getPrefix())
				&& lastfix.equalsIgnoreCase(other.getLastfix());
	}
}
