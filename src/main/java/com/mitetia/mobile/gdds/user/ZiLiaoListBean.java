/*
 * Row data holding a document name and a checked flag; only the name can be read.
 */
package com.mitetia.mobile.gdds.user;

/**
 * 资料列表的一行（资料名称）
 */
public class ZiLiaoListBean {

	private String name;
	private boolean checked;

	public ZiLiaoListBean(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}
}
