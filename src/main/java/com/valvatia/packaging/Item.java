/*
 * Defines a handler for one kind of packageable resource. It names its type through toString,
 * creates nodes by name and id, builds tree nodes for package paths, and reports which operations
 * are valid. It receives its context through initialize.
 */
package com.valvatia.packaging;

import java.lang.reflect.Constructor;
import java.util.Comparator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class Item {
	
	/**
	 * Orders objects by toString, ignoring case, with nulls sorted after everything else. Two
	 * nulls compare equal.
	 */
	public static class ResourceComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 == null)
				return (o2 == null) ? 0 : 1;
			if (o2 == null)
				return -1;
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
		
		public boolean equals(Object obj) {
			return obj.getClass().equals(getClass());
		}		
	}
	
	protected PackageContext context;

	public abstract String toString();
	public abstract String getDescription();
	public abstract Icon getIcon();
	public abstract Set getTopNodes() throws PackageException;
	public abstract Node createNode(String name, String id, Vector attributes) throws PackageException;
	public abstract Node createNodeForInstall(String name, String id, Vector attributes) throws PackageException;
	public abstract boolean isValid(Operation type);
	public abstract DefaultMutableTreeNode createTreeNodesForPackagePath(DefaultMutableTreeNode root, String dirRoot,
			NodeProvider provider, TreeNodeFactory factory) throws PackageException;
	public abstract void refresh();
			
	/**
	 * Only stores the context; callers must call this before using the item.
	 */
	public void initialize(PackageContext context) throws Exception {
		this.context = context;
	}
	
	/**
	 * Loads the class through the loader of the concrete item's class. It returns the declared
	 * constructor whose parameter types match exactly, so non-public constructors are found too.
	 */
	protected Constructor getClassConstructor(String name, Class[] constructorParam) throws Exception {
		Class clazz = getClass().getClassLoader().loadClass(name);
		return clazz.getDeclaredConstructor(constructorParam);
	}
}
