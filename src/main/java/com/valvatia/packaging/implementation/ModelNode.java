/*
 * Represents one file or directory below the model root as a packaging node: directories may have
 * children, files are selectable. Its ID is its canonical path relative to the root. writeStream
 * parses incoming data as tagged data and saves it as a model under that ID without ".model".
 * getDependencies loads the model, runs generation, and turns the model's profile set names and
 * File, Model and Class dependencies into nodes. Children and properties are built on first
 * request and cached; refresh clears only the children.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.GenerationManager;
import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.OperationException;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageException;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ModelNode extends Node {
	private File file ;
	private Icon icon ;
	private Set children = null ;
	private String sRootPath ;
	private String sPath ;
	private List props ;
	private boolean rootEndsWithDelimiter ;
	public boolean unselectIfNoChildren() {
		return true ;
	}
	/**
	 * Normalizes a model ID into a path. For example, "sales/a" becomes "/sales/a.model", which is
	 * appended to the model root.
	 */
	public ModelNode(String sID, PackageContext context) {
		if(!sID.startsWith("/")) {
			sID = "/" + sID ;
		}
		if(!sID.endsWith(".model")) {
			sID += ".model" ;
		}
		String modelPath = ModelItem.getRootDir() + sID ;
		init(modelPath, context, ModelItem.getRootDir()) ;
	}
	public ModelNode(String sPath, PackageContext context, String sRootPath) {
		init(sPath, context, sRootPath) ;
	}
	/**
	 * The root is stored with forward slashes, but the trailing-delimiter flag is read from the
	 * argument as given, so a root ending in a backslash leaves the flag false. Files get the
	 * Model icon, directories the Stop icon, and a failed icon load leaves icon null.
	 */
	private void init(String sPath, PackageContext context, String sRootPath) {
		initialize(context) ;
		this.sRootPath = sRootPath.replace('\\','/') ;
		this.sPath = sPath ;
		rootEndsWithDelimiter = sRootPath.endsWith("/");
		try {
			file = new File(sPath) ;
			if(file == null) {
				throw new PackageException("Could not create file " + sPath) ;
			}
		}
		catch(Throwable t) {
			t.printStackTrace() ;
			context.reportError(t.toString()) ;
		}
		try {
			if(!file.isDirectory()) {
				icon = new ImageIcon(getClass().getClassLoader().getResource( "com/valvatia/packaging/implementation/images/Model.gif" ) ) ;
			}
			else {
				icon = new ImageIcon(getClass().getClassLoader().getResource( "com/valvatia/packaging/implementation/images/Stop.gif" ) ) ;
			}
		}
		catch(Throwable ex) {
		}
	}
	public Icon getIcon() {
		return icon ;
	}
	public String toString() {
		return file.getName() ;
	}
	public String getID() {
		return getPathForPackage() ;
	}
	public boolean exists() {
		return file.exists() ;
	}
	/**
	 * If the file is missing and not writable, the answer comes from FileInfo's readOnly flag
	 * instead.
	 */
	public boolean isReadOnly() {
		if(!exists() && !file.canWrite()) {
			return new FileInfo(file).readOnly ;
		}
		return !file.canWrite() ;
	}
	
	public Operation createOperation(String id) {
		return null ;
	}

	public String getType() {
		return ModelItem.TYPE_ID ;
	}
	/**
	 * Builds a flat list of alternating label and value, such as "Name", readable name, "ID",
	 * model id. Description, Domains and Roles are added only when present. If the model does not
	 * load, the list stays empty. An exception adds an "Exception" pair instead. Whatever list
	 * results is cached for later calls.
	 */
	public List getProperties() {
		if(props == null) {
			props = new ArrayList() ;
			try {
				SourceModel sm = ModelItem.getSourceModel(getFullPath()) ;
				if(sm != null) {
					props.add("Name") ;
					props.add(sm.getReadableName()) ;
					if(sm.getDescription() != null) {
						props.add("Description") ;
						props.add(sm.getDescription()) ;
					}
					props.add("ID") ;
					props.add(sm.getModelID()) ;
					props.add("Version") ;
					props.add(sm.getVersion()) ;
					if(sm.getDomains() != null && sm.getDomains().size() > 0) {
						props.add("Domains") ;
						props.add(String.join(", ", sm.getDomains())) ;
					}
					props.add("Failover Enabled") ;
					props.add(sm.getEnableFailover() ? "True" : "False") ;
					props.add("Last Modified") ;
					props.add(new Date(sm.getLastModified()).toString()) ;
					props.add("Required Factory Version") ;
					props.add(sm.getRequiredFactoryVersion()) ;
					if(sm.getRoles() != null && sm.getRoles().size() > 0) {
						props.add("Roles") ;
						props.add(String.join(", ", sm.getRoles())) ;
					}
					props.add("Regenerate at Runtime") ;
					props.add(sm.getRuntimeRegenerateFlag() ? "True" : "False") ;
				}
			}
			catch(Exception e) {
				props.add("Exception") ;
				props.add(e.toString()) ;
			}
		}
		return props ;
	}
	public void writeStream(InputStream in) throws PackageException {
		try {
			TaggedData td = new TaggedData() ;
			td.setFromInputStream(in) ;
			String id = getID() ;
			// ".model" is six characters, so "sales/a.model" becomes "sales/a".
			if(id.endsWith(".model")) {
				id = id.substring(0, id.length() - 6) ;
			}
			ModelItem.writeModel(id,td) ;
		}
		catch(Exception e) {
			throw new PackageException(e) ;
		}
	}

	public Vector getSupportedOperations() {
		return null ;
	}
	public boolean prepareOutputStream(String option) throws OperationException, PackageException {
		return true ;
	}

	void createFileIfNeeded() {
		if(file == null) {
			this.file = new File(sPath) ;
		}
	}
	/**
	 * Rebuilds file from the stored path if it is unset, and reports whether there is anything to
	 * read.
	 */
	public boolean prepareInputStream(String option) throws OperationException, PackageException {
		createFileIfNeeded() ;
		return exists() ;
	}
	public boolean finishInputStream() throws PackageException {
		return true ;
	}
	/**
	 * The caller receives an open stream and must close it. If opening fails, the error is
	 * reported to the context and null is returned.
	 */
	public InputStream getInputStream() {
		try {
			return new FileInputStream(file) ;
		}
		catch(Exception e) {
			e.printStackTrace() ;
			context.reportError(e.getMessage()) ;
			return null ;
		}
	}
	public boolean finishOutputStream() throws PackageException {
		return true ;
	}
	public boolean mayHaveChildren() {
		return file.isDirectory() ;
	}
	public boolean isSelectable() {
		return !file.isDirectory() ;
	}
	/**
	 * Example: with root "/opt/models", the full path "/opt/models/sales/a.model" skips the root
	 * plus one slash and gives "sales/a.model". With root "/opt/models/", nothing extra is
	 * skipped. The root itself, or any path outside the root, is returned whole.
	 */
	public String getPathForPackage() {
		try {
			String sPath = getFullPath() ;
			if(sPath.equals(sRootPath)) {
				return sPath ;
			}
			else if(!sPath.startsWith(sRootPath)) {
				return sPath ;
			}
			else {
				return sPath.substring(sRootPath.length() + (rootEndsWithDelimiter ? 0 : 1)) ;
			}
		}
		catch(Exception e) {
			e.printStackTrace() ;
			context.reportError("ModelNode:getPathForPackage()") ;
			return null ;
		}
	}

	/**
	 * Adds one ProfileSetNode per profile set name, then one node per dependency it can resolve.
	 * File dependencies that FileItem cannot resolve are skipped, and unknown types are ignored.
	 */
	void createNodesForDependencies(Vector nodes, List psnames, Set deps) throws PackageException {
		AppUtilities.getHomedirParent() ;
		Iterator it = psnames.iterator() ;
		while(it.hasNext()) {
			String psname = (String)it.next() ;
			Node node = new ProfileSetNode(psname) ;
			nodes.add(node) ;
		}
		it = deps.iterator() ;
		while(it.hasNext()) {
			Dependency dep = (Dependency)it.next() ;
			String type = dep.getType() ;
			String id = dep.getID() ;
			// now check each type of dependency
			if(type.equals("File")) {
				Node node = FileItem.createNodeForDependency(context, id) ;
				if(node != null) {
					nodes.add(node) ;
				}
			}
			else if(type.equals("Model")) {
				// need to resolve ID to file
				try {
					String modelid = id ;
					if(modelid != null) {
						// Strips surrounding quotes, so "\"sales/a\"" resolves as sales/a. A
						// missing path or a missing file fails the whole call as a
						// PackageException.
						if(modelid.startsWith("\"") && modelid.endsWith("\"")) {
							modelid = modelid.substring(1, modelid.length() - 1) ;
						}
						String filename = ModelItem.getPathFromID(modelid) ;
						if(filename == null) {
							throw new PackageException("Could not find path for model '" + modelid + "'") ;
						}
						Node node = new ModelNode(filename, context, ModelItem.getRootDir()) ;
						if(node.exists()) {
							nodes.add(node) ;
						}
						else {
							throw new PackageException("Valid Model ID unable to resolve to file.") ;
						}
					}
				}
				catch(Exception ex) {
					throw new PackageException("Error processing model dependency: " + ex.toString()) ;
				}
			}
			else if(type.equals("Class")) {
				// assume this is in the dynamic classes directory
				String rootpath = AppUtilities.getDynamicClassDirectory() ;
				if(rootpath != null) {
					// Turns a dotted class name into a file under the dynamic class directory, so
					// com.x.Foo becomes <dir>/com/x/Foo.class. The node is added only if that file
					// exists.
					String filepath = rootpath + File.separatorChar + id.replace('.', File.separatorChar) + ".class" ;
					Node node = new FileNode(filepath, context, AppUtilities.getHomedirParent()) ;
					if(node.exists()) {
						nodes.add(node) ;
					}
				}
			}
		}
	}
	/**
	 * The dependency set is read only after GenerationManager.generate has run on the loaded
	 * model. Any failure, including a model that will not load, is wrapped in a PackageException
	 * tied to this node.
	 */
	public Vector getDependencies() throws PackageException {
		Vector nodes = new Vector() ;
		// generate and get dependencies
		try {
			// create a SourceModel from filename
			SourceModel sourcemodel = ModelItem.getSourceModel(getFullPath()) ;
			if(sourcemodel == null) {
				throw new PackageException("Unable to open model '" + getID() + "'") ;
			}
			// get the profile set names
			List profilesetnames = sourcemodel.getProfileSetNames() ;
			GenerationManager.generate(sourcemodel, null, true);
			Set depset = sourcemodel.getDependencies() ;
			// create nodes and hang them on this node
			createNodesForDependencies(nodes, profilesetnames, depset) ;
		}
		catch(Exception ex) {
			ex.printStackTrace() ;
			throw new PackageException(this, ex) ;
		}
		return nodes ;
	}
	public void refresh() {
		children = null ;
	}
	/**
	 * Uses the same filter as the item's top nodes, and every child shares this node's root.
	 */
	public Set getChildren() {
		if(children == null) {
			children = new TreeSet(new Item.ResourceComparator()) ;
			if(file.isDirectory()) {
				File files[] = file.listFiles() ;
				for(int i = 0;files != null && i < files.length;i++) {
					// skip unrecognized files
					try {
						if(!files[i].isDirectory() && ModelItem.getIDFromPath(files[i].getPath()) == null) {
							continue ;
						}
					}
					catch(Exception ex) {}
					Node child = new ModelNode(files[i].getPath(), context, sRootPath) ;
					children.add(child) ;
				}
			}
		}
		return children ;
	}
	/**
	 * Prefers the canonical path and falls back to the raw path if that fails. Backslashes become
	 * slashes, so "C:\m\a.model" becomes "C:/m/a.model".
	 */
	String getFullPath() {
		String sPath = null ;
		try {
			sPath = file.getCanonicalPath() ;
		}
		catch(Exception e) {
			e.printStackTrace() ;
		}
		if(sPath == null) {
			sPath = file.getPath() ;
		}
		return sPath.replace('\\', '/') ;
	}
    public Map getAttributes() {
        return null;
    }
    /**
     * Searching is not supported; both search methods throw UnsupportedOperationException.
     */
    public boolean canSearch() {
        throw new UnsupportedOperationException( "Method canSearch() not yet implemented." );
    }
    public Vector getMatches( String text ) {
        throw new UnsupportedOperationException( "Method getMatches() not yet implemented." );
    }
}
