/*
 * Holds one node of a tree list, linked to its parent through pid. It carries display text, leaf
 * and selection flags, a numeric realId, and expand and level state that the list code sets after
 * construction. expand starts false and level starts 0 until setLevel is called.
 */
package com.torrorio.util;

/**
 * 树形列表的节点,以 id/pid 相连
 */
public class TreeNode {
	private String id;
	private String name;
	private String bt;
	private boolean leaf;
	private boolean selected;
	private String pid;
	private int realId;
	private boolean expand = false;
	private int level;

	public TreeNode() {
	}

	public TreeNode(String id, String name, String bt, boolean leaf, boolean selected, String pid, int realId) {
		this.id = id;
		this.name = name;
		this.bt = bt;
		this.leaf = leaf;
		this.selected = selected;
		this.pid = pid;
		this.realId = realId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getBt() {
		return bt;
	}

	public int getRealId() {
		return realId;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
