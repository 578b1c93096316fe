package com.valvatia.packaging.implementation;

import java.util.ResourceBundle;

/**
 * Messages reports the packagers' texts from the bundle
 * com/valvatia/packaging/implementation/messages.properties.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.valvatia.packaging.implementation.messages");

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
