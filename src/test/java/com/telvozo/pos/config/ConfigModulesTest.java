/*
 * Drives the module configuration dialog end to end, starting the application with the course and
 * finger print options set. It opens the dialog from the sale screen, ticks and fills modules,
 * then saves and closes it. Module flags must land in the config file, while the Qoodos account
 * lands in the database. The dialog is then reopened to check the shown values and the masked
 * password, and saved twice more. Every Swing action goes through swing() on the event thread, and
 * open() polls for the new dialog.
 */
package com.telvozo.pos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.dao.DataLogicSystem;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.InfoQoodos;
import com.telvozo.test.Fx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConfigModulesTest {

    @Test
    void modulesGoToTheConfigFileAndQoodosToTheDatabase() throws Exception {
        AppConfig config = Fx.config("module.course", "yes", "finger.print", "yes");
        JRootApp app = Fx.start(config);
        Scene screen = Fx.call(() -> app.getFxPanel().getScene());

        // No dialog exists yet, so any showing JDialogConfigModules is accepted.
        JDialogConfigModules dialog = open(screen, null);
        assertTrue(swing(() -> button(dialog, "Courses").isSelected() && button(dialog, "Clé d'allas externe ").isSelected()));
        assertFalse(swing(() -> button(dialog, "Glory (TP)").isSelected() || button(dialog, "Gestion des bornes").isSelected()));
        swing(() -> {
            button(dialog, "Glory (TP)").doClick();
            // Several labels read "Mot de passe": index 2 picks the third one in component order
            // for the Glory password, and index 1 picks the second one for Qoodos.
            field(dialog, "Adresse IP de serveur", 0).setText("127.0.0.1");
            field(dialog, "Login", 0).setText("caissier");
            field(dialog, "Mot de passe", 2).setText("glory-pass");
            button(dialog, "Gestion des bornes").doClick();
            button(dialog, "Qoodos").doClick();
            field(dialog, "Email", 0).setText("resto@example.fr");
            field(dialog, "Mot de passe", 1).setText("qoodos-pass");
            field(dialog, "ID Materiel", 0).setText("D-42");
            // Saving comes before closing, since only "Enregistrer" writes the values.
            button(dialog, "Enregistrer").doClick();
            button(dialog, "Fermer").doClick();
            return null;
        });

        // A new AppConfig reads the file back from disk, so the checks prove the values were
        // written and not just held in memory.
        AppConfig file = new AppConfig(config.getConfigFile());
        file.load();
        assertEquals("yes", file.getProperty("module.glory"));
        assertEquals("127.0.0.1", file.getProperty("module.glory.ip"));
        assertEquals("yes", file.getProperty("module.bornes"));
        assertEquals("yes", file.getProperty("module.course"));
        // The Glory password is stored Base64 encoded and is decoded here before comparing.
        assertEquals("glory-pass", new String(Base64.getDecoder().decode(file.getProperty("module.glory.password"))));
        // The Qoodos account is read back from the database through the DataLogicSystem bean, not
        // from the file.
        DataLogicSystem dlSystem = (DataLogicSystem) app.getBean("com.telvozo.dao.DataLogicSystem");
        InfoQoodos qoodos = dlSystem.getInfoQoodos();
        assertEquals("resto@example.fr", qoodos.getUsername());
        assertEquals("qoodos-pass", qoodos.getPassword());
        assertEquals("D-42", qoodos.getDevice_id());

        // reopened: the settings are shown, the Qoodos password masked; saving the masked password keeps the real one
        JDialogConfigModules again = open(screen, dialog);
        assertTrue(swing(() -> button(again, "Glory (TP)").isSelected() && button(again, "Gestion des bornes").isSelected()
                && button(again, "Qoodos").isSelected()));
        // The expected mask is eleven stars, as many characters as "qoodos-pass", while the Glory
        // password is shown in clear.
        assertEquals("127.0.0.1 glory-pass resto@example.fr *********** D-42", swing(() -> field(again, "Adresse IP de serveur", 0).getText()
                + " " + field(again, "Mot de passe", 2).getText() + " " + field(again, "Email", 0).getText()
                + " " + field(again, "Mot de passe", 1).getText() + " " + field(again, "ID Materiel", 0).getText()));
        swing(() -> {
            button(again, "Enregistrer").doClick();
            button(again, "Fermer").doClick();
            return null;
        });
        // Saving the untouched mask must keep the stored password rather than write the stars.
        assertEquals("qoodos-pass", dlSystem.getInfoQoodos().getPassword());

        // a new password with a star is taken; saved with the module off, then saved again, the account stays
        for (String password : new String[] {"new*pass", null}) {
            JDialogConfigModules next = open(screen, null);
            swing(() -> {
                if (password != null) {
                    field(next, "Mot de passe", 1).setText(password);
                    button(next, "Qoodos").doClick();
                }
                button(next, "Enregistrer").doClick();
                button(next, "Fermer").doClick();
                return null;
            });
        }
        InfoQoodos kept = dlSystem.getInfoQoodos();
        // Joining the three values gives one message that shows all of them when the check fails.
        assertEquals("resto@example.fr new*pass D-42", kept.getUsername() + " " + kept.getPassword() + " " + kept.getDevice_id());
    }

    /** Presses "Configuration" on the sale screen and waits for the dialog. */
    static JDialogConfigModules open(Scene screen, JDialogConfigModules previous) throws Exception {
        // The button is found by its id in the JavaFX scene and fired on the FX thread. The dialog
        // appears asynchronously.
        Fx.run(() -> ((Button) screen.lookup("#btn_configuration")).fire());
        // Up to 200 polls 100 ms apart give about 20 seconds before failing.
        for (int i = 0; i < 200; i++) {
            JDialogConfigModules found = swing(() -> {
                for (Window window : Window.getWindows()) {
                    // isShowing skips closed dialogs that Window.getWindows still lists.
                    if (window instanceof JDialogConfigModules && window != previous && window.isShowing()) {
                        return (JDialogConfigModules) window;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no configuration dialog");
    }

    /**
     * Runs the callable on the Swing event thread and waits for it. The list carries the value out
     * of the lambda, including null. Checked exceptions are rethrown wrapped in a
     * RuntimeException.
     */
    static <T> T swing(Callable<T> callable) throws Exception {
        List<T> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(callable.call());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        return result.get(0);
    }

    /**
     * The text must match exactly, trailing space included as in "Clé d'allas externe ". The first
     * match in component order wins, and a missing button throws NoSuchElementException.
     */
    static AbstractButton button(Container container, String text) {
        return (AbstractButton) Fx.all(container).stream().filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                .findFirst().orElseThrow();
    }

    /** The text field next to the index-th label of that text. */
    static JTextField field(Container container, String label, int index) {
        // skip(index) selects the index-th label with that text. The field is taken as the
        // component right after it in the same parent, so any other component there gives a
        // ClassCastException.
        JLabel found = (JLabel) Fx.all(container).stream().filter(c -> c instanceof JLabel && label.equals(((JLabel) c).getText())).skip(index)
                .findFirst().orElseThrow();
        List<Component> siblings = List.of(found.getParent().getComponents());
        return (JTextField) siblings.get(siblings.indexOf(found) + 1);
    }
}
