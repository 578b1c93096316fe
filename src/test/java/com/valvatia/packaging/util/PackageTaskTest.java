/*
 * Runs the Ant task in a fresh Ant project to install a one-file package, after deleting the
 * packaged file. It then checks that the file is back with its packaged text. The home folder is
 * passed as bowroot, and the package is not moved.
 */
package com.valvatia.packaging.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvatia.packaging.TestFiles;

import java.io.File;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;

class PackageTaskTest {
    @Test
    void installsThePackageFromAnt() throws Exception {
        File file = TestFiles.write(new File(TestFiles.web(), "task/t.txt"), "from ant");
        File pkg = TestFiles.createPackage("task", "8.0.0", null, "Files:task/t.txt");
        file.delete();

        Project project = new Project();
        project.init();
        PackageTask task = new PackageTask();
        task.setProject(project);
        task.setBowroot(TestFiles.home().getPath());
        task.setPkg(pkg.getPath());
        task.setVerbose(true);
        task.setNomovepackage(true);
        task.execute();

        assertEquals("from ant", TestFiles.read(file));
    }
}
