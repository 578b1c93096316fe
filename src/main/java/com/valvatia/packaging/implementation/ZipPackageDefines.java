/*
 * Gathers the string constants used by the zip package code: the manifest name and tag, the
 * package description tag, and a set of attribute key names. Classes that implement the interface
 * can use these constants without qualification.
 */
package com.valvatia.packaging.implementation;

public interface ZipPackageDefines {

	public static final 	String	MANIFEST="MANIFEST.BS";
	public static final 	String	MANIFEST_TAG="Manifest";
	
	public static final 	String	PACKAGEDESCRIPTION_TAG="PackageDescription";
	public static final 	String	NAME="name";
	public static final 	String	PUBLISHER="publisher";
	public static final 	String	STATUS="status";
	public static final 	String	AUTHORNAME="authorName";
	public static final 	String	AUTHORMAIL="authorMail";
	public static final 	String	DESCRIPTION="description";
	public static final 	String	INSTRUCTIONS="instructions";
	public static final 	String	VERSION="version";
	public static final 	String	SERVERVERSION="minServerVersion";
	public static final 	String	MODELTORUN="modelToRun";
	public static final 	String	REQUIREDPACKAGES="requiredPackages";
	public static final 	String	CATEGORIES="categories";
	public static final 	String	RESOURCE_FILE = "resourceFile";
	
}
