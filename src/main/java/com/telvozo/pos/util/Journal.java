/*
 * Appends each event to jet.txt in the data folder as one UTF-8 line of semicolon-separated
 * fields, trimmed, creating the folder if it is missing. The method is static and synchronized, so
 * two callers in the same JVM never mix their lines.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.AppLocal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The NF525 technical journal (JET): one line per event appended to jet.txt in the data folder.
 */
public class Journal {

    public static synchronized void writeToJET(Event event) throws IOException {
        File folder = new File(AppLocal.DATA_FOLDER);
        folder.mkdirs();
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(folder, "jet.txt"), true), StandardCharsets.UTF_8))) {
            out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(event.date)) + ";" + event.code + ";" + event.libelle.trim()
                    + ";" + event.operateur.trim() + ";" + event.typeInfo.trim() + ";" + event.info.trim());
            // PrintWriter hides write errors, so checkError after println is what turns a failed
            // write into an IOException for the caller.
            if (out.checkError()) {
                throw new IOException("Ecriture impossible dans le journal JET");
            }
        }
    }
}
