package com.valvatia.packaging.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginScanner {

	/**
	 * @param directory The directory to scan
	 */
	public PluginScanner(String directory) {
		init(directory);
	}
	
	private void init(String directory) { 
		this.directory = directory;
	}

	public List getClassNames(String manifestAttributeName) { 
		// Returns a fixed list of item classes; the attribute name is not used
		List classes = new ArrayList();
		classes.add("com.valvatia.packaging.implementation.ModelItem");
		classes.add("com.valvatia.packaging.implementation.FileItem");
		classes.add("com.valvatia.packaging.implementation.DirectoryItem");
		return classes;
	}
	
	public ClassLoader getClassLoader() {
		return this.getClass().getClassLoader();
	}

	// The directory containing the installation resources
	String directory = null;
	
	Map source = new HashMap();

	Set jarlist = new HashSet();
}
