package com.valvatia.packaging;

import com.valvatia.packaging.implementation.AppUtilities;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Provide basic information about a package.  This is sent to the
 * Packager with the create() call.  The Unpackager looks for these values
 * when unpackaging.
 */
public class PackageDescription {
    static public PackageDescription DEFAULT = createDefault();
    
    // set up some defaults
    static public PackageDescription createDefault() {
        PackageDescription pd = new PackageDescription();
        Version sver = AppUtilities.getServerVersion();
        pd.setServerVersion(sver);
        pd.setPublisher(AppUtilities.getUniqueIDPrefix());
        pd.setStatus("Alpha");
        return pd;
    }

    static public class Version {
        public Version() { }
        
        public Version(int maj, int min, int micro) {
            major = maj;
            minor = min;
            this.micro = micro;
        }
        public Version(String s) {
            if (s == null)
                return;
            StringTokenizer tok = new StringTokenizer(s.replace('.', ' '));
            try {
                major = Integer.parseInt(tok.nextToken());
                minor = Integer.parseInt(tok.nextToken());
                micro = Integer.parseInt(tok.nextToken());
            }
            catch(Exception e) { }
        }
        
        public String toString() {
            return String.valueOf(major) + String.valueOf(delimeter) + String.valueOf(minor) + String.valueOf(delimeter) + String.valueOf(micro);
        }
        
        public String toStringBlankIfZero() {
            if (major == 0 && minor == 0 && micro == 0)
                return "";
            else
                return toString();
        }
        
        /**
         * Compare with current and return:
         * 1 if this is higher than input
         * -1 if this is lower than input
         * 0 if equal
         */
        public int compare(Version v) {
            if (major != v.major)
                return (major > v.major) ? 1 : -1;
            if (minor != v.minor)
                return (minor > v.minor) ? 1 : -1;
            if (micro != v.micro)
                return (micro > v.micro) ? 1 : -1;
            return 0;
        }
        public int major=0;
        public int minor=0;
        public int micro=0;
        public static final char delimeter='.';
    }
    
    private String name = "";
    private String publisher = "";
    private String status = "";
    private String authorName = "";
    private String authorMail = "";
    private String description = "";
    private String instructions = "";
    
    private String modelToRun = "";
    
    private String resourceFile = "";
    
    private Set<String> requiredPkgs = null;
    
    private Set<String> categories = null;
    
    private boolean runModel = false;
    private Version version = new Version("0.0.0");
    private Version serverVersion = new Version("0.0.0");
    
    
    public boolean equals(PackageDescription pd) {
        if (!name.equals(pd.name)) return false;
        if (!publisher.equals(pd.publisher)) return false;
        if (!status.equals(pd.status)) return false;
        if (!authorName.equals(pd.authorName)) return false;
        if (!authorMail.equals(pd.authorMail)) return false;
        if (!description.equals(pd.description)) return false;
        if (!instructions.equals(pd.instructions)) return false;
        if (!modelToRun.equals(pd.modelToRun)) return false;
        if (runModel != pd.runModel) return false;
        if (!version.toString().equals(pd.version.toString())) return false;
        if (!serverVersion.toString().equals(pd.serverVersion.toString())) return false;
        return true;
    }

    /**
     * Get the name parameter
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name parameter
     * @param newName
     */
    public void setName(String newName) {
        name = newName;
    }
    /**
     * Set the publisher parameter
     * @param newPublisher
     */
    public void setPublisher(String newPublisher) {
        publisher = newPublisher;
    }
    /**
     * Get the publisher parameter
     * @return String
     */
    public String getPublisher() {
        return publisher;
    }
    /**
     * Set the status of the package
     * @param newStatus
     */
    public void setStatus(String newStatus) {
        status = newStatus;
    }
    /**
     * Get the status parameter
     * @return String
     */
    public String getStatus() {
        return status;
    }
    /**
     * Set the Author parameter
     * @param newAuthorName
     */
    public void setAuthorName(String newAuthorName) {
        authorName = newAuthorName;
    }
    /**
     * Get the Author parameter
     * @return String
     */
    public String getAuthorName() {
        return authorName;
    }
    
    /**
     * Set the Author Email parameter
     * @param newAuthorMail
     */
    public void setAuthorMail(String newAuthorMail) {
        authorMail = newAuthorMail;
    }
    /**
     * Get the Author Email parameter
     * @return String
     */
    public String getAuthorMail() {
        return authorMail;
    }
    
    /**
     * Set the description parameter
     * @param newDescription
     */
    public void setDescription(String newDescription) {
        description = newDescription;
    }
    /**
     * Get the description parameter
     * @return String
     */
    public String getDescription() {
        return description;
    }
    
    
    /**
     * Set the run instructions parameter
     * @param newInstructions
     */
    public void setInstructions(String newInstructions) {
        instructions = newInstructions;
    }
    /**
     * Get the run instructions parameter
     * @return String
     */
    public String getInstructions() {
        return instructions;
    }
    
    /**
     * Set the full path of the model to run, if this package is flagged
     * to run the model after installation.
     * @param newModelToRun The full path of the model to run.
     */
    public void setModelToRun(String newModelToRun) {
        modelToRun = newModelToRun;
    }
    
    /**
     * Get the full path of the model to run, if this package is flagged
     * to run the model after installation.
     */
    public String getModelToRun() {
        return modelToRun;
    }
    
    /**
     * Set the flag which specifies if the designer is to run the model
     * after installation.
     * @param newRunModel The boolean flag to set.
     */
    public void setRunModel(boolean newRunModel) {
        runModel = newRunModel;
    }
    
    /**
     * Get the flag which specifies if the designer is to run the model
     * after installation.
     * @return true if designer will try to run a model after installation,
     * false otherwise.
     */
    public boolean isRunModel() {
        return runModel;
    }

    public void setVersion(Version newVersion) {
        version = newVersion;
    }

    public Version getVersion() {
        return version;
    }

    public void setServerVersion(Version newServerVersion) {
        serverVersion = newServerVersion;
    }

    public Version getServerVersion() {
        return serverVersion;
    }

    public Set<String> getCategories() {
        return categories;
    }

    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }
    
    public Set<String> getRequiredPkgs() {
        return requiredPkgs;
    }

    public void setRequiredPkgs(Set<String> requiredPkgs) {
        this.requiredPkgs = requiredPkgs;
    }
    
    public static Set<String> getStringAsSet(String s) {
        Set<String> set = new TreeSet<>();
        if (s == null) return set;
        StringTokenizer st = new StringTokenizer(s, ",", false);
        while (st.hasMoreTokens()) {
            set.add(st.nextToken().trim());
        }
        return set;
    }
    
    public static String getSetAsString(Set<String> set) {
        String s = "";
        
        if (set == null || set.isEmpty()) {
            return s;
        }
        
        for (Iterator<String> it = set.iterator(); it.hasNext();) {
            String ss = it.next();
            s += ss;
            if (it.hasNext())
                s += ", ";
        }
        return s;
    }

    public java.lang.String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(java.lang.String resourceFile) {
        this.resourceFile = resourceFile;
    }
}
