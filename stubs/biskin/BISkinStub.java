package biskin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the BISkin web service (http://members.example/BISkin.asmx/...), which can't be had here:
 * the JDK's HTTP server on 127.0.0.1 answers the three methods RenewalPay calls from the rows of a data
 * file (stubs/biskin.txt), one a line: policy,PolicyNo,MembersCode,BranchCode,BranchName,ApplicationName,
 * RenAmount,PenalAmount,Type or account,AccountNo,MemberCode,Balance. The app reaches it through the
 * JVM's http.proxyHost and http.proxyPort.
 */
public class BISkinStub {

    private final Map<String, String[]> policies = new HashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final List<Map<String, String>> renewals = new ArrayList<>();
    private final HttpServer server;

    public BISkinStub(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] row = line.split(",");
            (row[0].equals("policy") ? policies : accounts).put(row[1], row);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/BISkin.asmx/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized BigDecimal balance(String accountNo) {
        return new BigDecimal(accounts.get(accountNo)[3]);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        try {
            body = answer(method, form).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
        }
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(String method, Map<String, String> form) throws Exception {
        JSONArray rows = new JSONArray();
        if (method.equals("GET_Renewal_LoadDataForPayment")) {
            String[] p = policies.get(form.get("PolicyNo"));
            if (p != null) rows.put(new JSONObject().put("RenPolicyNo", p[1]).put("MembersCode", p[2])
                    .put("BranchCode", p[3]).put("BranchName", p[4]).put("RenApplicationName", p[5])
                    .put("RenAmount", p[6]).put("PenalAmount", p[7]).put("Type", p[8]));
            return rows;
        }
        if (method.equals("GET_SB_AccountBalanceByMember")) {
            for (String[] a : accounts.values()) {
                if (a[2].equals(form.get("MemberCode"))) rows.put(new JSONObject()
                        .put("AccountNo", a[1]).put("Balance", a[3]));
            }
            return new JSONObject().put("Error_Code", rows.length() > 0 ? "0" : "1").put("AccountNo", rows);
        }
        if (!method.equals("PUT_Renewal_InsertRenewal")) throw new IllegalArgumentException(method);
        String refusal = book(form);
        rows.put(refusal == null ? new JSONObject().put("ErrorCode", "0").put("RenewalNo", renewals.size())
                : new JSONObject().put("ErrorCode", "1").put("Message", refusal));
        return new JSONObject().put("InsertRenewal", rows);
    }

    /** Checks and books a renewal: returns why it is refused, or null once it is booked. */
    private String book(Map<String, String> form) {
        String[] p = policies.get(form.get("PolicyNo"));
        if (p == null) return "Unknown policy";
        BigDecimal due = new BigDecimal(p[6]).add(new BigDecimal(p[7]));
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        date.setLenient(false);
        try {
            if (due.compareTo(new BigDecimal(form.get("Amount"))) != 0) return "Amount is not the amount due";
            date.parse(form.get("RenDate"));
        } catch (Exception e) {
            return "Invalid amount or renewal date";
        }
        if ("Saving A/C".equals(form.get("PayMode"))) {
            String[] a = accounts.get(form.get("SbAccountNo"));
            if (a == null || !a[2].equals(form.get("UserID"))) return "SB account is not the member's";
            if (new BigDecimal(a[3]).compareTo(due) < 0) return "Insufficient SB balance";
            a[3] = new BigDecimal(a[3]).subtract(due).toPlainString();
        }
        renewals.add(form);
        return null;
    }
}
