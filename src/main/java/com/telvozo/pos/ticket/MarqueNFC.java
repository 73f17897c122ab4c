/*
 * Holds the company details printed on receipts, set once by the constructor and read through
 * getters. fetchOrStore reads the stored record through DataLogicSales; when there is none, it
 * builds a default, saves it and returns it. After a successful first call, later calls return the
 * stored record instead of building a new one.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;

// the company that runs the point of sale, as printed on the NF525 receipts
public class MarqueNFC {

    private String company;
    private String adresse1;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String intraTVA;
    private String email;
    private String tel;

    public MarqueNFC(String company, String adresse1, String zipCode, String city, String country, String siret, String codeNAF,
            String intraTVA, String email, String tel) {
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.intraTVA = intraTVA;
        this.email = email;
        this.tel = tel;
    }

    // the company of the database; on the first call it is created from the licence holder (empty without a licence)
    public static MarqueNFC fetchOrStore(DataLogicSales dlSales) throws BasicException {
        MarqueNFC marque = dlSales.getMarqueNF();
        // A null from getMarqueNF is the only case that builds a default. A stored record is
        // returned as read, even when its fields are blank.
        if (marque == null) {
            // Only the company name and email come from the licence, each checked for null on its
            // own. Country is "France", and every other field is an empty string.
            marque = new MarqueNFC(AppLocal.licenseText != null ? AppLocal.licenseText.getUserCompany() : "", "", "", "", "France", "", "", "",
                    AppLocal.licenseText != null ? AppLocal.licenseText.getUserEMail() : "", "");
            // The default is saved before it is returned. If the save throws a BasicException, it
            // propagates and nothing is returned.
            dlSales.saveMarqueNF(marque);
        }
        return marque;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getSiret() {
        return siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public String getIntraTVA() {
        return intraTVA;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }
}
