/*
 * Stand-in for the host application's summary of a stored profile set.
 */
package com.valvatia.profiles;

public class ProfileSetDescription {
    private final String name;

    public ProfileSetDescription(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
