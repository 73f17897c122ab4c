/*
 * Starts the POS inside a Swing panel: the constructor opens the database through one Session,
 * runs the schema script if no people table exists, copies settings into AppLocal, logs in the
 * default card's user and starts background work. The JavaFX screen is built later, on the JavaFX
 * thread, once the panel is added. getBean creates data beans on demand, gives each the same
 * Session and caches them by class name, so every screen shares them.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.basic.BasicStorage;
import com.telvozo.controllers.Controller;
import com.telvozo.controllers.borne.CatalogueController;
import com.telvozo.controllers.displayKitchen.MainKitchenController;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.config.HibernateUtils;
import fr.brivevio.procaisse.system.RestoreSystemTicket;
import fr.brivevio.procaisse.tasks.AppTimerTask;
import fr.brivevio.procaisse.tasks.StatsTimerRunnable;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JPanel;

/**
 * The POS: opens the database, logs the default user in and shows the screen of mode.display in a JavaFX panel.
 */
public class JRootApp extends JPanel implements AppView, AppUserView {

    /**
     * login looks this card up at start; when no people row has it, no user becomes active.
     */
    private static final String DEFAULT_USER_CARD = "0000";

    private final AppProperties m_props;
    private final Session session;
    private final Map<String, Object> m_beansdictionary = new HashMap<>();
    private final JFXPanel fxPanel = new JFXPanel();
    private AppUser m_appuser;

