/*
 * Appends time, level, message and any stack trace to procaisse.log, then echoes the level and
 * message on standard error.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.AppLocal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends the errors of the program to procaisse.log in the data folder.
 */
public class LogToFile {

    public static synchronized void log(String level, String msg, Throwable ex) {
        File folder = new File(AppLocal.DATA_FOLDER);
        folder.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "procaisse.log"), true))) {
            out.println(new Date() + " [" + level + "] " + msg);
            if (ex != null) {
                ex.printStackTrace(out);
            }
        } catch (IOException io) {
            // A log file that can't be opened doesn't stop the call: the error is printed and the
            // message is still echoed below.
            io.printStackTrace();
        }
        System.err.println("[" + level + "] " + msg);
    }
}
