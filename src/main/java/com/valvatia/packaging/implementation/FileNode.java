/*
 * Represents a single file or directory for packaging and installation. The constructor snapshots
 * attributes into a FileInfo and then drops its File, so exists, isReadOnly, isSelectable and the
 * name come from that snapshot. Methods that need the disk recreate the File through
 * createFileIfNeeded, and most of them drop it again. Reading needs prepareInputStream before
 * getInputStream; writing runs prepareOutputStream, then writeStream, then finishOutputStream. For
 * HTML files, getDependencies reports the referenced files as further nodes.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.OperationException;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageController;
import com.valvatia.packaging.PackageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FileNode extends Node
{
    /**
     * Maps extensions, including the leading dot, to icons. It is built once on first use and
     * shared by all nodes.
     */
    static Map     iconMap = null;
    static Icon    defaultIcon = null;

    /**
     * Picks the icon from the text after the last dot anywhere in the path, e.g. "Foo.java" gives
     * ".java". Unknown extensions, or a path with no dot, fall back to the default icon, which
     * stays null if the images failed to load.
     */
    static Icon getIcon(FileNode fileNode)
    {
        try
        {
            if (iconMap==null)
            {
                iconMap = new HashMap();

                try
                {
                    defaultIcon = new ImageIcon(fileNode.getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/File.gif"));

                    iconMap.put(".java", new ImageIcon(fileNode.getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/JavaFile.gif")));
                    iconMap.put(".class",new ImageIcon(fileNode.getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/ClassFile.gif")));
                    iconMap.put(".txt",new ImageIcon(fileNode.getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/TextFile.gif")));
                    iconMap.put(".model",new ImageIcon(fileNode.getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/Model.gif")));
                    iconMap.put(".xml",new ImageIcon(fileNode.getClass().getClassLoader().getResource("com/valvatia/packaging/implementation/images/XmlFile.gif")));
                }
                catch (Throwable t) {}
            }

            String ext = fileNode.file.getPath();
            if (-1 != ext.lastIndexOf('.'))
                  ext = ext.substring(ext.lastIndexOf('.'));
            if (iconMap.containsKey(ext))
                return (Icon)iconMap.get(ext);
        }
        catch (Throwable t)
        {
           t.printStackTrace();
        }

        return defaultIcon;
    }


    public FileNode(String path,PackageContext context, String sRootPath)
    {
        initialize(context);

        this.sRootPath = sRootPath;
        this.rootEndsWithDelimiter = sRootPath.endsWith("/");

        try
        {// The Pattern class does substitution - so we turn /a/b/.. to /a in the path.
	  // One pass removes each segment followed by "/..", so "/a/b/../c" becomes "/a/c".
	  Pattern re = Pattern.compile("/[^/]*/\\.\\.");
	  path = re.matcher(path).replaceAll("");

            file = new File(path);
            // The snapshot is taken now. Later changes on disk are not seen by exists, isReadOnly
            // or isSelectable.
            fileInfo = new FileInfo(file);
            // Must run while file is still set, since getIcon reads fileNode.file.
            icon = getIcon(this);

            // No File objects, please!
            file = null;

            try
            {
                sPath = fileInfo.canonicalPath;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (sPath == null)
                sPath = fileInfo.path;

            sPath = sPath.replace('\\','/');
            pathforpackage = initializePathForPackage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            context.reportError(e.getMessage());
        }
    }

    public boolean unselectIfNoChildren()
    {
        return true;
    }

    /**
     * Rebuilds the File from the normalized path whenever disk access is needed after the
     * constructor or a previous method has cleared it.
     */
    void createFileIfNeeded()
    {
        if (file==null)
            file = new File(sPath);
    }

    /**
     * Must precede getInputStream, which opens the File set here. Returns false when the file did
     * not exist at construction.
     */
    public boolean prepareInputStream(String option) throws OperationException, PackageException
    {
        createFileIfNeeded();
        return exists();
    }

    public boolean finishInputStream() throws PackageException
    {
        // No handle is kept open, so no need to close.
        return true;
    }

    /**
     * Returns a fresh stream that the caller must close. On failure the error is reported and null
     * is returned.
     */
    public InputStream getInputStream()
    {
        try
        {
            return new FileInputStream(this.file);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            context.reportError(e.getMessage());
        }

        return null;
    }

    /**
     * Returns name/value pairs taken from the snapshot, except the modification time, which is
     * read from disk through a recreated File.
     */
    public List getProperties()
    {
        createFileIfNeeded();

        List props = new ArrayList();

        if (file != null)
        {
            props.add("Name");
            props.add(fileInfo.name);

            if (fileInfo.isDirectory)
            {
                props.add("Type");
                props.add("Directory");
            }

            props.add("Path");
            props.add(fileInfo.absolutePath);

            props.add("Modified");
            props.add(new Date(file.lastModified()).toString());

            props.add("Length");
            props.add(String.valueOf(fileInfo.length));
        }

        // No File objects, please!
        file = null;

        return props;
    }

    public boolean exists()
    {
        return fileInfo.exists;
    }

    public boolean isReadOnly()
    {
        return fileInfo.readOnly;
    }

    /**
     * Returns false while a previous stream is still open. Otherwise it creates missing parent
     * directories and opens the file for overwriting.
     */
    public boolean prepareOutputStream(String option) throws OperationException, PackageException
    {
        boolean bOK = ostream == null;

        if (bOK)
        {
            try
            {
                createFileIfNeeded();

                File parent = new File(file.getParent());
                parent.mkdirs();

                ostream = new FileOutputStream(file);
            }
            catch (Exception e)
            {
                bOK = false;
                System.out.println(e.toString());

                throw new PackageException(this,e);
            }
        }

        return bOK;
    }

    /**
     * Copies the whole input into the stream opened by prepareOutputStream and closes it.
     * finishOutputStream must still run so that ostream is cleared and a later prepareOutputStream
     * can open a new one.
     */
    public void writeStream(InputStream in)  throws OperationException, PackageException
    {
        try
        {
            PackageController.writeOutputStream(in,ostream);
            ostream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            throw new PackageException(e);
        }
    }

    public boolean finishOutputStream()  throws PackageException
    {
        try
        {
            if (ostream != null)
                ostream.close();

            ostream = null;

            // No File objects, please!
            file = null;

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            context.reportError(e.getMessage());
        }

        return false;
    }

    /**
     * Only files can be selected; directories act purely as containers.
     */
    public boolean isSelectable()
    {
        return !fileInfo.isDirectory;
    }

    public boolean mayHaveChildren()
    {
        return fileInfo.isDirectory;
    }

    /**
     * Lists every entry, files and directories alike, as FileNode children sharing this root. The
     * list is cached until refresh.
     */
    public Set getChildren()
    {
        if (children == null)
        {
            children = new TreeSet(new Item.ResourceComparator());

            if (fileInfo.isDirectory)
            {
                createFileIfNeeded();

                File[] files = file.listFiles();
                for (int i=0; files != null && i<files.length; i++)
                {
                    Node child = new FileNode(files[i].getPath(),context, sRootPath);
                    children.add(child);
                }

                file = null;
            }
        }

        return children;
    }

    public void refresh()
    {
        children = null;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String toString()
    {
        return fileInfo.name;
    }

    public String getID()
    {
        return getPathForPackage();
    }

    public String getType()
    {
        return FileItem.TYPE_ID;
    }

    String getFullPath()
    {
        return sPath;
    }

    public String getPathForPackage()
    {
        return pathforpackage;
    }

    /**
     * With root "/opt/app" and path "/opt/app/lib/a.jar" the result is "lib/a.jar". The root
     * itself, and a path not starting with it, are returned unchanged.
     */
    String initializePathForPackage()
    {
        try
        {
            String sPath = getFullPath();

            if (sPath.equals(sRootPath))
                return sPath;

            if (!sPath.startsWith(sRootPath))
                return sPath;

            return sPath.substring(sRootPath.length() + (rootEndsWithDelimiter ? 0 : 1));
        }
        catch (Exception e)
        {
            e.printStackTrace();

            context.reportError("FileNode:getPathForPackage()");

        }

        return null;
    }


    /**
     * Case-insensitive check of the text after the last dot: "index.HTML" is true, "readme" is
     * false.
     */
    public static boolean isHTML(String name)
    {
        int i = name.lastIndexOf('.');
        if (i!=-1)
        {
            String ext = name.substring(i+1);
            return ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("html");
        }
        return false;
    }

    /**
     * Only HTML files have dependencies. Each referenced path the page builder collects goes
     * through FileItem.createNodeForDependency. Paths that resolve outside the root, files that do
     * not exist and directories are dropped.
     */
    public Vector getDependencies() throws PackageException
    {
        Vector deps = new Vector();
        Vector listfromIB = new Vector();

        if (isHTML(sPath))
        {
            AppUtilities.getHomedirParent();
            try
            {
                //pass it in, so it will put HTML dependencies in there for us!
                ImportedPageBuilder.importPage(sPath,"http://this.is-not-used.com",false,false,false,false,false,null,null,null,null,listfromIB);
                for (int i=0;i < listfromIB.size();i++)
                {
                    String path = listfromIB.get(i).toString();

                    Node node = FileItem.createNodeForDependency(context, path);
                    if (node != null)
                        deps.add(node);
                }

            }
            catch (Exception e)
            {
                // Any failure while reading the page fails the whole dependency lookup.
                throw new PackageException(this, e);
            }
        }

        return deps;
    }

    public Map getAttributes()
    {
        return null;
    }

    public boolean canSearch()
    {
        return false;
    }

    public Vector getMatches(String expression)
    {
        return null;
    }

    public Vector getSupportedOperations()
    {
        return null;
    }

    public Operation createOperation(String id)
    {
        return null;
    }

    private Set                 children = null;
    private File                file;
    private FileInfo            fileInfo;
    private Icon                icon;
    /**
     * The open output stream between prepareOutputStream and finishOutputStream; null otherwise.
     */
    FileOutputStream       ostream;
    private String sRootPath;
    private String sPath;
    private String pathforpackage;
    private boolean rootEndsWithDelimiter;
}
