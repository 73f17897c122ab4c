package com.telvozo.pos.forms;

import java.io.File;

public interface AppProperties {

    String getProperty(String key);

    File getConfigFile();
}
