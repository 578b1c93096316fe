/*
 * Holds the description label shared by the package manager's file filter.
 */
package com.valvatia.packaging;

public interface IPackageManagerConstants {
	public static final String FILTER_DESC = "IBM Factory Packages";
}
