package com.mitetia.mobile.gdds.vo;

/**
 * 当前登录用户，未登录时 userId 为 null
 */
public class UserDetails {

	/**
	 * These fields are static and last for the whole process. Tests clear them before each case.
	 */
	public static String userId;
	public static NsrVo nsrVo;
	public static ZrrVo zrrVo;
}
