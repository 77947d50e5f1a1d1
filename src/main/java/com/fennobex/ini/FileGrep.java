/*
 * Reads a text file in the charset fixed at construction and returns its trimmed lines with blank
 * ones removed.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 按指定字符集读取规则文件
 */
public class FileGrep {
	private Charset charset;

	private FileGrep(Charset charset) {
		this.charset = charset;
	}

	/**
	 * Each call creates a new instance; nothing is cached.
	 */
	public static FileGrep getInst(Charset charset) {
		return new FileGrep(charset);
	}

	/**
	 * 读取文件内容，每行去掉首尾空白，跳过空行
	 */
	public String[] readFileContent(File file) throws IOException {
		// The whole file is read into memory at once; whitespace-only lines become empty after
		// trim and are skipped, so an all-blank file yields an empty array.
		List lines = FileUtils.readLines(file, charset);
		List list = new ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			if (line.length() > 0)
				list.add(line);
		}
		return (String[]) list.toArray(new String[0]);
	}
}
