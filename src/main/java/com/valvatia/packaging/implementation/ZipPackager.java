/*
 * Writes a package as a zip archive. create opens the output stream and starts a manifest tree
 * from a PackageDescription. add copies each node's content into an entry named type/path and
 * records one Item element per node, and addResources copies files into meta-inf/. The manifest
 * lives in the shared manifest field and is serialized by writePrettyXML as the
 * meta-inf/MANIFEST.BS entry at the end of add, with children sorted by name then id. All writes
 * go through the single zipOut stream, so the expected order is create, then add and addResources,
 * then close, which finishes the archive.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.MultiNode;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.Operation;
import com.valvatia.packaging.OperationException;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageController;
import com.valvatia.packaging.PackageDescription;
import com.valvatia.packaging.PackageException;
import com.valvatia.packaging.Packager;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Failures are mostly reported rather than thrown: node-specific problems go to addError and
 * package-level ones to context.reportError, and among the public methods only create throws.
 */
public class ZipPackager extends Packager {
    /**
     * Lower-case folder prefix shared with ZipUnpackager, which looks up the manifest and
     * localized properties under the same names; zip entry lookups are case-sensitive, so both
     * classes must use exactly this string.
     */
    private static final String META_INF = "meta-inf/";
    final String manifestPath = META_INF + "MANIFEST.BS";
    /**
     * Root of the manifest tree: rebuilt by create through resetManifest, replaced by open when
     * the archive has a manifest entry, and extended with one Item per node by add.
     */
    TaggedData manifest = null;
    /**
     * Set by initialize; most error reporting in this class goes through it, so initialize must
     * run before any call that can fail.
     */
    PackageContext context;

    @Override
    public void initialize(PackageContext context) {
        this.context = context;
    }

    /***********************************************************************
     * createDirectoryIfNeeded - creates the parent directories of the file
     * if they do not exist yet
     */
    void createDirectoryIfNeeded(String name) {
        // Only the parent chain is made; the file itself is created later by FileOutputStream in
        // create. For an existing file, or a bare name with no parent folder, nothing happens.
        File f = new File(name);
        if (!f.exists()) {
            File fp = f.getParentFile();
            if (fp != null && !fp.exists())
                fp.mkdirs();
        }
    }

    /***********************************************************************
     * exists - returns true if the filename exists on the local file system
     *
     */
    @Override
    public boolean exists(String name) {
        File f = new File(name);
        return f.exists();
    }

    /***********************************************************************
     * isReadOnly - returns true if the filename has been marked as READ ONLY
     *
     */
    @Override
    public boolean isReadOnly(String name) {
        File f = new File(name);
        // File.canWrite is false for a path that does not exist, so a missing file also counts as
        // read-only here.
        return !f.canWrite();
    }

    /***********************************************************************
     * isOpen - returns true if the packager is currently open
     *
     */
    @Override
    public boolean isOpen() {
        // Only create assigns zipOut, so after open alone the packager still reads as not open and
        // add refuses to write.
        return zipOut != null;
    }

    /***********************************************************************
     * create - creates a new full package
     * 
     * @param name - full path to package name
     * @param pd - description written to the package manifest
     */
    ZipOutputStream zipOut = null;

    @Override
    public boolean create(String name, PackageDescription pd) throws PackageException {
        try {
            // Any stream left by an earlier create is finished first, and the manifest is reset
            // before the file is opened, so a failure opening the new file leaves a fresh manifest
            // but no stream.
            close();
            clearMessagesAndErrors();
            resetManifest(pd);

            // Parent folders are made so a target such as out/pkgs/a.zip can be created when
            // out/pkgs is missing.
            createDirectoryIfNeeded(name);
            FileOutputStream fos = new FileOutputStream(name);
            zipOut = new ZipOutputStream(fos);
        } catch (FileNotFoundException e) {
            // A target that cannot be opened for writing surfaces as FileNotFoundException and
            // gets a localized message naming the file; any other failure is wrapped as it is.
            String message = StringUtil.printf(Messages.getString("ZipPackager.0"), name);
            throw new PackageException(message);
        } catch (Exception e) {
            throw new PackageException(e);
        }
        return true;
    }

    /***********************************************************************
     * open - opens an existing package and reads its manifest
     * 
     * @param name - full path to package name
     */
    @Override
    public boolean open(String name) {
        // open only reads the manifest into the shared field; it does not make the packager
        // writable.
        close();
        clearMessagesAndErrors();

        // try-with-resources closes the ZipFile on every path, including the early return, so
        // nothing stays open once the manifest has been parsed.
        try (ZipFile zipFile = new ZipFile(new File(name))) {
            ZipEntry entry = zipFile.getEntry(manifestPath);
            // An archive without meta-inf/MANIFEST.BS still opens successfully and keeps whatever
            // manifest was already in the field.
            if (entry != null) {
                InputStream in = zipFile.getInputStream(entry);
                manifest = new TaggedData();
                manifest.setFromInputStream(in);
            }
            return true;
        } catch (Exception e) {
            // On failure the error names the file and the cause, and false is returned instead of
            // throwing.
            String message = StringUtil.printf(Messages.getString("ZipPackager.1"), name, e.getLocalizedMessage());
            context.reportError(message);
            close();
        }
        return false;
    }

