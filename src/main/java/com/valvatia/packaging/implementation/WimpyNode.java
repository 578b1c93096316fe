/*
 * Stands in for a file path and creates the real FileNode only when exists or a prepare method
 * needs it, then forwards most calls to it. Each finish method discards the FileNode, so the next
 * transfer builds a fresh one. ID and package path are worked out locally from the path and root,
 * without the delegate.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.OperationException;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageException;

import java.io.InputStream;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Holds the FileNode for a given file path and delegates to it.
 */
class WimpyNode extends Node {
	String path;
	PackageContext context;
	String sRootPath;
	/**
	 * Null until exists or a prepare method runs; the other forwarding methods need one of those
	 * to have run first.
	 */
	FileNode node;
	/**
	 * Tells getPathForPackage whether the root already ends with "/" or one must be added before
	 * matching.
	 */
	boolean rootEndsWithDelimiter;
	
	WimpyNode(String path,PackageContext context,String sRootPath) {
		this.path=path;
		this.context=context;
		this.sRootPath=sRootPath;
		// sRootPath must not be null.
		rootEndsWithDelimiter=sRootPath.endsWith("/");
	}
	

/**
 * Note: most of the following methods delegate to the FileNode the wimpy node is holding
 */

	public String toString(){ return path;}
	public Set getChildren() {return node.getChildren();}
	public boolean mayHaveChildren() {return node.mayHaveChildren();}
	public boolean isSelectable() {return node.isSelectable();}
	public Icon getIcon() {return node.getIcon();}
	public java.util.List getProperties() {return node.getProperties();}
	public boolean isReadOnly() {return node.isReadOnly();}
	public void refresh() {node.refresh();};
	public Vector getDependencies() throws PackageException { return node.getDependencies();};
	
	public boolean unselectIfNoChildren() { return true;}
	public boolean exists() { 
		createNodeIfNeeded();
		return node.exists();}
	/**
	 * The ID is the root-relative path, so the same file gets the same ID whatever the root.
	 */
	public String getID(){return getPathForPackage();}
	public String getType(){return "Files";}
	
	/**
	 * With root "/data" and path "/data/x/y.txt" the prefix "/data/" matches and substring(6)
	 * gives "x/y.txt"; root "/data/" gives the same result. A path outside the root, such as
	 * "/database/z", is returned whole.
	 */
	public String getPathForPackage() {
		if (path.startsWith(rootEndsWithDelimiter ? sRootPath : sRootPath + "/"))
			return path.substring(sRootPath.length()+(rootEndsWithDelimiter?0:1));
		else
			return path;
	}
	
	public java.util.Map getAttributes() {
		return null;
	}

	void createNodeIfNeeded() {
		if (node == null ) {
			node=new FileNode(path,context,sRootPath);
		}
	}
	public boolean prepareInputStream(String option) throws OperationException, PackageException 
	{
		createNodeIfNeeded();
		return node.prepareInputStream(option);
	}
	public InputStream getInputStream() throws PackageException 
	{
		// Requires a prior prepareInputStream, which creates the delegate.
		return node.getInputStream();
	}
	
	public boolean finishInputStream() throws PackageException 
	{
		boolean b=node.finishInputStream();
		// Dropping the delegate means the next prepare call builds a new FileNode for this path.
		node=null;
		return b;
	}
	public boolean prepareOutputStream(String option) throws OperationException, PackageException 
	{
		createNodeIfNeeded();
		return node.prepareOutputStream(option);
	}
	public void writeStream(InputStream in) throws OperationException, PackageException 
	{
		node.writeStream(in);
	}
	
	public boolean finishOutputStream() throws PackageException 
	{
		boolean b=node.finishOutputStream();
		node=null;
		return b;
	}
	public Operation createOperation(String operationID)
	{
		return
			node.createOperation(operationID);
	}
	public Vector getSupportedOperations()
	{
		return
			node.getSupportedOperations();
	}
	public boolean canSearch()
	{
		return
			node.canSearch();
	}
	public Vector getMatches(String expression)
	{
		return
			node.getMatches(expression);
	}
}
