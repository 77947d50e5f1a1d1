/*
 * Pairs an old and a current directory path for comparison, both stored as given with no checks;
 * the skip flag defaults to false and is only stored here.
 */
package com.fennobex.ini;

/**
 * 一组需要比较的目录：历史版本目录（sourceDir）与当前版本目录（targetDir）
 */
public class DirectoryInfo {
	private String sourceDir;
	private String targetDir;
	/**
	 * 为true时不检查历史版本目录
	 */
	private boolean sourceDirEmpty = false;

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

	public boolean isSourceDirEmpty() {
		return sourceDirEmpty;
	}

	public void setSourceDirEmpty(boolean sourceDirEmpty) {
		this.sourceDirEmpty = sourceDirEmpty;
	}
}
