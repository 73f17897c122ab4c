package com.telvozo.pos.ticket;

// the NF525 row of the payments total of a ticket
public class TotaleEncaissement {
}
