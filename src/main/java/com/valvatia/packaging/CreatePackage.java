/*
 * Builds a package from a manifest script on the command line, or prints the manifest when the -m
 * option is given. The constructor does all the work. Positional arguments fill, in order, the
 * script file, the package name and a comma list of resource files. Naming the package also parses
 * the manifest's nodes and description through a new console context, and createPack then drives
 * the packager through create, add, resources and close.
 */
package com.valvatia.packaging;

import com.valvatia.packaging.implementation.ZipUnpackager;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *   Utility to create a package from a manifest file
 */
public class CreatePackage {
    File fScript = null;
    String sPackageName = null;
    TaggedData manifest = null;
    boolean manifestonly = false;
    CommandLineContext context = null;
    Vector nodes = null;
    PackageDescription pd = null;
    List resourcefiles = null;
     
    /**
     * Options may come anywhere; "-" or "/" starts one. The first positional value is the script,
     * the second the package name, the third the resource list. Later values are ignored because
     * all three slots are filled.
     */
    public CreatePackage(String[] args) throws Exception {

        // parse arguments
    	for (int i = 0; i < args.length; i++) {
    		String s = args[i];
    		boolean isOption = false;
    		if (s.startsWith("-") || s.startsWith("/")) {
    			isOption = interpretOption(s);
    		}
    		if (!isOption) {
    			if (fScript == null)
    				openScript(s);
    			else if (pd == null)
    				getPackInfo(s);
    			else if (resourcefiles == null) 
    				getResourcefiles(s);
    		}
    	}

    	// A missing package name is checked here as well as in getPackInfo, because getPackInfo
    	// runs only when a second positional value exists.
    	if (fScript == null)
    		throw new PackageException( "No script specified.");
    	if (sPackageName == null)
    		throw new PackageException( "No destination name specified.");
    	if (!manifestonly)
    		createPack();
    	else
    		displayManifest();
    }
    
    private void getResourcefiles(String s) {
    	// Splits "a.properties,b" on commas into a list of names.
    	resourcefiles = StringUtil.tokenizeToList(s, ",", false);
    }
    
    /**
     * When the script is missing, the message uses the canonical path if it can be resolved, and
     * the raw argument otherwise. A script that can't be read or parsed throws a PackageException
     * too.
     */
    void openScript(String op) throws PackageException {
    	if (fScript == null) {
	    	fScript = new File(op);
	    	if (!fScript.exists()) {
	    		try {
	    			op = fScript.getCanonicalPath();
	    		}
	    		catch (Exception e) {}
	    		throw new PackageException("Unable to find script file '" + op + "'");
	    	}
	    	else {
	    		try (FileInputStream in = new FileInputStream(fScript)) {
	    			manifest = new TaggedData();
	    	    	manifest.setFromInputStream(in);
	    		}
	    		catch (Exception e) {
	    			throw new PackageException("Unable to read script file '" + op + "': " + e.getMessage());
	    		}
	    	}
    	}
    	else {
    		displayHelp();
    		throw new PackageException("Too many parameters");
    	}
    }
    
    /**
     * The context is built here, so it exists only once a package name is given. Nodes and the
     * description are read from the parsed manifest, even in manifest-only mode.
     */
    void getPackInfo(String op) throws Exception {
    	if (fScript == null) {
    		throw new PackageException( "No script specified.");
    	}
    	else {
        	sPackageName = op;
        	
        	if (sPackageName == null)
        		throw new PackageException( "No destination name specified.");
        	
        	context = createPackageContext();
        	nodes = ZipUnpackager.getNodes(context, manifest, false);
        	pd = ZipUnpackager.readDescription(manifest);
    	}
    }
    
    /**
     * Resources are added only if a third positional value was given. Errors and messages are read
     * only after close, so they include anything reported while closing.
     */
    void createPack() throws Exception {
    	if (pd == null)
    		throw new PackageException( "No Package Description in script.");
    	if (nodes == null) {
    		throw new PackageException( "No items to package in manifest.");
    	}
    	
    	Packager pack = context.getPackager();
    	pack.create(sPackageName, pd);
    	try {
    		pack.add(nodes);
    		if (resourcefiles != null)
    			pack.addResources(resourcefiles);
    	}
    	finally {
    		pack.close(); 
    	}
    	
    	Map errors = pack.getErrors();
    	Map messages = pack.getMessages();
    	displayErrorsAndMessages(sPackageName, errors, messages);
    }
    
    /**
     * "-?", "-h" or "-H" print help and end the process at once. Only "m" is treated as an option;
     * any other value returns false.
     */
    boolean interpretOption(String op) {
    	boolean isOption = false;
       	op = op.substring(1);
    	if (op.equals("?") || op.equalsIgnoreCase("h")) {
    		displayHelp();
    		System.exit(0);
    	}
    	if (op.equals("m")) {
    		manifestonly = true;
    		isOption = true;
    	}
      	return isOption;
    }
    
    void displayManifest() {
    	if (manifest != null) {
    		System.out.println("***** Display Manifest Only ******");
    		System.out.println(manifest);
    		System.out.println("***** Display Manifest Only ******");
    	}
    }
    
    static void displayHelp() {
    	System.out.println("WebSphere Portlet Factory Package Creation Utility, (c) 2002, 2006 IBM");
    	System.out.print("CreatePackage");
		System.out.println(" [scriptname] [packname]");
		System.out.println("  scriptname     name of script that specifies package contents.");
		System.out.println("  packagename    name of package to create.");
		System.out.println("  resourcenames  name of manifest resource property files. This could be a directory name. Use comma to separate names");
    }
    
    /**
	 *   Class to create a package 
	 *   
	 *   args[0]  name of script
	 *   args[1]  name of package to create
	 */
    public static void main(String[] args) {
 		// Exits with 0 on success. Any exception prints an error or a stack trace, then help, and
 		// exits with -1.
 		try {
 			new CreatePackage(args);
			System.exit(0);
		}
		catch (PackageException e) {
			System.out.println("Error: " + e.toString());
			displayHelp();
		}
		catch (Exception e) {
			e.printStackTrace();
			displayHelp();
		}
		System.exit(-1);
    }

	/**
	 * Both maps are expected to map Node keys to Vectors of strings, as displayMapEntries reads
	 * them.
	 */
	static void displayErrorsAndMessages(String name, Map errors, Map messages) {
		CommandLineContext.displayMapEntries(System.out, "Error", errors.entrySet().iterator());
		CommandLineContext.displayMapEntries(System.out, "Message", messages.entrySet().iterator());
		System.out.println(" Package '" + name + "' created.");
	}

public CommandLineContext createPackageContext() {
	return new CommandLineContext();
}
}
