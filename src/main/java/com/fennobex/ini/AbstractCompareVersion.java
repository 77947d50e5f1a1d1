/*
 * Declares the hooks that subclasses implement to parse and check versioned file names. It also
 * supplies two shared helpers. isHighVersion compares dotted version strings and returns TRUE,
 * FALSE, or null when the versions cannot be ranked. matchFileByRule lists the .jar files in a
 * directory that share a FileEntity's prefix and lastfix.
 */
package com.fennobex.ini;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * 需要对版本号智能化替换的抽象类
 * 
 *
 */
public abstract class AbstractCompareVersion {
	/**
	 * 将传入的文件解析成 FileEntity对象。根据项目约定，获取该文件的主文件名和版本号，并将该文件的主文件名全部转化为小写。
	 * 参数：传入需要解析的文件。
	 * 返回 ：如果不匹配版本替换规则，则返回null,否则返回传入参数的FileEntity对象
	 * 如：传入的文件名为Util-0102-103.jar
	 * 
	 * FileEntity对象 prefix 为 util FileEntity对象 lastfix 为 0102-103
	 * 
	 * @see FileEntity
	 * 
	 * @param file
	 *            默认为文件，在该程序中，默认递归关系
	 */
	public abstract FileEntity parse(File file);

	public abstract FileEntity parseNew(File file);

	public abstract boolean checkNew(File file,
			final List NamePrefixes);

	public abstract boolean check(File file);

	/**
	 * 比较版本号高低 比较规则：<br>
	 * 1、判断源版本号是否等于目标版本号，如果相等 返回null <br>
	 * 2、任一版本号只有一段（不含"."分隔）时，返回null <br>
	 * 3、逐段比较源版本号与目标版本号，找到第一个不同的段：目标版本号大于源版本号返回true，否则返回false；该段不是数字时返回null <br>
	 * 4、所有段都相同（缺少的段按0计）时，返回null
	 * 
	 * <br>
	 * 
	 * @param srcVersion
	 *            源版本
	 * @param targetVersion
	 *            目标版本
	 * @return 如果目标版本号大，则返回ture，如果目标版本号小，则返回false，无法比较时返回null
	 */

	public Boolean isHighVersion(String srcVersion, String targetVersion) {
		if (srcVersion.equals(targetVersion)) {
			return null;
		}
		String[] sNum = srcVersion.split("\\.");
		String[] tNum = targetVersion.split("\\.");
		// A single segment on either side, such as "1033" in main, makes the versions unrankable,
		// so null is returned before any parsing.
		if (getMin(sNum.length, tNum.length) == 1)
			return null;

		// Loop over the longer array, with getVersionVal padding the shorter one with "0". So
		// "1.2" vs "1.2.0" matches in every segment and returns null, while "1.2" vs "1.10" stops
		// at 10 > 2 and returns TRUE.
		int length = getMax(sNum.length, tNum.length);

		try {
			for (int j = 0; j < length; j++) {
				String sv = getVersionVal(sNum, j);
				String tv = getVersionVal(tNum, j);
				// Equal segments are skipped unparsed, so "1.beta.2" vs "1.beta.3" still reaches 3
				// > 2 instead of failing on "beta".
				if (sv.equals(tv))
					continue;
				int si = Integer.parseInt(sv);
				int ti = Integer.parseInt(tv);

				if (ti > si) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String getVersionVal(String[] vals, int idx) {
		if (idx >= vals.length) {
			return "0";
		}
		return vals[idx];
	}

	/**
	 * 寻找目标目录中匹配源文件名的文件列表
	 * @param dir
	 * @param srcFileEntity
	 * @return
	 */
	public File[] matchFileByRule(File dir, final FileEntity srcFileEntity) {

		File[] targetFiles = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File realParentDir, String targetFileName) {
				// The entity's own file is skipped only when dir is its parent directory.
				if (targetFileName.equals(srcFileEntity.getFile().getName())
						&& dir.equals(srcFileEntity.getFile().getParentFile()))
					return false;
				// The match ignores case. With prefix "util" and lastfix "0102-103", the name
				// "UTIL-0102-103.jar" is accepted, but "util.jar" is not because it lacks the "-"
				// after the prefix.
				if (targetFileName.toLowerCase().startsWith(
						srcFileEntity.getPrefix().toLowerCase() + "-")// 主文件名相同，只有版本号不同
						&& targetFileName.toLowerCase().endsWith(
								srcFileEntity.getLastfix().toLowerCase()
										+ ".jar"))
					return true;
				else
					return false;
			}
		});
		return targetFiles;
	}

	public int getMax(int x, int y) {
		return x >= y ? x : y;
	}

	public int getMin(int x, int y) {

		return x <= y ? x : y;
	}

	/**
	 * Prints 1, because "1033" has no dot and split yields one element.
	 */
	public static void main(String[] args) {
		String version = "1033";

		String[] vstrings = version.split("\\.");
		System.out.println(vstrings.length);
	}

}
