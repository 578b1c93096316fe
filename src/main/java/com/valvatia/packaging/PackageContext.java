/*
 * Lists the services a host must give packagers, unpackagers and items. These are error and
 * message reporting, node creation by type name, standard streams, a window component, a help
 * action and property lookup.
 */
package com.valvatia.packaging;

import com.valvatia.packaging.ui.IDisplayPackmanHelpAction;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

/**
 * Each item, unpackager, and packager gets a PackageContext when it gets initialized.
 * This context allows the callee access to resources only available in the larger world
 * within which the package management system is run.
 *
 */
public abstract class PackageContext {
	public abstract void reportError(String msg);
	public abstract void reportMessage(String msg);
	public abstract void reportError(Component c, String msg);
	public abstract void reportMessage(Component c, String msg);
	public abstract void displayProperties(String title, List p);
	
	public abstract Packager getPackager();
	public abstract Unpackager getUnpackager();
	/**
	 * The type is matched against a registered item's name. Implementations may return null when
	 * no item matches or creation fails.
	 */
	public abstract Node createNode(String type, String name, String id, Vector attributes);
	public abstract Node createNodeForInstall(String type, String name, String id, Vector attributes);
	public abstract Item getItemForType(String type);
	public abstract Component getComponent();
    
    public abstract InputStream getInputStream();
    public abstract OutputStream getOutputStream();
    public abstract OutputStream getErrorStream();

    public abstract boolean isGUI();
    
    public abstract IDisplayPackmanHelpAction getHelpAction();
    
    public abstract void setHelpAction(IDisplayPackmanHelpAction helpaction);
    
    /**
     * Returns propDefault when the host has no value for propName.
     */
    public abstract String getProperty(String propName, String propDefault);
}
