/*
 * Keeps the list of item handlers for one context, and hands out that context's packager and
 * unpackager. It also supplies a stream-copy helper. The constructor registers file, model,
 * directory and profile-set handlers in that order, each initialized with the context.
 */
package com.valvatia.packaging;

import com.valvatia.packaging.implementation.DirectoryItem;
import com.valvatia.packaging.implementation.FileItem;
import com.valvatia.packaging.implementation.ModelItem;
import com.valvatia.packaging.implementation.ProfileSetItem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class holds application immutable information about the Package system.
 *
 */
public class PackageController {
    
    // The context in which this item manager is running
    private final PackageContext context;
    
    // Registered Item handlers
    private Vector registryItems;
    
    public Vector getRegisteredItems() { return registryItems; }

    /**
     * The context's own packager and unpackager may already exist when this runs; init only
     * creates and registers items.
     */
    public PackageController(PackageContext context) {
        this.context = context;
        init();
    }
    
    public boolean packageExists(String packName) {
        Packager p = context.getPackager();
        return p.exists(packName);
    }
    
    public boolean packageWritable(String packName) {
        Packager p = context.getPackager();
        return !p.isReadOnly(packName);
    }
    
    public Packager getPackager() {
    	return context.getPackager();
    }

    public boolean packagerIsOpen() {
    	return context.getPackager().isOpen();
    }
    
    public Unpackager getUnpackager() {
    	return context.getUnpackager();
    }
    
    /**
     * Runs open, unpackage and close on the context's unpackager, and always returns null.
     */
    public Vector unpackagePackage(String packName) throws PackageException {
        Unpackager p = context.getUnpackager();
        p.open(packName);
        try {
            p.unpackage();
        }
        finally {
            p.close();
        }
        return null;
    }
    
    // called to initialize class before it is used
    private void init() {
    	try {
    		Item fileitem = new FileItem();
    		fileitem.initialize(context);
    		register(fileitem);
    		
  			Item modelitem = new ModelItem();
  			modelitem.initialize(context);
  			register(modelitem);
    		
  			Item directoryitem = new DirectoryItem();
  			directoryitem.initialize(context);
  			register(directoryitem);
  			
  			Item profilesetitem = new ProfileSetItem();
  			profilesetitem.initialize(context);
  			register(profilesetitem);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		context.reportError("Error registering Item handlers: " + e.toString());
    	}
    }

    /**
     * The Vector is created lazily, so getRegisteredItems returns null until the first
     * registration succeeds.
     */
    private void register(Item item) {
    	if (registryItems == null)
    		registryItems = new Vector();
    	registryItems.add(item);
    }
        
    /**
     *   Helper function to copy the input stream to the output stream.
     */
    public static boolean writeOutputStream(InputStream istream, OutputStream ostream) throws IOException {
        // Read the input stream and write it to the output stream
    	try {
            // Build a buffer to read data into
            //
            BufferedInputStream fis = new BufferedInputStream(istream);
            
            // The stream is copied in chunks of up to 1024 bytes, and neither stream is closed. A
            // short read is copied into an array of exactly that size. A 2500-byte stream read in
            // full chunks writes 1024, 1024, then 452 bytes.
            int bufferSize = 1024;
            byte[] b = new byte[bufferSize];
            
            // Read from the stream, writing to the output stream
            //
            int i = 0;
            while ((i = fis.read(b)) > 0) {
            	if (i < bufferSize) {
            		byte[] left = new byte[i];
            		for (int j = 0; j < i; j++) {
            			left[j] = b[j];
            		}
            		ostream.write(left);
            	}
            	else {
            		ostream.write(b);
            	}
            }
             
            return true;
        }
        catch (IOException ex) {
            // Only the message of the original exception is kept in the new one.
            throw new IOException(ex.toString());
        }
	}	
}
