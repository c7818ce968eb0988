/*
 * Turns a flat list of TreeNode objects, linked by parent id, into rows of an expandable tree with
 * radio buttons. cacheNodes holds the visible nodes in depth-first order; resertTree rebuilds it
 * from the root's id after every change, then notifyDataSetChanged redraws. Tapping a name only
 * toggles expansion. Tapping a radio button selects or clears a node together with its whole
 * subtree, after which each parent's selection is recomputed from its children.
 */
package com.torrorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.sftflyz.activity.R;
import com.torrorio.util.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 树视图Adapter类
 *
 */
public class TreeAdapter extends BaseAdapter {
	// 定义一个List集合存放数据源
	public List<TreeNode> nodes = new ArrayList<TreeNode>();
	// 定义一个缓存nodes的List
	public List<TreeNode> cacheNodes = new ArrayList<TreeNode>();
	private Context context;
	public TreeNode parent;
	private RelativeLayout items;// 布局容器

	/**
	 * 树视图Adapter类构造函数
	 * 
	 * @param ctx
	 *            上下文,将树视图填充到Activity
	 * @param nodes
	 *            数据源
	 * @param parent
	 *            根节点
	 */
	public TreeAdapter(Context ctx, List<TreeNode> nodes, TreeNode parent) {
		this.context = ctx;
		this.parent = parent;
		this.nodes = nodes;
		// resertTree only appends, so the cache must be empty before each rebuild.
		cacheNodes.clear();
		resertTree(parent.getId(), -1);
	}

	/**
	 * 分层递归处理nodes
	 * 
	 * @param pid
	 *            父节点id
	 * @param pos
	 *            父节点的层级
	 */
	private void resertTree(String pid, int pos) {
		// Depth-first walk in list order. Each child of pid gets level pos+1 and is appended, and
		// its children follow right after it only while it is an expanded non-leaf. Starting at -1
		// gives the root's children level 0.
		for (TreeNode node : nodes) {
			if (node.getPid().equals(pid)) {
				node.setLevel(pos + 1);
				cacheNodes.add(node);
				if (!node.isLeaf() && node.isExpand()) {
					resertTree(node.getId(), node.getLevel());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return cacheNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return cacheNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			// 通过LayoutInflater加载得到xml布局文件
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = factory.inflate(R.layout.tree_view_item, null);
			holder = new ViewHolder();

			holder.tname = (TextView) view.findViewById(R.id.tv_name);
			holder.iButton = (ImageButton) view.findViewById(R.id.ib_image);
			holder.cBox = (RadioButton) view.findViewById(R.id.cb_users);
			holder.rLayout = (RelativeLayout) view
					.findViewById(R.id.layout_container);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TreeNode node = cacheNodes.get(position);
		// Indent is 50 pixels per level.
		holder.rLayout.setPadding(node.getLevel() * 50, 0, 0, 0);// 此处修改展开缩进
		holder.tname.setText(node.getName());

		if (node.isSelected()) {
			holder.cBox.setChecked(true);
		} else {
			holder.cBox.setChecked(false);
		}

		// Every non-leaf shows the arrow, even without children; g_down marks an expanded node.
		if (node.isLeaf()) {
			holder.iButton.setVisibility(View.GONE);
		} else {
			holder.iButton.setVisibility(View.VISIBLE);
			if (node.isExpand()) {
				holder.iButton.setBackgroundResource(R.drawable.g_down);
			} else {
				holder.iButton.setBackgroundResource(R.drawable.g_right);
			}
		}
		// Top-level rows never show a radio button, so only nested nodes can be picked from the
		// row.
		if (node.getLevel() > 0) {
			holder.cBox.setVisibility(View.VISIBLE);
		} else {
			holder.cBox.setVisibility(View.GONE);
		}

		// New listeners are made on each bind, so a recycled row acts on the node now at its
		// position.
		holder.tname.setOnClickListener(new itemClick(node));
		holder.cBox.setOnClickListener(new checkboxClick(node));
		return view;
	}

	static class ViewHolder {
		TextView tname;
		ImageButton iButton;
		RadioButton cBox;
		RelativeLayout rLayout;
	}

	// 两个事件处理类
	// 箭头和文本内容事件处理
	private class itemClick implements View.OnClickListener {
		TreeNode node;

		public itemClick(TreeNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View arg0) {
			// When the tapped node is not a leaf, every other node is collapsed; selection is left
			// unchanged.
			for (TreeNode n : nodes) {
				if (n.getRealId() != node.getRealId()) {
					if (!node.isLeaf()) {
						n.setExpand(false);
					}
				}

			}

			// The current expand flag is passed so departmentClick flips it for the first node
			// with the same real id.
			departmentClick(node, node.isExpand());
			notifyDataSetChanged();
		}
	}

	/**
	 * 切换节点的展开状态并刷新缓存
	 * 
	 * @param node
	 * @param expand
	 */
	private void departmentClick(TreeNode node, Boolean expand) {
		for (TreeNode n : nodes) {
			if (n.getRealId() == node.getRealId()) {
				if (expand) {
					n.setExpand(false);
				} else {
					n.setExpand(true);
				}
				break;
			}
		}
		cacheNodes.clear();
		resertTree(parent.getId(), -1);
	}

	/**
	 * 设置多选框单击事件
	 * 
	 */
	private class checkboxClick implements View.OnClickListener {
		private TreeNode node;

		public checkboxClick(TreeNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View view) {
			// isSelected() is read before any flag is cleared, so the node toggles along with its
			// subtree.
			refreshChecked(node.getId(), !node.isSelected());
			notifyDataSetChanged();
		}
	}

	/**
	 * 刷新所有多选框状态
	 * 
	 * @param nodeId
	 * @param isChecked
	 */
	private void refreshChecked(String nodeId, boolean isChecked) {
		// Clearing first leaves at most one selected subtree.
		for (TreeNode node : nodes) {
			node.setSelected(false);
		}
		for (TreeNode n : nodes) {
			if (n.getId().equals(nodeId)) {
				n.setSelected(isChecked);
				if (!n.isLeaf()) {
					refreshCheckByPid(n.getId(), isChecked);
				}
			}
		}
		cacheNodes.clear();
		// Runs after marking and before the rebuild. A tapped leaf whose parent has no other
		// children makes that parent selected too; a sibling keeps the parent unselected, and a
		// tapped non-leaf without children loses its selection.
		reOrderCheckStatus(parent.getId());
		resertTree(parent.getId(), -1);
	}

	/**
	 * Marks every descendant under pid, recursing only through non-leaf nodes.
	 */
	private void refreshCheckByPid(String pid, boolean isChecked) {
		for (TreeNode n : nodes) {
			if (n.getPid().equals(pid)) {
				n.setSelected(isChecked);
				if (!n.isLeaf()) {
					refreshCheckByPid(n.getId(), isChecked);
				}
			}
		}
	}

	/**
	 * 重排所有多选框状态
	 * 
	 * @param pid
	 */
	private boolean reOrderCheckStatus(String pid) {
		// Returns true only when pid has at least one child and each child is selected; non-leaf
		// children first take that value from their own children.
		boolean isAllChild = true;
		boolean hasChild = false;
		for (TreeNode node : nodes) {
			if (node.getPid().equals(pid)) {
				hasChild = true;
				if (!node.isLeaf()) {
					node.setSelected(reOrderCheckStatus(node.getId()));
					if (!node.isSelected()) {
						isAllChild = false;
					}
				} else {
					if (!node.isSelected()) {
						isAllChild = false;
					}
				}
			}
		}
		if (!hasChild) {
			isAllChild = false;
		}
		return isAllChild;
	}
}
