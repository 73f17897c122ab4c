package com.telvozo.pos.ticket;

// the total of one payment type over a period
public class PaymentLine {

    private String m_PaymentType;
    private double m_PaymentValue;

    public PaymentLine(String m_PaymentType, double m_PaymentValue) {
        this.m_PaymentType = m_PaymentType;
        this.m_PaymentValue = m_PaymentValue;
    }

    public String getM_PaymentType() {
        return m_PaymentType;
    }

    public double getM_PaymentValue() {
        return m_PaymentValue;
    }
}
