/*
 * Shows a cash-drawer summary popup: a running balance label plus one tile per payment line and,
 * when present, a tile for money taken out. initializer fetches the sales data bean from the app
 * view, computes the balance from turnover, the drawer's starting float and the outgoing total,
 * then calls loadFondCaisse to build the tiles into pane_main. The app field must be set by an
 * init overload before initializer runs.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.interfaces.RootController;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.PaymentLine;

import fr.brivevio.procaisse.dao.entities.CaisseInfo;

import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class FondCaisseController implements RootController {

    @FXML
    FlowPane pane_main;

    @FXML
    Label label_turnover;

    private AppView app;

    private DataLogicSales dlSales;

    /**
     * Replaced on every loadFondCaisse call by a fresh query.
     */
    private List<PaymentLine> payments;

    private Stage stage;
    /**
     * Total of money taken out of the drawer; set in initializer before loadFondCaisse reads it.
     */
    private double course;

    public FondCaisseController() {

    }

    private void loadFondCaisse() throws BasicException {
        payments = dlSales.loadPayment();

        // Each tile is 100 wide and 110 high, split 60/40 between icon button (66) and text label
        // (44).
        for (PaymentLine payment : payments) {
            try {
                GridPane panePayment = new GridPane();
                panePayment.setPrefWidth(100.0);
                panePayment.getStyleClass().add("bg-white");
                panePayment.setPrefHeight(110.0);
                panePayment.setHgap(5.0);
                panePayment.setVgap(5.0);
                Button btnPayment = new Button();
                btnPayment.setPrefHeight(panePayment.getPrefHeight() * 0.6);
                btnPayment.setPrefWidth(panePayment.getPrefWidth());
                btnPayment.getStyleClass().add("bg-c91ead");
                // Payment types outside these cases get no icon, but their tile and label are
                // still added.
                switch (payment.getM_PaymentType()) {
                    case "Espece":
                        Image imageCash = new Image(this.getClass().getResource("/com/telvozo/images/change.png").toExternalForm());
                        btnPayment.setGraphic(new ImageView(imageCash));
                        break;
                    case "CB":
                        Image imagebCb = new Image(this.getClass().getResource("/com/telvozo/images/carteB.png").toExternalForm());
                        btnPayment.setGraphic(new ImageView(imagebCb));
                        break;
                    case "Ticket Resto":
                        Image imageTr = new Image(this.getClass().getResource("/com/telvozo/images/ticketResto.png").toExternalForm());
                        btnPayment.setGraphic(new ImageView(imageTr));
                        break;
                    case "cashdro":
                        Image imageCashDro = new Image(this.getClass().getResource("/com/telvozo/images/cashdro.png").toExternalForm());
                        btnPayment.setGraphic(new ImageView(imageCashDro));
                        break;
                    case "Debit":
                        // Only this case goes through toURI, which is where URISyntaxException can
                        // arise, and it scales the image to 30x30 while the others keep their
                        // natural size.
                        Image imageDebit = new Image(getClass().getResource("/com/telvozo/images/debit-card.png").toURI().toString(), 30, 30, false, false);
                        btnPayment.setGraphic(new ImageView(imageDebit));
                        break;
                    case "Avoir":
                        Image imageFree = new Image(this.getClass().getResource("/com/telvozo/images/avoir.png").toExternalForm());
                        btnPayment.setGraphic(new ImageView(imageFree));
                        break;
                    case "cheque":
                        Image imageCheque = new Image(this.getClass().getResource("/com/telvozo/images/check.png").toExternalForm());
                        btnPayment.setGraphic(new ImageView(imageCheque));
                        break;
                }

                Label labelPayment = new Label();
                labelPayment.setPrefHeight(panePayment.getPrefHeight() * 0.4);
                labelPayment.setPrefWidth(panePayment.getPrefWidth());
                labelPayment.setAlignment(Pos.CENTER);
                labelPayment.setTextAlignment(TextAlignment.CENTER);
                labelPayment.setWrapText(true);
                String namePayment = payment.getM_PaymentType();
                // A positive value reads as cashed in; zero or negative reads as paid out.
                if (namePayment.equals("Avoir")) {
                    if (payment.getM_PaymentValue() > 0) {
                        namePayment += " Encaissé";
                    } else {
                        namePayment += " Décaissé";
                    }
                }
                labelPayment.setText(namePayment + "\n" + Formats.CURRENCY.formatValue(payment.getM_PaymentValue()));
                panePayment.add(btnPayment, 0, 0);
                panePayment.add(labelPayment, 0, 1);
                pane_main.getChildren().add(panePayment);
            } catch (URISyntaxException ex) {
                Logger.getLogger(FondCaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // A zero total adds no tile; otherwise the value is shown with a leading minus, e.g. 30
        // appears as "-" followed by the formatted 30.
        if (course != 0.0) {
            GridPane paneCourse = new GridPane();
            paneCourse.setPrefWidth(100.0);
            paneCourse.setPrefHeight(110.0);
            paneCourse.setHgap(5.0);
            paneCourse.setVgap(5.0);

            Label labelCourse = new Label();
            labelCourse.setPrefHeight(paneCourse.getPrefHeight() * 0.6);
            labelCourse.setPrefWidth(paneCourse.getPrefWidth());
            labelCourse.setAlignment(Pos.CENTER);
            labelCourse.setTextAlignment(TextAlignment.CENTER);
            labelCourse.setText("Sortie");
            labelCourse.getStyleClass().add("bg-c91ead");

            Label valueCourse = new Label();
            valueCourse.setPrefHeight(paneCourse.getPrefHeight() * 0.4);
            valueCourse.setPrefWidth(paneCourse.getPrefWidth());
            valueCourse.setAlignment(Pos.CENTER);
            valueCourse.setTextAlignment(TextAlignment.CENTER);
            valueCourse.setText("-" + Formats.CURRENCY.formatValue(course));
            paneCourse.add(labelCourse, 0, 0);
            paneCourse.add(valueCourse, 0, 1);

            pane_main.getChildren().add(paneCourse);
        }

    }

    public void closePopUp() {
        stage.close();
    }

    private void initializer() {
        try {
            // app must be non-null here, so init(Stage) only works when app was set earlier.
            dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
            // Balance is turnover plus starting float minus outgoing total; turnover 500, float
            // 100 and outgoing 30 give 570.
            double turnover = dlSales.getCA();
            CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
            // Must be fetched before loadFondCaisse, which decides from course whether to add the
            // outgoing tile.
            course = dlSales.getTotalCourses();
            turnover += caisse.getFondCaisse();
            turnover -= course;
            label_turnover.setText(Formats.CURRENCY.formatValue(turnover));
            loadFondCaisse();
        } catch (BasicException ex) {
            Logger.getLogger(FondCaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void init(Stage mStage
    ) {
        stage = mStage;
        initializer();
    }

    @Override
    public void init(Stage mStage, Object app
    ) {
        stage = mStage;
        this.app = (AppView) app;
        initializer();
    }

    @Override
    public void init(Stage mStage, Object... objects
    ) {
        stage = mStage;
        if (objects != null) {
            for (Object object : objects) {
                // Only AppView arguments are used and the last one wins; other objects are
                // ignored.
                if (object instanceof AppView) {
                    app = (AppView) object;
                }
            }
        }

        initializer();
    }
}
