package com.valvatia.packaging.implementation;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog class that holds the App; it has no behaviour of its own.
 */
public class AppDialog extends JDialog {
    App app;
    
    public AppDialog(Frame frame, String title, boolean modal)
    {
    }
}
