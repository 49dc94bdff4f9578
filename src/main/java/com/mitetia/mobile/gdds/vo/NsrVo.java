/*
 * Plain holder for a taxpayer's identification number and name, both null until set; ZrrVo extends
 * it without changes.
 */
package com.mitetia.mobile.gdds.vo;

/**
 * 绑定的纳税人
 */
public class NsrVo {

	// 纳税人识别号
	private String nsrsbh;
	// 名称
	private String nsrmc;

	public String getNsrsbh() {
		return nsrsbh;
	}

	public String getNsrmc() {
		return nsrmc;
	}

	public void setNsrsbh(String nsrsbh) {
		this.nsrsbh = nsrsbh;
	}

	public void setNsrmc(String nsrmc) {
		this.nsrmc = nsrmc;
	}
}
