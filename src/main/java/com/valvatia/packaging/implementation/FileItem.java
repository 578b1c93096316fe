/*
 * Roots the "Files" category: a tree of FileNode objects under the canonical parent of the home
 * directory, with package IDs converted back into nodes. Each node creation from an ID first
 * checks that the resolved path stays inside the root and yields null otherwise.
 * createNodeForDependency is the static entry FileNode uses to turn paths found in HTML pages into
 * nodes. The icon exists only after initialize.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.NodeProvider;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.TreeNodeFactory;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class FileItem extends Item
{
    Icon icon;

    /**
     * Same normalized root as for directories: canonical, forward slashes, no trailing slash.
     */
    String sRootPath = null;

    public FileItem()
    {
        try
        {
            sRootPath = AppUtilities.getHomedirParent();
            File f = new File(sRootPath);

            sRootPath = f.getCanonicalPath();
            sRootPath = sRootPath.replace('\\','/');

            if (sRootPath.endsWith("/"))
            {
                sRootPath = sRootPath.substring(0,sRootPath.length()-1);
            }
        }
        catch (Exception e)
        {
        }
    }

    public boolean isValid(Operation op)
    {
        return true;
    }

    /**
     * Returns null instead of throwing when the ID escapes the root or node creation fails.
     */
    public Node createNode(String name,String id,Vector vAttr)
    {
        try
        {
            if (!isWithinRoot(sRootPath, sRootPath + "/" + id))
                return null;

            return new FileNode(sRootPath + "/" + id, context, sRootPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the same root check as createNode, but an install builds a WimpyNode for the ID.
     */
    public Node createNodeForInstall(String name,String id,Vector vAttr)
    {
        try
        {
            if (!isWithinRoot(sRootPath, sRootPath + "/" + id))
                return null;

            return new WimpyNode(sRootPath + "/" + id, context, sRootPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    private static boolean isWithinRoot(String root, String path) throws IOException
    {
        String base = new File(root).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The added separator keeps siblings out: for base "/opt/app", "/opt/apple" fails while
        // "/opt/app/lib" passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public Icon getIcon()
    {
        return icon;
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
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/File.gif"));
        }
        catch (Throwable e)
        {}
    }

    public void refresh()
    {
    }

    public Set getTopNodes()
    {
        Set s = new TreeSet(new Item.ResourceComparator());

        try
        {
            Node n = new FileNode(sRootPath, context, sRootPath);
            // The top node's path equals the root, so its ID is the root and the field keeps its
            // value.
            sRootPath = n.getID();
            s.add(n);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return s;
    }

    public DefaultMutableTreeNode createTreeNodesForPackagePath(DefaultMutableTreeNode root, String path, NodeProvider provider, TreeNodeFactory factory)
    {
        DefaultMutableTreeNode current  = root;

        try
        {
            // Reuses an existing first child as the top node, so each package path extends one
            // branch instead of starting another.
            if (root.getChildCount() == 0)
            {
                current = factory.createNode(new FileNode(sRootPath, context,sRootPath));
                root.add(current);
            }
            else
                current = (DefaultMutableTreeNode)root.getFirstChild();

            return NodeUtilities.addNodesFromPath(this,path,'/',current,provider,factory);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }

    static final String TYPE_ID = "Files";

    /**
     * Resolves a dependency path against the home-parent root as returned, without canonicalizing
     * it. With root "/opt/app", "img/a.gif" becomes "/img/a.gif" and then "/opt/app/img/a.gif",
     * while a path already starting with the root is kept. Paths outside the root, files that do
     * not exist and directories all give null.
     */
    static Node createNodeForDependency(PackageContext context, String path)
    {
        Node returnNode = null;

        try
        {
            String j2eeRoot = AppUtilities.getHomedirParent();

            //so we can find the file!
            path = path.replace(File.separatorChar, '/');

            if (!path.startsWith("/"))
                path = "/"+path;

            if (!path.startsWith(j2eeRoot))
                 path = j2eeRoot+path;

            if (!isWithinRoot(j2eeRoot, path))
                return null;

            returnNode = new FileNode(path, context, AppUtilities.getHomedirParent());

            if (!returnNode.exists() || !returnNode.isSelectable())
                return null;

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return returnNode;
    }
}
