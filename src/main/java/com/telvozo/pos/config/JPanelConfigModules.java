/*
 * Builds a Swing settings form that turns optional point-of-sale modules on and off and holds
 * their connection details. loadProperties reads "yes"/"no" flags and text values from an
 * AppConfig into the checkboxes and fields, and saveProperties writes them back under the same
 * keys. The Qoodos account is read and written through DataLogicSystem instead of the config, and
 * the glory password is kept Base64-encoded in the config. Item and change listeners on some
 * checkboxes show or hide their detail sub-panels. Both load and save reach dlSystem, which only
 * the one-argument constructor sets, so that constructor must be used before either is called.
 */
package com.telvozo.pos.config;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentConfiguration;
import com.telvozo.pos.util.Base64Encoder;
import com.telvozo.pos.util.InfoQoodos;
import com.telvozo.pos.util.LogToFile;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * A PanelConfig page whose whole state lives in its Swing components plus the cached Qoodos
 * account; nothing is copied into fields between load and save.
 */
public class JPanelConfigModules extends javax.swing.JPanel implements PanelConfig {

    /**
     * Its flag is the only thing hasChanged reports; the shown code never marks it itself.
     */
    private final DirtyManager dirty = new DirtyManager();
    private final Map<String, PaymentConfiguration> paymentsName = new HashMap<>();
    private PaymentConfiguration pc;
    private String urlDB;
    private boolean change;
    private String url;
    /**
     * Source and sink of the Qoodos account; loadInfoQoodos and persistInfoQoodos both call
     * through it.
     */
    protected DataLogicSystem dlSystem;
    protected String m_addressResto;
    protected com.google.maps.model.LatLng m_latLng;
    /**
     * Account last read by loadInfoQoodos. saveProperties reuses it so that a masked password left
     * untouched keeps the stored value, and creates a new one only if the load found none.
     */
    private InfoQoodos infoQoodos;

    /**
     * Builds the form and hides only the Qoodos detail panel; the licence-dependent and kitchen DB
     * panels keep their default visibility and dlSystem stays null.
     */
    public JPanelConfigModules() {
        initComponents();
        jPanelInfoQoodos.setVisible(false);

    }

    /**
     * Builds the form, hides the detail panels that start closed, shows licence-specific rows and
     * keeps the data access object for the Qoodos account.
     */
    public JPanelConfigModules(DataLogicSystem dlSystem) {
        initComponents();
        // Both kitchen DB rows start hidden; kitchenCompositeStateChanged shows them once the
        // composite checkbox becomes selected.
        jPanelKitchenDB.setVisible(false);
        jPanelKitchenDB2.setVisible(false);
        jPanelInfoQoodos.setVisible(false);

        // equals is called on AppLocal.licence itself, so it must be non-null here; the comparison
        // is exact and case-sensitive, so only "venteDetail" shows the stock row.
        if (AppLocal.licence.equals("venteDetail")) {
            jPanelGestionStock.setVisible(true);
        } else {
            jPanelGestionStock.setVisible(false);
        }
        
        // Only the exact value "livraison" shows the Allo Resto row; any other licence hides it.
        if (AppLocal.licence.equals("livraison")) {
            jPanelAlloResto.setVisible(true);
        } else {
            jPanelAlloResto.setVisible(false);
        }
        // Stored after the components exist; the constructor itself never reads it, only
        // loadProperties and saveProperties do.
        this.dlSystem = dlSystem;
    }

    @Override
    public boolean hasChanged() {
        // Reports the DirtyManager's flag unchanged.
        return dirty.isDirty();
    }

    @Override
    public Component getConfigComponent() {
        return this;
    }

