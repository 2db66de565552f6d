package com.ralmeza.util;

import java.io.File;

public class PathUtils
{
	/**
	 * Returns the folder path ending with the file separator, so a file name can be appended to
	 * it: "/rec" and "/rec/" both give "/rec/". Null or empty gives "", the current folder.
	 */
	public static String fixPath(String path)
	{
		if (path == null || path.isEmpty())
		{
			return "";
		}
		if (path.endsWith("/") || path.endsWith(File.separator))
		{
			return path;
		}
		return path + File.separator;
	}
}
