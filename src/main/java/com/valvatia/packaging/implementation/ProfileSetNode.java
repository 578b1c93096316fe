/*
 * Represents a single profile set, keyed by a dotted id, as a leaf in the packaging tree. It reads
 * and saves data only through ProfileSetItem's static helpers. Export runs prepareInputStream,
 * which loads the set, then getInputStream, which serializes it, then finishInputStream, which
 * drops it. Import runs prepareOutputStream, then writeStream, which parses and saves with
 * overwrite forced, then finishOutputStream. The field ps is shared by properties and both stream
 * paths.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.OperationException;
import com.valvatia.packaging.PackageException;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.services.base.TaggedData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ProfileSetNode extends Node {
	String id=null;
	Icon	icon;
	/**
	 * Loaded by getProperties or prepareInputStream, created empty by prepareOutputStream, and
	 * cleared by either finish method.
	 */
	ProfileSet	ps=null;
	/**
	 * Built once and cached; if the set could not be opened it stays empty and is not retried.
	 */
	List	props=null;
	
	public ProfileSetNode(String id) {
		this.id=id;
		
			try {
	  			icon = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/ProfileSet.gif"));
			}
			catch (Throwable ex) {
	  		}

	}
	
	public boolean unselectIfNoChildren() { return true;}
	public boolean mayHaveChildren() { return false;}
	public String getType() { return ProfileSetItem.TYPE_ID;}
	public boolean isSelectable() { return true;}
	public boolean isReadOnly() { return false;}
	public Icon getIcon() { return icon;}
	public String getID() { return id;}
	public String toString() {return id;}
	/**
	 * For example "a.b" becomes "a/b".
	 */
	public String getPathForPackage() {return id.replace('.','/');}
	
	public java.util.List getProperties() {
		// Filled as alternating label and value entries, so each label sits at an even index with
		// its value right after it.
		if (props==null ) {
			props=new ArrayList();

			ps=ProfileSetItem.open(id);
			if (ps != null) {
				props.add("Name");
				props.add(ps.getName());
				props.add("Description");
				props.add(ps.getDescription());
				props.add("Modified");
				// Date(long) reads the value as milliseconds since the epoch.
				props.add(new Date(ps.getLastTimeModified()).toString());
				props.add("Modified by");
				props.add(ps.getLastModifiedBy());
			}
		}
		return props;
	}
			
	public void refresh() {}
	public boolean canSearch() {return false;}

	
	public Set getChildren() {
		return null;
	}
	
	public Vector getDependencies() throws PackageException {
		return null;
	}

	public boolean exists() {return ProfileSetItem.exists(id);}
	
	/**
	 * Reuses a set already loaded by getProperties; false means the set could not be opened.
	 */
	public boolean prepareInputStream(String option) throws PackageException, OperationException  {
		if (ps == null)
			ps = ProfileSetItem.open(id);
			
		return ps!=null;
	}
	
	/**
	 * Needs ps from prepareInputStream; if it is null, the resulting exception is wrapped in
	 * PackageException. getBytes uses the platform default charset.
	 */
	public InputStream getInputStream() throws PackageException {
		try {
			String sps=ps.getAsIXml().toString();
			return new ByteArrayInputStream(sps.getBytes());
		} catch (Exception ex) {
			throw new PackageException(this, ex);
		}
	}
	
	public boolean finishInputStream() throws PackageException {
		ps=null;
		return true;
	}
	
	/**
	 * Keeps an already loaded set, so writeStream overwrites its fields instead of starting from
	 * an empty one.
	 */
	public boolean prepareOutputStream(String option) throws PackageException, OperationException  {
		if (ps==null) {
			ps = new ProfileSet();
		}
		return true;
	}
	
	/**
	 * Reads the whole stream into TaggedData, replaces the contents of ps with it, then saves with
	 * overwrite forced. Both exception kinds are wrapped the same way.
	 */
	public void writeStream(InputStream in) throws PackageException, OperationException  {
		
		TaggedData td = new TaggedData();
		try {
			td.setFromInputStream(in);
			
			ps.setFromIXml(td);

			ProfileSetItem.write(ps, true);
		}
		catch (ProfileException ex) {
			throw new PackageException(this, ex);
		} catch (Exception ex) {
			throw new PackageException(this, ex);
		}
	}
	
	public boolean finishOutputStream() throws PackageException {
		ps=null;
		return true;
	}

	public java.util.Map getAttributes() {
		return null;
	}

	public java.util.Vector getSupportedOperations() {return null;}


	public java.util.Vector getMatches(String expression) {
		return null;
	}
	
	public Operation createOperation(String operationID) {
		return null;
	}
}
