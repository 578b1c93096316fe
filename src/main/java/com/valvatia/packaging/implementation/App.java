/*
 * Builds one package context when the app is created and gives it to a PackageController. The
 * inner context owns one zip packager and one zip unpackager, both handed that same context. It
 * finds an item type by matching the controller's registered items by their toString. It loads
 * properties lazily from a file and shows errors, messages and property lists in Swing dialogs
 * owned by the parent component.
 */
package com.valvatia.packaging.implementation;

import com.valvatia.packaging.Item;
import com.valvatia.packaging.Node;
import com.valvatia.packaging.PackageContext;
import com.valvatia.packaging.PackageController;
import com.valvatia.packaging.Packager;
import com.valvatia.packaging.Unpackager;
import com.valvatia.packaging.ui.IDisplayPackmanHelpAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  App is a main program that will do packaging and unpackaging.
 *  This should be the controller that clients use to create a 
 *  PackageContext to obtain the default Packager and Unpackager.
 */
public class App {
	Component parent;
	PackageController controller;
	PackageContext context;

	public App(Component parent) {
		this.parent = parent;
		// The context must exist before the controller, which takes it. The context's lookup
		// methods read the controller field, so they work only once this constructor has returned.
		context = createPackageContext();
	    controller = new PackageController(context);
	}

	public PackageController getController() {
		return controller;
	}
	
	public PackageContext getContext() {
		return context;
	}
	
	/**
	 * Create the package context used by this application.
	 * 
	 * @return the new package context
	 */
	public PackageContext createPackageContext() {
		// Public and overridable, so a subclass can supply a different context before the
		// controller is built.
		return new AppPackageContext();
	}
	
	class AppPackageContext extends PackageContext {

		ZipPackager packer = null;
		ZipUnpackager unpacker = null;
		IDisplayPackmanHelpAction helpAction;
		/**
		 * Properties obtained from EditorProperties.
		 */
		Properties properties;
		
		AppPackageContext() {
			packer = new ZipPackager();
			unpacker = new ZipUnpackager();
			// Both workers get this context so they can reach its properties, item lookup and
			// reporting.
			packer.initialize(this);
			unpacker.initialize(this);
			// Left null so that getProperty loads the file on its first call rather than here.
			properties = null;
		}

		/**
		 * Display in a UI or not?
		 * 
		 * @return
		 */
		public boolean isGUI() {
			return true;
		}
		/**
		 * Help Action to invoke for help
		 */
		public IDisplayPackmanHelpAction getHelpAction(){
			return helpAction;
		}
		public void setHelpAction(IDisplayPackmanHelpAction helpAction){
			this.helpAction = helpAction;
		}
		
		private Properties loadProperties() {
            try {
                properties = new Properties();
                try (InputStream in = new BufferedInputStream( new FileInputStream( new File(getPropertiesFilename())) )) {
                    properties.load(in);
                }
            }
            catch (Exception ex) {
                // On any failure, such as a missing or unreadable file, lookups fall back to the
                // JVM system properties instead of failing.
                properties = System.getProperties();
                ex.printStackTrace();
            }
            return properties;
		}

		private String getPropertiesFilename() {

            // This property wins only when it names a file that exists; otherwise the path under
            // the user's home directory is used.
            String prop = System.getProperty("valvatia.designer.config");
            if (prop != null) {
                File f = new File(prop);
                if (f.exists())
                return prop;
            }

			// otherwise use the properties file under the user's home directory
			return System.getProperty("user.home") + "/bowstreet/ReferenceEditorProperties.properties";
		}
		
		
		/**
		 * Returns the first registered item whose toString equals the type exactly,
		 * case-sensitively, or null when none matches.
		 */
		public Item getItemForType(String type) {
		    Vector v = controller.getRegisteredItems();
		    for (int i=0; i<v.size(); i++) {
		        Item item = (Item) v.get(i);
		        if (item.toString().equals(type))
		            return item;
		    }
		    return null;
		}

