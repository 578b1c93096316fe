/*
 * Stand-in for the host application's model read from XML. The stand-in's model format is a root
 * element whose child elements give the model's values:
 *
 *   <Model>
 *     <ReadableName>Main</ReadableName>
 *     <Description>The main page</Description>
 *     <Version>1.0</Version>
 *     <RequiredFactoryVersion>8.5.0</RequiredFactoryVersion>
 *     <EnableFailover>false</EnableFailover>
 *     <RuntimeRegenerate>true</RuntimeRegenerate>
 *     <Domains>sales, support</Domains>
 *     <Roles>admin</Roles>
 *     <ProfileSet>demo</ProfileSet>
 *     <Dependency type="File" id="images/logo.gif"/>
 *     <Dependency type="Model" id="lib/helper"/>
 *     <Dependency type="Class" id="com.example.Helper"/>
 *   </Model>
 *
 * Domains and Roles are comma lists; there is one ProfileSet element per profile set the model
 * uses and one Dependency element per dependency.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.services.base.TaggedData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class XmlSourceModel implements SourceModel {
    private final TaggedData xml;
    private final String modelID;
    private final long lastModified;
    private final Set<Dependency> dependencies = new LinkedHashSet<>();

    public XmlSourceModel(TaggedData xml) {
        this(xml, null, 0);
    }

    public XmlSourceModel(TaggedData xml, String modelID, long lastModified) {
        this.xml = xml;
        this.modelID = modelID;
        this.lastModified = lastModified;
    }

    /** The model's XML, as the model store writes it and generation reads it. */
    public TaggedData getXml() {
        return xml;
    }

    public String getReadableName() {
        return xml.getText("ReadableName");
    }

    public String getDescription() {
        return xml.getText("Description");
    }

    public String getModelID() {
        return modelID;
    }

    public String getVersion() {
        return xml.getText("Version");
    }

    public List<String> getDomains() {
        return commaList(xml.getText("Domains"));
    }

    public boolean getEnableFailover() {
        return Boolean.parseBoolean(xml.getText("EnableFailover"));
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getRequiredFactoryVersion() {
        return xml.getText("RequiredFactoryVersion");
    }

    public List<String> getRoles() {
        return commaList(xml.getText("Roles"));
    }

    public boolean getRuntimeRegenerateFlag() {
        return Boolean.parseBoolean(xml.getText("RuntimeRegenerate"));
    }

    public List<String> getProfileSetNames() {
        List<String> names = new ArrayList<>();
        for (Iterator it = xml.getChildren().iterator(); it.hasNext();) {
            TaggedData child = (TaggedData) it.next();
            if (child.getName().equals("ProfileSet") && child.getText() != null)
                names.add(child.getText());
        }
        return names;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    private static List<String> commaList(String s) {
        List<String> list = new ArrayList<>();
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() > 0)
                    list.add(token);
            }
        }
        return list;
    }
}
