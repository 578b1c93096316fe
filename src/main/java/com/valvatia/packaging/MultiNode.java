/*
 * Describes a node that only groups other nodes and carries no data of its own. Its stream methods
 * are fixed to return false or null, and writing throws.
 */
package com.valvatia.packaging;

import java.io.InputStream;
import java.util.Vector;

public abstract class MultiNode extends Node {
	// If getChildren returns null or zero children and this returns true, then this node will be unselected
	public boolean unselectIfNoChildren() { return false; }
	
	public abstract boolean recursive();
	public abstract Vector getNodes() throws PackageException;
	public abstract Node createNode(String id) throws PackageException;
	
	/**
	 * Final, so no container can take part in reading or writing data; only the nodes it holds do.
	 */
	public final boolean prepareInputStream(String package_dir) throws OperationException, PackageException { return false; }
	public final InputStream getInputStream() throws PackageException { return null; }
	public final boolean finishInputStream() throws PackageException { return false; }

	public final boolean prepareOutputStream(String package_dir) throws OperationException, PackageException { return false; }
	/**
	 * Not final, unlike the other stream methods, so a subclass may override it. By default it
	 * always throws.
	 */
	public void writeStream(InputStream istream) throws OperationException, PackageException { throw new PackageException("writeNode() inappropriate for MultiNode!!!"); }
	public final boolean finishOutputStream() throws PackageException { return false; }
}
