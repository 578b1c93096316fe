package com.valvatia.packaging;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class Unpackager
{
    abstract public boolean open(String filename) throws PackageException;
    abstract public void close();
    abstract public boolean isOpen(); 


	abstract public DefaultMutableTreeNode getNodes() throws Exception;


	abstract public Vector getNodes(boolean sorted) throws Exception;

	
	public boolean unpackage(){
		return unpackage(null);
	}
	public boolean unpackage(Vector nodesToSkip){
		clearMessagesAndErrors();
		return true;
	}


	abstract public PackageDescription getDescription();
	abstract public String getName();

   public Map getErrors()
   {
       return errors;
   }
   
   public Map getMessages()
   {
       return messages;
   }

   public Vector getInstalled() { return installed; }

    protected Map messages = new HashMap();
    protected Map errors = new HashMap();

    // Contains the nodes of items that have actually been installed,
    // could be fewer than requested if there were read-only files not
    // overwritten
    protected Vector installed = new Vector();

    protected PackageContext context;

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

    protected void addInstalledNode(Node node)
    {
       installed.add(node);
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
        installed.clear();
        messages.clear();
        errors.clear();
    }
    
	public void initialize(PackageContext context) {
		this.context = context;
	}
}
