/*
 * Tree node that treats a wrapped Node as a leaf when it cannot have children; any other user
 * object counts as expandable.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Node;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeNode extends DefaultMutableTreeNode {

	public TreeNode(Object o) {
		super(o);
	}
	public TreeNode() {}

	public boolean isLeaf() {
		if (userObject instanceof Node)
			return !((Node)userObject).mayHaveChildren();
		else
			return false;
	}

}
