/*
 * Installs a package file from the command line. Options set overwrite, skip, verbose and no-move
 * flags. Each positional value names the package file and builds a console context. installPack
 * opens the package, checks the server version, and decides how existing nodes are handled. It
 * then unpacks, closes, optionally moves the package file, and prints the results.
 */
package com.valvatia.packaging;

import com.valvatia.packaging.implementation.AppUtilities;

import java.io.File;
import java.util.Map;
import java.util.Vector;

/**
 *   Utility to install a package
 */
public class InstallPackage {
    
    CommandLineContext context = null;
    
    String sPackageName = null;
    boolean bOverwrite = false;
    boolean bSkip = false;
    boolean bVerbose = false;
    boolean bNoMovePackage = false;
    
    /**
     * Static, so it affects every run in this JVM. Set it to false before calling main or the
     * constructor when embedding; help and errors then return instead of ending the process.
     */
    private static boolean exitJvmAfterInstall = true;
    
    /**
     * Every positional value replaces the package name and builds a new context, so the last file
     * given is the one installed. Installation starts as soon as parsing ends.
     */
    public InstallPackage(String[] args) throws Exception {

        // parse arguments
    	for (int i = 0; i < args.length; i++) {
    		String s = args[i];
    		if (s.startsWith("-") ) {
    			interpretOption(s);
    		}
    		else {
    			getPackInfo(s);
    		}
    	}
    	installPack();
   }
    
    public static void setExitJvmAfterInstall(boolean ejvm) { exitJvmAfterInstall = ejvm; }

    /**
     * Matching is case-insensitive except for "?". Unknown options are ignored silently. Setting
     * both -force and -skip throws whichever comes second. When exits are disabled, help returns
     * and installation still proceeds.
     */
    void interpretOption(String op) throws Exception {
    	op = op.substring(1);
    	if (op.equals("?") || op.equalsIgnoreCase("h")) {
    		displayHelp();
    		if (exitJvmAfterInstall)
    			System.exit(0);
    	}
    	else if (op.equalsIgnoreCase("force")) {
    		if (bSkip)
    			throw new PackageException("Cannot use -force option with -skip option.");
    		bOverwrite = true;
    	}
    	else if (op.equalsIgnoreCase("skip")) {
    		if (bOverwrite)
    			throw new PackageException("Cannot use -force option with -skip option.");
    		bSkip = true;
    	}
    	else if (op.equalsIgnoreCase("verbose")) {
    		bVerbose = true;
    	}
    	else if (op.equalsIgnoreCase("nomovepackage")) {
    		bNoMovePackage = true;
    	}
    }
    
    /**
     * The file must exist when it is named. Its canonical path is kept, so messages show the full
     * path.
     */
    void getPackInfo(String op) throws Exception {
    	context = createPackageContext();
    	File f = new File(op);
    	if (!f.exists())
    		throw new PackageException("File '" + op + " does not exist.");
    	sPackageName = f.getCanonicalPath();
    }
    
    /**
     * True when compare gives 0 or less against the running server's version. The package's
     * required version must not exceed it.
     */
    boolean isServerVersionOK(PackageDescription.Version v) {
    	PackageDescription.Version sv = AppUtilities.getServerVersion();
		return v.compare(sv) < 1;	
    }
    
    /**
     * A null context means no positional argument was seen, because only getPackInfo creates one.
     */
    void installPack() throws Exception {
       	if (context == null) {
     		throw new PackageException( "No file name found on command line.");
    	}
    	
       	Unpackager unpack = context.getUnpackager();
       	if (!unpack.open(sPackageName))
       		throw new PackageException("Package '" + sPackageName + "' was not installed.");
       	PackageDescription pd = unpack.getDescription();
   		PackageDescription.Version ver = pd.getServerVersion();
   		// The unpackager is closed before throwing, so the package file is released on this
   		// failure.
   		if (!isServerVersionOK(ver)) {
   			unpack.close();
   			throw new PackageException( "Server version is not at least '" + ver + "'.");
   		}
   		
       	// Nodes that already exist are collected only with -skip, and the Vector is handed to
       	// unpackage. With -force the whole check is skipped and the Vector stays empty. With
       	// neither option, the first existing node aborts the install.
       	Vector existnodes = new Vector();
       	if (!bOverwrite) {
       		Vector nodes = unpack.getNodes(true);
       		for (int idx = 0; idx < nodes.size(); idx++) {
       			Node node = (Node) nodes.get(idx);
       			if (node.exists() ) {
       				if (!bSkip) {
       					unpack.close();
       		   			throw new PackageException( node.getType() + ": " + node.getID() + " exists: Aborting installation (or use -force or -skip options).");
       				}
       				else {
       					existnodes.add(node);
       				}
       			}
       		}
       	}
 		
 		// The name is read before close, for the move step below.
 		String path = unpack.getName();
 		boolean ok = unpack.unpackage(existnodes);
		unpack.close();
       	
	   	Map messages = unpack.getMessages();
	   	Map errors = unpack.getErrors();
	   	Vector installed = unpack.getInstalled();
	   	// The package file is moved only when unpackage reported success and -nomovepackage was
	   	// not given.
	   	if (ok && !bNoMovePackage) {
	   		File f = new File(path);
	   		AppUtilities.moveToInstall(f);
	   	}
	   	displayErrorsAndMessages(sPackageName, bVerbose, installed, errors, messages);
    }
    
    /**
     * Without -verbose only a count is shown. With it, each installed node prints as "type:id
     * successfully installed.".
     */
    static void displayErrorsAndMessages(String name, boolean verbose, Vector installed, Map errors, Map messages) {
    	if (installed == null || installed.size() == 0)
    		System.out.println("No items were installed.");
    	else if (verbose) {
    		for (int i = 0; i < installed.size(); i++) {
    			Node node = (Node) installed.get(i);
    			System.out.println(node.getType() + ":" + node.getID() + " successfully installed.");
    		}
    	}
    	else
    		System.out.println(String.valueOf(installed.size()) + " items were installed.");
    	
    	CommandLineContext.displayMapEntries(System.out, "Error", errors.entrySet().iterator());
		CommandLineContext.displayMapEntries(System.out, "Message", messages.entrySet().iterator());
		
		System.out.print(" Package '" + name + "' installed.");
    }
    
    static void displayHelp() {
    	System.out.println("WebSphere Portlet Factory Install Utility, (c) 2002, 2006 IBM");
    	System.out.print("InstallPackage");
		System.out.println(" [-force] [-skip] [-verbose] [packname]");
        System.out.println("  -verbose       display installed items");
        System.out.println("  -nomovepackage Do not move the package from source to web-inf/packages/installed.");
		System.out.println("  -force         overwrite if destination exists (cannot be used with -skip).");
		System.out.println("  -skip          Do not install any existing components.  Otherwise, use -force, or install will fail.");
		System.out.println("  packagename    name of package to install.");
    }
    
    /**
	 *   Class to install a package 
	 *   
	 *   args[0]  name of package to install
	 */
    public static void main(String[] args) {
 		// Exit codes are 0 on success and -1 on failure, and apply only while exitJvmAfterInstall
 		// is true.
 		try {
 			new InstallPackage(args);
 			if (exitJvmAfterInstall)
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
		if (exitJvmAfterInstall)
			System.exit(-1);
    }

public CommandLineContext createPackageContext() {
	return new CommandLineContext();
}



}
