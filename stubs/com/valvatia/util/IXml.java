/*
 * Stand-in for the host application's XML element interface: the part of it that the packaging
 * code reads.
 */
package com.valvatia.util;

public interface IXml {

    /** The first child element of that name, or null. */
    IXml findElement(String name);

    /** The text of the first child element of that name. */
    String getText(String name);
}