		public Node createNode(String type, String name, String id, Vector vAttr) {
		    // Returns null both for an unknown type and for an exception from the item, so callers
		    // cannot tell the two apart.
		    try {
			    Vector v = controller.getRegisteredItems();
			    for (int i=0; i<v.size(); i++) {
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

		/**
		 * Matches types the same way as createNode but asks the item for a node meant for
		 * installation.
		 */
		public Node createNodeForInstall(String type, String name, String id, Vector vAttr) {
		    try {
			    Vector v = controller.getRegisteredItems();
			    for (int i=0; i<v.size(); i++) {
			        Item item = (Item) v.get(i);
			        if (item.toString().equals(type)) {
			            return item.createNodeForInstall(name, id, vAttr);
			        }
			    }
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		    }
		    return null;
		}

		public String getProperty(String name, String defaultValue) {
            try {
                // The first call triggers the load; after a failed load, values come from the
                // system properties.
                if (properties == null)
                    loadProperties();
                return properties.getProperty(name, defaultValue);
            }
            catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
		}

		public void reportError(String msg) {
			reportError(parent, msg);
		}

		public void reportMessage(String msg) {
			reportMessage(parent, msg);
		}

		public void reportError(Component c, String msg) {
			JOptionPane.showMessageDialog(
			     c,
			     msg,
			    "PackageContext",
			     JOptionPane.ERROR_MESSAGE);
		}

		public void reportMessage(Component c, String msg) {
			 JOptionPane.showMessageDialog(
			      c,
			      msg,
			     "PackageContext",
			      JOptionPane.INFORMATION_MESSAGE);
		}

		/**
		 * The list holds label and value pairs in turn. For example, ["Name","X","Size"] gives two
		 * rows: "Name: X" and "Size: " with a blank value. An empty list shows no dialog.
		 */
		public void displayProperties(String objectID, List props) {
			if (props.size() > 0) {
				// Arrays are sized for the worst case of one row per entry; idx counts the rows
				// actually built, which is 2 for 3 entries.
				JLabel[] leftlabels = new JLabel[props.size()];
				JLabel[] rightlabels = new JLabel[props.size()];
				JPanel[] propPanels = new JPanel[props.size()];
				int idx = 0;
				int maxwidth = 0;

				for (Iterator it = props.listIterator(); it.hasNext();) {
					String label = (String) it.next();

					leftlabels[idx] = new JLabel(label + ":");
					String value = null;
					if (it.hasNext())
						value = (String) it.next();
					rightlabels[idx] = new JLabel(value == null ? "" : value);
					BorderLayout proplayout = new BorderLayout();
					proplayout.setVgap(0);
					propPanels[idx] = new JPanel(proplayout);
					propPanels[idx].add(leftlabels[idx], "West");
					propPanels[idx].add(rightlabels[idx], "Center");
					propPanels[idx].doLayout();
					maxwidth = Math.max(maxwidth, leftlabels[idx].getPreferredSize().width);
					idx++;
				}
				GridLayout layout = new GridLayout(idx, 1);
				layout.setVgap(0);
				JPanel panel = new JPanel(layout);
				for (int i = 0; i < idx; i++) {
					// Every left label is widened to the widest label plus 10 pixels so the values
					// line up in one column.
					leftlabels[i].setPreferredSize(new Dimension(maxwidth + 10, leftlabels[i].getPreferredSize().height));
					panel.add(propPanels[i]);
				}
				JOptionPane.showMessageDialog(
				    parent,
				    panel,
				    "Properties for " + objectID,
				    JOptionPane.PLAIN_MESSAGE);
			}
		}

		public Packager getPackager() {
			return packer;
		}

		public Unpackager getUnpackager() {
			return unpacker;
		}

		public Component getComponent() {
			return parent;
		}

		/**
		 * Console streams are returned because this context shows its output in dialogs rather
		 * than through streams.
		 */
		public InputStream getInputStream() {
			return System.in;
		}
		public OutputStream getOutputStream() {
			return System.out;
		}
		public OutputStream getErrorStream() {
			return System.err;
		}

		/**
		 * Returns null until getProperty has caused the properties to load.
		 */
		public Properties getProperties() {
			return properties;
		}
	}
}
