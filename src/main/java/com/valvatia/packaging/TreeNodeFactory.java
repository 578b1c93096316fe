/*
 * Declares the single hook for wrapping an object in a Swing tree node.
 */
package com.valvatia.packaging;

import javax.swing.tree.DefaultMutableTreeNode;

public interface TreeNodeFactory {
	DefaultMutableTreeNode createNode(Object obj);
}
