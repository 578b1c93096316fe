/*
 * Presents the model root directory as a packaging item. Its top nodes and each directory's
 * children list only subdirectories and files that the source model manager can map to a model ID,
 * sorted by ResourceComparator. Package paths take the form "Models/" plus the path below the
 * root. The static helpers share one lazily created SourceModelManager, which ModelNode uses to
 * turn filenames into model IDs and back, and to load and save models.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.NodeProvider;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.TreeNodeFactory;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class ModelItem extends Item {
	final static String TYPE_ID = "Models" ;
	Icon icon ;
	static public String getRootDir() {
		return AppUtilities.getModelRootDir() ;
	}
	/**
	 * The root is read once, when the instance is created, and every node this item builds is
	 * given this same root.
	 */
	String sRootPath = getRootDir() ;
	private static SourceModelManager manager ;
	public ModelItem() {
	}
	public void initialize(PackageContext context) throws Exception {
		super.initialize(context);
		try {
			// Any Throwable from loading the icon is swallowed, leaving icon null, so getIcon then
			// returns null.
			icon = new ImageIcon(getClass().getClassLoader().getResource( "com/valvatia/packaging/implementation/images/Model.gif" ) ) ;
		}
		catch(Throwable ex) {
		}
	}

	/**
	 * The id is taken as a path below the root, and name and vAttr are ignored; for example, id
	 * "sales/a.model" gives root + "/sales/a.model". Any failure is printed and yields null.
	 */
	public Node createNode(String name, String id, Vector vAttr) {
		try {
			return new ModelNode(sRootPath + "/" + id, context, sRootPath) ;
		}
		catch(Exception e) {
			e.printStackTrace() ;
			return null ;
		}
	}
	public Node createNodeForInstall(String name, String id, Vector vAttr) {
		return createNode(name, id, vAttr) ;
	}
	/**
	 * Example: with root "/opt/models", the full path "/opt/models/sales/a.model" gives
	 * "Models/sales/a.model". A path outside the root returns null. The node must be a ModelNode.
	 */
	public String getPathForPackage(Node node) {
		String sPath = ((ModelNode)node).getFullPath() ;
		sPath = sPath.replace('\\', '/') ;
		if(sPath.startsWith(sRootPath)) {
			return toString() + "/" + sPath.substring(sRootPath.length() + 1) ;
		}
		else {
			return null ;
		}
	}
	public Icon getIcon() {
		return icon ;
	}
	public String toString() {
		return TYPE_ID ;
	}
	public String getDescription() {
		return TYPE_ID ;
	}

	public void refresh() {
	}

	/**
	 * A file is kept only if getIDFromPath returns an ID; getIDFromPath catches its own errors and
	 * returns null. Directories are always kept, and an exception during the check also keeps the
	 * entry.
	 */
	public Set getTopNodes() {
		// returns a set of nodes
		Set v = new TreeSet(new ResourceComparator()) ;
		try {
			File file = new File(sRootPath) ;
			if(file.isDirectory()) {
				File files[] = file.listFiles() ;
				for(int i = 0;files != null && i < files.length;i++) {
					// skip unrecognized files
					try {
						if(!files[i].isDirectory() && getIDFromPath(files[i].getPath()) == null) {
							continue ;
						}
					}
					catch(Exception ex) {}
					Node child = new ModelNode(files[i].getPath(), context, sRootPath) ;
					v.add(child) ;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace() ;
		}
		return v ;
	}

	public Vector getSupportedOperations() {
		return null ;
	}
	public Operation createOperation(String id) {
		return null ;
	}
	public boolean isValid(Operation op) {
		return true ;
	}

	/**
	 * Builds or finds the tree nodes along path, with '/' separating the levels; any failure is
	 * printed and returns null.
	 */
	public DefaultMutableTreeNode createTreeNodesForPackagePath(DefaultMutableTreeNode root, String path, NodeProvider provider, TreeNodeFactory factory) {
		try {
			return NodeUtilities.addNodesFromPath(this, path, '/', root, provider, factory) ;
		}
		catch(Exception e) {
			e.printStackTrace() ;
			return null ;
		}
	}

	/**
	 * Created on first use and shared by all instances. The other helpers call this only so that
	 * the static field is filled before they use it.
	 */
	private static SourceModelManager getManager() {
		if(manager == null) {
			manager = SourceModelManager.getManager();
		}
		return manager;
	}
	/**
	 * Wraps the parsed tagged data in an XmlSourceModel and saves it under the given model id.
	 */
	static void writeModel(String id, TaggedData td) throws Exception {
		SourceModel sm = new XmlSourceModel(td);
		getManager() ;
		manager.saveAs(sm, id);
	}
	/**
	 * Returns null on any failure, and callers read null as "not a model file".
	 */
	static String getIDFromPath(String filename) throws Exception {
		try {
			getManager() ;
			return manager.translateFilenameToModelID( filename, true ); 
		}
		catch(Exception ex) {
			ex.printStackTrace() ;
			return null ;
		}
	}
	static String getPathFromID(String id) throws Exception {
		try {
			getManager() ;
			return manager.translateModelIDToFilename(id, true) ;
		}
		catch(Exception ex) {
			ex.printStackTrace() ;
			return null ;
		}
	}
	/**
	 * Returns null when the filename does not map to an ID; exceptions from loading are printed
	 * and rethrown.
	 */
	static SourceModel getSourceModel(String filename) throws Exception {
		try {
			getManager() ;
			String id = getIDFromPath(filename) ;
			if(id == null) {
				return null ;
			}
			return manager.load(id);
		}
		catch(Exception ex) {
			ex.printStackTrace() ;
			throw ex ;
		}
	}

}
