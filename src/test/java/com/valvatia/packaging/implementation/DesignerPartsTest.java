/*
 * Exercises the packaging parts that the designer application reaches through App's context. These
 * are dependency discovery for files and models, nodes for items that do not exist yet,
 * profile-set tree lookup, model properties, and the tree that an unpackager builds from a written
 * package. Setup writes a page whose links cover a relative image, a shared stylesheet, an
 * absolute URL, a mail link, an anchor and a file outside the application's folder. It also writes
 * those target files and a helper model. The context is created once and shared by every test.
 */
package com.valvatia.packaging.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvatia.packaging.CommandLineContext;
import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.NodeProvider;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageDescription;
import com.valvatia.packaging.PackageException;
import com.valvatia.packaging.Packager;
import com.valvatia.packaging.TestFiles;
import com.valvatia.packaging.Unpackager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The parts that the designer application calls, through App's context. */
class DesignerPartsTest {
    static File web = TestFiles.web();
    static File models = new File(TestFiles.home(), "models");
    static PackageContext context;

    @BeforeAll
    static void createApplicationFiles() throws Exception {
        TestFiles.write(new File(web, "designer/page.html"),
            "<html><img src=\"img/a.gif\"><link href='../designer-shared/b.css'>"
            + "<a href=\"http://example.org/c.gif\">c</a><a href=\"mailto:d@example.org\">d</a><a href=\"#top\">e</a>"
            + "<img src=\"../../" + web.getName() + "-old/f.gif\"></html>");
        TestFiles.write(new File(web, "designer/img/a.gif"), "a");
        // beside the application's folder, not in it
        TestFiles.write(new File(web.getParentFile(), web.getName() + "-old/f.gif"), "f");
        TestFiles.write(new File(web, "designer-shared/b.css"), "b");
        TestFiles.write(new File(models, "designer/helper.model"), "<Model/>");
        // App is given a null frame, and the tests use only its context.
        context = new App(null).getContext();
    }

    /**
     * Formats each node as Type:ID so that dependency lists can be compared, in order, as plain
     * strings.
     */
    static List<String> ids(Vector nodes) {
        List<String> ids = new ArrayList<>();
        for (Object n : nodes)
            ids.add(((Node) n).getType() + ":" + ((Node) n).getID());
        return ids;
    }

    @Test
    void pageDependsOnTheLocalFilesItLinks() throws Exception {
        Node page = context.createNode("Files", "designer/page.html", "designer/page.html", null);
        // Only the two local files count. The http, mailto and #top links are dropped, and f.gif
        // is left out although it exists, since its path leads outside the application's folder.
        // Relative links resolve against the page's folder, so ../designer-shared/b.css becomes
        // designer-shared/b.css.
        assertEquals(List.of("Files:designer/img/a.gif", "Files:designer-shared/b.css"), ids(page.getDependencies()));
        Node picture = context.createNode("Files", "designer/img/a.gif", "designer/img/a.gif", null);
        // The HashSet lookup shows that the dependency equals, and hashes like, a node created
        // separately for the same file.
        assertTrue(new HashSet(page.getDependencies()).contains(picture));
    }

    @Test
    void nodesForItemsNotThereYetAreWritableAndReportTheirErrors() throws Exception {
        Node file = context.createNode("Files", "designer/new.html", "designer/new.html", null);
        Node inNewFolder = context.createNode("Files", "designer/new/new.html", "designer/new/new.html", null);
        Node model = context.createNode("Models", "designer/new/new.model", "designer/new/new.model", null);
        assertFalse(file.isReadOnly());
        assertFalse(inNewFolder.isReadOnly());
        assertFalse(model.isReadOnly());
        // Creating nodes for missing items must not create their folders.
        assertFalse(new File(web, "designer/new").exists());
        assertFalse(new File(models, "designer/new").exists());

        // A CommandLineContext node for a model that does not exist gives a null input stream
        // rather than throwing.
        Node missing = new CommandLineContext().createNode("Models", "designer/none.model", "designer/none.model", null);
        assertNull(missing.getInputStream());
    }

    @Test
    void profileSetTreeFindsTheNodesThatTheProviderLoads() throws Exception {
        Item item = context.getItemForType("ProfileSets");
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(item);
        // The provider adds the set's node only on its first call. A single child that is the
        // returned node shows the item had the provider load it and then found that same node,
        // without adding another.
        NodeProvider provider = path -> {
            if (root.getChildCount() == 0)
                root.add(new DefaultMutableTreeNode(new ProfileSetNode("designer-set")));
        };
        DefaultMutableTreeNode found = item.createTreeNodesForPackagePath(root, "designer-set", provider, DefaultMutableTreeNode::new);
        assertEquals(1, root.getChildCount());
        assertSame(root.getFirstChild(), found);
    }

