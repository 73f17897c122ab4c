package fr.brivevio.glory.POSSimple;

/**
 * One row of CollectList.xml: a denomination (face value in cents) and the pieces of it to keep in the machine when
 * the surplus is collected.
 */
public class Collect {

    private String fv;
    private int piece;

    public String getFv() {
        return fv;
    }

    public void setFv(String fv) {
        this.fv = fv;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }
}
