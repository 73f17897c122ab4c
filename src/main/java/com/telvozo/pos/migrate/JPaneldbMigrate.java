/*
 * Copies the till's database into another, empty JDBC database from a small form. activate shows
 * the source URL and help text. The button starts migrate, which reads the form on the event
 * thread and runs the work in a SwingWorker: it connects both bases, creates the schema in the
 * target, copies each target table that also exists in the source inside one transaction, then on
 * H2 moves identity counters past the copied keys. Progress and the result go to the message
 * label, and the running flag keeps the panel from being left mid-copy.
 */
package com.telvozo.pos.migrate;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * Migrates the POS database named by the config into another JDBC database (H2 or MariaDB): the schema is created
 * there from the schema script, then the rows of every table are copied.
 */
public class JPaneldbMigrate extends JPanel {

    private final AppProperties props;
    private final JLabel jlblSource = new JLabel();
    private final JTextField jtxtURL = new JTextField();
    private final JTextField jtxtUser = new JTextField();
    private final JPasswordField jtxtPassword = new JPasswordField();
    private final JButton jbtnMigrate = new JButton("Migrer");
    private final JLabel jlblMessage = new JLabel(" ");
    /**
     * Set on the event thread when a migration starts and cleared in done, whether it succeeded or
     * failed.
     */
    private boolean running;

    public JPaneldbMigrate(AppProperties props) {
        this.props = props;

        JPanel form = new JPanel(new GridLayout(4, 2, 8, 8));
        form.add(new JLabel("Base de la caisse"));
        form.add(jlblSource);
        form.add(new JLabel("URL de la base cible"));
        form.add(jtxtURL);
        form.add(new JLabel("Utilisateur"));
        form.add(jtxtUser);
        form.add(new JLabel("Mot de passe"));
        form.add(jtxtPassword);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbtnMigrate);
        jbtnMigrate.addActionListener(evt -> migrate());

