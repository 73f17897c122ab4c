/*
 * Stand-in for the ticket, kitchen and label printers (network ESC/POS printers, port 9100 by default).
 * Listens on 127.0.0.1 on each given port; for every connection it appends to the output file a line
 * "=== printer port <port> ===", then the raw bytes received (ESC/POS as sent) and a newline, once the
 * connection is closed. Connections that send nothing are not written.
 *
 * Start:  java stubs/com/telvozo/stubs/PrinterStandIn.java <output file> <port> [<port>...]
 * Tests:  try (PrinterStandIn p = PrinterStandIn.start(file, 9100, 9101)) { ... }
 */
package com.telvozo.stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PrinterStandIn implements Closeable {

    private final File out;
    private final List<ServerSocket> sockets = new ArrayList<>();

    private PrinterStandIn(File out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: PrinterStandIn <output file> <port> [<port>...]");
            System.exit(2);
        }
        int[] ports = new int[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            ports[i - 1] = Integer.parseInt(args[i]);
        }
        start(new File(args[0]), ports);
        System.out.println("Printer stand-in writing to " + args[0]);
    }

    public static PrinterStandIn start(File out, int... ports) throws IOException {
        PrinterStandIn printers = new PrinterStandIn(out);
        try {
            for (int port : ports) {
                ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                printers.sockets.add(socket);
                new Thread(() -> printers.serve(socket, port), "printer-" + port).start();
            }
        } catch (IOException ex) {
            printers.close();
            throw ex;
        }
        return printers;
    }

    private void serve(ServerSocket socket, int port) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept(); InputStream in = client.getInputStream()) {
                byte[] data = in.readAllBytes();
                if (data.length > 0) {
                    append(port, data);
                }
            } catch (IOException ex) {
                if (!socket.isClosed()) {
                    System.err.println("printer " + port + ": " + ex.getMessage());
                }
            }
        }
    }

    private synchronized void append(int port, byte[] data) throws IOException {
        try (FileOutputStream file = new FileOutputStream(out, true)) {
            file.write(("=== printer port " + port + " ===\n").getBytes(StandardCharsets.US_ASCII));
            file.write(data);
            file.write('\n');
        }
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket socket : sockets) {
            socket.close();
        }
    }
}
