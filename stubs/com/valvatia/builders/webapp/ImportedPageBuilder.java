/*
 * Stand-in for the host application's page importer. Importing a page here only works out its
 * dependencies: the local files that the page's src and href attributes name.
 */
package com.valvatia.builders.webapp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportedPageBuilder {
    private static final Pattern LINK = Pattern.compile(
        "\\b(?:src|href)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    /**
     * Adds to dependencies the path of each local file that the page links to: page-relative
     * links resolved against the page's folder, and links from the web root ("/...") as they are.
     * The url, flags and references are accepted and not used by this stand-in.
     */
    public static void importPage(String pagePath, String url, boolean b1, boolean b2, boolean b3, boolean b4,
            boolean b5, Object r1, Object r2, Object r3, Object r4, List dependencies) throws Exception {
        File page = new File(pagePath);
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        Matcher m = LINK.matcher(html);
        while (m.find()) {
            String link = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            int cut = link.indexOf('#');
            if (cut != -1)
                link = link.substring(0, cut);
            cut = link.indexOf('?');
            if (cut != -1)
                link = link.substring(0, cut);
            if (link.length() == 0 || SCHEME.matcher(link).find() || link.startsWith("//"))
                continue;
            if (link.startsWith("/"))
                dependencies.add(link);
            else
                dependencies.add(new File(page.getParentFile(), link).toPath().normalize().toString());
        }
    }
}