    /***********************************************************************
     * close - closes the package
     * 
     */
    @Override
    public void close() {
        try {
            // Close failures are reported, not thrown, so create, open and add can call close
            // without guarding it.
            closeOut();
        } catch (Exception e) {
            e.printStackTrace();
            context.reportError(e.getLocalizedMessage());
        }
    }

    private void closeOut() throws IOException {
        try {
            if (zipOut != null) {
                zipOut.close();
            }
        } finally {
            // Clearing zipOut in finally makes isOpen false even when close throws, so a later
            // create does not try to close the same stream again.
            zipOut = null;
        }
    }

    /***********************************************************************
     * getInputStream - Gets the input stream the node, returns null if fails
     * 
     */
    private InputStream getInputStream(Node node) throws IOException, PackageException, OperationException {
        // Returns null when the node cannot prepare its stream; readNodeAndWrite turns that into a
        // node error instead of failing the whole add.
        if (node.prepareInputStream(null)) {
            return node.getInputStream();
        }
        return null;
    }

    /**
     * Writes the content of the node as a new zip entry named by its type and
     * package path.
     */
    void readNodeAndWrite(Node node, OutputStream out) throws Exception {
        // Entry names use forward slashes on every platform: a node of type model with package
        // path a\b.xml becomes model/a/b.xml, the form ZipUnpackager looks up first.
        String sPath = node.getType() + "/" + node.getPathForPackage();
        sPath = sPath.replace('\\', '/');

        ZipEntry entry = new ZipEntry(sPath);
        boolean entryok = true;
        try {
            // A ZipException here, such as a duplicate entry name, is recorded against this node
            // and the node is skipped, so the rest of the add continues.
            zipOut.putNextEntry(entry);
        } catch (java.util.zip.ZipException ex) {
            entryok = false;
            addError(node, ex);
        }
        if (entryok) {
            InputStream in = getInputStream(node);

            if (in == null) {
                String message = StringUtil.printf(Messages.getString("ZipPackager.2"), node.getType()
                    + "/"
                    + node.getPathForPackage());
                addError(node, message);
            } else {
                // Callers pass zipOut as out, so the bytes land in the entry just opened. The
                // entry is left open and is closed implicitly by the next putNextEntry or by
                // close.
                PackageController.writeOutputStream(in, out);
                node.finishInputStream();
                in.close();
            }
        }
    }

    /***********************************************************************
     * addResources - adds resource files to the meta-inf folder of the package
     *
     * @param names - resource files or directories holding properties files
     *
     */
    @Override
    public void addResources(List names) {
        // A null list adds nothing.
        if (names != null) {
            Iterator iter = names.iterator();
            String fileName = null;
            try {
                while (iter.hasNext()) {
                    fileName = (String) iter.next();
                    File file = new File(fileName);
                    // See if directory or resource file
                    if (!file.isDirectory() || !file.exists()) {
                        addResourceFile(fileName);
                    } else {
                        // Add all properties files under the directory
                        String[] children = file.list();
                        // Only direct children are scanned, without recursion, and only names
                        // ending in .properties, such as strings_en.properties, are copied,
                        // matching the files ZipUnpackager.setLocalizedNames looks for.
                        for (int i = 0; i < children.length; i++) {
                            String child = children[i];
                            if (!child.endsWith(".properties"))
                                continue;

                            String filename = file.getPath() + "/" + child;
                            addResourceFile(filename);
                        }
                    }
                }
            } catch (Exception e) {
                // The first failure stops the loop, and the message names the file being handled
                // when it happened.
                String message = StringUtil.printf(Messages.getString("ZipPackager.4"), fileName);
                context.reportError(message);
            }
        }

    }

    /**
     * Copies one file into meta-inf/ under its bare file name: c:\res\strings.properties becomes
     * meta-inf/strings.properties. Backslashes are turned into slashes first so that getName drops
     * the folder part on any platform.
     */
    protected void addResourceFile(String fileName) throws Exception {
        InputStream in = null;
        try {
            fileName = fileName.replace('\\', '/');
            File file = new File(fileName);

            if (file.exists()) {
                String entryName = META_INF + file.getName();
                ZipEntry entry = new ZipEntry(entryName);
                zipOut.putNextEntry(entry);

                in = new BufferedInputStream(new FileInputStream(fileName));
                PackageController.writeOutputStream(in, zipOut);
            } else {
                String message = StringUtil.printf(Messages.getString("ZipPackager.5"), fileName);
                context.reportError(message);
            }
        } catch (java.util.zip.ZipException ex) {
            // The exception is kind of funny: "duplicate file"
            ex.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            // closeEntry sits in finally so the entry is closed even when the copy fails; when no
            // entry was opened it has nothing to close.
            zipOut.closeEntry();
        }
    }

