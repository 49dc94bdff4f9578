/*
 * Static state for the document screens, set and read across activities instead of being passed in
 * intents. init restores the six category ids, ordered like the user center buttons with "0"
 * meaning all, and clears the pending delete ids; the grouped lists keep their contents.
 */
package com.mitetia.mobile.gdds.constants;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 全局数据
 */
public class Constant {

	// 资料大类ID，顺序同用户中心的六个按钮
	public static List<String> ZL_list_DaLeiID = new ArrayList<String>();
	// 要删除的资料ID，以逗号结尾
	public static String ZL_fileid = "";
	// 当前资料列表的下载地址
	public static List<String> list_url;
	// 按资料名称分组的文件名称、ID、下载地址及资料名称
	public static List<List<String>> ZL_fileNames_list;
	public static List<List<String>> ZL_fileIDs_list;
	public static List<List<String>> ZL_fileNames_url_list;
	public static List<String> ZL_dirNames_list;
	// 当前资料大类ID及名称
	public static String num;
	public static String type;
	public static ListView ziliaotypeListView;

	/**
	 * 初始化数据
	 */
	public static void init() {
		// 证照类, 身份证明类, 合同类, 第三方证明材料, 其它类, 全部
		ZL_list_DaLeiID = new ArrayList<String>(Arrays.asList("1", "2", "3",
				"4", "5", "0"));
		ZL_fileid = "";
	}
}
