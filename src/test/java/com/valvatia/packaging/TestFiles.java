/*
 * Helpers shared by the tests. home and web find the folders from the valvatia.rootDirectory
 * property, and write and read handle whole files as strings. createPackage builds a manifest
 * script and runs CreatePackage on it, and captureOut records standard output. Scripts and
 * packages go in a packages folder beside the application's folder.
 */
package com.valvatia.packaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Files in the home folder that every test shares (the system property valvatia.rootDirectory),
 * and packages made from them by CreatePackage.
 */
public class TestFiles {
    /**
     * Like Runnable, but allowed to throw checked exceptions, so captureOut can wrap calls such as
     * the CreatePackage constructor.
     */
    public interface Action {
        void run() throws Exception;
    }

    public static File home() {
        return new File(System.getProperty("valvatia.rootDirectory"));
    }

    /** The application's folder, the home folder's parent. */
    public static File web() {
        return home().getParentFile();
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    public static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    /** Writes a manifest script holding the items ("Type:id") and creates the package from it. */
    public static File createPackage(String name, String minServerVersion, File resourceFile, String... items) throws Exception {
        // Name, version and item values are inserted into the XML exactly as given.
        StringBuilder sb = new StringBuilder("<Manifest><PackageDescription><name>" + name + "</name>"
            + "<version>1.0.0</version><minServerVersion>" + minServerVersion + "</minServerVersion>");
        if (resourceFile != null)
            sb.append("<resourceFile>" + resourceFile.getName() + "</resourceFile>");
        sb.append("</PackageDescription>");
        for (String item : items) {
            // Splits at the first colon only. 'Files:rt/page.html' gives type Files with name and
            // ID rt/page.html, and an ID may itself contain colons.
            String[] typeAndId = item.split(":", 2);
            sb.append("<Item type=\"" + typeAndId[0] + "\" name=\"" + typeAndId[1] + "\" id=\"" + typeAndId[1] + "\"/>");
        }
        File folder = new File(web().getParentFile(), "packages");
        File script = write(new File(folder, name + ".xml"), sb + "</Manifest>");
        File pkg = new File(folder, name + ".pkg");
        // The resource file's path is passed as a third argument only when one is given.
        if (resourceFile == null)
            new CreatePackage(new String[] {script.getPath(), pkg.getPath()});
        else
            new CreatePackage(new String[] {script.getPath(), pkg.getPath(), resourceFile.getPath()});
        return pkg;
    }

    /** What the action prints to standard output. */
    public static String captureOut(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so an action that throws does not leave later output going into
            // the buffer.
            System.setOut(out);
        }
        return bytes.toString();
    }
}