    @Override
    public void loadProperties(AppConfig config) {

        // Stock management is the one flag that defaults to on when its key is missing. Traced:
        // absent gives checked, "yes" gives checked, "no" or "YES" gives unchecked, since the
        // compare is case-sensitive.
        if (config.getProperty("gestion.stock") != null) {
            if ("yes".equals(config.getProperty("gestion.stock"))) {
                gestionStock.setSelected(true);
            } else {
                gestionStock.setSelected(false);
            }
        } else {
            gestionStock.setSelected(true);
        }

        // Like every other flag below, a missing key reads as off and only the exact text "yes"
        // reads as on.
        if (config.getProperty("finger.print") != null) {
            if ("yes".equals(config.getProperty("finger.print"))) {
                fingerPrint.setSelected(true);
            } else {
                fingerPrint.setSelected(false);
            }
        } else {
            fingerPrint.setSelected(false);

        }

        // ******** KITCHEN DB *********
        hostname.setText(config.getProperty("kitchendb.hostname"));
        // Each kitchen DB field is filled even when the composite module is off; a missing key
        // leaves the field empty.
        port_db.setText(config.getProperty("kitchendb.port"));
        name_db.setText(config.getProperty("kitchendb.name"));
        user_name_db.setText(config.getProperty("kitchendb.user"));
        password_db.setText(config.getProperty("kitchendb.password"));

        // setSelected fires the change listener only when the state really changes, so turning it
        // on here shows both kitchen DB rows, while false over false leaves them hidden as the
        // constructor set them.
        if (config.getProperty("kitchen.composite") != null) {
            if ("yes".equals(config.getProperty("kitchen.composite"))) {
                kitchenComposite.setSelected(true);
            } else {
                kitchenComposite.setSelected(false);
            }
        } else {
            kitchenComposite.setSelected(false);

        }

        if (config.getProperty("module.bornes") != null) {
            if ("yes".equals(config.getProperty("module.bornes"))) {
                bornes.setSelected(true);
            } else {
                bornes.setSelected(false);
            }
        } else {
            bornes.setSelected(false);

        }

//        Module courses
        if (config.getProperty("module.course") != null) {
            if ("yes".equals(config.getProperty("module.course"))) {
                courses.setSelected(true);
            } else {
                courses.setSelected(false);
            }
        } else {
            courses.setSelected(false);

        }

//        Module Qoodos
        if (config.getProperty("module.qoodos") != null) {
            // Selecting the box here fires qoodosItemStateChanged, which is what makes the account
            // panel visible; the panel is not shown directly in this method.
            if ("yes".equals(config.getProperty("module.qoodos"))) {
                qoodos.setSelected(true);
                // The account is loaded on all three branches, so the Email, password and device
                // fields are filled whatever the flag says.
                loadInfoQoodos();
            } else {
                qoodos.setSelected(false);
                // the account is loaded with the module off too, as saving writes its fields back
                loadInfoQoodos();
            }
        } else {
            // No item event fires when the box is already clear, so the account panel keeps the
            // hidden state set by the constructor.
            qoodos.setSelected(false);
            loadInfoQoodos();

        }
        
//        Module Allo resto
        if (config.getProperty("allo.resto") != null) {
            if ("yes".equals(config.getProperty("allo.resto"))) {
                alloResto.setSelected(true);
            } else {
                alloResto.setSelected(false);
            }
        } else {
            alloResto.setSelected(false);

        }

        // The online id is read only when online orders are enabled; otherwise idText keeps
        // whatever text it already held.
        if (config.getProperty("online.enabled") != null) {
            if ("yes".equals(config.getProperty("online.enabled"))) {
                ordersOnLineCheack.setSelected(true);
                // A missing online.id becomes an empty string instead of being passed to setText.
                idText.setText(config.getProperty("online.id") != null ? config.getProperty("online.id") : "");
            } else {
                ordersOnLineCheack.setSelected(false);
            }
        } else {
            ordersOnLineCheack.setSelected(false);

        }

        // Glory settings are loaded last and set their panel visibility themselves.
        loadInfoGlory(config);
    }

