package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.MultiNode;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.NodeProvider;
import com.valvatia.packaging.TreeNodeFactory;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class NodeUtilities {
	// find or create the tree nodes along the path
	static DefaultMutableTreeNode addNodesFromPath(
		Item item,
		String path,
		char delimiter,
		DefaultMutableTreeNode root,
		NodeProvider provider,
		TreeNodeFactory factory
	) {
		DefaultMutableTreeNode current = root ;
		try {
			// find each path
			int idx = path.indexOf(delimiter) ;
			while(idx != -1) {
				// find node to enter
				String subpath = path.substring(0, idx) ;
				// go through current's children to see if any match this path
				DefaultMutableTreeNode found = null ;
				int insertIndex = 0 ;
				if(provider != null) {
					provider.getNodeChildren(new TreePath(current.getPath())) ;
				}
				Enumeration e = current.children() ;
				while(e.hasMoreElements()) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement() ;
					// analyze this child
					if(child.getUserObject() == null) {
						// not initialized yet, continue...
						continue ;
					}
					else {
						Node node = (Node)child.getUserObject() ;
						String packpath = node.getPathForPackage() ;
						int comp = packpath.compareTo(subpath) ;
						if(comp == 0) {
							found = child ;
							break ;
						}
						else if(comp < 0) {
							insertIndex++ ;
						}
					}
				}
				if(found == null) {
					// make a node out of this and insert it
					found = factory.createNode(item.createNode(subpath, subpath, null)) ;
					current.insert(found, insertIndex) ;
				}
				current = found ;
				idx = path.indexOf(delimiter, idx + 1) ;
			}
			// add the node at this level
			Node newnode = null ;
			if(current.getUserObject() instanceof MultiNode) {
				newnode = ((MultiNode)current.getUserObject()).createNode(path) ;
			}
			else {
				newnode = item.createNode(path, path, null) ;
			}
			if(provider != null) {
				provider.getNodeChildren(new TreePath(current.getPath())) ;
			}
			Enumeration e = current.children() ;
			while(e.hasMoreElements()) {
				DefaultMutableTreeNode cn = (DefaultMutableTreeNode)e.nextElement() ;
				if(newnode.equals(cn.getUserObject())) {
					return cn ;
				}
			}
			DefaultMutableTreeNode newTN = factory.createNode(newnode) ;
			current.add(newTN) ;
			return newTN ;
		}
		catch(Exception e) {
			e.printStackTrace() ;
			return null ;
		}
	}
	
}
