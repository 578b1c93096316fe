/*
 * Setup writes a page, a folder of images with a subfolder, a model and a profile set, and packs
 * all four item types into rt.pkg. The install test deletes those sources, installs the package,
 * and compares each file with its text from before. It compares the model and the profile set as
 * XML read back through TaggedData. The other tests check a description taken from a resource
 * file, markup characters kept through escaping, and a hand-built zip that has a manifest but no
 * description.
 */
package com.valvatia.packaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvatia.packaging.implementation.AppUtilities;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackageRoundTripTest {
    static File web = TestFiles.web();
    static File home = TestFiles.home();
    static File page, picture, deep, model, profileSet;
    static File pkg;

    @BeforeAll
    static void createPackageOfEveryItemType() throws Exception {
        page = TestFiles.write(new File(web, "rt/page.html"), "<html><img src=\"../rt-images/pic.gif\"></html>");
        picture = TestFiles.write(new File(web, "rt-images/pic.gif"), "GIF89a");
        deep = TestFiles.write(new File(web, "rt-images/sub/deep.txt"), "deep");
        model = TestFiles.write(new File(home, "models/rt/main.model"),
            "<Model><ReadableName>Main</ReadableName><Domains>a, b</Domains>"
            + "<Dependency type=\"File\" id=\"rt/page.html\"/></Model>");
        profileSet = TestFiles.write(new File(home, "profiles/rt.xml"),
            "<ProfileSet><Name>rt</Name><Profile name=\"gold\"><Value name=\"color\">yellow</Value></Profile>"
            + "<Profile name=\"silver\"/></ProfileSet>");
        pkg = TestFiles.createPackage("rt", "8.0.0", null,
            "Files:rt/page.html", "Directories:rt-images", "Models:rt/main.model", "ProfileSets:rt");
        // Deleting any installed copy first lets the install test's last check prove that this run
        // moved the package there.
        new File(AppUtilities.getInstalledDirectory(), "rt.pkg").delete();
    }

    /**
     * Parses the file into TaggedData and returns its text form, so the before and after copies of
     * the model and profile set are compared in one common rendering.
     */
    static String xml(File file) throws Exception {
        TaggedData td = new TaggedData();
        try (InputStream in = new FileInputStream(file)) {
            td.setFromInputStream(in);
        }
        return td.toString();
    }

    @Test
    void installsEveryItemTypeAsItWasPackaged() throws Exception {
        Map<File, String> sources = new LinkedHashMap<>();
        for (File f : new File[] {page, picture, deep})
            sources.put(f, TestFiles.read(f));
        for (File f : new File[] {model, profileSet})
            sources.put(f, xml(f));
        // Each delete must succeed, so the files compared later can only have come from the
        // package.
        for (File f : sources.keySet())
            assertTrue(f.delete());

        InstallPackage.setExitJvmAfterInstall(false);
        new InstallPackage(new String[] {pkg.getPath()});

        for (File f : new File[] {page, picture, deep})
            assertEquals(sources.get(f), TestFiles.read(f), f.getName());
        for (File f : new File[] {model, profileSet})
            assertEquals(sources.get(f), xml(f), f.getName());
        // Without -nomovepackage, the install moves the package out of its folder and into the
        // installed directory under the same name.
        assertFalse(pkg.exists());
        assertTrue(new File(AppUtilities.getInstalledDirectory(), "rt.pkg").exists());
    }

    @Test
    void takesNameAndDescriptionFromTheResourceFile() throws Exception {
        // createPackage puts the resource file's name in the script and passes its path on the
        // command line. The description read back takes Name and Description from this file
        // instead of using the script's name 'localized'.
        File resources = TestFiles.write(new File(web.getParentFile(), "localized/localized.properties"),
            "Name=Localized name\nDescription=Localized description\n");
        TestFiles.write(new File(web, "localized/page.html"), "<html/>");
        File localized = TestFiles.createPackage("localized", "8.0.0", resources, "Files:localized/page.html");

        Unpackager unpackager = new CommandLineContext().getUnpackager();
        assertTrue(unpackager.open(localized.getPath()));
        PackageDescription pd = unpackager.getDescription();
        unpackager.close();
        assertEquals("Localized name", pd.getName());
        assertEquals("Localized description", pd.getDescription());
    }

    @Test
    void keepsMarkupCharactersInNamesAndDescription() throws Exception {
        TestFiles.write(new File(web, "rt/R&D.txt"), "notes");
        // The script writes &, < and > as entities. The assertions check that the name, the
        // description and the node ID come back unescaped, with the quotes kept.
        File script = TestFiles.write(new File(web.getParentFile(), "packages/markup.xml"),
            "<Manifest><PackageDescription><name>Fish &amp; chips</name><description>&lt;b&gt; \"bold\"</description>"
            + "</PackageDescription><Item type=\"Files\" name=\"R&amp;D.txt\" id=\"rt/R&amp;D.txt\"/></Manifest>");
        File markup = new File(script.getParentFile(), "markup.pkg");
        new CreatePackage(new String[] {script.getPath(), markup.getPath()});

        Unpackager unpackager = new CommandLineContext().getUnpackager();
        assertTrue(unpackager.open(markup.getPath()));
        // getNodes(true) gives the nodes as a flat Vector, whose first element is the script's
        // only item.
        Vector nodes = unpackager.getNodes(true);
        PackageDescription pd = unpackager.getDescription();
        unpackager.close();
        assertEquals("Fish & chips", pd.getName());
        assertEquals("<b> \"bold\"", pd.getDescription());
        assertEquals("rt/R&D.txt", ((Node) nodes.get(0)).getID());
    }

    @Test
    void installsAPackageWithoutDescription() throws Exception {
        File bare = new File(web.getParentFile(), "packages/bare.pkg");
        // The package is built by hand as a zip. It holds a manifest entry under meta-inf with one
        // Files item and no PackageDescription, and the file's content stored under Files/
        // followed by its ID.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bare))) {
            zip.putNextEntry(new ZipEntry("meta-inf/MANIFEST.BS"));
            zip.write("<Manifest><Item type=\"Files\" name=\"bare.txt\" id=\"rt/bare.txt\"/></Manifest>".getBytes());
            zip.putNextEntry(new ZipEntry("Files/rt/bare.txt"));
            zip.write("bare".getBytes());
        }
        // Removing any earlier copy makes the assertion prove that this install wrote the file.
        new File(web, "rt/bare.txt").delete();
        InstallPackage.setExitJvmAfterInstall(false);
        new InstallPackage(new String[] {"-nomovepackage", bare.getPath()});
        assertEquals("bare", TestFiles.read(new File(web, "rt/bare.txt")));
    }
}
