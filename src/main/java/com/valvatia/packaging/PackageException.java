package com.valvatia.packaging;

/**
 *
 * Exception for web application unpackaging.  A PackageException is
 * thrown when an item has been handed a package that is not valid for 
 * that item.
 *
 */

public class PackageException extends Exception
{
    Node node = null;
    
    public PackageException() {
        super();
    }
    
    public PackageException(Exception ex) {

        super(ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
    }
    
    public PackageException(String s) {
        super(s);
    }
    
    public PackageException(Node node) {
        this.node = node;
    }
    
    public PackageException(Node node, Exception ex) {
       this(ex);
       this.node = node;
    }
    public Node getNode() { return node; }

    public String toString() {
        String s = this.getClass().getName();
        String message = getLocalizedMessage();
        String wholemessage = message != null ? message : s;
        if (node != null && node.getID() != null)
        {
           wholemessage = node.getID() + ": " + wholemessage;
        }
        return wholemessage;
    }
}
