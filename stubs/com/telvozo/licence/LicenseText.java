/*
 * Stand-in for the licence library's licence text (the library and its licence server can't be had).
 * The program runs unlicensed: AppLocal.licenseText stays null. Only a test's own call creates one.
 */
package com.telvozo.licence;

import java.util.Date;

public class LicenseText {

    private final long licenseID;
    private final String userCompany;
    private final String userEMail;
    private final String userFullName;
    private final String activationID;
    private final long licenseGenerationDateTime;
    private final Date licenseExpireDate;
    private final String licenseValidProductEdition;
    private final String licenseValidProductVersion;

    public LicenseText(long licenseID, String userCompany, String userEMail, String userFullName, String activationID,
            long licenseGenerationDateTime, Date licenseExpireDate, String licenseValidProductEdition, String licenseValidProductVersion) {
        this.licenseID = licenseID;
        this.userCompany = userCompany;
        this.userEMail = userEMail;
        this.userFullName = userFullName;
        this.activationID = activationID;
        this.licenseGenerationDateTime = licenseGenerationDateTime;
        this.licenseExpireDate = licenseExpireDate;
        this.licenseValidProductEdition = licenseValidProductEdition;
        this.licenseValidProductVersion = licenseValidProductVersion;
    }

    public long getLicenseID() {
        return licenseID;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public String getUserEMail() {
        return userEMail;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getActivationID() {
        return activationID;
    }

    public long getLicenseGenerationDateTime() {
        return licenseGenerationDateTime;
    }

    public Date getLicenseExpireDate() {
        return licenseExpireDate;
    }

    public String getLicenseValidProductEdition() {
        return licenseValidProductEdition;
    }

    public String getLicenseValidProductVersion() {
        return licenseValidProductVersion;
    }
}