    /***********************************************************************
     * add - add items to a full package
     *
     * @param nodes - the list of nodes to add to the package
     *
     */
    @Override
    public boolean add(Vector nodes) {
        // Without a prior create there is no stream, so add reports and returns false before
        // touching the manifest.
        if (zipOut == null) {
            context.reportError(Messages.getString("ZipPackager.6"));
            return false;
        }
        // Tracks the nodes already written in this call by their natural ordering, so a node
        // listed directly and also inside a MultiNode is written once.
        TreeSet nodessofar = new TreeSet();
        try {
            if (nodes != null) {
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    Node node = (Node) it.next();

                    if (node.exists()) {
                        // The manifest Item records the node as listed, even a MultiNode whose
                        // content is written through its sub-nodes; ZipUnpackager expands it again
                        // from the archive entries.
                        addToManifest(node);
                        if (node instanceof MultiNode) {
                            MultiNode multinode = (MultiNode) node;
                            // Each sub-node of a MultiNode is written as its own entry; a null
                            // list writes nothing for it.
                            Vector v = multinode.getNodes();
                            if (v != null) {
                                Iterator itv = v.iterator();
                                while (itv.hasNext()) {
                                    Node nodev = (Node) itv.next();
                                    if (!nodessofar.contains(nodev)) {
                                        nodessofar.add(nodev);
                                        readNodeAndWrite(nodev, zipOut);
                                    }
                                }
                            }
                        } else {
                            if (!nodessofar.contains(node)) {
                                nodessofar.add(node);
                                readNodeAndWrite(node, zipOut);
                            }
                        }
                    } else {
                        // A node that does not exist gets an error and neither a manifest Item nor
                        // an entry.
                        String message = StringUtil.printf(Messages.getString("ZipPackager.7"), node.getType()
                            + "/"
                            + node.getPathForPackage());
                        addError(node, message);
                    }
                }
            }
            // The manifest entry is written after all node entries, from the manifest as it stands
            // at that point.
            writeManifest();
        } catch (Exception e) {
            // Any other exception ends the add: the stream is closed, which finishes the archive
            // with whatever entries were written, and false is returned.
            e.printStackTrace();
            context.reportError(e.getMessage());
            close();
            return false;
        }

