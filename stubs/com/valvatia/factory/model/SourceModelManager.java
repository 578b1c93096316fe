/*
 * Stand-in for the host application's model store. A model's id is the path of its .model file
 * relative to the models folder (AppUtilities.getModelRootDir()), without ".model"; the file holds
 * the model's XML in the format that XmlSourceModel describes.
 */
package com.valvatia.factory.model;

import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.packaging.implementation.AppUtilities;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SourceModelManager {
    private static final String EXTENSION = ".model";
    private static SourceModelManager manager;

    public static SourceModelManager getManager() {
        if (manager == null)
            manager = new SourceModelManager();
        return manager;
    }

    /**
     * The id of a .model file under the models folder, or null for any other file. The flag is
     * accepted and not used by this stand-in.
     */
    public String translateFilenameToModelID(String filename, boolean flag) throws Exception {
        String root = AppUtilities.getModelRootDir() + "/";
        String path = new File(filename).getCanonicalPath().replace('\\', '/');
        if (!path.startsWith(root) || !path.endsWith(EXTENSION))
            return null;
        return path.substring(root.length(), path.length() - EXTENSION.length());
    }

    /** The .model file of the id. The flag is accepted and not used by this stand-in. */
    public String translateModelIDToFilename(String id, boolean flag) {
        return AppUtilities.getModelRootDir() + "/" + id + EXTENSION;
    }

    public SourceModel load(String id) throws Exception {
        File file = new File(translateModelIDToFilename(id, true));
        TaggedData td = new TaggedData();
        try (InputStream in = new FileInputStream(file)) {
            td.setFromInputStream(in);
        }
        return new XmlSourceModel(td, id, file.lastModified());
    }

    public void saveAs(SourceModel model, String id) throws Exception {
        File file = new File(translateModelIDToFilename(id, true));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ((XmlSourceModel) model).getXml().toString().getBytes(StandardCharsets.UTF_8));
    }
}
