/*
 * Holds one ticket's header record: seller identity, document number, operation type, line count,
 * timestamp, ticket text, status and signature, optionally with a grand-total record. Rows are
 * built from a DataRead by the two SerializerRead factories, which map columns 1–20 (and 21–30 for
 * the totals) to constructor arguments by position. getEmprinteWithoutPreviousSignature turns the
 * totals, timestamp, numDoc and typeOperation into one comma-separated string. The other string
 * methods render the fields for column lists, logs and integrity error messages. Every field has a
 * setter except grandTotalTicket, which only the longer constructor assigns.
 */
package fr.brivevio.norm.beans;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnteteInfo {
    private String id;
    private String numDoc;
    private String versionSoft;
    private int nbPrint;
    private String company;
    private String address;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String tvaIntra;
    private String typeOperation;
    private int nb_lines;
    private Date timestampGDH;
    private String ticket;
    private String header;
    private String footr;
    private String statutTicket;
    private String signature;

    /**
     * Stays null after the 20-argument constructor, and there is no setter.
     * getEmprinteWithoutPreviousSignature dereferences it, so call that method only on objects
     * from the 21-argument constructor or from getSerializerReadWithGrandTotal.
     */
    private GrandTotalTicket grandTotalTicket;

    /**
     * Argument order differs from field order: timestampGDH comes before typeOperation, and
     * statutTicket comes before the signature argument. Both serializer readers depend on this
     * exact order.
     */
    public EnteteInfo(String id, String numDoc, String versionSoft, int nbPrint, String company, String address, String zipCode, String city, String country, String siret, String codeNAF, String tvaIntra, Date timestampGDH, String typeOperation, int nb_lines, String ticket, String header, String footer, String statutTicket, String sgnature) {
        this.id = id;
        this.numDoc = numDoc;
        this.versionSoft = versionSoft;
        this.nbPrint = nbPrint;
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.tvaIntra = tvaIntra;
        this.typeOperation = typeOperation;
        this.nb_lines = nb_lines;
        this.timestampGDH = timestampGDH;
        this.ticket = ticket;
        this.header = header;
        this.footr = footer;
        this.signature = sgnature;
        this.statutTicket = statutTicket;
    }


    /**
     * Makes the same assignments as the 20-argument constructor and also sets the grand total.
     * When a field is added, keep both constructors in step.
     */
    public EnteteInfo(String id, String numDoc, String versionSoft, int nbPrint, String company, String address, String zipCode, String city, String country, String siret, String codeNAF, String tvaIntra, Date timestampGDH, String typeOperation, int nb_lines, String ticket, String header, String footer, String statutTicket, String sgnature, GrandTotalTicket grandTotalTicket) {
        this.id = id;
        this.numDoc = numDoc;
        this.versionSoft = versionSoft;
        this.nbPrint = nbPrint;
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.tvaIntra = tvaIntra;
        this.typeOperation = typeOperation;
        this.nb_lines = nb_lines;
        this.timestampGDH = timestampGDH;
        this.ticket = ticket;
        this.header = header;
        this.footr = footer;
        this.signature = sgnature;
        this.statutTicket = statutTicket;
        this.grandTotalTicket = grandTotalTicket;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumDoc() {
        return numDoc;
    }

    public void setNumDoc(String numDoc) {
        this.numDoc = numDoc;
    }


    /**
     * The getter falls back to "5.0.14" only when the field is null. toString, getObjectAsString
     * and getMsgIntegrityError read the field directly, so they print null instead.
     */
    public String getVersionSoft() {
        if(versionSoft == null){
            return "5.0.14";
        }
        return versionSoft;
    }

    public void setVersionSoft(String versionSoft) {
        this.versionSoft = versionSoft;
    }

    public int getNbPrint() {
        return nbPrint;
    }

    public void setNbPrint(int nbPrint) {
        this.nbPrint = nbPrint;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public void setCodeNAF(String codeNAF) {
        this.codeNAF = codeNAF;
    }

    public String getTvaIntra() {
        return tvaIntra;
    }

    public void setTvaIntra(String tvaIntra) {
        this.tvaIntra = tvaIntra;
    }

    public int getNb_lines() {
        return nb_lines;
    }

    public void setNb_lines(int nb_lines) {
        this.nb_lines = nb_lines;
    }


    public Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }


    public String getTypeOperation() {
        return typeOperation;
    }

    public void setTypeOperation(String typeOperation) {
        this.typeOperation = typeOperation;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFootr() {
        return footr;
    }

    public void setFootr(String footr) {
        this.footr = footr;
    }

    /**
     * Reads columns by 1-based position. Columns 4 and 15 are ints for nbPrint and nb_lines, and
     * 13 is a timestamp for timestampGDH. Column 14 feeds typeOperation, 19 statutTicket and 20
     * signature. Any query feeding this reader must select its columns in that order.
     */
    public static SerializerRead getSerializerRead(){
        return new SerializerRead(){
            @Override
            public Object readValues(DataRead dr) throws BasicException {

                    EnteteInfo ticket = new EnteteInfo(
                            dr.getString(1),
                            dr.getString(2),
                            dr.getString(3),
                            dr.getInt(4),
                            dr.getString(5),
                            dr.getString(6),
                            dr.getString(7),
                            dr.getString(8),
                            dr.getString(9),
                            dr.getString(10),
                            dr.getString(11),
                            dr.getString(12),
                            dr.getTimestamp(13),
                            dr.getString(14),
                            dr.getInt(15),
                            dr.getString(16),
                            dr.getString(17),
                            dr.getString(18),
                            dr.getString(19),
                            dr.getString(20)
                    );
                return ticket;
            }
        };
    }


    /**
     * Expects the same 20 header columns, followed by 10 grand-total columns. Columns 21–30 are
     * passed positionally to the GrandTotalTicket constructor. Column 23 is read as a timestamp,
     * and 24, 25, 27, 28 and 29 as doubles.
     */
    public static SerializerRead getSerializerReadWithGrandTotal(){
        return new SerializerRead(){
            @Override
            public Object readValues(DataRead dr) throws BasicException {

                EnteteInfo ticket = new EnteteInfo(
                        dr.getString(1),
                        dr.getString(2),
                        dr.getString(3),
                        dr.getInt(4),
                        dr.getString(5),
                        dr.getString(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getString(9),
                        dr.getString(10),
                        dr.getString(11),
                        dr.getString(12),
                        dr.getTimestamp(13),
                        dr.getString(14),
                        dr.getInt(15),
                        dr.getString(16),
                        dr.getString(17),
                        dr.getString(18),
                        dr.getString(19),
                        dr.getString(20),
                        new GrandTotalTicket(
                                dr.getString(21),
                                dr.getString(22),
                                dr.getTimestamp(23),
                                dr.getDouble(24),
                                dr.getDouble(25),
                                dr.getString(26),
                                dr.getDouble(27),
                                dr.getDouble(28),
                                dr.getDouble(29),
                                dr.getString(30)
                        )
                );
                return ticket;
            }
        };
    }



    /**
     * Lists the column names in the same order that toString prints values, with typeOperation
     * before timestampGDH.
     */
    public static String getEntete() {
        return "id, numDoc, versionSoft, nbPrint, company, address, zipCode, city, country, siret, codeNAF, tvaIntra, typeOperation, nb_lines, timestampGDH, ticket, header, footr, statutTicket, signature";
    }

    @Override
    public String toString() {
        // timestampGDH must be non-null here, because SimpleDateFormat.format throws on null. A
        // new formatter is created on each call. The first four values are joined with ", " and
        // the rest with a bare ",".
        return ""+ id+", "+ numDoc+", "+ versionSoft+", "+ nbPrint +
                "," + company  + "," + address  + "," + zipCode  + "," + city  + "," + country  + "," + siret +
                "," + codeNAF  + "," + tvaIntra  + "," + typeOperation  + "," + nb_lines  + "," + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestampGDH) +
                "," + ticket  + "," + header  + "," + footr  + "," + statutTicket  + "," + signature;


    }

    public String getStatutTicket() {
        return statutTicket;
    }

    public void setStatutTicket(String statutTicket) {
        this.statutTicket = statutTicket;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public GrandTotalTicket getGrandTotalTicket() {
        return grandTotalTicket;
    }

    // Amounts are written in cents: "rate:amount" per non-zero VAT rate, then cumul, date, document number and operation type
    public String getEmprinteWithoutPreviousSignature (){
        // All three rate amounts come from the grand total, which must be set.
        double tva5 = grandTotalTicket.getTva5();
        double tva10 = grandTotalTicket.getTva10();
        double tva20 = grandTotalTicket.getTva20();

        // Example: with tva5 = 1.234, tva10 = 0, tva20 = 2.5 and cumul = 10, the result is
        // "0550:123|2000:250,1000,<date>,<numDoc>,<typeOperation>".
        StringBuilder ticketEmprinte = new StringBuilder();
        // spliter starts empty so the first rate written has no leading "|". Each written rate
        // sets it to "|" for the next one.
        String spliter = "";
        // A rate whose amount is exactly zero is left out entirely. If all three are zero, the
        // string starts with the comma before the cumul.
        if(tva5 != 0){
            // Math.round of the scaled double gives a long. For example, 1.234*100 = 123.4 becomes
            // 123, and 2.5*100 = 250.0 becomes 250.
            ticketEmprinte.append("0550:").
                    append(Math.round(tva5*100));
            spliter ="|";
        }
        if(tva10 != 0){
            ticketEmprinte.append(spliter)
                    .append("1000:").
                    append(Math.round(tva10*100));
            spliter ="|";
        }
        // spliter is not updated after this rate because nothing else joins the rate list.
        if(tva20 != 0){
            ticketEmprinte.append(spliter)
                    .append("2000:").append(Math.round(tva20*100));

        }

        // The cumul is scaled and rounded the same way: 10.0 becomes 1000.
        ticketEmprinte.append(",")
                .append(Math.round(grandTotalTicket.getCumul()*100));
        // Uses the shared DateUtils.SDF_DATE_SIGNATURE formatter, so timestampGDH must be
        // non-null.
        ticketEmprinte.append(",")
                .append(DateUtils.SDF_DATE_SIGNATURE.format(getTimestampGDH()));

        // numDoc and typeOperation are appended as they are, and a null value appends the text
        // "null".
        ticketEmprinte.append(",")
                .append(numDoc);
        ticketEmprinte.append(",")
                .append(typeOperation);
        return ticketEmprinte.toString();
    }

    /**
     * Builds a labelled debug form of every field, including grandTotalTicket through its own
     * toString. The timestamp is printed with Date.toString, not with the pattern used in
     * toString.
     */
    public String getObjectAsString() {
        return "Ticket{" +
                "id=" + id +
                ", numDoc=" + numDoc +
                ", versionSoft=" + versionSoft +
                ", nbPrint=" + nbPrint +
                ", company=" + company +
                ", address=" + address +
                ", zipCode=" + zipCode +
                ", city=" + city +
                ", country=" + country +
                ", siret=" + siret +
                ", codeNAF=" + codeNAF +
                ", tvaIntra=" + tvaIntra +
                ", typeOperation=" + typeOperation +
                ", nb_lines=" + nb_lines +
                ", timestampGDH=" + timestampGDH +
                ", ticket=" + ticket +
                ", header=" + header +
                ", footr=" + footr +
                ", statutTicket=" + statutTicket +
                ", signature=" + signature +
                ", grandTotalTicket=" + grandTotalTicket +
                '}';
    }

    /**
     * Builds the integrity-error message from a subset of the fields. The grand total contributes
     * only its id, and when it is absent the text ends with "}" in its place.
     */
    public String getMsgIntegrityError() {
        return "Ticket { id: " + id + ", numDoc:" + numDoc
                + ", versionSoft :" + versionSoft +", nbPrint :" + nbPrint + ", company :" + company
                + ", siret :" + siret + ", tvaIntra :" + tvaIntra
                + ", typeOperation :" + typeOperation + ", nb_lines " + ": " + nb_lines + ", Horodatage=" + timestampGDH
                + ", ID_TICKET=" + ticket + ", statutTicket=" + statutTicket + ", signature="
                + signature + ", grandTotalTicket_ID :" + (grandTotalTicket!=null?grandTotalTicket.getId():"}") ;
    }
}
