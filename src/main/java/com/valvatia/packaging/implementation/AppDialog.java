package com.valvatia.packaging.implementation;

import javax.swing.JDialog;

/**
 * Empty dialog class with no behaviour of its own.
 */
public class AppDialog extends JDialog {
}
