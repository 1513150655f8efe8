/*
 * Stand-in for the merchant's HTTP server (a server that can't be had here), on the JDK's com.sun.net.httpserver.
 * Accounts ("name:password:id,..."), codes ("code:count,...") and the latest version are given when it starts.
 */
package com.android.kakasure.host;

import com.alibaba.fastjson.JSON;
import com.android.kakasure.tools.Contant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MerchantServer {

	private final HttpServer server;
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, int[]> codes = new HashMap<>();
	private final Map<String, String> accessTokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private final List<Map<String, Object>> records = new ArrayList<>();
	private final String latestVersion;
	private final boolean mustUpdate;
	private final byte[] apk;

	public MerchantServer(String accountList, String codeList, String latestVersion, boolean mustUpdate) throws IOException {
		for (String account : accountList.split(",")) {
			String[] parts = account.split(":");
			accounts.put(parts[0], new String[] { parts[1], parts[2] });
		}
		for (String code : codeList.split(",")) {
			String[] parts = code.split(":");
			int count = Integer.parseInt(parts[1]);
			codes.put(parts[0], new int[] { count, count });
		}
		this.latestVersion = latestVersion;
		this.mustUpdate = mustUpdate;
		apk = ("seller " + latestVersion + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (path.equals(Contant.WEBPARAM1)) {
			token(exchange, form);
		} else if (path.equals("/download/seller-" + latestVersion + ".apk")) {
			send(exchange, 200, apk);
		} else if (path.equals(Contant.ACTION5)) {
			version(exchange, form);
		} else {
			String auth = exchange.getRequestHeaders().getFirst(Contant.headKey);
			String user = auth == null ? null : accessTokens.get(auth.replaceFirst("^" + Contant.headKey1, ""));
			if (user == null) {
				send(exchange, 401, "Unauthorized".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(Contant.KKS_GET_USERID)) {
				json(exchange, 200, result(200000, "", accounts.get(user)[1]));
			} else if (path.equals(Contant.ACTION2)) {
				check(exchange, user, form);
			} else if (path.equals(Contant.ACTION3)) {
				json(exchange, 200, result(200000, "", records));
			} else if (path.equals(Contant.ACTION4)) {
				changePassword(exchange, user, form);
			} else {
				send(exchange, 404, new byte[0]);
			}
		}
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		if (!Contant.headParam.equals(exchange.getRequestHeaders().getFirst(Contant.headKey))) {
			json(exchange, 401, error("invalid_client", "客户端认证失败"));
			return;
		}
		String user = null;
		if ("password".equals(form.get("grant_type"))) {
			String[] account = accounts.get(form.get("username"));
			if (account != null && account[0].equals(form.get("password"))) {
				user = form.get("username");
			}
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			user = refreshTokens.remove(form.get("refresh_token"));
			accessTokens.values().removeAll(Collections.singleton(user));
		}
		if (user == null) {
			json(exchange, 400, error("invalid_grant", "用户名或密码错误"));
			return;
		}
		Map<String, Object> token = new LinkedHashMap<>();
		token.put("access_token", UUID.randomUUID().toString());
		token.put("token_type", "bearer");
		token.put("expires_in", 3600);
		token.put("refresh_token", UUID.randomUUID().toString());
		accessTokens.put((String) token.get("access_token"), user);
		refreshTokens.put((String) token.get("refresh_token"), user);
		json(exchange, 200, token);
	}

	private void check(HttpExchange exchange, String user, Map<String, String> form) throws IOException {
		String code = form.get("code");
		int[] count = codes.get(code);
		int num;
		try {
			num = Integer.parseInt(form.get("num"));
		} catch (NumberFormatException e) {
			num = 0;
		}
		if (count == null) {
			json(exchange, 200, result(400001, "验证码不存在", null));
		} else if (num < 1 || num > count[1]) {
			json(exchange, 200, result(400002, "验证份数有误，剩余份数:" + count[1], null));
		} else {
			count[1] -= num;
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("code", code);
			record.put("checkedNum", num);
			record.put("sumNum", count[0]);
			record.put("orderNumber", String.valueOf(records.size() + 1));
			record.put("checkerUsername", user);
			record.put("gmtCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			records.add(record);
			String receipt = String.join("\r\n", "卖家助手", "凭证:" + code, "验证份数:" + num, "剩余份数:" + count[1],
					"收银员:" + user, "流水号:" + record.get("orderNumber"));
			json(exchange, 200, result(200000, "验证成功", receipt));
		}
	}

	private void changePassword(HttpExchange exchange, String user, Map<String, String> form) throws IOException {
		String[] account = accounts.get(user);
		if (!account[0].equals(form.get("oldPassword"))) {
			json(exchange, 200, result(400003, "原密码错误", null));
		} else {
			account[0] = form.get("newPassword");
			json(exchange, 200, result(200000, "修改成功", null));
		}
	}

	private void version(HttpExchange exchange, Map<String, String> form) throws IOException {
		boolean newer = compare(latestVersion, form.getOrDefault("appVersion", "0")) > 0;
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("appVersion", latestVersion);
		data.put("isNeedUpdate", newer ? "y" : "n");
		data.put("isMustUpdate", newer && mustUpdate ? "y" : "n");
		data.put("introduction", "新版本" + latestVersion);
		data.put("appLink", getUrl() + "/download/seller-" + latestVersion + ".apk");
		json(exchange, 200, result(200000, "", data));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static Map<String, Object> result(int code, String msg, Object data) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("code", code);
		map.put("msg", msg);
		map.put("data", data);
		return map;
	}

	private static Map<String, Object> error(String error, String description) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("error", error);
		map.put("error_description", description);
		return map;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void json(HttpExchange exchange, int status, Object body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		send(exchange, status, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
