package com.telvozo.pos.payment;

/**
 * Settings of a payment means.
 */
public interface PaymentConfiguration {
}
