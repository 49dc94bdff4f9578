package com.mitetia.mobile.gdds.vo;

/**
 * 绑定的自然人，与纳税人同样有识别号和名称
 */
public class ZrrVo extends NsrVo {
}