    @Test
    void modelDependsOnItsFilesModelsClassesAndProfileSets() throws Exception {
        File classes = new File(web, "designer-classes");
        TestFiles.write(new File(classes, "com/example/Helper.class"), "class");
        // Class dependencies resolve under this folder. The system property stays set for later
        // tests in the same JVM.
        System.setProperty("valvatia.methods.targetDirectory", classes.getCanonicalPath());
        TestFiles.write(new File(models, "designer/main.model"), "<Model><ProfileSet>designer-set</ProfileSet>"
            + "<Dependency type=\"File\" id=\"designer/img/a.gif\"/><Dependency type=\"Model\" id=\"designer/helper\"/>"
            + "<Dependency type=\"Class\" id=\"com.example.Helper\"/></Model>");
        Node model = context.createNode("Models", "designer/main.model", "designer/main.model", null);
        // The ProfileSet element comes first, then each Dependency in the order written. A Model
        // ID gains the .model extension, and a class name becomes a Files path through the classes
        // folder, relative to the application's folder.
        assertEquals(List.of("ProfileSets:designer-set", "Files:designer/img/a.gif", "Models:designer/helper.model",
            "Files:designer-classes/com/example/Helper.class"), ids(model.getDependencies()));

        TestFiles.write(new File(models, "designer/broken.model"), "<Model><Dependency type=\"Model\" id=\"designer/none\"/></Model>");
        Node broken = context.createNode("Models", "designer/broken.model", "designer/broken.model", null);
        // A dependency on a missing model fails only when the dependencies are requested, not when
        // the node is created.
        PackageException e = assertThrows(PackageException.class, broken::getDependencies);
        assertEquals("designer/broken.model: Error processing model dependency: "
            + "Valid Model ID unable to resolve to file.", e.toString());
    }

    @Test
    void modelPropertiesAreTextThatThePropertiesWindowShows() throws Exception {
        TestFiles.write(new File(models, "designer/listed.model"),
            "<Model><ReadableName>Listed</ReadableName><Domains>sales, support</Domains><Roles>admin</Roles></Model>");
        List props = context.createNode("Models", "designer/listed.model", "designer/listed.model", null).getProperties();
        // Properties form a flat list that alternates name and value, so each value sits at the
        // index after its name.
        assertEquals("sales, support", props.get(props.indexOf("Domains") + 1));
        assertEquals("admin", props.get(props.indexOf("Roles") + 1));
    }

    @Test
    void packageTreePlacesEachItemUnderItsTypeAndFolders() throws Exception {
        Vector nodes = new Vector();
        nodes.add(context.createNode("Files", "designer/page.html", "designer/page.html", null));
        nodes.add(context.createNode("Directories", "designer/img", "designer/img", null));
        nodes.add(context.createNode("Models", "designer/helper.model", "designer/helper.model", null));
        File pkg = new File(web.getParentFile(), "packages/designer.pkg");
        Packager packager = context.getPackager();
        packager.create(pkg.getPath(), PackageDescription.DEFAULT);
        packager.add(nodes);
        packager.close();

        Unpackager unpackager = context.getUnpackager();
        unpackager.open(pkg.getPath());
        StringBuilder tree = new StringBuilder();
        for (Enumeration e = unpackager.getNodes().preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            // The unnamed root is skipped, and indentation starts from the type nodes at level 1.
            if (!node.isRoot())
                tree.append("  ".repeat(node.getLevel() - 1)).append(node.getUserObject()).append('\n');
        }
        unpackager.close();
        String root = web.getName();
        // Models sit under their path below the models folder, while Files and Directories sit
        // under the application's folder name. A Directories item lists the files it holds, here
        // a.gif. The types come out as Models, Directories, Files, not in the order they were
        // added.
        assertEquals("Models\n  designer\n    helper.model\n"
            + "Directories\n  " + root + "\n    designer\n      img\n        a.gif\n"
            + "Files\n  " + root + "\n    designer\n      page.html\n", tree.toString());

        // packager.open succeeds on the written package, and the /proc check then shows that no
        // descriptor is left on the file.
        assertTrue(packager.open(pkg.getPath()));
        assertFalse(isOpen(pkg));
    }

    /** Whether this process holds the file open (Linux). */
    static boolean isOpen(File file) throws Exception {
        // Reads each of this process's descriptors under /proc/self/fd as a symbolic link and
        // compares its target with the file's canonical path. A link that cannot be read counts as
        // no match.
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
            return descriptors.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.getCanonicalFile().toPath());
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }
}
