/*
 * Manages the till of this machine, keyed by AppLocal.token. ouvrir runs at startup and after each
 * close: it creates the till row on the first start and asks for an opening float when the till is
 * not open. cloturer asks for the counted float, records the close, writes the CSV export of the
 * period and then calls ouvrir, so each close leads straight to a new opening prompt. Amounts come
 * from demanderMontant, whose dialog does not block; it runs an ActionMontant later on the FX
 * thread. Without a token, ouvrir does nothing and existe refuses.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.config.HibernateUtils;
import fr.brivevio.procaisse.dao.entities.CaisseInfo;
import fr.brivevio.procaisse.dao.entities.User;
import fr.brivevio.procaisse.dao.impl.CaisseInfoDao;
import fr.brivevio.procaisse.orders.export.ExportGeneratorHelper;
import fr.brivevio.procaisse.orders.export.ModelRowItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.TextInputDialog;

import javax.swing.JFrame;

import org.hibernate.Transaction;

/**
 * The till of this machine (one row per machine.token): opened with a float at start, closed with the counted float
 * and the sales export of its period written as a CSV file in the data folder.
 */
class GestionCaisse {

    /**
     * The work done with an entered amount; the exceptions it may throw are logged by
     * demanderMontant.
     */
    interface ActionMontant {

        void run(double montant) throws BasicException, IOException;
    }

    // false, with a message, when machine.token names no till
    static boolean existe() {
        if (AppLocal.token == null) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Aucune caisse : machine.token n'est pas défini.", 3000, NPosition.BOTTOM_RIGHT);
        }
        return AppLocal.token != null;
    }

    // at start: the till is created on the first start; a closed till asks its opening float
    static void ouvrir(AppView app) throws BasicException {
        // Unlike existe, a missing token returns here without any message.
        if (AppLocal.token == null) {
            return;
        }
        Session s = ((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales")).getCurrentSession();
        // The row is created through the sales session with plain SQL; every later read of the
        // till goes through CaisseInfoDao.
        if (s.find("SELECT id FROM caisse WHERE token = ?", dr -> dr.getInt(1), AppLocal.token) == null) {
            s.insert("INSERT INTO caisse (token) VALUES (?)", AppLocal.token);
        }
        // A till that is still open, for example after a restart, asks for nothing.
        if (!new CaisseInfoDao().findByToken(AppLocal.token).isOuverte()) {
            demanderMontant("Ouverture de caisse", "Fond de caisse à l'ouverture", fond -> {
                CaisseInfoDao dao = new CaisseInfoDao();
                // The row is read again inside the callback, because the callback runs only after
                // the dialog closes.
                CaisseInfo caisse = dao.findByToken(AppLocal.token);
                caisse.setDateOpen(new Date());
                caisse.setFondCaisse(fond);
                caisse.setUser_open(utilisateur(app));
                Transaction tx = dao.beginTransaction();
                dao.doOpenCaisse(caisse);
                tx.commit();
            });
        }
    }

    // "Clôture": the counted float closes the till, the sales of its period are exported, the next float is asked
    static void cloturer(AppView app) {
        // The token is not checked here; Controller calls existe before cloturer.
        if (!new CaisseInfoDao().findByToken(AppLocal.token).isOuverte()) {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "La caisse n'est pas ouverte.", 3000, NPosition.BOTTOM_RIGHT);
            return;
        }
        demanderMontant("Clôture de caisse", "Fond de caisse compté", fond -> {
            CaisseInfoDao dao = new CaisseInfoDao();
            CaisseInfo caisse = dao.findByToken(AppLocal.token);
            // The close date is set before the export, so the export covers exactly dateOpen to
            // dateClose.
            caisse.setDateClose(new Date());
            caisse.setFondClose(fond);
            caisse.setUser_close(utilisateur(app));
            Transaction tx = dao.beginTransaction();
            dao.doCloseCaisse(caisse);
            tx.commit();
            // The close is already committed, so a failed export does not undo it; the user sees
            // the error message instead.
            try {
                File file = exporter(app, caisse.getDateOpen(), caisse.getDateClose());
                new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Caisse clôturée, export : " + file.getName(), 5000, NPosition.BOTTOM_RIGHT);
            } catch (IOException | BasicException ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Caisse clôturée, l'export a échoué : " + ex.getMessage(), 5000, NPosition.BOTTOM_RIGHT);
            }
            // Runs even when the export fails, so the next opening float is always asked for.
            ouvrir(app);
        });
    }

    /**
     * Each page of the export is written as its key on one line, then the header, then one CSV
     * line per row. Pages of 3 and 0 rows give: key, header, 3 rows, key, header.
     */
    static File exporter(AppView app, Date dateOpen, Date dateClose) throws IOException, BasicException {
        ExportGeneratorHelper export = new ExportGeneratorHelper(dateOpen, dateClose);
        export.setIsForClosedCaisse(true);
        export.setDlSales((DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales"));
        export.setDlStats((DataLogicStats) app.getBean("com.telvozo.dao.DataLogicStats"));
        export.loadData();
        StringBuilder csv = new StringBuilder();
        for (Map.Entry<String, List<ModelRowItem>> page : export.getPages().entrySet()) {
            csv.append(page.getKey()).append('\n').append(ModelRowItem.CSV_HEADER).append('\n');
            for (ModelRowItem row : page.getValue()) {
                csv.append(row.toCsv()).append('\n');
            }
        }
        // The name is made of cloture_, the token, and dateClose formatted as yyyyMMdd_HHmmss, so
        // two closes in the same second would share a name.
        File file = new File(AppLocal.DATA_FOLDER, "cloture_" + AppLocal.token + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateClose) + ".csv");
        // Creates the data folder when it is missing.
        file.getParentFile().mkdirs();
        // Files.writeString writes UTF-8 and replaces any file of the same name.
        Files.writeString(file.toPath(), csv);
        return file;
    }

    /**
     * Loads the logged-in user as a Hibernate entity in a session that try-with-resources closes,
     * so the returned User is detached.
     */
    private static User utilisateur(AppView app) {
        try (org.hibernate.Session session = HibernateUtils.getSession()) {
            return session.get(User.class, app.getAppUserView().getUser().getId());
        }
    }

    // asks an amount; a wrong one is asked again, cancel does nothing. The work runs after the event that closed the
    // dialog (Return closes it inside the window's key event, which must not run the database work)
    private static void demanderMontant(String title, String text, ActionMontant action) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(title);
        dialog.setHeaderText(text);
        dialog.setOnHidden(e -> Platform.runLater(() -> {
            // A null result means the dialog was cancelled.
            if (dialog.getResult() == null) {
                return;
            }
            try {
                // A comma is accepted as the decimal separator, so "12,50" becomes 12.5.
                action.run(Double.parseDouble(dialog.getResult().replace(',', '.')));
            } catch (NumberFormatException ex) {
                // Text that does not parse, such as "12a", opens a new dialog with the same title;
                // there is no limit on retries.
                demanderMontant(title, text, action);
            } catch (BasicException | IOException ex) {
                // Other failures are only logged, and the dialog is not shown again.
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }));
        dialog.show();
    }
}
