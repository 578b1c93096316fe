/*
 * Roots the "Directories" category: a tree of DirectoryNode objects under the canonical parent of
 * the home directory, with package IDs turned back into nodes under that root. The constructor
 * fixes the root once, and getTopNodes, createNode and createTreeNodesForPackagePath all build
 * nodes against it. createNode refuses any ID whose resolved path leaves the root. The icon is
 * loaded only by initialize, so getIcon returns null before that call.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.NodeProvider;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageException;
import com.valvatia.packaging.TreeNodeFactory;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DirectoryItem extends Item
{
    /**
     * Root directory with forward slashes and no trailing slash, e.g. "/opt" rather than "/opt/".
     * It stays null, or partly set, if the lookup in the constructor throws.
     */
    private String sRootPath = null;

    public DirectoryItem()
    {
        try
        {
            sRootPath = AppUtilities.getHomedirParent();
            File f = new File(sRootPath);

            // Canonicalizing resolves "." and ".." once, so the relative IDs made by DirectoryNode
            // see one stable spelling of the root.
            sRootPath = f.getCanonicalPath();
            sRootPath = sRootPath.replace('\\','/');

            // Without the trailing slash, root + "/" + id yields a single separator.
            if (sRootPath.endsWith("/"))
            {
                sRootPath = sRootPath.substring(0,sRootPath.length()-1);
            }
        }
        catch (Exception e)
        {
        }
    }

    public String toString()
    {
        return TYPE_ID;
    }

    public String getDescription()
    {
        return TYPE_ID;
    }

    public void initialize(PackageContext context)  throws Exception
    {
        super.initialize(context);

        try
        {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/Model.gif"));
        }
        catch (Throwable ex)
        {}
    }

    public Icon getIcon()
    {
        return icon;
    }

    private Icon icon;

    public void refresh()
    {
    }

    public Set getTopNodes()
    {
        Set nodes = new TreeSet(new Item.ResourceComparator());
        try
        {
            // This node's path equals the root, so its ID is the root itself and the reassignment
            // below leaves the field unchanged.
            Node n = new DirectoryNode(sRootPath, context, sRootPath);
            sRootPath = n.getID();
            nodes.add(n);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return nodes;
    }

    public Node createNode(String name,String id,Vector vAttr) throws PackageException
    {
        try
        {
            // With root "/opt", id "../etc" canonicalizes to "/etc", which lies outside, so no
            // node is made and null is returned.
            if (!isWithinRoot(sRootPath, sRootPath + "/" + id))
                return null;

            return new DirectoryNode(sRootPath + "/" + id, context, sRootPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public Node createNodeForInstall(String name,String id,Vector vAttr) throws PackageException
    {
        return createNode(name, id, vAttr);
    }

    private static boolean isWithinRoot(String root, String path) throws IOException
    {
        String base = new File(root).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Adding the separator stops a sibling that shares the prefix: for base "/opt/app",
        // "/opt/apple" fails while "/opt/app/x" passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public Vector getSupportedOperations()
    {
        return new Vector();
    }

    public boolean isValid(Operation op)
    {
        return true;
    }

    /**
     * Read once at class load and compared verbatim against canonical paths written with forward
     * slashes.
     */
    static String stagingDir = AppUtilities.getStagingDirectory();

    /**
     * Used by directory walks to leave out the staging directory. A path that cannot be
     * canonicalized counts as not staging.
     */
    static boolean isStagingDir(File f)
    {
        try
        {
            String path = f.getCanonicalPath();
            path = path.replace('\\','/');
            return (stagingDir.equals(path));
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public DefaultMutableTreeNode createTreeNodesForPackagePath(DefaultMutableTreeNode root, String path, NodeProvider provider, TreeNodeFactory factory)
    {
        DefaultMutableTreeNode current  = root;

        try
        {
            // The root's first child is the single top DirectoryNode. It is created on first use
            // and reused afterwards, so every package path merges into one branch.
            if (root.getChildCount() == 0)
            {
                current = factory.createNode(new DirectoryNode(sRootPath, context,sRootPath));
                root.add(current);
            }
            else
                current = (DefaultMutableTreeNode)root.getFirstChild();

            // Splits the package path on '/' and finds or adds one tree node per segment under the
            // top node. Null signals failure.
            return NodeUtilities.addNodesFromPath(this,path,'/',current,provider,factory);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    static final String TYPE_ID = "Directories";
}
