/*
 * Draws each row through Swing's default cell renderer, then replaces the icon with one from the
 * row's user object when that object is an Item or a Node and gives a non-null icon. Any other row
 * keeps the default icon.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer shows each row's Item or Node with that object's own icon, where it has one.
 */
public class Renderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object o = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		Icon icon = null;
		if (o instanceof Item)
			icon = ((Item) o).getIcon();
		else if (o instanceof Node)
			icon = ((Node) o).getIcon();
		// A null icon leaves in place the leaf or folder icon that the superclass call chose.
		if (icon != null)
			setIcon(icon);
		return this;
	}
}
