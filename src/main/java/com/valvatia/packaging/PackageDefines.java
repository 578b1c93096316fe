/*
 * Holds constants shared by packagers and unpackagers. These are the package file extension, the
 * names of designer properties for browser and server settings, and the http scheme prefix.
 */
package com.valvatia.packaging;

/**
 * Common file defines for the various packagers and unpackages.
 * 
 */
public interface PackageDefines {
	/**
	 * The extension has no leading dot.
	 */
	public static final String EXTENSION = "pkg";
	

	public static final String propBrowserCommand = "valvatia.designer.browserCommand";
	public static final String propServerHostName = "valvatia.designer.serverHostName";
	public static final String propServerPort = "valvatia.designer.serverPort";
	public static final String propServerAppContext = "valvatia.designer.serverAppContext";
	public static final String propServerServletPath = "valvatia.designer.serverServletPath";
	
	public static final String http = "http://";
}
