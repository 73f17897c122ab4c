package com.telvozo.pos.payment;

import com.telvozo.pos.util.LogToFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The card terminal on its serial port (payment.cb.tpe.port): sends the amount to pay in a Concert frame
 * STX + message + ETX + LRC, the message being: till number (2), amount in cents (8), answer wanted (1),
 * payment mode card (1), transaction type debit (1), currency EUR "978", private data (10), delay (4), authorisation (4).
 */
public class TPEAndBipper {

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;

    private final String port;

    public TPEAndBipper(String port) {
        this.port = port;
    }

    public void initAndSend(double amount) {
        String message = "01" + String.format("%08d", Math.round(amount * 100)) + "1" + "1" + "0" + "978" + "          " + "A010" + "B010";
        byte[] data = message.getBytes(StandardCharsets.US_ASCII);
        byte lrc = ETX;
        for (byte b : data) {
            lrc ^= b;
        }
        try (OutputStream out = new FileOutputStream(port, true)) {
            out.write(STX);
            out.write(data);
            out.write(ETX);
            out.write(lrc);
        } catch (IOException ex) {
            LogToFile.log("sever", "TPE " + port + " : " + ex.getMessage(), ex);
        }
    }
}
