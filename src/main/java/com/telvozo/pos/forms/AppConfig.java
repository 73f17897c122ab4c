/*
 * Keeps the POS settings as Properties backed by a single file. load replaces the in-memory values
 * with the file's content, and save rewrites the whole file from them, so load must run first or
 * save drops every key not set since.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.util.LogToFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The configuration file of the POS: the file named by the first argument, else procaisse.properties in the home folder.
 */
public class AppConfig implements AppProperties {

    private final File configfile;
    private final Properties m_propsconfig = new Properties();

    public AppConfig(String[] args) {
        // With arguments, the first one is the path and the rest are ignored.
        this(args.length > 0 ? new File(args[0]) : new File(System.getProperty("user.home"), "procaisse.properties"));
    }

    public AppConfig(File configfile) {
        this.configfile = configfile;
    }

    @Override
    public String getProperty(String key) {
        return m_propsconfig.getProperty(key);
    }

    public void setProperty(String key, String value) {
        m_propsconfig.setProperty(key, value);
    }

    @Override
    public File getConfigFile() {
        return configfile;
    }

    public void load() {
        // Clearing first means a missing file leaves no settings, and a failed read leaves at most
        // what was read before the logged error.
        m_propsconfig.clear();
        if (configfile.exists()) {
            try (InputStream in = new FileInputStream(configfile)) {
                m_propsconfig.load(in);
            } catch (IOException ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }
    }

    public void save() throws IOException {
        try (OutputStream out = new FileOutputStream(configfile)) {
            // The whole file is overwritten, so keys removed from memory vanish from it too.
            m_propsconfig.store(out, "Procaisse. Configuration file.");
        }
    }
}
