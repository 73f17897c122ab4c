package com.telvozo.pos.payment;

// a payment type of the configuration panel (only named by its fields)
public class PaymentConfiguration {
}
