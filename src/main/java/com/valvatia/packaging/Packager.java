package com.valvatia.packaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class Packager {

    abstract public void initialize(PackageContext context);

    /**
     * Does the package exist?
     */
    abstract public boolean exists(String filename);

    /**
     * Return true if the given file is read-only.  Used to determine
     * whether to continue processing.
     */
    abstract public boolean isReadOnly(String filename);
    
    /**
     * Create the given package file, deleting if necessary.
     */
    abstract public boolean create(String filename, PackageDescription pd) throws PackageException;

    /**
     * Open the given file for adding.
     */
    abstract public boolean open(String filename);
    abstract public void close();

    abstract public boolean isOpen();

    /**
     * Add the enumeration of nodes to the file.
     */
    abstract public boolean add(Vector nodes);

    /**
     * Add the set of resources to the file.
     */
    abstract public void addResources(List resources);
    
    public Map getErrors() {
	return errors;
    }

    public Map getMessages() {
	return messages;
    }

    protected Map messages = new HashMap();
    protected Map errors = new HashMap();

    protected void addMessage(Node node, String message)
    {
       addToMapOfLists(messages, node, message);
    }

    protected void addMessage(Node node, Exception e)
    {
       addToMapOfLists(
        messages, 
        node, 
        e.getMessage() != null ? e.getMessage() : e.getClass().getName());
    }

    protected void addError(Node node, String message)
    {
       addToMapOfLists(errors, node, message);
    }

    protected void addError(Node node, Exception e)
    {
       addToMapOfLists(
        errors, 
        node, 
        e.getMessage() != null ? e.getMessage() : e.getClass().getName());
    }

    void addToMapOfLists(Map map, Node node, String message)
    {
        Vector v;

        // If we already have a list for this node, get it
        if (map.containsKey(node))
        {
           v = (Vector)map.get(node);
        }
        // Otherwise create a new one an put it
        else
        {
           v = new Vector();
           map.put(node, v);
        }
        // and add the message to the list
        v.add(message);
    }

    protected void clearMessagesAndErrors() {
        messages.clear();
        errors.clear();
    }


}
