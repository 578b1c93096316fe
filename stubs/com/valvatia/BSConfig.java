/*
 * Stand-in for the host application's configuration. Settings are Java system properties, and the
 * home folder (the application's WEB-INF folder) is the property valvatia.rootDirectory, or the
 * current folder when it is unset.
 */
package com.valvatia;

import java.io.File;

public class BSConfig {

    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    public static String getProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static String getHomedir() {
        return System.getProperty("valvatia.rootDirectory", new File("").getAbsolutePath());
    }

    public static String getHtmlRootDir() {
        return new File(getHomedir()).getAbsoluteFile().getParent();
    }
}
