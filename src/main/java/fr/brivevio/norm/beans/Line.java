package fr.brivevio.norm.beans;

// the NF525 row of a line of a ticket
public class Line {
}
