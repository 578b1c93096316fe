/*
 * Stand-in for the host application's model: the getters that the packaging code reads.
 */
package com.valvatia.factory.model;

import java.util.List;
import java.util.Set;

public interface SourceModel {
    String getReadableName();
    String getDescription();
    String getModelID();
    String getVersion();
    List<String> getDomains();
    boolean getEnableFailover();
    long getLastModified();
    String getRequiredFactoryVersion();
    List<String> getRoles();
    boolean getRuntimeRegenerateFlag();
    List<String> getProfileSetNames();
    /** The model's dependencies, a Set of Dependency; empty until the model is generated. */
    Set<Dependency> getDependencies();
}
