/*
 * Stand-in for the host application's model generation. Regenerating a model here only works out
 * its dependencies: the model's Dependency elements fill its getDependencies() set.
 */
package com.valvatia.generation;

import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.services.base.TaggedData;

import java.util.Iterator;
import java.util.Set;

public class GenerationManager {

    /** The context and flag are accepted and not used by this stand-in. */
    public static void generate(SourceModel model, Object context, boolean flag) {
        Set<Dependency> deps = model.getDependencies();
        deps.clear();
        for (Iterator it = ((XmlSourceModel) model).getXml().getChildren().iterator(); it.hasNext();) {
            TaggedData child = (TaggedData) it.next();
            if (child.getName().equals("Dependency"))
                deps.add(new Dependency(child.getAttribute("type"), child.getAttribute("id")));
        }
    }
}
