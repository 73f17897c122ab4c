package fr.brivevio.norm.beans;

// the NF525 row of a payment of a ticket
public class TicketPayementNorm {
}
