package com.valvatia.packaging.implementation;

import com.valvatia.BSConfig;
import com.valvatia.packaging.PackageDescription;

import java.io.File;

/**
 * AppUtilities is a class that retrieves information about the application.
 * This includes the home directory and the version number.
 * Supporting the packaging application should provide these utilities.
 */
public class AppUtilities {
	public static String getProperty(String name,String defaultvalue) {
		return BSConfig.getProperty(name,defaultvalue);
	}

    static String makeForwardSlashes(String s) {
        return s.replace('\\', '/');
    }

    static String makeCanonical(String path) {
        File f = new File(path);
        try {
            return makeForwardSlashes(f.getCanonicalPath());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return makeForwardSlashes(path);
        }
    }
    
	public static String getUniqueIDPrefix() {
		return BSConfig.getProperty("valvatia.engine.uniqueIDPrefix","");
	}

	public static String getHomedir() {
		String homeDir = System.getProperty("valvatia.packaging.home.dir", BSConfig.getHomedir());
		return makeCanonical(homeDir);
	}

	public static String getHtmlRootDir() {
		return System.getProperty("valvatia.packaging.html.dir", BSConfig.getHtmlRootDir());
	}
	
	public static String getModelRootDir() {
        String path = System.getProperty("valvatia.packaging.model.dir",
            getProperty("valvatia.location.models.path",null));
        if (path == null || path.length() == 0) {
          path = getHomedir()+File.separator+"models";
        }
		return makeCanonical(path);
	}

    public static String getHomedirParent() {
        String homeDir = System.getProperty("valvatia.packaging.home.dir", BSConfig.getHomedir());
        try {
            homeDir = makeCanonical(homeDir);
            File f = new File(homeDir);
            homeDir = f.getParent();
            return makeForwardSlashes(homeDir);
        }
        catch (Exception e) {
            e.printStackTrace();
            return makeForwardSlashes(homeDir+"/..");
        }
    }
    
    static boolean checkedPackagingExistance = false;
    static boolean checkedInstallExistance = false;
    static boolean checkedStagingExistance = false;

    /**
     * Get the packaging root directory.
     * 
     * If the packaging root directory does not exist, create it.
     * 
     * @return the canonical packaging root directory
     */
	public static String getPackagingDirectory() {
        String packagingDirectory = BSConfig.getProperty("valvatia.location.packaging");
        if (packagingDirectory == null) {
            packagingDirectory = getHomedir() + "/" + "packaging";
        }
        
	        File f = new File(packagingDirectory);
	        try {
		        packagingDirectory = f.getCanonicalPath();
		        packagingDirectory = packagingDirectory.replace('\\', '/');
	        } catch (Throwable t) {
	        }
        if (!checkedPackagingExistance) {
	        if (! f.exists()) {
	            f.mkdirs();
	        }
	        checkedPackagingExistance = true;
        }
        
	    return packagingDirectory;
	}

	/**
     * Get the staging subdirectory under the packaging root for 
     * storing unpackaged files.
     * 
     * If the staging directory does not exist, create it.
     * 
     * @return the path to the staging directory.
	 */
	public static String getStagingDirectory() {
	    String stagingDirectory = getPackagingDirectory()+"/"+"staging";

	    if (!checkedStagingExistance) {
		    File f = new File(stagingDirectory);
		    if (! f.exists()) {
		        f.mkdirs();
		    }
		    checkedStagingExistance = true;
	    }
	    
	    return stagingDirectory;
	}

	/**
     * Get the installed packaged directory under the packaging root directory.
     * 
     * If the installed directory does not exist, create it.
     * 
     * @return the path to the installed directory.
	 */
	public static String getInstalledDirectory() {
	    String installDirectory = getPackagingDirectory()+"/"+"installed";

	    if (!checkedInstallExistance) {
		    File f = new File(installDirectory);
		    if (! f.exists()) {
		        f.mkdirs();
		    }
		    checkedInstallExistance = true;
	    }
	    
	    return installDirectory;
	}

	/**
     * Get the directory for dynamic classes
     * 
     * @return the path to the dynamic class directory
	 */
	public static String getDynamicClassDirectory() {
        return getProperty("valvatia.methods.targetDirectory",null);
	}

	public static boolean moveToInstall(File f){
		File dir = new File(getInstalledDirectory());
		dir.mkdirs();
		String newpath = getInstalledDirectory()+File.separatorChar+f.getName();
		boolean ok = f.renameTo(new File(newpath));
		// on a name clash, retry with a numbered suffix
		for (int i = 1; (!ok && i < 1000); i++) {
			String nexttry;
			if (newpath.endsWith(".pkg")) {
				nexttry = newpath.substring(0,newpath.lastIndexOf('.')) + "~" +
					String.valueOf(i) + "." + "pkg";
			}
			else {
				nexttry = newpath + "~" + String.valueOf(i) + "." + "pkg";
			}
    	    ok = f.renameTo(new File(nexttry));
		}
		return ok;
	}

    public static PackageDescription.Version getServerVersion() {
		String sver = "8.5.0";
		try {
	        if (sver != null)
	        	return new PackageDescription.Version(sver);
		} catch (Exception e) { }
		return new PackageDescription.Version("0.0.0");
    }

}
