/*
 * Stand-in for the host application's profile set store: one XML file per profile set, named by
 * its id (the set's Name) with ".xml", in <home>/profiles/.
 */
package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ProfileSetStorageManager {
    private static final String EXTENSION = ".xml";
    private final File folder = new File(BSConfig.getHomedir(), "profiles");

    private File getFile(String id) {
        return new File(folder, id + EXTENSION);
    }

    public boolean doesProfileSetExist(String id) {
        return getFile(id).exists();
    }

    public ProfileSet getProfileSet(String id) throws ProfileException {
        File file = getFile(id);
        if (!file.exists())
            throw new ProfileException("Profile set '" + id + "' does not exist.");
        TaggedData td = new TaggedData();
        try (InputStream in = new FileInputStream(file)) {
            td.setFromInputStream(in);
        } catch (Exception e) {
            throw new ProfileException("Unable to read profile set '" + id + "': " + e);
        }
        ProfileSet ps = new ProfileSet();
        ps.setFromIXml(td);
        return ps;
    }

    public void saveProfileSet(ProfileSet ps, boolean forceOverwrite) throws ProfileException {
        String id = ps.getName();
        if (id == null || id.length() == 0)
            throw new ProfileException("The profile set has no name.");
        if (doesProfileSetExist(id) && !forceOverwrite)
            throw new ProfileException("Profile set '" + id + "' exists.");
        try {
            folder.mkdirs();
            Files.write(getFile(id).toPath(), ps.getAsIXml().toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ProfileException("Unable to write profile set '" + id + "': " + e);
        }
    }

    /** One description per stored set. */
    public List getProfileSetDescriptions() throws ProfileException {
        List list = new ArrayList();
        if (!folder.exists())
            return list;
        File[] files = folder.listFiles();
        if (files == null)
            throw new ProfileException("Unable to read the profile store " + folder);
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.endsWith(EXTENSION))
                list.add(new ProfileSetDescription(fileName.substring(0, fileName.length() - EXTENSION.length())));
        }
        return list;
    }
}
