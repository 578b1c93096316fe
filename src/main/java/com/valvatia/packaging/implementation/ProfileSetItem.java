/*
 * Publishes stored profile sets as one item type in the packaging tree. The static helpers open,
 * write and exists all go through one storage manager that is created on first use and shared with
 * ProfileSetNode. getTopNodes reads the stored descriptions, merges equal names, and wraps each
 * name in a ProfileSetNode. createTreeNodesForPackagePath maps a slash-separated package path to a
 * dotted id. It then returns the matching child of the given tree root, or adds a new one.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.NodeProvider;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageException;
import com.valvatia.packaging.TreeNodeFactory;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProfileSetItem extends Item {
	/**
	 * Set in initialize; stays null if the image cannot be loaded, because that failure is
	 * swallowed.
	 */
	Icon	icon;
	
	/**
	 * Also returned by ProfileSetNode.getType, which ties each node back to this item type.
	 */
	static final String TYPE_ID = "ProfileSets";
	
	/**
	 * Created by getStorageManager, which every static helper calls before touching this field.
	 */
	static com.valvatia.profiles.ProfileSetStorageManager profileStorage = null;
	/**
	 * Returns null when the lookup throws, so callers test for null instead of catching.
	 */
	static ProfileSet open(String id) {
		try {
			getStorageManager();
			return profileStorage.getProfileSet(id);
		}
		catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	/**
	 * Unlike open and exists, this lets storage exceptions reach the caller; true means only that
	 * the save returned normally.
	 */
	static boolean write(ProfileSet ps,boolean forceOverwrite) throws Exception {
		getStorageManager();
		profileStorage.saveProfileSet(ps,forceOverwrite);
		return true;
	}
	
	/**
	 * Any failure during the check is reported as false.
	 */
	static boolean exists(String id) {
		try {
			getStorageManager();
			return profileStorage.doesProfileSetExist(id);
		}
		catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}
	
	static void getStorageManager() {
		if (profileStorage == null) {
			profileStorage = new ProfileSetStorageManager();
		}
	}
	
	public ProfileSetItem()
	{
	}
	public void initialize(PackageContext context) throws Exception
	{
		super.initialize(context);
		// Any failure here, for example a missing image resource, leaves icon null rather than
		// failing initialization.
		try {
   			icon = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/File.gif"));
		}
		catch (Throwable ex) {
		}
	}
		
	public void refresh() {
	}
	
	/**
	 * Orders names case-insensitively and breaks ties case-sensitively, so "Alpha", "alpha" and
	 * "Beta" sort as Alpha, alpha, Beta and both spellings survive in a TreeSet. Only identical
	 * names compare as 0 and merge.
	 */
	static class ProfileSetListItem implements Comparable {
		String name;
		
		ProfileSetListItem(String name) {
			this.name=name;
		}
		
		public String toString() { return name;}
		public int compareTo(Object o) {
			try {
				int i=name.compareToIgnoreCase(((ProfileSetListItem)o).name);
				if (0 == i){
					i=name.compareTo(((ProfileSetListItem)o).name);
				}
				return i;
			}
			catch (Throwable t) {
				return 0;
			}
		}
	}
	
	public java.util.Set getTopNodes() throws PackageException {
		
	    // The returned order comes from Item.ResourceComparator; the name-sorted ts below only
	    // decides which names merge.
	    Set nodes=new TreeSet(new Item.ResourceComparator());
	    
		try {
			getStorageManager();
			List l = profileStorage.getProfileSetDescriptions();
			TreeSet ts = new TreeSet();
			for (int i=0; i<l.size(); i++) {
		      	ProfileSetDescription d = (ProfileSetDescription)l.get(i);
		    	ts.add(new ProfileSetListItem(d.getName()));
		    }
		    for (Iterator it = ts.iterator(); it.hasNext(); ) {
		    	ProfileSetListItem p=(ProfileSetListItem)it.next();
		    	ProfileSetNode node = new ProfileSetNode (p.toString());
		    	nodes.add(node);
		    }
		}
		catch (ProfileException e) {
			throw new PackageException(e);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
				
		return nodes;
	}
	
	/**
	 * Only id is used; name and vAttr are ignored.
	 */
	public Node createNode(String name, String id, Vector vAttr) throws PackageException {
		
		return
			new ProfileSetNode(id);
	}
	public Node createNodeForInstall(String name,String id,Vector vAttr) throws PackageException
	{
		return
			createNode(name,id,vAttr);
	}

	public DefaultMutableTreeNode createTreeNodesForPackagePath(
		DefaultMutableTreeNode root,
		String sPath,
		NodeProvider np,
		TreeNodeFactory tnf) throws PackageException
	{
		// Profile set ids use dots where package paths use slashes, so "a/b" becomes "a.b", the
		// inverse of ProfileSetNode.getPathForPackage.
		String id=sPath.replace('/','.');
		DefaultMutableTreeNode treenode = null;
		
	    // Lets the provider fill root's children first, so an existing entry is found instead of
	    // added twice.
	    if (np!=null)
	    	np.getNodeChildren(new TreePath(root.getPath()));
		Enumeration children = root.children();
		
	    while (children.hasMoreElements()) {
	    	treenode=(DefaultMutableTreeNode)children.nextElement();
	    	try {
	  			// A child whose user object is not a Node, or whose ID is null, throws here; it is
	  			// logged and skipped.
	  			if (((Node)treenode.getUserObject()).getID().equals(id))
	    			return treenode;
	    	}
	    	catch (Throwable t) {
	    		t.printStackTrace();
	    	}
	    }  	
	
	    try {
	    	// Without a factory a missing entry yields null instead of a new child.
	    	if (tnf == null)
	    		return null;
	      	
	      	DefaultMutableTreeNode newnode=tnf.createNode(new ProfileSetNode(id));
	      	
	      	root.add(newnode);
	      	return newnode;     	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Icon getIcon(){
      return icon;
    }
	
    /**
     * Reports no operation as valid for the item itself.
     */
    public boolean isValid(Operation op) 
    {
        return false;
    }
	public String toString() { return TYPE_ID;}
	public String getDescription() {return "Profile Sets";}
}
