package com.mitetia.mobile.gdds.util;

import java.io.File;

/**
 * 根据扩展名取得文件的 MIME 类型
 */
public class GetMIMEType {

	private static final String[][] MIME_MAP = {
			{ ".bmp", "image/bmp" }, { ".gif", "image/gif" },
			{ ".jpeg", "image/jpeg" }, { ".jpg", "image/jpeg" },
			{ ".png", "image/png" }, { ".pdf", "application/pdf" },
			{ ".doc", "application/msword" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".txt", "text/plain" }, { ".zip", "application/zip" } };

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf(".");
		if (dot >= 0) {
			// Matching starts at the last dot and ignores case: "SCAN.JPG" gives image/jpeg, and
			// "a.tar.gz" looks up ".gz".
			String end = name.substring(dot).toLowerCase();
			for (String[] mime : MIME_MAP) {
				if (mime[0].equals(end)) {
					return mime[1];
				}
			}
		}
		return "*/*";
	}
}
