/*
 * Builds a JSON object holding the source, ticket id, order number and total, and encodes its text
 * as a 200 by 200 QR code image.
 */
package com.telvozo.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.image.BufferedImage;

import org.json.JSONObject;

/**
 * QR code of an order, printed on the kiosk receipt: the order read back at the counter.
 */
public class QrCodeHelper {

    private static final int SIZE = 200;

    public static BufferedImage orderToImageQrCode(TicketInfo ticket, String source) throws WriterException {
        JSONObject order = new JSONObject();
        order.put("source", source);
        order.put("id", ticket.getId());
        order.put("order", ticket.getNumero_order());
        // The total is rounded to cents before encoding: 9.999 gives 999.9, Math.round gives 1000,
        // and the result is 10.0.
        order.put("total", Math.round(ticket.getTotal() * 100) / 100.0);
        return MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(order.toString(), BarcodeFormat.QR_CODE, SIZE, SIZE));
    }
}