        setLayout(new BorderLayout(8, 8));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(form, BorderLayout.NORTH);
        add(jlblMessage, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void activate() {
        jlblSource.setText(sourceURL());
        jlblMessage.setText("<html>Saisissez une base cible vide, H2 (jdbc:h2:~/procaisse2) ou MariaDB (jdbc:mariadb://127.0.0.1:3306/procaisse),"
                + " puis cliquez sur Migrer.</html>");
    }

    /**
     * Refuses to let the panel be left while running is set, and shows a wait message instead.
     */
    public boolean deactivate() {
        if (running) {
            jlblMessage.setText("Migration en cours, veuillez patienter.");
            return false;
        }
        return true;
    }

    private String sourceURL() {
        // db.URL wins when present; otherwise the default H2 file procaisse in the data folder is
        // used.
        return props.getProperty("db.URL") != null ? props.getProperty("db.URL") : "jdbc:h2:" + AppLocal.DATA_FOLDER + File.separator + "procaisse";
    }

    private void migrate() {
        // The form is read here on the event thread, before the worker starts, and the worker
        // captures these values.
        String url = jtxtURL.getText().trim();
        String user = jtxtUser.getText();
        String password = new String(jtxtPassword.getPassword());
        running = true;
        jbtnMigrate.setEnabled(false);
        jlblMessage.setText("Connexion aux bases...");
        new SwingWorker<String, String>() {
            @Override
            protected String doInBackground() throws Exception {
                // Source credentials default to sa and an empty password. Both connections close
                // when the work ends, whether it succeeded or not.
                try (Connection source = DriverManager.getConnection(sourceURL(),
                        props.getProperty("db.user") != null ? props.getProperty("db.user") : "sa",
                        props.getProperty("db.password") != null ? props.getProperty("db.password") : "");
                        Connection target = DriverManager.getConnection(url, user, password)) {
                    publish("Création des tables dans la base cible...");
                    // The schema runs before auto-commit is turned off, so the created tables stay
                    // even if the copy later rolls back.
                    createSchema(target);
                    Map<String, String> sourceTables = new HashMap<>();
                    for (String table : tables(source)) {
                        // Keyed by lower-case name so tables match whatever case each database
                        // reports, e.g. PRODUCTS in the source matches products in the target.
                        sourceTables.put(table.toLowerCase(), table);
                    }
                    // The target's table list drives the copy. A target table absent from the
                    // source is counted in the summary total but left empty.
                    List<String> targetTables = tables(target);
                    int rows = 0;
                    // All rows go in one transaction: any SQLException rolls everything back and
                    // is rethrown, so done reports it.
                    target.setAutoCommit(false);
                    try {
                        for (int i = 0; i < targetTables.size(); i++) {
                            String table = targetTables.get(i);
                            publish("Copie de la table " + table + " (" + (i + 1) + "/" + targetTables.size() + ")...");
                            if (sourceTables.containsKey(table.toLowerCase())) {
                                rows += copyTable(source, sourceTables.get(table.toLowerCase()), target, table);
                            }
                        }
                        target.commit();
                    } catch (SQLException ex) {
                        target.rollback();
                        throw ex;
                    }
                    // Runs after the commit. A failure here reports the migration as failed
                    // although the rows are already committed.
                    if ("H2".equals(target.getMetaData().getDatabaseProductName())) {
                        for (String table : targetTables) {
                            restartIdentities(target, table);
                        }
                    }
                    return "Migration terminée : " + rows + " lignes copiées dans " + targetTables.size() + " tables.";
                }
            }

            @Override
            protected void process(List<String> messages) {
                // Messages arrive in batches; only the latest one is shown.
                jlblMessage.setText(messages.get(messages.size() - 1));
            }

            @Override
            protected void done() {
                try {
                    // get returns the summary, or throws the worker's exception wrapped in an
                    // ExecutionException.
                    jlblMessage.setText(get());
                } catch (Exception ex) {
                    // Unwraps that wrapper so the log and the label show the underlying error.
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    LogToFile.log("sever", cause.getMessage(), cause);
                    jlblMessage.setText("<html>Echec de la migration : " + cause.getMessage() + "</html>");
                }
                running = false;
                jbtnMigrate.setEnabled(true);
            }
        }.execute();
    }

    private void createSchema(Connection target) throws IOException, SQLException {
        try (InputStream in = JPaneldbMigrate.class.getResourceAsStream("/sql/schema.sql"); Statement st = target.createStatement()) {
            // Drops every line starting with --; multi-line mode makes ^ and $ match at each line.
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            // Statements are split at each ';', so the script must hold no ';' inside a single
            // statement.
            for (String sql : script.split(";")) {
                // the seed rows come with the copy
                if (!sql.isBlank() && !sql.trim().toUpperCase().startsWith("INSERT")) {
                    st.execute(sql);
                }
            }
        }
    }

    private List<String> tables(Connection connection) throws SQLException {
        List<String> tables = new ArrayList<>();
        // Lists only base tables of the connection's current catalog and schema; views are left
        // out.
        try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    private int copyTable(Connection source, String sourceTable, Connection target, String targetTable) throws SQLException {
        int rows = 0;
        // Column names come from the source result set, so the target table must have columns with
        // the same names.
        try (Statement st = source.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + sourceTable)) {
            ResultSetMetaData md = rs.getMetaData();
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.append(i > 1 ? ", " : "").append(md.getColumnName(i));
                values.append(i > 1 ? ", ?" : "?");
            }
            // One placeholder per column, e.g. three columns give (a, b, c) VALUES (?, ?, ?).
            try (PreparedStatement ps = target.prepareStatement("INSERT INTO " + targetTable + " (" + columns + ") VALUES (" + values + ")")) {
                while (rs.next()) {
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        // Binary and large-text values are moved as bytes and strings. Everything
                        // else goes through setObject with the source's Java object.
                        switch (md.getColumnType(i)) {
                            case Types.BLOB:
                            case Types.BINARY:
                            case Types.VARBINARY:
                            case Types.LONGVARBINARY:
                                ps.setBytes(i, rs.getBytes(i));
                                break;
                            case Types.CLOB:
                            case Types.NCLOB:
                                ps.setString(i, rs.getString(i));
                                break;
                            default:
                                ps.setObject(i, rs.getObject(i));
                        }
                    }
                    ps.addBatch();
                    // A batch is sent every 500 rows, e.g. 1234 rows go as 500, 500, then 234 in
                    // the final call.
                    if (++rows % 500 == 0) {
                        ps.executeBatch();
                    }
                }
                ps.executeBatch();
            }
        }
        return rows;
    }

    /* H2 does not move its identity counters past the copied keys */
    private void restartIdentities(Connection target, String table) throws SQLException {
        // Reads the columns of this table in the target's current catalog and schema.
        try (ResultSet rs = target.getMetaData().getColumns(target.getCatalog(), target.getSchema(), table, "%"); Statement st = target.createStatement()) {
            while (rs.next()) {
                if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
                    String column = rs.getString("COLUMN_NAME");
                    try (ResultSet max = st.executeQuery("SELECT MAX(" + column + ") FROM " + table)) {
                        max.next();
                        // An empty table has a NULL maximum, which getLong reads as 0, so the
                        // counter restarts at 1. A maximum of 57 restarts at 58.
                        st.execute("ALTER TABLE " + table + " ALTER COLUMN " + column + " RESTART WITH " + (max.getLong(1) + 1));
                    }
                }
            }
        }
    }
}
