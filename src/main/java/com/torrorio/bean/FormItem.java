/*
 * Holds one form entry: its label, the request parameter name, the id of its input view and the
 * current value. Only the value can change after construction, through setValue.
 */
package com.torrorio.bean;

/**
 * 表单项:标签、请求参数名、输入框的 view id 和填入的值
 */
public class FormItem {
	private String label;
	private String name;
	private int type;
	private String value;

	public FormItem(String label, String name, int type, String value, String hint) {
		this.label = label;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	/** 输入框的 view id */
	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
