/*
 * Prints its arguments on one standard-output line, joined by " : ", with null shown as "null".
 */
package com.telvozo.pos.util;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ProLogger {

    public static void log(Object... values) {
        System.out.println(Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(" : ")));
    }
}
