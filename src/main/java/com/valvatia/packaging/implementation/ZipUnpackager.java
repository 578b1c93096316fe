/*
 * Reads a package zip written by ZipPackager and installs its content. open parses the
 * meta-inf/MANIFEST.BS manifest into the manifest field and derives a PackageDescription from it.
 * It can then override the name, description and categories from a locale-specific properties file
 * in meta-inf/. The getNodes methods turn each Item element into a Node through the
 * PackageContext, optionally expanding a MultiNode into one node per archive entry under its path,
 * or build a Swing tree grouped by item type. unpackage streams each node's entry into the node's
 * output, so open must succeed before unpackage or getNodes return anything, and close releases
 * the ZipFile.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.MultiNode;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageDescription;
import com.valvatia.packaging.PackageException;
import com.valvatia.packaging.TreeNodeFactory;
import com.valvatia.packaging.Unpackager;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.tree.DefaultMutableTreeNode;

public class ZipUnpackager extends Unpackager implements TreeNodeFactory {
    private static final String PROPERTIES_EXT = ".properties";
    /**
     * Must match ZipPackager's prefix exactly, since zip entry lookups are case-sensitive.
     */
    private static final String META_INF = "meta-inf/";
    final String manifestPath = META_INF + "MANIFEST.BS";

    /**
     * manifest and pd are set by open and left in place by close.
     */
    TaggedData manifest = null;
    PackageDescription pd = null;
    /**
     * A non-null zipFile is what isOpen tests.
     */
    ZipFile zipFile = null;
    /**
     * Path given to open; getName reports an empty string instead while the archive is closed.
     */
    String name = null;

    @Override
    public String getName() {
        if (!isOpen())
            return "";
        else
            return name;
    }

    /***********************************************************************
     * open - opens a package and reads its manifest and description
     * 
     * @param zipFileName - full path to package name
     */
    @Override
    public boolean open(String zipFileName) throws PackageException {
        // Any earlier archive is closed first. name is stored before opening, and every failure
        // path calls close, which clears it again.
        close();
        clearMessagesAndErrors();

        try {
            name = zipFileName;
            zipFile = new ZipFile(new File(zipFileName));
            ZipEntry entry = zipFile.getEntry(manifestPath);
            // An archive without a manifest is closed and rejected with false and no reported
            // error, so isOpen stays false.
            if (entry == null) {
                close();
                return false;
            }
            InputStream in = zipFile.getInputStream(entry);
            manifest = new TaggedData();
            manifest.setFromInputStream(in);

            pd = readDescription(manifest);
            // A manifest without a PackageDescription element still opens, with a default
            // description.
            if (pd == null)
                pd = new PackageDescription();
            
            // Switch to localized property 
            String resourcefile = pd.getResourceFile();
            // Localized values are applied after the manifest values, so they override name,
            // description and categories.
            if (resourcefile != null && resourcefile.length() > 0)
                setLocalizedNames(resourcefile);
                            
            return true;
        } catch (Exception e) {
            String message = StringUtil.printf(Messages.getString("ZipUnpackager.0"), zipFileName);
            context.reportError(message);
            close();
        }
        return false;
    }

    /**
     * Looks in meta-inf/ for the most specific properties file. With resourceFile
     * strings.properties and default locale de_CH it tries meta-inf/strings_de_CH.properties, then
     * meta-inf/strings_de.properties, then meta-inf/strings.properties. The extension is optional
     * in the manifest value, so strings gives the same result.
     */
    private void setLocalizedNames(String resourcefile) throws IOException {
        String baseName = resourcefile;
        if (resourcefile.endsWith(PROPERTIES_EXT))
            baseName = resourcefile.substring(0, resourcefile.length() - PROPERTIES_EXT.length());
        Locale locale = Locale.getDefault();
        resourcefile = META_INF + baseName + "_" + locale.toString() + PROPERTIES_EXT;
        ZipEntry zipEntry = zipFile.getEntry(resourcefile);
        if (zipEntry == null) {
            resourcefile = META_INF + baseName + "_" + locale.getLanguage() + PROPERTIES_EXT;
            zipEntry = zipFile.getEntry(resourcefile);
        }
        if (zipEntry == null) {
            resourcefile = META_INF + baseName + PROPERTIES_EXT;
            zipEntry = zipFile.getEntry(resourcefile);
        }
        if (zipEntry != null) {
            InputStream inputStream = zipFile.getInputStream(zipEntry);
            Properties properties = new Properties();
            properties.load(inputStream);
            
            // Read the property values and update package description
            String name = properties.getProperty("Name");
            if (name != null) {
                pd.setName(name);
            }
            String description = properties.getProperty("Description");
            if (description != null) {
                pd.setDescription(description);
            }
            String categories = properties.getProperty("Categories");
            if (categories != null) {
                pd.setCategories(PackageDescription.getStringAsSet(categories));
            }
        } else {
            // When none of the three files exists, an error names the last path tried and the
            // manifest values are kept.
            String message = StringUtil.printf(Messages.getString("ZipUnpackager.1"), resourcefile);
            context.reportError(message);            
        }
        
    }
    
    /***********************************************************************
     * isOpen - returns true if the packager is currently open
     *
     */
    @Override
    public boolean isOpen() {
        return zipFile != null;
    }

    @Override
    public PackageDescription getDescription() {
        return pd;
    }

    /***********************************************************************
     * readDescription - builds a package description from the
     * PackageDescription element of the manifest, or returns null
     */
    public static PackageDescription readDescription(IXml td) {
        // Works on any IXml, not only an open archive; a null td or a missing PackageDescription
        // element gives null, which open replaces with a default.
        IXml tdDescription = null;
        if (td != null)
            tdDescription = td.findElement("PackageDescription");
        PackageDescription pd = null;
        if (tdDescription != null) {
            pd = new PackageDescription();
            pd.setName(tdDescription.getText("name"));
            pd.setPublisher(tdDescription.getText("publisher"));
            pd.setStatus(tdDescription.getText("status"));
            pd.setAuthorName(tdDescription.getText("authorName"));
            pd.setAuthorMail(tdDescription.getText("authorMail"));
            pd.setDescription(tdDescription.getText("description"));
            pd.setInstructions(tdDescription.getText("instructions"));
            pd.setVersion(new PackageDescription.Version(tdDescription.getText("version")));
            pd.setServerVersion(new PackageDescription.Version(tdDescription.getText("minServerVersion")));
            pd.setRequiredPkgs(PackageDescription.getStringAsSet(tdDescription.getText("requiredPackages")));
            pd.setCategories(PackageDescription.getStringAsSet(tdDescription.getText("categories")));
            // runModel is derived from the presence of modelToRun, which ZipPackager.resetManifest
            // writes only for a description that runs a model.
            if (tdDescription.getText("modelToRun") != null) {
                pd.setModelToRun(tdDescription.getText("modelToRun"));
                pd.setRunModel(true);
            }
            pd.setResourceFile(tdDescription.getText("resourceFile"));
        }
        return pd;
    }

    /***********************************************************************
     * unpackage - starts the unpackaging process
     * 
     * @param nodesToSkip - any nodes that should not be added to the repository
     */
    @Override
    public boolean unpackage(Vector nodesToSkip) {
        // The base class runs first; the method then requires an open archive with a manifest and
        // returns false otherwise.
        super.unpackage(nodesToSkip);
        if (zipFile == null || manifest == null) {
            return false;
        }

        try {
            // Multi nodes are expanded so each archive entry is installed as its own node.
            Vector nodes = getNodes(true);
            for (int i = 0; i < nodes.size(); i++) {
                boolean ok = false;
                Node node = (Node) nodes.get(i);
                // Skipped nodes get a message and are neither written, finished nor added to the
                // installed list.
                if (nodesToSkip != null && nodesToSkip.contains(node)) {
                    addMessage(node, Messages.getString("ZipUnpackager.2"));
                    continue;
                }

                try {
					// need to convert the displaypath to the normalized invariate path
					String entrypath = node.getType() + "/" + node.getPathForPackage();
                	entrypath = entrypath.replace('\\', '/');
                	// Lookup tries the forward-slash form that ZipPackager writes, then the
                	// backslash form: type model and path a\b.xml give model/a/b.xml, then
                	// model\a\b.xml. Only when both are missing does the node fail.
                	ZipEntry entry = zipFile.getEntry(entrypath);
					if (entry == null)
					{
						entry = zipFile.getEntry(node.getType() + "\\" + node.getPathForPackage());
						if (entry == null) {
							String message = StringUtil.printf(Messages.getString("ZipUnpackager.3"), entrypath);
							throw new PackageException(message);
						} else
							System.out.println(Messages.getString("ZipUnpackager.4"));
					}
                    InputStream in = zipFile.getInputStream(entry);

                    if (in == null) {
                        throw new PackageException(Messages.getString("ZipUnpackager.5"));
                    }
                    // Content is written only when the node agrees to prepare its output; a false
                    // result leaves ok false without adding an error.
                    ok = node.prepareOutputStream(null);
                    if (ok)
                        node.writeStream(in);
                } catch (Exception e) {
                    ok = false;
                    if (node != null) {
                        addError(node, e);
                    }
                }

                try {
                    // finishOutputStream is evaluated before ok, so it runs for every node that
                    // was not skipped, even after a failed write; the node counts as installed
                    // only when both steps succeed.
                    ok = node.finishOutputStream() && ok;
                    if (ok)
                        addInstalledNode(node);
                } catch (Exception e) {
                    if (node != null) {
                        addError(node, e);
                    }
                }
            }

        } catch (Exception e) {
            // Only a failure to build the node list makes unpackage return false; per-node
            // failures are recorded with addError and the result stays true.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /***********************************************************************
     * getItemNode - returns the child of root for the item type, creating
     * it if needed
     */
    DefaultMutableTreeNode getItemNode(String type, DefaultMutableTreeNode root) {
        // Returns the existing child whose Item's toString equals type, so all Items of one type
        // share a branch; otherwise it appends a new child holding context.getItemForType(type).
        Enumeration e = root.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) e.nextElement();
            Object o = treenode.getUserObject();
            if (o instanceof Item) {
                if (o.toString().equals(type)) {
                    return treenode;
                }
            }
        }
        DefaultMutableTreeNode treenode = new DefaultMutableTreeNode(context.getItemForType(type));
        root.add(treenode);
        return treenode;
    }

    @Override
    public DefaultMutableTreeNode createNode(Object o) {
        // Passed as the factory to Item.createTreeNodesForPackagePath, so each tree node built
        // there wraps its object in a plain DefaultMutableTreeNode.
        return new DefaultMutableTreeNode(o);
    }

    @Override
    public DefaultMutableTreeNode getNodes() throws Exception {
        // Without an open archive and a manifest there is no tree, and null is returned.
        if (zipFile == null || manifest == null)
            return null;

        // The root carries only a placeholder string; the content is its per-type children.
        DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode("whatever...");

        List children = manifest.getChildren();
        for (int i = 0; i < children.size(); i++) {
            try {
                TaggedData tdItem = (TaggedData) children.get(i);

                // if its not an item - loop again
                if (tdItem.getName() == null || !tdItem.getName().equals("Item")) {
                    continue;
                }

                String type = tdItem.getAttribute("type");
                String name = tdItem.getAttribute("name");
                String id = tdItem.getAttribute("id");

                // get the item for the type
                DefaultMutableTreeNode treenode = getItemNode(type, rootnode);
                Item item = context.getItemForType(type);

                // get a dummy node - just to get the path
                Node node = context.createNodeForInstall(type, name, id, new Vector());

                if (node instanceof MultiNode) {
                    MultiNode multinode = (MultiNode) node;
                    Vector v = getEntriesForMultiNode(zipFile, multinode);
                    for (int j = 0; j < v.size(); j++) {
                        ZipEntry entry = (ZipEntry) v.get(j);
                        String path = entry.getName();
                        // Entry names are shortened from type/path to path: with type model,
                        // model/dir/x.xml becomes dir/x.xml before tree nodes are built from it.
                        if (path.startsWith(type)) {
                            path = path.substring(type.length() + 1);
                        }
                        item.createTreeNodesForPackagePath(treenode, path, null, this);
                    }
                } else {
                    item.createTreeNodesForPackagePath(treenode, node.getPathForPackage(), null, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is rethrown after the trace, so one bad Item aborts the whole
                // tree.
                throw e;
            }
        }
        return rootnode;
    }

    @Override
    public Vector getNodes(boolean expandsMultiNodes) throws Exception {
        // A closed packager returns null, while an open one without a manifest throws.
        if (zipFile == null)
            return null;

        if (manifest == null)
            throw new PackageException(Messages.getString("ZipUnpackager.6"));

        return getNodes(zipFile, context, manifest, expandsMultiNodes);
    }

    /**
     * Builds nodes from a manifest tree alone by passing a null ZipFile.
     */
    public static Vector getNodes(PackageContext context, TaggedData td, boolean expandsMultiNodes) throws Exception {
        return getNodes(null, context, td, expandsMultiNodes);
    }

    /**
     * Non-Item children such as PackageDescription are skipped. Each Item becomes a node through
     * context.createNodeForInstall; with expandsMultiNodes set, a MultiNode is replaced by one
     * sub-node per matching archive entry, in archive order.
     */
    public static Vector getNodes(ZipFile zipFile, PackageContext context, TaggedData td, boolean expandsMultiNodes)
            throws Exception {
        Vector nodes = new Vector();
        List children = td.getChildren();
        for (int i = 0; i < children.size(); i++) {
            try {
                TaggedData item = (TaggedData) children.get(i);

                // if its not an item - loop again
                if (item.getName() == null || !item.getName().equals("Item")) {
                    continue;
                }

                String type = item.getAttribute("type");
                String name = item.getAttribute("name");
                String id = item.getAttribute("id");

                Node node = context.createNodeForInstall(type, name, id, new Vector());
                if (node instanceof MultiNode && expandsMultiNodes) {
                    MultiNode multinode = (MultiNode) node;
                    Vector v = getEntriesForMultiNode(zipFile, multinode);
                    for (int j = 0; j < v.size(); j++) {
                        ZipEntry entry = (ZipEntry) v.get(j);
                        // getEntriesForMultiNode returns only names that start with type/, so
                        // cutting the type length plus one drops that prefix and its slash:
                        // model/dir/x.xml gives sub-node dir/x.xml.
                        Node subnode = multinode.createNode(entry.getName().substring(multinode.getType().length() + 1));
                        nodes.add(subnode);
                    }
                } else {
                    nodes.add(node);
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return nodes;
    }

    /***********************************************************************
     * getEntriesForMultiNode - returns the zip entries below the path of the
     * multi node, or null without a zip file
     */
    static Vector getEntriesForMultiNode(ZipFile zipFile, MultiNode multinode) {
        // With no archive the result is null rather than an empty list.
        if (zipFile == null)
            return null;

        Vector v = new Vector();
        Enumeration e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            // Matching uses the forward-slash form, so entries are found under the names
            // ZipPackager writes.
            String prefix = multinode.getType() + "/" + multinode.getPathForPackage();
            if (entry.getName().startsWith(prefix)) {
                v.add(entry);
            }
        }
        return v;
    }

    /***********************************************************************
     * close - closes the package
     * 
     */
    @Override
    public void close() {
        // name is cleared and zipFile set to null even when closing fails, so isOpen turns false.
        name = null;
        try {
            if (zipFile != null)
                zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        zipFile = null;
    }
}
