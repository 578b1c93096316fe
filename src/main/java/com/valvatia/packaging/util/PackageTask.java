/*
 * Ant task that runs the package installer in the build's JVM: setters append comma-terminated
 * tokens to args, and execute splits them into the arguments for InstallPackage.main.
 */
package com.valvatia.packaging.util;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class PackageTask extends Task{

	StringBuffer args;
	String bowRoot="";
	public PackageTask()
	{
		args = new StringBuffer();
	}
	public void execute() throws BuildException
	{
		try {
			
			// An already set valvatia.rootDirectory property takes precedence; the bowroot
			// attribute is used only when that property is unset.
			if (System.getProperty("valvatia.rootDirectory") == null)
				System.setProperty("valvatia.rootDirectory", bowRoot);
			
			com.valvatia.packaging.InstallPackage.setExitJvmAfterInstall(false);
			com.valvatia.packaging.InstallPackage.main(args.toString().split(","));
		}catch(Exception ex)
		{
			log(ex.toString());
			throw new BuildException(ex);
		}
		
		
	}
	public void setBowroot(String bowroot)
	{	
		bowRoot = bowroot;
	}
	public void setPkg(String pkg)
	{
		args.append(pkg);
		// For pkg "a" this yields "a,", which split turns into ["a"] because trailing empty
		// strings are dropped.
		args.append(",");
	}
	public void setForce(boolean force)
	{
		if (force)
			args.append("-force,");
	}
	public void setSkip(boolean skip)
	{
		if (skip)
			args.append("-skip,");
	}
	public void setVerbose(boolean verbose)
	{
		if (verbose)
			args.append("-verbose,");
	}
	public void setNomovepackage(boolean nomovepackage)
	{
		if (nomovepackage)
			args.append("-nomovepackage,");
	}
}
