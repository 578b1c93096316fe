/*
 * Tests CreatePackage's command line on its print-only and failure paths. With -m it prints the
 * manifest script and writes no package. It rejects a script that is missing, or one that has no
 * PackageDescription, with a PackageException whose message is checked word for word. The scripts
 * are written to a scripts folder beside the application's folder.
 */
package com.valvatia.packaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class CreatePackageTest {
    File folder = new File(TestFiles.web().getParentFile(), "scripts");

    @Test
    void manifestOptionPrintsTheScriptAndCreatesNoPackage() throws Exception {
        File script = TestFiles.write(new File(folder, "print.xml"),
            "<Manifest><PackageDescription><name>Printed</name></PackageDescription>"
            + "<Item type=\"Files\" name=\"x\" id=\"x\"/></Manifest>");
        File pkg = new File(folder, "print.pkg");
        // captureOut redirects System.out only while the constructor runs, so out holds just what
        // CreatePackage printed.
        String out = TestFiles.captureOut(() -> new CreatePackage(new String[] {"-m", script.getPath(), pkg.getPath()}));
        assertTrue(out.contains("<name>Printed</name>"), out);
        assertFalse(pkg.exists());
    }

    @Test
    void reportsAMissingScriptAndAScriptWithoutDescription() throws Exception {
        File missing = new File(folder, "missing.xml");
        PackageException e = assertThrows(PackageException.class,
            () -> new CreatePackage(new String[] {missing.getPath(), "out.pkg"}));
        // The expected text uses the canonical path, so the check holds whatever relative form of
        // the path the test passed.
        assertEquals("Unable to find script file '" + missing.getCanonicalPath() + "'", e.getMessage());

        File script = TestFiles.write(new File(folder, "nodescription.xml"), "<Manifest><Item type=\"Files\" name=\"x\" id=\"x\"/></Manifest>");
        e = assertThrows(PackageException.class, () -> new CreatePackage(new String[] {script.getPath(), "out.pkg"}));
        assertEquals("No Package Description in script.", e.getMessage());
    }
}
