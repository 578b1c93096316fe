/*
 * Implements the package context for console use: messages go to standard output, streams are the
 * process's standard streams, and there is no window component or help action. The constructor
 * builds one zip packager and unpackager and a controller holding the registered item handlers.
 * Node creation and item lookup search those handlers by their toString value.
 */
package com.valvatia.packaging;

import com.valvatia.packaging.implementation.ZipPackager;
import com.valvatia.packaging.implementation.ZipUnpackager;
import com.valvatia.packaging.ui.IDisplayPackmanHelpAction;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CommandLineContext extends PackageContext {
	
	public boolean isGUI() { return false; }
	
    ZipPackager packer = null;
    ZipUnpackager unpacker = null;
    PackageController controller;
    
    /**
     * Each entry's key is taken as a Node and its value as a Vector of strings, and one line is
     * printed per string. A node with two strings gives "Error: id: a" and "Error: id: b". An
     * empty Vector prints nothing for that node.
     */
    static void displayMapEntries(PrintStream out, String prefix, Iterator it) {
    	while (it.hasNext()) {
		   Map.Entry entry = (Map.Entry) it.next();
		   Node node = (Node) entry.getKey();
		   Vector v = (Vector) entry.getValue();
		   for (int i = 0; i < v.size(); i++) {
		   	out.println(prefix + ": " + node.getID() + ": " + v.get(i));
		   }
		}
	       
    }
    
	/**
	 * The packager and unpackager are given this context before the controller is built. The
	 * controller's constructor registers item handlers against the same context.
	 */
	public CommandLineContext() {
		packer = new ZipPackager();
		unpacker = new ZipUnpackager();
		packer.initialize(this);
		unpacker.initialize(this);
		
		controller = new PackageController(this);
	}
	
	/**
	 * Returns the first registered handler whose toString equals type exactly, case included.
	 * Returns null when none match.
	 */
	public Item getItemForType(String type) {
		Vector v = controller.getRegisteredItems();	
		for (int i = 0; i < v.size(); i++) {
			Item item = (Item) v.get(i);
			if (item.toString().equals(type))
				return item;
		}
		return null;
	}
	
	/**
	 * Uses the same toString match as getItemForType. Any exception from the handler's createNode
	 * is printed and turned into a null result, so callers see null both for an unknown type and
	 * for a failure.
	 */
	public Node createNode(String type, String name, String id, Vector vAttr) {
		try {
			Vector v = controller.getRegisteredItems();	
			for (int i = 0; i < v.size(); i++) {
				Item item = (Item) v.get(i);
				if (item.toString().equals(type)) {
					 return item.createNode(name, id, vAttr);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Node createNodeForInstall(String type, String name, String id, Vector vAttr) {
		// Console installs build nodes the same way as ordinary creation.
		return createNode(type, name, id, vAttr);		
	}
	
	/**
	 * The console has no property store, so the caller's default is always returned.
	 */
	public String getProperty(String name, String defaultValue) {
		return defaultValue;
	}
	
	public void reportError(String msg) {
		reportError(null, msg);
	}
	public void reportMessage(String msg) {
		reportMessage(null, msg);
	}
	/**
	 * The component is ignored; all output goes to standard output with an "Error: " or "Message:
	 * " prefix.
	 */
	public void reportError(Component c, String msg) {
		System.out.println("Error: " + msg);		
	}
	public void reportMessage(Component c, String msg) {
		System.out.println("Message: " + msg);
	}
	
	public void displayProperties(String name, List props) {
		System.out.println("displayProperties not implemented");
	}
	
	public Packager getPackager() { return packer; }
	public Unpackager getUnpackager() { return unpacker; }

	public Component getComponent() { return null; }
    public InputStream getInputStream() { return System.in; }
    public OutputStream getOutputStream() { return System.out; }
    public OutputStream getErrorStream() { return System.err; }

	public IDisplayPackmanHelpAction getHelpAction() {
		return null;
	}
	
	public void setHelpAction(IDisplayPackmanHelpAction helpAction) {
	}
}
