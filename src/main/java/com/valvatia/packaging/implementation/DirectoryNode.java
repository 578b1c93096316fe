/*
 * Represents one directory for packaging. As a tree node it lists only its subdirectories, while
 * getNodes expands it into file nodes for every file underneath. The package ID is the path
 * relative to the shared root; it is computed once in the constructor and returned by getID and
 * getPathForPackage. Files come back as DirectoryFileNode, so they carry the "Directories" type
 * rather than the plain file type. The staging directory is left out of both the child listing and
 * the file walk.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.MultiNode;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DirectoryNode extends MultiNode
{
    /**
     * A FileNode that differs only in the type it reports, so files gathered from a directory stay
     * tied to this category.
     */
    class DirectoryFileNode extends FileNode
    {
        DirectoryFileNode(String path,PackageContext context, String sRoot)
        {
            super(path,context,sRoot);
        }

        public String getType()
        {
            return DirectoryItem.TYPE_ID;
        }
    }

    public DirectoryNode(String sPath,PackageContext context, String sRootPath)
    {
        // Runs first so that context is set before any error below is reported through it.
        initialize(context);

        this.sRootPath = sRootPath;

        sPath = sPath.replace('\\','/');
        // Records whether the root already ends in '/'. This decides whether one extra character
        // is dropped when the relative ID is made.
        rootEndsWithDelimiter = sRootPath.endsWith("/");

        try
        {
            file = new File(sPath);

            this.sPath = sPath;
            // If this step throws, sPathForPackage stays null and getID returns null.
            sPathForPackage = getPathForPackageInternal();
        }
        catch (Throwable t)
        {
            System.out.println(t.toString());
            context.reportError(t.getMessage());
        }

        try
        {
            icon = new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/Model.gif"));
        }
        catch (Throwable ex)
        {}
    }

    public boolean exists()
    {
        return file.exists();
    }

    public boolean isReadOnly()
    {
        return !file.canWrite();
    }

    public Vector getSupportedOperations()
    {
        return null;
    }

    public Operation createOperation(String id)
    {
        return null;
    }

    public Vector getMatches(String expression)
    {
        return null;
    }

    public boolean isSelectable()
    {
        return true;
    }

    public Map getAttributes()
    {
        return null;
    }

    /**
     * Returns flat name/value pairs: even indices hold labels, odd indices hold their values.
     */
    public List getProperties()
    {
        List props = new ArrayList();

        if (file != null)
        {
            props.add("Name");
            props.add(file.getName());

            props.add("Path");
            props.add(file.getAbsolutePath());

            props.add("Modified");
            props.add(new Date(file.lastModified()).toString());
        }

        return props;
    }

    public boolean canSearch()
    {
        return true;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String getType()
    {
        return DirectoryItem.TYPE_ID;
    }

    public String toString()
    {
        return file.getName();
    }

    public String getID()
    {
        return getPathForPackage();
    }


    String getFullPath()
    {
        return sPath;
    }

    private String getPathForPackageInternal()
    {
        try
        {
            String s = getFullPath();
            s = s.replace('\\','/');

            // With root "/opt/app" and path "/opt/app/conf/x", the 8 root characters plus the
            // slash are dropped, giving "conf/x". The root itself, and a path that does not start
            // with it, are returned whole.
            if (s.equals(sRootPath))
                return s;

            if (!s.startsWith(sRootPath))
                return s;

            return s.substring(sRootPath.length() + (rootEndsWithDelimiter ? 0 : 1));
        }
        catch (Exception e)
        {
            e.printStackTrace();

            context.reportError("FileNode:getPathForPackage()");
        }

        return null;
    }

    public String getPathForPackage()
    {
        return sPathForPackage;
    }

    /**
     * Clearing the cache makes the next getChildren read the disk again.
     */
    public void refresh()
    {
        children = null;
    }

    /**
     * Built once and cached until refresh. Only subdirectories become children, each a
     * DirectoryNode sharing this root and ordered by Item.ResourceComparator.
     */
    public Set getChildren()
    {
        if (children == null)
        {
            children = new TreeSet(new Item.ResourceComparator());

            if (file.isDirectory())
            {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O failure, which yields no children rather than
                // an error.
                for (int i=0; files != null && i<files.length; i++)
                {
                    if (files[i].isDirectory() && !isSkippedDir(files[i]))
                    {
                        Node child = new DirectoryNode(files[i].getPath(),context, sRootPath);
                        children.add(child);
                    }
                }
            }
        }

        return children;
    }

    /**
     * Resolves a root-relative path into a file node. It throws PackageException when the
     * canonical target lies outside the root, as "../x" does.
     */
    public Node createNode(String path) throws PackageException
    {
        String fullpath = sRootPath + "/" + path;
        try
        {
            String base = new File(sRootPath).getCanonicalPath();
            String target = new File(fullpath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.equals(base) && !target.startsWith(prefix))
                throw new IOException("Path is outside of " + sRootPath + ": " + path);
        }
        catch (IOException e)
        {
            throw new PackageException(e);
        }
        return new DirectoryFileNode(fullpath.replace('\\','/'), context, sRootPath);
    }

    public boolean mayHaveChildren()
    {
        return true;
    }

    /**
     * Collects files beneath this directory. The result is an empty vector when the path is not a
     * directory.
     */
    public Vector getNodes() throws PackageException
    {
        Vector v = new Vector();
        if (file.isDirectory())
        {
            getFiles(v,file);
        }
        return v;
    }

    private static boolean isSkippedDir(File f)
    {
        return DirectoryItem.isStagingDir(f);
    }

    void getFiles(Vector v,File dir)
    {
        File[] files = dir.listFiles();
        for (int i=0; files != null && i<files.length; i++)
        {
            if (files[i].isDirectory()==false)
                v.add(new DirectoryFileNode(files[i].getPath(),context, sRootPath));
            else
            {
                // In GUI mode only the files directly inside the directory are returned. Otherwise
                // subdirectories are walked depth-first, with the staging directory skipped.
                if (context.isGUI() || isSkippedDir(files[i]))
                    continue;

                getFiles(v,files[i]);
            }
        }
    }


    public Vector getDependencies()
    {
        /*
         * Overridden to prevent children from being added to dependencies.
         */

        return new Vector();
    }

    public boolean recursive()
    {
        return true;
    }

    private Set children = null;
    private File file;
    private Icon icon;
    private String sRootPath;
    private String sPath;
    private String sPathForPackage;
    private boolean rootEndsWithDelimiter;
}