    @Override
    public void saveProperties(AppConfig config) {
     
        // Every flag is always written as "yes" or "no", so a key that was absent at load time
        // exists after the first save.
        if (alloResto.isSelected()) {
            config.setProperty("allo.resto", "yes");
        } else {
            config.setProperty("allo.resto", "no");
        }
        
        if (kitchenComposite.isSelected()) {
            config.setProperty("kitchen.composite", "yes");
        } else {
            config.setProperty("kitchen.composite", "no");
        }

        // The five kitchen DB values are written whether or not the composite module is selected,
        // so turning it off keeps them in the config.
        config.setProperty("kitchendb.hostname", hostname.getText());
        config.setProperty("kitchendb.port", port_db.getText());
        config.setProperty("kitchendb.name", name_db.getText());
        config.setProperty("kitchendb.user", user_name_db.getText());
        // getText on the JPasswordField returns the typed characters as plain text, and that text
        // is what is stored.
        config.setProperty("kitchendb.password", password_db.getText());

        // online.id is written only while the box is checked; unchecking it leaves the previous id
        // in the config.
        if (ordersOnLineCheack.isSelected()) {
            config.setProperty("online.enabled", "yes");
            config.setProperty("online.id", idText.getText());
        } else {
            config.setProperty("online.enabled", "no");
        }

        if (gestionStock.isSelected()) {
            config.setProperty("gestion.stock", "yes");
        } else {
            config.setProperty("gestion.stock", "no");
        }

        if (fingerPrint.isSelected()) {
            config.setProperty("finger.print", "yes");
        } else {
            config.setProperty("finger.print", "no");
        }

        if (bornes.isSelected()) {
            config.setProperty("module.bornes", "yes");
        } else {
            config.setProperty("module.bornes", "no");
        }

//      Save Module courses
        if (courses.isSelected()) {
            config.setProperty("module.course", "yes");
        } else {
            config.setProperty("module.course", "no");
        }

//     Save Module qoodos  
        if (qoodos.isSelected()) {
            config.setProperty("module.qoodos", "yes");
        } else {
            config.setProperty("module.qoodos", "no");
        }

        // Null when the last load found no account or threw before assigning one; a new object
        // then starts with no password.
        if (infoQoodos == null) {
            infoQoodos = new InfoQoodos();
        } 
        
        // The account is persisted on every save, even with the Qoodos module unchecked.
        infoQoodos.setUsername(username.getText());
        // The loaded password is shown as asterisks, so text made only of asterisks, or an empty
        // field, means "unchanged" and the cached password is kept. Traced: stored "abc" shows
        // "***", saving it keeps "abc"; typing "new1" replaces it.
        if (!password.getText().isEmpty() && !password.getText().matches("\\*+")) {
            infoQoodos.setPassword(password.getText());
        }
       
        infoQoodos.setDevice_id(device_id.getText());
        // A failure here is caught inside persistInfoQoodos, so the glory keys below are still
        // written.
        persistInfoQoodos(infoQoodos);

        // When checked, the IP, login and Base64 form of the password are stored; when unchecked,
        // all three are blanked, so turning it off drops the saved credentials.
        if (gloryCheack.isSelected()) {
            config.setProperty("module.glory", "yes");
            config.setProperty("module.glory.ip", ipGloryText.getText());
            config.setProperty("module.glory.login", loginGloryText.getText());
            // getBytes uses the platform default charset, the same one new String uses in
            // loadInfoGlory, so the round trip holds only on machines with matching defaults.
            config.setProperty("module.glory.password", new Base64Encoder().encode(passwordTextGlory.getText().getBytes()));
        } else {
            config.setProperty("module.glory", "no");
            config.setProperty("module.glory.ip", "");
            config.setProperty("module.glory.login", "");
            config.setProperty("module.glory.password", "");
        }
    }

