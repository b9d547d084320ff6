/*
 * Stand-in for the app's own server (the API reached at HDSupport.https + the API domain
 * preference, the voucher recharge at HDSupport.rechargeUrl and the balance link). The real
 * server can't be had here: this one is written from the app's calls (APIService) and keeps its
 * own state in memory. Plain HTTP on loopback.
 *
 * Data files, relative to the project root: stubs/apistandin/vouchers.txt (code and value a line,
 * each redeemable once) and stubs/apistandin/service-settings.json (the SIP service settings; its
 * api_domain is filled in with this server's host:port when answering).
 */
package apistandin;

import com.fenvinix.row.calls.Service.EncryptionAES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ApiStandInServer implements HttpHandler {

    static final String VOUCHERS_FILE = "stubs/apistandin/vouchers.txt";
    static final String SETTINGS_FILE = "stubs/apistandin/service-settings.json";
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    private static class Account {
        String number, password, accountNumber, authKey, pushToken, network, nonce;
        double balance;
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokenOwners = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Double> vouchers = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final JSONObject settings;
    private int nextAccountNumber = 100001;

    private ApiStandInServer(int port) throws IOException, JSONException {
        for (String line : Files.readAllLines(Paths.get(VOUCHERS_FILE))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                vouchers.put(parts[0], Double.parseDouble(parts[1]));
            }
        }
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on the loopback interface; port 0 takes any free port. */
    public static ApiStandInServer start(int port) throws IOException, JSONException {
        return new ApiStandInServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent by SMS to the number, null when none is pending. */
    public synchronized String smsCode(String number) {
        return smsCodes.get(number);
    }

    /** Signs the number up as the app's sign-up does and answers the same JSON. */
    public synchronized JSONObject signUp(String number) throws JSONException {
        return signUpAnswer(number, InetAddress.getLoopbackAddress().getHostAddress() + ":" + port());
    }

    /** Makes every access token of the user expired. */
    public synchronized void expireTokens(String number) {
        for (Map.Entry<String, String> e : tokenOwners.entrySet()) {
            if (e.getValue().equals(number)) {
                tokenExpiry.put(e.getKey(), 0L);
            }
        }
    }

    public synchronized boolean tokenValid(String token) {
        return owner(token) != null;
    }

    public synchronized void credit(String number, double amount) {
        accounts.get(number).balance += amount;
    }

    public synchronized String balance(String number) {
        return format(accounts.get(number).balance);
    }

    public synchronized String pushToken(String number) {
        return accounts.get(number).pushToken;
    }

    /** The network ("Wi_Fi" or "3G") the user last sent with the service code. */
    public synchronized String network(String number) {
        return accounts.get(number).network;
    }

    /** The settings answered by the service code; changes apply to the next answer. */
    public JSONObject settings() {
        return settings;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            token = token != null && token.startsWith("Bearer ") ? token.substring(7) : null;
            synchronized (this) {
                if (path.equals("/api/signup")) {
                    String type = form.get("type");
                    if ("verify".equals(type) || "portingVerify".equals(type)) {
                        send(exchange, 200, signUpAnswer(form.get("number"), host).toString());
                    } else {
                        send(exchange, 200, refusal("Unknown sign-up type"));
                    }
                } else if (path.equals("/api/sms/send")) {
                    String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                    smsCodes.put(form.get("number"), code);
                    System.out.println("[api stand-in] SMS to " + form.get("number") + ": code " + code);
                    send(exchange, 200, new JSONObject().put("status", "true").put("message", "Code sent").toString());
                } else if (path.equals("/api/sms/verify")) {
                    String code = smsCodes.get(form.get("number"));
                    if (code != null && code.equals(form.get("code"))) {
                        smsCodes.remove(form.get("number"));
                        send(exchange, 200, signUpAnswer(form.get("number"), host).toString());
                    } else {
                        send(exchange, 200, refusal("Wrong code"));
                    }
                } else if (path.equals("/api/token/refresh")) {
                    Account account = accounts.get(form.get("username"));
                    if (account != null && account.password.equals(form.get("password"))) {
                        send(exchange, 200, new JSONObject().put("status", "true")
                                .put("access_token", newToken(account.number)).toString());
                    } else {
                        send(exchange, 200, refusal("Invalid user name or password"));
                    }
                } else if (path.equals("/api/request")) {
                    URI url = URI.create(new String(android.util.Base64.decode(form.get("param"), android.util.Base64.DEFAULT), StandardCharsets.UTF_8));
                    send(exchange, 200, plainBalance(parseForm(url.getRawQuery()).get("mobileNumber")));
                } else if (path.equals("/balance")) {
                    send(exchange, 200, plainBalance(query.get("mobileNumber")));
                } else if (path.equals("/recharge")) {
                    send(exchange, 200, nonceRecharge(form));
                } else if (path.startsWith("/api/")) {
                    if (owner(token) == null) {
                        send(exchange, 401, refusal("Unauthorized"));
                    } else {
                        send(exchange, 200, authorized(path, form, host));
                    }
                } else {
                    send(exchange, 404, refusal("Not found"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"status\":\"false\",\"error\":\"" + e + "\"}");
        }
    }

    private String authorized(String path, Map<String, String> form, String host) throws JSONException {
        Account account = accounts.get(form.get("username"));
        if (path.equals("/api/service-code")) {
            if (account == null) {
                return new JSONObject().put("status", "true").put("data",
                        EncryptionAES.encryptString(new JSONObject(refusal("Unknown user")).toString())).toString();
            }
            account.network = form.get("network");
            return new JSONObject().put("status", "true").put("data",
                    EncryptionAES.encryptString(new JSONObject(settings.toString()).put("status", "true")
                            .put("api_domain", host).toString())).toString();
        } else if (path.equals("/api/balance/call")) {
            account = null;
            for (Account a : accounts.values()) {
                if (a.accountNumber.equals(form.get("account_number"))) {
                    account = a;
                }
            }
        } else if (path.equals("/api/profile")) {
            if (account == null || !account.password.equals(form.get("password"))) {
                return refusal("Invalid user name or password");
            }
            account.pushToken = form.get("fcm_token");
            return new JSONObject().put("status", "true").put("error", "").toString();
        } else if (path.equals("/api/voucher/redeem")) {
            if (account == null) {
                return refusal("Unknown user");
            }
            String error = redeem(account, form.get("voucher"));
            if (error != null) {
                return refusal(error);
            }
        } else if (!path.equals("/api/balance")) {
            return refusal("Unknown request");
        }
        if (account == null) {
            return refusal("Unknown user");
        }
        return new JSONObject().put("status", "true").put("balance", format(account.balance)).toString();
    }

    /** First a nonce, then the recharge signed with md5(nonce + user + auth key). */
    private String nonceRecharge(Map<String, String> form) throws Exception {
        Account account = accounts.get(form.get("username"));
        if (account == null || !"recharge".equals(form.get("action"))) {
            return "status=111";
        }
        if (account.nonce == null || !account.nonce.equals(form.get("nonce"))) {
            account.nonce = String.valueOf(100000 + random.nextInt(900000));
            return "status=110,nonce=" + account.nonce;
        }
        String expected = md5(account.nonce + account.number + account.authKey);
        account.nonce = null;
        if (!expected.equals(form.get("hash"))) {
            return "status=112";
        }
        return redeem(account, form.get("voucher")) == null ? "status=118" : "status=114";
    }

    private String redeem(Account account, String voucher) {
        if (!vouchers.containsKey(voucher)) {
            return "Invalid voucher";
        }
        if (!usedVouchers.add(voucher)) {
            return "Voucher already used";
        }
        account.balance += vouchers.get(voucher);
        return null;
    }

    private JSONObject signUpAnswer(String number, String host) throws JSONException {
        Account account = accounts.get(number);
        if (account == null) {
            account = new Account();
            account.number = number;
            account.password = randomHex(5);
            account.accountNumber = String.valueOf(nextAccountNumber++);
            account.authKey = randomHex(8);
            accounts.put(number, account);
        }
        return new JSONObject().put("status", "true")
                .put("username", number)
                .put("password", account.password)
                .put("access_token", newToken(number))
                .put("account_number", account.accountNumber)
                .put("auth_key", account.authKey)
                .put("domain_url", host)
                .put("balance_link", "http://" + host + "/balance?mobileNumber=");
    }

    private String plainBalance(String number) {
        Account account = number == null ? null : accounts.get(number.trim());
        return account == null ? "Invalid Account" : format(account.balance);
    }

    private String newToken(String number) {
        String token = randomHex(16);
        tokenOwners.put(token, number);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return token;
    }

    private String owner(String token) {
        Long expiry = token == null ? null : tokenExpiry.get(token);
        return expiry != null && expiry > System.currentTimeMillis() ? tokenOwners.get(token) : null;
    }

    private String refusal(String error) throws JSONException {
        return new JSONObject().put("status", "false").put("error", error).toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (body != null && body.length() > 0) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
