/*
 * Stand-in for the CashDro cash machine (its Cashdro3WS web service), talked to by com.telvozo.pos.payment.CashDro.
 * Serves GET /Cashdro3WS/index.php?operation=...&name=...&password=...&parameters={json} on 127.0.0.1 and
 * answers {"code":c,"data":d}. Any name and password are accepted. Amounts are in cents. Operations live in memory:
 *   doTest                                            -> code 1, data "OK"
 *   startOperation  {"type":"sale"|"payment","user":u,"amount":n}
 *                                                     -> code 1, data "<operation id>" (ids 1, 2, ...);
 *                                                        code -2, data "busy" while another operation is in progress.
 *                                                        A sale waits for cash; a payment dispenses n at once.
 *   askOperation    {"operationId":id}                -> code 1, data {"operationId","type","user","state","total",
 *                                                        "totalin","totalout","imported"}; state "E" in progress,
 *                                                        "F" finished, "A" cancelled.
 *   finishOperation {"operationId":id}                -> ends an operation in progress, keeping the cash taken in.
 *   cancelOperation {"operationId":id}                -> ends it giving the cash taken in back (totalout = totalin).
 *   setOperationImported {"operationId":id}           -> marks it taken into account by the till.
 * Test hook, as a customer putting cash in the machine:
 *   insertMoney     {"amount":n}                      -> adds n to the sale in progress; once totalin reaches the
 *                                                        total, the change totalin - total is dispensed and the sale
 *                                                        is finished. In process: standIn.insertMoney(n).
 * Unknown operations, unknown ids and operations no longer in progress answer code 0.
 *
 * Start:  java stubs/com/telvozo/stubs/CashDroStandIn.java [port]       (port 8089 by default; setting payment.cashDro.ip=127.0.0.1:8089)
 * Tests:  try (CashDroStandIn cashDro = CashDroStandIn.start(8089)) { ... cashDro.insertMoney(2000); ... }
 */
package com.telvozo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashDroStandIn implements Closeable {

    private static class Operation {
        String id, type, user, state = "E";
        long total, totalin, totalout;
        boolean imported;

        String json() {
            return String.format("{\"operationId\":\"%s\",\"type\":\"%s\",\"user\":\"%s\",\"state\":\"%s\",\"total\":%d,"
                    + "\"totalin\":%d,\"totalout\":%d,\"imported\":%d}",
                    id, type, user.replace("\\", "\\\\").replace("\"", "\\\""), state, total, totalin, totalout, imported ? 1 : 0);
        }
    }

    private final Map<String, Operation> operations = new LinkedHashMap<>();
    private final HttpServer server;

    private CashDroStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Cashdro3WS/index.php", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("CashDro stand-in on http://127.0.0.1:" + port + "/Cashdro3WS/index.php");
    }

    public static CashDroStandIn start(int port) throws IOException {
        CashDroStandIn cashDro = new CashDroStandIn(port);
        cashDro.server.start();
        return cashDro;
    }

    public synchronized String insertMoney(long amount) {
        Operation sale = inProgress();
        if (sale == null || !sale.type.equals("sale")) {
            return reply(0, "\"no sale in progress\"");
        }
        sale.totalin += amount;
        if (sale.totalin >= sale.total) {
            sale.totalout = sale.totalin - sale.total;
            sale.state = "F";
        }
        return reply(1, sale.json());
    }

    private synchronized String answer(String operation, String parameters) {
        Operation op = operations.get(field(parameters, "operationId"));
        switch (String.valueOf(operation)) {
            case "doTest":
                return reply(1, "\"OK\"");
            case "startOperation":
                if (inProgress() != null) {
                    return reply(-2, "\"busy\"");
                }
                op = new Operation();
                op.id = String.valueOf(operations.size() + 1);
                op.type = field(parameters, "type");
                op.user = String.valueOf(field(parameters, "user"));
                op.total = Long.parseLong(field(parameters, "amount"));
                if (!"sale".equals(op.type) && !"payment".equals(op.type)) {
                    return reply(0, "\"unknown type\"");
                }
                if (op.type.equals("payment")) {
                    op.totalout = op.total;
                    op.state = "F";
                }
                operations.put(op.id, op);
                return reply(1, "\"" + op.id + "\"");
            case "askOperation":
                return op == null ? reply(0, "\"unknown operation\"") : reply(1, op.json());
            case "finishOperation":
            case "cancelOperation":
                if (op == null || !op.state.equals("E")) {
                    return reply(0, "\"no such operation in progress\"");
                }
                if (operation.equals("cancelOperation")) {
                    op.totalout = op.totalin;
                }
                op.state = operation.equals("finishOperation") ? "F" : "A";
                return reply(1, op.json());
            case "setOperationImported":
                if (op == null) {
                    return reply(0, "\"unknown operation\"");
                }
                op.imported = true;
                return reply(1, op.json());
            case "insertMoney":
                return insertMoney(Long.parseLong(field(parameters, "amount")));
            default:
                return reply(0, "\"unknown operation\"");
        }
    }

    private Operation inProgress() {
        for (Operation op : operations.values()) {
            if (op.state.equals("E")) {
                return op;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = answer(query.get("operation"), query.getOrDefault("parameters", "{}"));
        } catch (RuntimeException ex) {
            answer = reply(0, "\"bad parameters\"");
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // value of a key of the flat JSON object of "parameters" (string or number), or null
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+)").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(1);
    }

    private static String reply(int code, String data) {
        return "{\"code\":" + code + ",\"data\":" + data + "}";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
