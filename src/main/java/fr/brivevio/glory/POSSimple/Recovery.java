package fr.brivevio.glory.POSSimple;

import com.valvidex.fcc.service.IUserInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Recovery window of the Glory machine: the code of the device error and the recovery screen the device gives
 * (an HTML page with the picture of what to do). Built hidden; shown on an error event.
 */
public class Recovery extends JFrame {

    /**
     * Left hidden; the getters give the code label and the page to fill before it is shown.
     */
    private final JLabel lblErrorCode = new JLabel();
    private final JEditorPane webBrowser = new JEditorPane();

    public Recovery(IUserInterface frm) {
        setTitle("Reprise après erreur");
        JPanel header = new JPanel();
        header.add(new JLabel("Code erreur :"));
        header.add(lblErrorCode);
        // The device's recovery screen is an HTML page; without this type its markup would show as
        // plain text.
        webBrowser.setContentType("text/html");
        webBrowser.setEditable(false);
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(webBrowser), BorderLayout.CENTER);
        setSize(new Dimension(640, 480));
    }

    public JLabel getLblErrorCode() {
        return lblErrorCode;
    }

    public JEditorPane getWebBrowser() {
        return webBrowser;
    }
}
