package com.valvatia.packaging.ui;

/**
 * Interface used to provide context sensitive help.
 * 
 */
public interface IDisplayPackmanHelpAction {

    public void displayPackmanCreateHelp();

    public void displayPackmanInstallHelp();

    public void displayOpenDialogHelp();

    public void displayDependencyDialogHelp();

    public void displayHelp(String contextID);
}