        return true;
    }

    /**
     * Wraps a TaggedData so a TreeSet can order manifest children by element name, then by id
     * attribute. Two children with the same name and id compare equal, so a sorted set keeps only
     * the first; two Item elements with id 7 are written once.
     */
    class TaggedDataComparable extends TaggedData implements Comparable {
        TaggedDataComparable(TaggedData td) {
            super(td.getName());
            setAttributes(td.getAttributes());
            addElements(td.getChildren());
            setText(td.getText());
        }

        public int compareTo(Object o) {
            if (o instanceof TaggedData) {
                return cmp((TaggedData) o);
            } else {
                return 0;
            }
        }

        /**
         * When names differ the id attribute is never read, so elements without an id, such as
         * those under PackageDescription, sort by name alone.
         */
        int cmp(TaggedData t2) {
            int i = getName().compareTo(t2.getName());
            if (i == 0)
                i = getAttribute("id").compareTo(t2.getAttribute("id"));
            return i;
        }

        public boolean equals(Object o) {
            if (o instanceof TaggedData) {
                return cmp((TaggedData) o) == 0;
            } else {
                return false;
            }
        }
    }

    /***********************************************************************
     * writeManifest - writes the manifest entry into the package
     *
     */
    void writeManifest() throws IOException {
        // The manifest entry is left open; the following close completes it.
        if (zipOut == null) {
            context.reportError(Messages.getString("ZipPackager.9"));
            return;
        }
        ZipEntry man = new ZipEntry(manifestPath);
        zipOut.putNextEntry(man);
        writePrettyXML(zipOut, manifest);
    }

    /**
     * Writes td with its escaped text or a line break, then each child in TaggedDataComparable
     * order with attributes on separate lines, the child's text, and the child's own children
     * through a recursive call. Bytes come from String.getBytes, so they use the platform default
     * charset. Failures are reported as a message, not an error, and whatever was already written
     * stays in the entry.
     */
    void writePrettyXML(OutputStream out, TaggedData td) {
        final String CRLF = "\r\n";
        try {
            out.write(("<" + td.getName() + ">").getBytes());

            String text = td.getText();
            if (text != null) {
                out.write(escape(text).getBytes());
            } else {
                out.write(CRLF.getBytes());
            }

            List children = td.getChildren();
            SortedSet sortedChildren = new TreeSet();
            for (int j = 0; j < children.size(); j++) {
                sortedChildren.add(new TaggedDataComparable((TaggedData) children.get(j)));
            }
            Iterator it = sortedChildren.iterator();
            while (it.hasNext()) {
                TaggedData child = (TaggedData) it.next();
                out.write(("<" + child.getName()).getBytes());
                Map attr = child.getAttributes();
                if (attr != null && !attr.isEmpty()) {
                    out.write(CRLF.getBytes());
                    // Copying into a TreeMap orders attributes by key, so the Item keys from
                    // addToManifest come out as id, name, op, opdefault, opprompt, type.
                    SortedMap attrmap = new TreeMap(attr);
                    Iterator it2 = attrmap.entrySet().iterator();
                    while (it2.hasNext()) {
                        Map.Entry entry = (Map.Entry) it2.next();
                        out.write((entry.getKey() + "=\"" + escape(String.valueOf(entry.getValue())) + "\"" + CRLF).getBytes());
                    }
                }
                out.write((">" + CRLF).getBytes());

                text = child.getText();
                if (text != null && text.length() != 0) {
                    out.write(escape(text).getBytes());
                }

                List subchildren = child.getChildren();
                if (subchildren != null && subchildren.size() > 0) {
                    SortedSet sortedSubChildren = new TreeSet();
                    for (int j = 0; j < subchildren.size(); j++) {
                        sortedSubChildren.add(new TaggedDataComparable((TaggedData) subchildren.get(j)));
                    }
                    Iterator it3 = sortedSubChildren.iterator();
                    while (it3.hasNext()) {
                        // Grandchildren are written as full elements by the recursive call, which
                        // also sorts their own children.
                        writePrettyXML(out, (TaggedData) it3.next());
                    }
                }

                out.write(("</" + child.getName() + ">" + CRLF).getBytes());
            }
            out.write(("</" + td.getName() + ">" + CRLF).getBytes());
        } catch (Exception e) {
            String message = StringUtil.printf(Messages.getString("ZipPackager.10"), e.toString());
            context.reportMessage(message);
        }
    }

    private static String escape(String s) {
        // & is replaced first so the entities made by the later replacements are not escaped
        // again: a<b becomes a&lt;b, not a&amp;lt;b. Single quotes are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /***********************************************************************
     * resetManifest - resets manifest data
     */

    private void resetManifest(PackageDescription pd) {
        // Builds Manifest with one PackageDescription child holding one text element per field;
        // ZipUnpackager.readDescription reads the same element names back.
        manifest = new TaggedData("Manifest");
        TaggedData tdDescription = manifest.addChild("PackageDescription");
        tdDescription.addChildWithText("name", pd.getName());
        tdDescription.addChildWithText("publisher", pd.getPublisher());
        tdDescription.addChildWithText("status", pd.getStatus());
        tdDescription.addChildWithText("authorName", pd.getAuthorName());
        tdDescription.addChildWithText("authorMail", pd.getAuthorMail());
        tdDescription.addChildWithText("description", pd.getDescription());
        tdDescription.addChildWithText("instructions", pd.getInstructions());
        // pd and its version values must be non-null here; otherwise the exception ends create as
        // a PackageException.
        tdDescription.addChildWithText("version", pd.getVersion().toString());
        tdDescription.addChildWithText("minServerVersion", pd.getServerVersion().toString());
        tdDescription.addChildWithText("requiredPackages", PackageDescription.getSetAsString(pd.getRequiredPkgs()));
        tdDescription.addChildWithText("categories", PackageDescription.getSetAsString(pd.getCategories()));
        tdDescription.addChildWithText("resourceFile", pd.getResourceFile());
        // modelToRun is written only for a description that runs a model, and its presence is what
        // makes readDescription set runModel to true.
        if (pd.isRunModel()) {
            tdDescription.addChildWithText("modelToRun", pd.getModelToRun());
        }
    }

    private void addToManifest(Node node) {
        // Each call appends a new Item under the manifest root, beside PackageDescription;
        // ZipUnpackager.getNodes rebuilds nodes from its type, name and id attributes.
        TaggedData td = manifest.addElement("Item");

        td.setAttribute("name", node.toString());
        td.setAttribute("id", node.getID());
        td.setAttribute("type", node.getType());
        Operation op = node.getOperation();
        if (op != null) {
            td.setAttribute("op", op.toString());
            // The prompt flag is stored as the literal true or false, and opdefault is left out
            // when the operation has no default.
            td.setAttribute("opprompt", op.getPrompt() ? "true" : "false");
            if (op.getDefault() != null)
                td.setAttribute("opdefault", op.getDefault());
        }
        node.getAttributes();
    }

}
