/*
 * Tests how InstallPackage handles a package whose items already exist in place. By default it
 * aborts, -skip leaves existing items untouched, -force overwrites them, and using both flags
 * together is refused. The shared package is built once in createPackage and holds one file and
 * one profile set. Their sources stay on disk, so every test starts with both items already
 * installed. The checks for server version and a missing package file use their own package or
 * path.
 */
package com.valvatia.packaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The package's items stand in the home folder already, as after a first install. */
class InstallRulesTest {
    static File file = new File(TestFiles.web(), "rules/a.txt");
    static File pkg;

    @BeforeAll
    static void createPackage() throws Exception {
        TestFiles.write(file, "packaged");
        TestFiles.write(new File(TestFiles.home(), "profiles/rules.xml"), "<ProfileSet><Name>rules</Name></ProfileSet>");
        // The force test installs this package, so a minimum server version of 8.5.0 passes the
        // same check that rejects 8.5.1 further down.
        pkg = TestFiles.createPackage("rules", "8.5.0", null, "Files:rules/a.txt", "ProfileSets:rules");
        InstallPackage.setExitJvmAfterInstall(false);
    }

    static void install(String... args) throws Exception {
        new InstallPackage(args);
    }

    @Test
    void abortsAtTheFirstExistingItem() throws Exception {
        PackageException e = assertThrows(PackageException.class, () -> install("-nomovepackage", pkg.getPath()));
        // The message names the profile set even though the script lists the file first, so the
        // existence check reaches the profile set before the file.
        assertEquals("ProfileSets: rules exists: Aborting installation (or use -force or -skip options).", e.getMessage());
    }

    @Test
    void skipInstallsNothingAndReportsEachSkippedItem() throws Exception {
        // Changing the file's text shows whether the install overwrote it: 'changed' must survive
        // -skip and must turn back into 'packaged' under -force.
        TestFiles.write(file, "changed");
        String out = TestFiles.captureOut(() -> install("-skip", "-nomovepackage", pkg.getPath()));
        assertEquals("changed", TestFiles.read(file));
        assertTrue(out.contains("No items were installed."), out);
        assertTrue(out.contains("Message: rules/a.txt: Skipped: the item exists."), out);
        assertTrue(out.contains("Message: rules: Skipped: the item exists."), out);
    }

    @Test
    void forceReinstallsEveryItem() throws Exception {
        TestFiles.write(file, "changed");
        String out = TestFiles.captureOut(() -> install("-force", "-nomovepackage", pkg.getPath()));
        assertEquals("packaged", TestFiles.read(file));
        assertTrue(out.contains("2 items were installed."), out);
        // With -nomovepackage the package file stays where it is, so the other tests in this class
        // can install it again.
        assertTrue(pkg.exists());
    }

    @Test
    void refusesForceWithSkip() {
        PackageException e = assertThrows(PackageException.class, () -> install("-force", "-skip", pkg.getPath()));
        assertEquals("Cannot use -force option with -skip option.", e.getMessage());
    }

    @Test
    void refusesAPackageForANewerServer() throws Exception {
        TestFiles.write(new File(TestFiles.web(), "rules/new.txt"), "new");
        File newer = TestFiles.createPackage("newer", "8.5.1", null, "Files:rules/new.txt");
        PackageException e = assertThrows(PackageException.class, () -> install("-force", newer.getPath()));
        assertEquals("Server version is not at least '8.5.1'.", e.getMessage());
        // A refused package is left in place.
        assertTrue(newer.exists());
    }

    @Test
    void reportsAMissingPackageFile() {
        PackageException e = assertThrows(PackageException.class, () -> install("nosuch.pkg"));
        assertEquals("File 'nosuch.pkg does not exist.", e.getMessage());
    }
}
