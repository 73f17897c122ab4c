package fr.brivevio.norm.beans;

// the NF525 row of the total of a ticket at one VAT rate
public class TotalTax {
}
