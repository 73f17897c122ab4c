/*
 * Builds a POS on a fresh H2 database in a temporary folder and gives a test access to the JavaFX
 * thread. config writes the properties, and start builds the root frame from them on the Swing
 * thread, then polls the JavaFX panel through call until its scene exists. call and run hand work
 * to the JavaFX thread and block until it answers, and all walks a Swing tree.
 */
package com.telvozo.test;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.forms.JRootFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a POS started on a new database, and calls run on the JavaFX thread.
 */
public final class Fx {

    private Fx() {
    }

    /**
     * Takes alternating keys and values, so config("a", "1") sets a=1, and an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value. The pairs are set after db.URL, so a
     * db.URL pair replaces it.
     */
    public static AppConfig config(String... keyValues) throws Exception {
        File dir = Files.createTempDirectory("procaisse").toFile();
        AppConfig config = new AppConfig(new File(dir, "procaisse.properties"));
        config.setProperty("db.URL", "jdbc:h2:" + new File(dir, "db").getAbsolutePath());
        for (int i = 0; i < keyValues.length; i += 2) {
            config.setProperty(keyValues[i], keyValues[i + 1]);
        }
        config.save();
        return config;
    }

    public static JRootApp start(AppConfig config) throws Exception {
        JRootApp[] app = new JRootApp[1];
        Exception[] error = new Exception[1];
        // Swing parts are built on the event thread. The arrays carry the app and any exception
        // out of the lambda, which cannot throw a checked exception, so the exception is rethrown
        // on the caller's thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                JRootFrame frame = new JRootFrame(config);
                frame.addNotify();
                app[0] = (JRootApp) frame.getContentPane().getComponent(0);
            } catch (Exception ex) {
                error[0] = ex;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        // Keeps the JavaFX runtime alive after its last window closes, so later calls are still
        // run.
        Platform.setImplicitExit(false);
        // Waits at most 20 s, checking every 50 ms. After that the app is returned even if its
        // scene is still null.
        long end = System.currentTimeMillis() + 20000;
        while (call(() -> app[0].getFxPanel().getScene()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return app[0];
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable ex) {
                future.completeExceptionally(ex);
            }
        });
        // Waits at most 30 s, then throws TimeoutException. A failure inside the callable comes
        // back wrapped in an ExecutionException.
        return future.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    // the Swing components of a container, nested ones included
    public static List<Component> all(Container container) {
        // Adds each component before its children, depth first. The container passed in is not in
        // the list.
        List<Component> list = new ArrayList<>();
        for (Component c : container.getComponents()) {
            list.add(c);
            if (c instanceof Container) {
                list.addAll(all((Container) c));
            }
        }
        return list;
    }
}
