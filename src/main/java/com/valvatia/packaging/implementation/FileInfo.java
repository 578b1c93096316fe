/*
 * Snapshot of a file's attributes, taken once at construction so that later queries need no
 * further disk access.
 */
package com.valvatia.packaging.implementation;

import java.io.File;

class FileInfo
{
    String canonicalPath;
    String path;
    String name;
    String absolutePath;

    long lastModified;
    long length;
    boolean isDirectory;
    boolean exists;
    boolean canWrite;
    /**
     * True when the file cannot be written. For a missing file, it is true when its nearest
     * existing ancestor is not writable or when no ancestor exists.
     */
    boolean readOnly = false;

    FileInfo(File file)
    {
        try
        {
            path = file.getPath();
            name = file.getName();
            absolutePath = file.getAbsolutePath();

            length = file.length();

            isDirectory = file.isDirectory();

            exists = file.exists();

            canWrite = file.canWrite();

            if (exists==false && canWrite==false)
            {
                // Writable only if the nearest existing parent directory is writable.
                File parent = file.getAbsoluteFile().getParentFile();
                while (parent != null && !parent.exists())
                    parent = parent.getParentFile();
                readOnly = parent == null || !parent.canWrite();
            }
            else
                readOnly = !canWrite;

            // Holds the given path unchanged; FileNode takes it as its full path.
            canonicalPath = path;
        }
        catch (Throwable t)
        {
            // On any failure, fields not yet set keep their defaults, e.g. exists stays false.
            t.printStackTrace();
        }
    }
}