    /**
     * Turns a possibly null combo selection into text: null gives "", anything else its toString.
     */
    private String comboValue(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jPanelAlloResto = new javax.swing.JPanel();
        alloResto = new javax.swing.JCheckBox();
        jPanelCommandesOnLine = new javax.swing.JPanel();
        ordersOnLineCheack = new javax.swing.JCheckBox();
        idText = new javax.swing.JTextField();
        jPanelGestionStock = new javax.swing.JPanel();
        gestionStock = new javax.swing.JCheckBox();
        jPanelKitchen = new javax.swing.JPanel();
        kitchenComposite = new javax.swing.JCheckBox();
        jPanelKitchenDB = new javax.swing.JPanel();
        labelIPMysql = new javax.swing.JLabel();
        hostname = new javax.swing.JTextField();
        labelPort = new javax.swing.JLabel();
        port_db = new javax.swing.JTextField();
        jPanelKitchenDB2 = new javax.swing.JPanel();
        labelNameDB = new javax.swing.JLabel();
        name_db = new javax.swing.JTextField();
        labelUserDB = new javax.swing.JLabel();
        user_name_db = new javax.swing.JTextField();
        labelPWDDB = new javax.swing.JLabel();
        password_db = new javax.swing.JPasswordField();
        jPanelCleDallas = new javax.swing.JPanel();
        fingerPrint = new javax.swing.JCheckBox();
        jPaneBornes = new javax.swing.JPanel();
        bornes = new javax.swing.JCheckBox();
        jPanelCourse = new javax.swing.JPanel();
        courses = new javax.swing.JCheckBox();
        jPanelQoodos = new javax.swing.JPanel();
        qoodos = new javax.swing.JCheckBox();
        jPanelInfoQoodos = new javax.swing.JPanel();
        panelIdClient = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        username = new javax.swing.JTextField();
        panelSecretClient = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        password = new javax.swing.JTextField();
        panelIdDevice = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        device_id = new javax.swing.JTextField();
        gloryPanel = new javax.swing.JPanel();
        gloryCheack = new javax.swing.JCheckBox();
        gloryInfoPanel = new javax.swing.JPanel();
        ipAdresse = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        ipGloryText = new javax.swing.JTextField();
        loginPanel = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        loginGloryText = new javax.swing.JTextField();
        passwordPanel = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        passwordTextGlory = new javax.swing.JTextField();

        setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        setPreferredSize(new java.awt.Dimension(600, 450));
        setLayout(new java.awt.BorderLayout());

        // The vertical scroll bar is always shown, even when every row fits.
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Each row panel below is 900 wide, the same as this container, so the left-aligned
        // FlowLayout puts every row on its own line.
        jPanel1.setPreferredSize(new java.awt.Dimension(900, 450));
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jPanelAlloResto.setPreferredSize(new java.awt.Dimension(900, 30));
        jPanelAlloResto.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        alloResto.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        alloResto.setText("Allo Resto");
        alloResto.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                alloRestoItemStateChanged(evt);
            }
        });
        alloResto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alloRestoActionPerformed(evt);
            }
        });
        jPanelAlloResto.add(alloResto);

        jPanel1.add(jPanelAlloResto);

        jPanelCommandesOnLine.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelCommandesOnLine.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        ordersOnLineCheack.setText("Commandes en ligne");
        ordersOnLineCheack.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelCommandesOnLine.add(ordersOnLineCheack);

        idText.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelCommandesOnLine.add(idText);

        jPanel1.add(jPanelCommandesOnLine);

        jPanelGestionStock.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelGestionStock.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        gestionStock.setText("Gestion stock");
        gestionStock.setPreferredSize(new java.awt.Dimension(520, 30));
        jPanelGestionStock.add(gestionStock);

        jPanel1.add(jPanelGestionStock);

        jPanelKitchen.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelKitchen.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        kitchenComposite.setText("Kitchen display composite");
        kitchenComposite.setPreferredSize(new java.awt.Dimension(520, 30));
        // Visibility of the kitchen DB rows is driven by the ChangeListener below; the item
        // listener's handler does nothing.
        kitchenComposite.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                kitchenCompositeItemStateChanged(evt);
            }
        });
        kitchenComposite.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                kitchenCompositeStateChanged(evt);
            }
        });
        jPanelKitchen.add(kitchenComposite);

        jPanel1.add(jPanelKitchen);

        jPanelKitchenDB.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelKitchenDB.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        labelIPMysql.setText("Adresse IP de serveur MySql");
        labelIPMysql.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelKitchenDB.add(labelIPMysql);

        hostname.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelKitchenDB.add(hostname);

        labelPort.setText("Port");
        labelPort.setPreferredSize(new java.awt.Dimension(80, 30));
        jPanelKitchenDB.add(labelPort);

        port_db.setPreferredSize(new java.awt.Dimension(200, 30));
        jPanelKitchenDB.add(port_db);

        jPanel1.add(jPanelKitchenDB);

        jPanelKitchenDB2.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelKitchenDB2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        labelNameDB.setText("Nom de la base des données");
        labelNameDB.setPreferredSize(new java.awt.Dimension(150, 30));
        jPanelKitchenDB2.add(labelNameDB);

        name_db.setPreferredSize(new java.awt.Dimension(150, 30));
        jPanelKitchenDB2.add(name_db);

        labelUserDB.setText("Utilisateur");
        labelUserDB.setPreferredSize(new java.awt.Dimension(80, 30));
        jPanelKitchenDB2.add(labelUserDB);

        user_name_db.setPreferredSize(new java.awt.Dimension(150, 30));
        jPanelKitchenDB2.add(user_name_db);

        labelPWDDB.setText("Mot de passe");
        labelPWDDB.setPreferredSize(new java.awt.Dimension(80, 30));
        jPanelKitchenDB2.add(labelPWDDB);

        password_db.setPreferredSize(new java.awt.Dimension(150, 30));
        jPanelKitchenDB2.add(password_db);

        jPanel1.add(jPanelKitchenDB2);

        jPanelCleDallas.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelCleDallas.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        fingerPrint.setText("Clé d'allas externe ");
        fingerPrint.setPreferredSize(new java.awt.Dimension(520, 30));
        jPanelCleDallas.add(fingerPrint);

        jPanel1.add(jPanelCleDallas);

        jPaneBornes.setPreferredSize(new java.awt.Dimension(900, 40));
        jPaneBornes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        bornes.setText("Gestion des bornes");
        bornes.setPreferredSize(new java.awt.Dimension(520, 30));
        jPaneBornes.add(bornes);

        jPanel1.add(jPaneBornes);

        jPanelCourse.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelCourse.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        courses.setText("Courses");
        courses.setPreferredSize(new java.awt.Dimension(520, 30));
        jPanelCourse.add(courses);

        jPanel1.add(jPanelCourse);

        jPanelQoodos.setPreferredSize(new java.awt.Dimension(900, 40));
        jPanelQoodos.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        qoodos.setText("Qoodos");
        qoodos.setPreferredSize(new java.awt.Dimension(520, 30));
        // The item listener is the one that toggles the account panel; the action handler has no
        // body.
        qoodos.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                qoodosItemStateChanged(evt);
            }
        });
        qoodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                qoodosActionPerformed(evt);
            }
        });
        jPanelQoodos.add(qoodos);

        jPanel1.add(jPanelQoodos);

        jPanelInfoQoodos.setPreferredSize(new java.awt.Dimension(900, 150));
        jPanelInfoQoodos.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        panelIdClient.setPreferredSize(new java.awt.Dimension(850, 40));
        panelIdClient.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Email");
        jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
        panelIdClient.add(jLabel1);

        username.setPreferredSize(new java.awt.Dimension(300, 30));
        panelIdClient.add(username);

        jPanelInfoQoodos.add(panelIdClient);

        panelSecretClient.setPreferredSize(new java.awt.Dimension(850, 40));
        panelSecretClient.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel2.setText("Mot de passe");
        jLabel2.setPreferredSize(new java.awt.Dimension(200, 30));
        panelSecretClient.add(jLabel2);

        password.setPreferredSize(new java.awt.Dimension(300, 30));
        panelSecretClient.add(password);

        jPanelInfoQoodos.add(panelSecretClient);

        panelIdDevice.setPreferredSize(new java.awt.Dimension(850, 40));
        panelIdDevice.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel3.setText("ID Materiel");
        jLabel3.setPreferredSize(new java.awt.Dimension(200, 30));
        panelIdDevice.add(jLabel3);

        device_id.setPreferredSize(new java.awt.Dimension(300, 30));
        panelIdDevice.add(device_id);

        jPanelInfoQoodos.add(panelIdDevice);

        jPanel1.add(jPanelInfoQoodos);

        gloryPanel.setPreferredSize(new java.awt.Dimension(900, 40));
        gloryPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        gloryCheack.setText("Glory (TP)");
        gloryCheack.setPreferredSize(new java.awt.Dimension(520, 30));
        // Toggles gloryInfoPanel whenever the checkbox selection changes.
        gloryCheack.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                gloryCheackItemStateChanged(evt);
            }
        });

        gloryPanel.add(gloryCheack);

        jPanel1.add(gloryPanel);

        // This panel is not hidden in a constructor; loadInfoGlory sets its visibility explicitly
        // on every load.
        gloryInfoPanel.setPreferredSize(new java.awt.Dimension(900, 150));
        gloryInfoPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        ipAdresse.setPreferredSize(new java.awt.Dimension(850, 40));
        ipAdresse.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel9.setText("Adresse IP de serveur");
        jLabel9.setPreferredSize(new java.awt.Dimension(200, 30));
        ipAdresse.add(jLabel9);

        ipGloryText.setPreferredSize(new java.awt.Dimension(300, 30));
        ipAdresse.add(ipGloryText);

        gloryInfoPanel.add(ipAdresse);

        loginPanel.setPreferredSize(new java.awt.Dimension(850, 40));
        loginPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel10.setText("Login");
        jLabel10.setPreferredSize(new java.awt.Dimension(200, 30));
        loginPanel.add(jLabel10);

        loginGloryText.setPreferredSize(new java.awt.Dimension(300, 30));
        loginPanel.add(loginGloryText);

        gloryInfoPanel.add(loginPanel);

        passwordPanel.setPreferredSize(new java.awt.Dimension(850, 40));
        passwordPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel11.setText("Mot de passe");
        jLabel11.setPreferredSize(new java.awt.Dimension(200, 30));
        passwordPanel.add(jLabel11);

        passwordTextGlory.setPreferredSize(new java.awt.Dimension(300, 30));
        passwordPanel.add(passwordTextGlory);

        gloryInfoPanel.add(passwordPanel);

        jPanel1.add(gloryInfoPanel);

        jScrollPane1.setViewportView(jPanel1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void alloRestoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_alloRestoActionPerformed
    }//GEN-LAST:event_alloRestoActionPerformed

    private void alloRestoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_alloRestoItemStateChanged
    }//GEN-LAST:event_alloRestoItemStateChanged

    /**
     * Shows the account panel on SELECTED and hides it on DESELECTED; it runs both for user clicks
     * and for setSelected calls that change state.
     */
    private void qoodosItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_qoodosItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jPanelInfoQoodos.setVisible(true);
        } else {
            jPanelInfoQoodos.setVisible(false);
        }

    }//GEN-LAST:event_qoodosItemStateChanged

    /**
     * Same show/hide rule as the Qoodos panel, applied to the glory details.
     */
    private void gloryCheackItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_gloryCheackItemStateChanged

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            gloryInfoPanel.setVisible(true);
        } else {
            gloryInfoPanel.setVisible(false);
        }
    }//GEN-LAST:event_gloryCheackItemStateChanged

    private void kitchenCompositeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_kitchenCompositeItemStateChanged
     
    }//GEN-LAST:event_kitchenCompositeItemStateChanged

    /**
     * A ChangeEvent fires for any button model change, including rollover and press, not only
     * selection; reading isSelected each time keeps both rows in line with the actual selection.
     */
    private void kitchenCompositeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_kitchenCompositeStateChanged

        jPanelKitchenDB.setVisible(kitchenComposite.isSelected());
        jPanelKitchenDB2.setVisible(kitchenComposite.isSelected());
    }//GEN-LAST:event_kitchenCompositeStateChanged

    private void qoodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_qoodosActionPerformed
    }//GEN-LAST:event_qoodosActionPerformed


    /**
     * Saves the account through dlSystem; a BasicException is logged and reported in an error
     * notification with its message, then swallowed so the caller carries on.
     */
    private void persistInfoQoodos(InfoQoodos infoQoodos) {
        try {
            dlSystem.persistInfoQoodos(infoQoodos);

        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            // The notification gets a new, unshown JFrame as owner and is centred, with 5000 as
            // its display duration argument.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Le compte Qoodos n'a pas été enregistré : " + ex.getMessage(), 5000, NPosition.CENTER);
        }

    }

    /**
     * Reads the account from dlSystem, caches it in infoQoodos and fills the Email and device
     * fields, masking the password.
     */
    private void loadInfoQoodos() {

        try {
            // If this call throws, the assignment never happens and infoQoodos keeps the account
            // from any earlier load.
            infoQoodos = dlSystem.getInfoQoodos();
            if (infoQoodos != null) {
                username.setText(infoQoodos.getUsername());
                device_id.setText(infoQoodos.getDevice_id());
                // With no stored password the field keeps its current text, so saveProperties only
                // sets a password if that text is real.
                if (infoQoodos.getPassword() != null) {
                    String client_secret_val = "";
                    // One asterisk per stored character: a password "abc" becomes "***", which
                    // saveProperties then recognises as unchanged.
                    for (int i = 0; i < infoQoodos.getPassword().length(); i++) {
                        client_secret_val += "*";
                    }
                    password.setText(client_secret_val); //dissimuler le mot de passe
                }

            }

        } catch (BasicException ex) {
            // A read failure is only logged; the fields keep their previous content and no
            // notification is shown.
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    /**
     * Fills the glory checkbox and fields from the config and sets the detail panel's visibility
     * directly instead of relying on the item event.
     */
    private void loadInfoGlory(AppConfig config) {

        if (config.getProperty("module.glory") != null) {
            if ("yes".equals(config.getProperty("module.glory"))) {
                gloryCheack.setSelected(true);
                ipGloryText.setText(config.getProperty("module.glory.ip"));
                loginGloryText.setText(config.getProperty("module.glory.login"));
                // Reverses the Base64 encoding done in saveProperties, turning the stored text
                // back into the typed password with the default charset.
                passwordTextGlory.setText(new String(new Base64Encoder().decode(config.getProperty("module.glory.password"))));

                // Set explicitly because setSelected fires no item event when the box is already
                // checked, which would leave the panel's state unchanged.
                gloryInfoPanel.setVisible(true);
            } else {
                gloryCheack.setSelected(false);
                gloryInfoPanel.setVisible(false);
            }
        } else {
            // A missing key counts as off; the fields are left as they are, only hidden.
            gloryCheack.setSelected(false);
            gloryInfoPanel.setVisible(false);

        }

    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox alloResto;
    private javax.swing.JCheckBox bornes;
    private javax.swing.JCheckBox courses;
    private javax.swing.JTextField device_id;
    private javax.swing.JCheckBox fingerPrint;
    private javax.swing.JCheckBox gestionStock;
    private javax.swing.JCheckBox gloryCheack;
    private javax.swing.JPanel gloryInfoPanel;
    private javax.swing.JPanel gloryPanel;
    private javax.swing.JTextField hostname;
    private javax.swing.JTextField idText;
    private javax.swing.JPanel ipAdresse;
    private javax.swing.JTextField ipGloryText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPaneBornes;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelAlloResto;
    private javax.swing.JPanel jPanelCleDallas;
    private javax.swing.JPanel jPanelCommandesOnLine;
    private javax.swing.JPanel jPanelCourse;
    private javax.swing.JPanel jPanelGestionStock;
    private javax.swing.JPanel jPanelInfoQoodos;
    private javax.swing.JPanel jPanelKitchen;
    private javax.swing.JPanel jPanelKitchenDB;
    private javax.swing.JPanel jPanelKitchenDB2;
    private javax.swing.JPanel jPanelQoodos;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JCheckBox kitchenComposite;
    private javax.swing.JLabel labelIPMysql;
    private javax.swing.JLabel labelNameDB;
    private javax.swing.JLabel labelPWDDB;
    private javax.swing.JLabel labelPort;
    private javax.swing.JLabel labelUserDB;
    private javax.swing.JTextField loginGloryText;
    private javax.swing.JPanel loginPanel;
    private javax.swing.JTextField name_db;
    private javax.swing.JCheckBox ordersOnLineCheack;
    private javax.swing.JPanel panelIdClient;
    private javax.swing.JPanel panelIdDevice;
    private javax.swing.JPanel panelSecretClient;
    /**
     * A plain text field, so the masked value written by loadInfoQoodos is visible as asterisks
     * and anything typed is shown in clear.
     */
    private javax.swing.JTextField password;
    private javax.swing.JPanel passwordPanel;
    /**
     * Holds the decoded glory password as visible text; saveProperties encodes it again on save.
     */
    private javax.swing.JTextField passwordTextGlory;
    private javax.swing.JPasswordField password_db;
    private javax.swing.JTextField port_db;
    private javax.swing.JCheckBox qoodos;
    private javax.swing.JTextField user_name_db;
    private javax.swing.JTextField username;
    // End of variables declaration//GEN-END:variables
}
