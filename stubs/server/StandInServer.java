// Stand-in for the app's servers, which cannot be had here (see README): one small HTTP server on
// 127.0.0.1 that answers what the app posts to the accounts API, the account check and the purchase
// check. It keeps what is posted in memory and starts from accounts.json beside this file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** Accounts in one page of get_accounts. */
    public static final int PAGE_SIZE = 10;

    /** Newest first; the rows with appid -1 are the "publish VIP" entries at the top of each first page. */
    public final List<JSONObject> accounts = new ArrayList<>();
    /** Every request's form fields, with "path", in the order they came. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();
    private final HttpServer http;
    private int nextId = 1;

    public StandInServer(int port, String dataFile) throws IOException, JSONException {
        JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < data.length(); i++) {
            JSONObject account = data.getJSONObject(i);
            nextId = Math.max(nextId, account.getInt("id") + 1);
            accounts.add(account);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String body;
        try {
            synchronized (this) {
                Map<String, String> logged = new HashMap<>(params);
                logged.put("path", path);
                requests.add(logged);
                body = answer(path, params);
            }
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private String answer(String path, Map<String, String> params) throws JSONException {
        if (path.equals("/shareapp/v4/check_account.php") && params.containsKey("check_account")) {
            return checkAccount(params.get("account_user"), params.get("app_name"));
        }
        if (path.equals("/shareapp/verify_purchase.php")) {
            return "refused"; // a purchase check: nothing is verified here
        }
        if (!path.equals("/appshare")) return null;
        if (params.containsKey("get_accounts")) {
            return getAccounts(params.get("app_id"), Integer.parseInt(params.get("pn")));
        }
        if (params.containsKey("add_account")) return addAccount(params);
        if (params.containsKey("report_account")) {
            reports.add(params.get("account_id") + " " + params.get("device_id"));
            return message(1, "تم إرسال البلاغ، شكرا لك");
        }
        return null;
    }

    private String getAccounts(String appId, int page) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject account : accounts) {
            if (account.getString("appid").equals("-1")) found.add(0, account);
        }
        for (JSONObject account : accounts) {
            if (account.getString("appid").equals(appId)) found.add(account);
        }
        JSONArray pageRows = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
            pageRows.put(found.get(i));
        }
        return new JSONObject().put("accountes", pageRows).toString();
    }

    private String addAccount(Map<String, String> params) throws JSONException {
        String account = params.getOrDefault("account_user", "");
        String appId = params.getOrDefault("app_id", "");
        for (String field : new String[]{"user_Id", "account_user", "gender_user", "cuntery_user", "app_id"}) {
            if (params.getOrDefault(field, "").isEmpty()) return message(0, "بيانات الحساب ناقصة");
        }
        for (JSONObject existing : accounts) {
            if (existing.getString("account").equals(account) && existing.getString("appid").equals(appId)) {
                return message(0, "هذا الحساب منشور مسبقا");
            }
        }
        accounts.add(0, new JSONObject()
                .put("id", String.valueOf(nextId++))
                .put("name", params.getOrDefault("name_user", account))
                .put("cuntery", params.get("cuntery_user"))
                .put("comment", params.getOrDefault("comment_user", ""))
                .put("appid", appId)
                .put("app_name", params.getOrDefault("app_name", ""))
                .put("account", account)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("superAccount", "1".equals(params.get("is_super_account")) ? 1 : 0)
                .put("gender", params.get("gender_user")));
        return message(1, "تم نشر حسابك بنجاح");
    }

    private String checkAccount(String account, String appName) throws JSONException {
        for (JSONObject existing : accounts) {
            if (existing.getString("account").equals(account) && existing.optString("app_name").equals(appName)
                    && existing.getInt("superAccount") == 1) {
                return message(0, "هذا الحساب مميز بالفعل");
            }
        }
        return message(1, "");
    }

    private static String message(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).toString();
    }

    /** Runs the server alone: StandInServer [port [data file]]. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/accounts.json");
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort());
    }
}
