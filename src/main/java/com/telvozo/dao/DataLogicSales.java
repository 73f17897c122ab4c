package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;

import fr.brivevio.norm.beans.Duplicata;
import fr.brivevio.norm.beans.EnteteInfo;

import java.util.Date;
import java.util.List;

public class DataLogicSales extends BeanFactoryDataSingle {

    public List<TaxInfo> getTaxes() throws BasicException {
        return s.list("SELECT name, rate FROM taxes ORDER BY rate", dr -> new TaxInfo(dr.getString(1), dr.getDouble(2)));
    }

    private static final SerializerRead PRINTER_READ = dr -> new PrinterInfo(dr.getInt(1), dr.getString(2), dr.getString(3), dr.getInt(4));

    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return (PrinterInfo) s.find("SELECT id, name, ip, number FROM printers WHERE id = ?", PRINTER_READ, id);
    }

    public List<PrinterInfo> getPrintersLabel() throws BasicException {
        return s.list("SELECT id, name, ip, number FROM printers WHERE label = TRUE ORDER BY id", PRINTER_READ);
    }

    public MarqueNFC getMarqueNF() throws BasicException {
        return (MarqueNFC) s.find("SELECT company, adresse1, zip_code, city, country, siret, code_naf, intra_tva, email, tel FROM marque_nf ORDER BY id",
                dr -> new MarqueNFC(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4), dr.getString(5), dr.getString(6),
                        dr.getString(7), dr.getString(8), dr.getString(9), dr.getString(10)));
    }

    public void saveMarqueNF(MarqueNFC m) throws BasicException {
        s.insert("INSERT INTO marque_nf (company, adresse1, zip_code, city, country, siret, code_naf, intra_tva, email, tel) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                m.getCompany(), m.getAdresse1(), m.getZipCode(), m.getCity(), m.getCountry(), m.getSiret(), m.getCodeNAF(), m.getIntraTVA(), m.getEmail(), m.getTel());
    }

    // impression number of the next duplicate of a ticket: 1 for the first one
    public long getNumberPrintDuplicata(String idTicket, String type) throws BasicException {
        Integer count = (Integer) s.find("SELECT COUNT(*) FROM duplicata WHERE id_ticket = ? AND type = ?", dr -> dr.getInt(1), idTicket, type);
        return count + 1;
    }

    public void saveDuplicata(Duplicata d) throws BasicException {
        s.insert("INSERT INTO duplicata (ticket_id, id_ticket, type, id_user, num_doc, impression_number, date_print) VALUES (?, ?, ?, ?, ?, ?, ?)",
                d.getTicketId(), d.getIdTicket(), d.getType(), d.getIdUser(), d.getNumDoc(), d.getImpression_Number(), new Date());
    }

    public void savePrint(String idTicket, String type, int numOrder) throws BasicException {
        s.insert("INSERT INTO prints (id_ticket, numero_order, type, date_print) VALUES (?, ?, ?, ?)", idTicket, numOrder, type, new Date());
    }

    // the last NF525 header of a ticket (its sale, or its note while pending); a header saved without the company
    // takes the one of marque_nf
    public EnteteInfo getEnteteByTicket(String idTicket, boolean paid) throws BasicException {
        return (EnteteInfo) s.find("SELECT e.id, e.numDoc, e.versionSoft, e.nbPrint, COALESCE(e.company, m.company), COALESCE(e.address, m.adresse1), "
                + "COALESCE(e.zipCode, m.zip_code), COALESCE(e.city, m.city), COALESCE(e.country, m.country), COALESCE(e.siret, m.siret), "
                + "COALESCE(e.codeNAF, m.code_naf), COALESCE(e.tvaIntra, m.intra_tva), e.timestampGDH, e.typeOperation, e.nb_lines, e.ticket, "
                + "e.header, e.footr, e.statutTicket, e.signature FROM entete e LEFT JOIN marque_nf m ON m.id = (SELECT MIN(id) FROM marque_nf) "
                + "WHERE e.ticket = ? ORDER BY e.document_id DESC", EnteteInfo.getSerializerRead(), idTicket);
    }

    public void saveNbrLines(String idTicket, int nbLines) throws BasicException {
        s.exec("UPDATE entete SET nb_lines = ? WHERE ticket = ? AND document_id = (SELECT MAX(document_id) FROM entete WHERE ticket = ?)",
                nbLines, idTicket, idTicket);
    }

    public void addNbPrint(String idTicket) throws BasicException {
        s.exec("UPDATE entete SET nbPrint = nbPrint + 1 WHERE ticket = ? AND document_id = (SELECT MAX(document_id) FROM entete WHERE ticket = ?)",
                idTicket, idTicket);
    }

    // the kitchen screens, reached over RMI at their ip
    public List<PrinterInfo> getDisplayKitchens() throws BasicException {
        return s.list("SELECT id, name, ip FROM display_kitchens ORDER BY id", dr -> new PrinterInfo(dr.getInt(1), dr.getString(2), dr.getString(3), 0));
    }
}
