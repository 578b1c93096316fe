/*
 * Describes an action that can be applied to a node, such as how to treat an existing resource. It
 * holds a default choice and a prompt flag. Subclasses supply the name, help, and the prompt for a
 * window or for console streams.
 */
package com.valvatia.packaging;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Each Node is responsible for creating and finding Operations.
 *
 */
public abstract class Operation {
    String sDefault = null;
    boolean bPrompt = false;	// true if we should prompt before carrying out the operation
    public static interface Choice {
    	public String getName();
    	// Should be unique within that type, Choice
    	
    	public String getDescription();
    	// For Display
    }
    public abstract String toString();
    public abstract String getDescription();
	public abstract String getHelp();
	public abstract String getChoice(Node node, Component parent);
	public abstract String getChoice(Node node, InputStream istream, OutputStream ostream, OutputStream estream);
	
    public void setDefault(String choice) {
    	sDefault = choice;
    }
    
    public String getDefault() {
    	return sDefault;
    }

    public void setPrompt(boolean prompt) {
    	bPrompt = prompt;
    }
    
    public boolean getPrompt() {
    	return bPrompt;
    }
    
    /**
     * Reflection needs a no-argument constructor that newInstance can reach. Only the default and
     * the prompt flag are carried over. On failure the trace is printed and null is returned.
     */
    public Operation newCopy() {
    	try {
    		Operation op = (Operation) getClass().newInstance();
    		op.setDefault(sDefault);
    		op.setPrompt(bPrompt);
    		return op;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
}
