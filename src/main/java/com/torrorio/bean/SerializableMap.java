/*
 * Wraps a list of maps in a Serializable holder so it can be put into a Bundle. Serializing it
 * succeeds only if the list and every value in its maps are serializable too.
 */
package com.torrorio.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 通过 Bundle 在界面之间传递的列表
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> list;

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
