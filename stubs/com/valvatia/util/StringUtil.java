/*
 * Stand-in for the host application's string helpers.
 */
package com.valvatia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {

    /** Replaces each %s in the format, in order, with the next argument. */
    public static String printf(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int from = 0;
        int at;
        while ((at = format.indexOf("%s", from)) != -1) {
            sb.append(format, from, at);
            sb.append(next < args.length ? String.valueOf(args[next++]) : "%s");
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }

    public static List tokenizeToList(String s, String delimiters, boolean returnDelimiters) {
        List list = new ArrayList();
        StringTokenizer st = new StringTokenizer(s, delimiters, returnDelimiters);
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }
}
