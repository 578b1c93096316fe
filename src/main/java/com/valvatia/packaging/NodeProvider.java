/*
 * Called to load the children of the tree node at the given path.
 */
package com.valvatia.packaging;

import javax.swing.tree.TreePath;

public interface NodeProvider {
	public void getNodeChildren(TreePath path) throws PackageException;
}
