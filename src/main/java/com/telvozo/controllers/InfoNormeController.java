/*
 * Fills a popup's labels with license details from AppLocal.licenseText and a certificate logo
 * sized to the screen, and closes that popup on request. Each init overload stores the JavaFX
 * stage, plus a Swing JDialog if one is among its arguments, then runs initializer. closePopUp
 * later closes whichever host was stored, preferring the stage.
 */
package com.telvozo.controllers;

import com.telvozo.components.interfaces.RootController;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import javax.swing.JDialog;

public class InfoNormeController implements RootController
{

    /**
     * Shared by all instances; formats the license generation time as day/month/year.
     */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    @FXML Label name;
    @FXML Label licence;
    @FXML Label date_licence;
    @FXML Label utilisation_licence;
    @FXML Label version;
    @FXML Label publish_date;
    @FXML Label logo_certificat;
    @FXML Label num_certificat;
    @FXML Label date_certificat;

    private Stage stage;
    private JDialog dialog;

    /**
     * Default constructor
     */
    public InfoNormeController()
    {
    }

    /**
     * The dialog is disposed only when the stage is null; with neither set, nothing happens.
     */
    public void closePopUp()
    {
        if (stage != null)
        {
            stage.close();
        }
        else if (dialog != null)
        {
            dialog.dispose();
        }
    }

    private void initializer()
    {
        try
        {
            // 0.70 × 0.45 × 0.80 = 0.252 of the screen height, so a 1080 px screen gives a logo
            // about 272 px tall.
            double heightImage = AppVarUtils.getScreenDimension().getHeight() * 0.70 * 0.45 * 0.80;
            name.setText(AppLocal.licenseText.getUserCompany());
            licence.setText(String.valueOf(AppLocal.licenseText.getLicenseID()));
            date_licence.setText(dateFormatter.format(AppLocal.licenseText.getLicenseGenerationDateTime()));
            Date date_creation = new Date(AppLocal.licenseText.getLicenseGenerationDateTime());
            Date current_date = new Date();
            long diff = current_date.getTime() - date_creation.getTime();
            // toDays truncates, so 47 hours since license generation shows as 1 day.
            long licence_days = TimeUnit.MILLISECONDS.toDays(diff);
            utilisation_licence.setText(licence_days + " jour(s) passé(s)");
            version.setText("5.0.14");
            num_certificat.setText("N° XXXXXX");
            date_certificat.setText("Délivré le XX/XX/XXXX");

            // A malformed resource URI goes to the catch; labels already set keep their text and
            // the logo stays empty.
            Image image_logo = new Image(getClass().getResource("/com/telvozo/images/logo_certificat.png").toURI().toString());
            ImageView view_logo = new ImageView();
            view_logo.setImage(image_logo);
            view_logo.setFitHeight(heightImage);
            view_logo.setPreserveRatio(true);
            view_logo.setSmooth(true);
            view_logo.setCache(true);
            logo_certificat.setGraphic(view_logo);
        }
        catch(URISyntaxException ex)
        {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    @Override
    public void init(Stage mStage)
    {
        stage = mStage;
        initializer();
    }

    @Override
    public void init(Stage mStage, Object object)
    {
        stage = mStage;
        if (object instanceof JDialog)
        {
            dialog = (JDialog)object;
        }

        initializer();
    }

    @Override
    public void init(Stage mStage, Object... objects)
    {
        stage = mStage;
        // When several JDialogs are passed, the last one is kept.
        for (Object object : objects)
        {
            if (object instanceof JDialog)
            {
                dialog = (JDialog)object;
            }
        }

        initializer();
    }

}
