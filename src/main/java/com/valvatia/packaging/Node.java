/*
 * Defines a single packageable resource. It has an id, a type, a package path, dependencies,
 * children, search and operations, plus a two-phase stream life cycle for reading and writing its
 * data. Two nodes are the same when their type and id match. Each node can hold one Operation
 * chosen for it.
 */
package com.valvatia.packaging;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

public abstract class Node implements Comparable {
    
	protected PackageContext context;
	
	public abstract String toString();			// must return the resource name
	public abstract Set getChildren();					// if getChildren returns null or zero children and mayHaveChildren returns true
												// then this node will be unselected
	public abstract boolean mayHaveChildren();  // the flag is needed to distinguish between nodes which cannot have children, and nodes which
												// may, but do not have children
	public abstract boolean isSelectable();
	public abstract boolean unselectIfNoChildren();	 // If true and there are no children (getChildren returns null) then the node is unselected
	
	public abstract Icon getIcon();
	public abstract String getID();
	public abstract String getType();
	public abstract String getPathForPackage();
	
	public abstract List getProperties();
	public abstract boolean exists();
	public abstract boolean isReadOnly();
	public abstract void refresh();
	public abstract Vector getDependencies() throws PackageException;

	// methods for reading data from this node
	public abstract boolean prepareInputStream(String package_dir) throws OperationException, PackageException;

	public abstract InputStream getInputStream() throws PackageException;
	public abstract boolean finishInputStream() throws PackageException;
	
	// methods for writing data to this node
	public abstract boolean prepareOutputStream(String package_dir) throws OperationException, PackageException;
	/**
	 * Writing follows the same pattern: prepareOutputStream, writeStream, then finishOutputStream.
	 */
	public abstract void writeStream(InputStream istream) throws OperationException, PackageException;
	public abstract boolean finishOutputStream() throws PackageException;

	/* Operation management
	 */
	public abstract Operation createOperation(String type);
	public abstract Vector getSupportedOperations();

	// Search management
	public abstract boolean canSearch();
	public abstract Vector getMatches(String pattern);
	
	public abstract Map getAttributes();
	
	public void initialize(PackageContext context) {
		this.context = context;
	}
	
	/**
	 * Name, properties and context play no part; a "File" node with id "a" equals any other "File"
	 * node with id "a".
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Node)) return false;
		Node ob = (Node) obj;
		return getType().equals(ob.getType()) && getID().equals(ob.getID());
	}

	public int hashCode() {
		return Objects.hash(getType(), getID());
	}
	
	/**
	 * Sorts by type first, then by id, using case-sensitive String order. Non-Node arguments
	 * compare as 0.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof Node)) return 0;
		Node ob = (Node) o;
		int i = getType().compareTo(ob.getType());
		if (i != 0)
		 	return i;
		else
			return getID().compareTo(ob.getID());
	}

	boolean opPrompt = false;
	String opDefault;
	Operation op;

	public void setOperation(Operation op) {
		this.op = op;
	}
	
	public Operation getOperation() {
		return op;
	}
}
