/*
 * Stand-in for the host application's profile store error.
 */
package com.valvatia.profiles;

public class ProfileException extends Exception {
    public ProfileException(String message) {
        super(message);
    }
}