    public JRootApp(AppProperties props) throws BasicException {
        m_props = props;
        // Without db.URL an H2 database named procaisse in DATA_FOLDER is used, and user and
        // password fall back the same way.
        String url = props.getProperty("db.URL") != null ? props.getProperty("db.URL") : "jdbc:h2:" + AppLocal.DATA_FOLDER + File.separator + "procaisse";
        session = new Session(url, props.getProperty("db.user") != null ? props.getProperty("db.user") : "sa",
                props.getProperty("db.password") != null ? props.getProperty("db.password") : "");
        // Must precede the bean calls below: login reads the people table whose presence
        // createSchema checks.
        createSchema();
        AppLocal.db_url = url;
        HibernateUtils.init(props);
        AppLocal.token = props.getProperty("machine.token");
        // Only the exact text "yes" turns these flags on; a missing key or "Yes" leaves them off.
        AppLocal.IS_STATS_ONLINE_ENABLED = "yes".equals(props.getProperty("stats.online"));
        AppLocal.statsHost = props.getProperty("stats.host") != null ? props.getProperty("stats.host") : "stats-db.example";
        AppLocal.header = props.getProperty("header.restaurant");
        AppLocal.footer = props.getProperty("footer.restaurant");
        AppLocal.print_avoir = "yes".equals(props.getProperty("print.avoir"));
        AppLocal.addressResto = props.getProperty("address.resto");
        AppLocal.lat = props.getProperty("address.resto.lat");
        AppLocal.lon = props.getProperty("address.resto.lon");
        // This first call makes getBean create and cache DataLogicSales.
        AppLocal.printerCaisse = ((DataLogicSales) getBean("com.telvozo.dao.DataLogicSales")).getPrinterByID(1);
        // A missing key reads as 0; text that is not an integer throws NumberFormatException and
        // stops the constructor.
        AppLocal.dateStart = Integer.parseInt(props.getProperty("day.start") != null ? props.getProperty("day.start") : "0");
        AppLocal.dateEnd = Integer.parseInt(props.getProperty("day.end") != null ? props.getProperty("day.end") : "0");
        AppLocal.type_borne = props.getProperty("type.borne") != null ? props.getProperty("type.borne") : "vertical";
        AppLocal.color_borne = props.getProperty("color.borne") != null ? props.getProperty("color.borne") : "#2e7d32";
        AppLocal.color_light_borne = props.getProperty("color_light.borne") != null ? props.getProperty("color_light.borne") : "#60ad5e";
        login(DEFAULT_USER_CARD, true);
        BasicStorage.setObject("APP_ROOT_INSTANCE", this);
        if (AppLocal.IS_STATS_ONLINE_ENABLED) {
            AppTimerTask.getInstance(new StatsTimerRunnable((DataLogicItems) getBean("com.telvozo.dao.DataLogicItems")));
        }
        // Ticket restoring runs on its own thread, so the constructor does not wait for it.
        new Thread(() -> new RestoreSystemTicket().begin()).start();

        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);
    }

    // the screen is loaded once the JavaFX panel is added: loading it while JFXPanel.addNotify initialises the
    // JavaFX node classes on the Swing thread deadlocks the two threads
    @Override
    public void addNotify() {
        super.addNotify();
        Platform.runLater(this::showScreen);
    }

    private void createSchema() throws BasicException {
        try (ResultSet rs = session.getConnection().getMetaData().getTables(null, null, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                // A table named people in any letter case counts as an existing schema and skips
                // the script.
                if ("people".equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return;
                }
            }
        } catch (SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
        try (InputStream in = JRootApp.class.getResourceAsStream("/sql/schema.sql"); Statement st = session.getConnection().createStatement()) {
            // Lines starting with -- are removed before the split, so a ; inside such a line
            // cannot cut a statement.
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            // Each piece between semicolons runs as its own statement on one Statement; blank
            // pieces, such as the text after the last ;, are skipped.
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        } catch (IOException | SQLException ex) {
            throw new BasicException(ex.getMessage(), ex);
        }
    }

    private void showScreen() {
        // "Borne" shows the kiosk, "Ecran cuisine" the kitchen screen, and any other value, or
        // none, the till; load errors are only logged.
        if ("Borne".equals(m_props.getProperty("mode.display"))) {
            startBorne();
            return;
        }
        try {
            if ("Ecran cuisine".equals(m_props.getProperty("mode.display"))) {
                FXMLLoader kitchen = new FXMLLoader(getClass().getResource("/fxml/kitchen.fxml"));
                fxPanel.setScene(new Scene(kitchen.load()));
                ((MainKitchenController) kitchen.getController()).init(this);
                return;
            }
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/caisse.fxml"));
            Parent root = loader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add("/styles/styles.css");
            fxPanel.setScene(scene);
            ((Controller) loader.getController()).init(this);
        } catch (IOException | BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public JFXPanel getFxPanel() {
        return fxPanel;
    }

    /**
     * Returns the card's user or null; only with active set does a found user become current here
     * and in AppLocal.user, and a null result keeps the previous user.
     */
    public AppUser login(String card, boolean active) throws BasicException {
        AppUser user = ((DataLogicAdmin) getBean("com.telvozo.pos.admin.DataLogicAdmin")).findPeopleByCard(card);
        if (active && user != null) {
            m_appuser = user;
            AppLocal.user = user;
        }
        return user;
    }

    @Override
    public synchronized Object getBean(String beanfactory) {
        return m_beansdictionary.computeIfAbsent(beanfactory, name -> {
            try {
                // The name must be a BeanFactoryDataSingle subclass with an accessible no-argument
                // constructor; reflective failures become IllegalArgumentException and nothing is
                // cached for that name.
                BeanFactoryDataSingle bean = (BeanFactoryDataSingle) Class.forName(name).getDeclaredConstructor().newInstance();
                // Every bean gets this panel's single Session, so they share its connection and
                // any transaction begun on it.
                bean.init(session);
                return bean;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(name, ex);
            }
        });
    }

    @Override
    public AppProperties getProperties() {
        return m_props;
    }

    @Override
    public AppUserView getAppUserView() {
        return this;
    }

    @Override
    public AppUser getUser() {
        return m_appuser;
    }

    @Override
    public String getActiveCashIndex() {
        // The machine.token setting serves as the cash index.
        return AppLocal.token;
    }

    @Override
    public String getInventoryLocation() {
        return "0";
    }

    /**
     * The kiosk: a new order on the catalogue page, at start and after an order ends or is cancelled.
     */
    public void startBorne() {
        try {
            // A new ticket on every call drops whatever order AppLocal.ticketBorne held.
            AppLocal.ticketBorne = new TicketInfo();
            AppLocal.ticketBorne.setType("Sur Place");
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/catalogue_page.fxml"));
            Parent root = loader.load();
            Scene scene = new Scene(root, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");
            ((CatalogueController) loader.getController()).initialize(this, scene);
            fxPanel.setScene(scene);
        } catch (IOException | BasicException | URISyntaxException ex) {
            // Errors are only logged; the panel keeps the scene it already had.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
