/*
 * Stand-in for the host application's model dependency: its type (File, Model or Class) and id.
 */
package com.valvatia.factory.model;

public class Dependency {
    private final String type;
    private final String id;

    public Dependency(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getID() {
        return id;
    }
}
