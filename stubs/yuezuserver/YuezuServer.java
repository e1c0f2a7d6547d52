// Stand-in for the app's real server (everything under Constants.SERVER), written for local runs
// and tests: a small in-memory HTTP server that sells seats on the routes of routes.json.
package yuezuserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YuezuServer {
	/** Test hook: added to the server's clock. */
	public static volatile long clockShiftMillis = 0;
	/** Test hooks: the version 30002 offers and the insurance switch 30003 answers. */
	public volatile String version = "1.0";
	public volatile String insuranceOn = "1";

	private static final String KEY = System.getProperty("yuezubus.key", "yuezu-private-key-2026");
	private static final long PAY_WINDOW = 10 * 60 * 1000L;
	private static final String APK_PATH = "/download/YueZuBus.apk";
	private static final Set<String> PATHS = new HashSet<String>(Arrays.asList("/app/loadCity",
			"/bus/loadCity", "/bus/timeTable", "/app/getCheckCode", "/app/register", "/app/login",
			"/app/addContact", "/app/queryContact", "/bus/creatOrder", "/bus/queryMyOrder",
			"/bus/queryOrderByNo", "/bus/selContactByNo", "/app/aliPay", "/app/weixinPay",
			"/app/checkVersion", "/app/loadAppConfig"));
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("u-M-d");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final String ALI_PARTNER = "2088000000000000";
	private static final String WX_APPID = "YOUR_WEIXIN_APP_ID"; // the id PayOrderActivity registers
	private static final String WX_PARTNER = "1900000000";

	// Data file shapes (Gson).
	static class RouteFile {
		List<Route> routes;
	}

	static class Route {
		String code, startCity, destCity, startStation, destStation, busType, gate;
		String[] times;
		int fullPrice, halfPrice, seats, isCircle;
		boolean elec;
	}

	/** One daily departure of a route; its index in the list goes into the departure id. */
	static class Departure {
		Route route;
		String time, code;
	}

	static class Contact {
		int pk;
		String userId, name, cardId, phone;
	}

	static class Order {
		int pk, depId, insurance, tickets;
		String orderNo, owner, mobile;
		Departure dep;
		long startTime, orderTime, price, total;
		List<Contact> passengers = new ArrayList<Contact>(); // pk of the user's contact with that id, else 0
		boolean paid;
		String ticketCode = "", ticketPwd = "";
	}

	/** A request the server turns down with this message. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String msg) {
			super(msg);
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final List<Departure> departures = new ArrayList<Departure>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code
	private final Map<String, String> users = new HashMap<String, String>(); // phone -> password
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> phone
	private final List<Contact> contacts = new ArrayList<Contact>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<Integer, Integer> seatsGiven = new HashMap<Integer, Integer>(); // departure id -> last seat
	private final Random random = new Random();
	private int contactPk = 0, orderPk = 0;

	private YuezuServer(int port) throws IOException {
		String file = System.getProperty("yuezubus.routes", "stubs/yuezuserver/routes.json");
		try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			for (Route route : new Gson().fromJson(r, RouteFile.class).routes) {
				for (int i = 0; i < route.times.length; i++) {
					Departure d = new Departure();
					d.route = route;
					d.time = route.times[i];
					d.code = route.code + String.format("%02d", i + 1);
					departures.add(d);
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "yuezuserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	public static YuezuServer start(int port) {
		try {
			YuezuServer s = new YuezuServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("yuezubus.port", 8090);
		YuezuServer s = start(port);
		System.out.println("YuezuServer listening on " + s.url());
		Thread.currentThread().join();
	}

	/** Test hook: pays an unpaid order and issues its tickets. */
	public synchronized void markPaid(String orderNo) {
		Order o = findOrder(orderNo, null);
		if (o == null)
			throw new IllegalArgumentException("no order " + orderNo);
		if (!state(o).equals("NEW"))
			throw new IllegalStateException("order " + orderNo + " is " + state(o));
		o.paid = true;
		if (o.dep.route.elec) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < o.passengers.size(); i++) {
				int seat = seatsGiven.merge(o.depId, 1, Integer::sum);
				sb.append(i == 0 ? "" : ";").append(randomDigits(10, 10)).append(',').append(seat);
			}
			o.ticketCode = sb.toString();
			o.ticketPwd = "";
		} else {
			o.ticketCode = randomDigits(8, 10);
			o.ticketPwd = randomDigits(6, 10);
		}
	}

	/** Test hook: the last code sent to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private static long now() {
		return Instant.now().toEpochMilli() + clockShiftMillis;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			String type = "application/json; charset=utf-8";
			if (path.equals(APK_PATH)) {
				out = apkBytes();
				type = "application/vnd.android.package-archive";
			} else if (PATHS.contains(path)) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				out = answer(path, body).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} finally {
			ex.close();
		}
	}

	private synchronized JsonElement answer(String path, String body) {
		boolean busShape = path.equals("/bus/timeTable") || path.equals("/bus/loadCity");
		try {
			JsonElement parsed = JsonParser.parseString(body);
			if (!parsed.isJsonObject() && !parsed.isJsonNull())
				throw new Refusal("请求格式错误");
			JsonObject req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
			switch (path) {
			case "/app/loadCity": return cities();
			case "/bus/loadCity": return busOk(cities());
			case "/bus/timeTable": return timeTable(req);
			case "/app/getCheckCode": return sendCode(req);
			case "/app/register": return register(req);
			case "/app/login": return login(req);
			case "/app/addContact": return addContact(req);
			case "/app/queryContact": return contactsOf(user(req));
			case "/bus/creatOrder": return createOrder(req);
			case "/bus/queryMyOrder": return myOrders(user(req));
			case "/bus/queryOrderByNo": return orderJson(ownOrder(req));
			case "/bus/selContactByNo": return passengers(ownOrder(req));
			case "/app/aliPay": return aliPay(req);
			case "/app/weixinPay": return weixinPay(req);
			case "/app/checkVersion": return checkVersion();
			default: // /app/loadAppConfig
				JsonObject config = new JsonObject();
				config.addProperty("insurance", insuranceOn);
				return config;
			}
		} catch (Refusal e) {
			return busShape ? busRefusal(e.getMessage()) : refusal(e.getMessage());
		} catch (RuntimeException e) { // bad JSON, or a field of the wrong type or format
			return busShape ? busRefusal("请求格式错误") : refusal("请求格式错误");
		}
	}

	// ---- replies

	private static JsonObject reply(int state, String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		o.addProperty("msg", msg);
		o.add("data", data);
		return o;
	}

	private static JsonObject ok(String data) {
		return reply(0, "成功", new JsonPrimitive(data));
	}

	private static JsonObject refusal(String msg) {
		return reply(1, msg, new JsonPrimitive(""));
	}

	private static JsonObject busOk(JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		o.addProperty("errorMsg", "");
		o.add("resObject", list);
		return o;
	}

	private static JsonObject busRefusal(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 1);
		o.addProperty("errorMsg", msg);
		return o;
	}

	// ---- routes and timetable

	private JsonArray cities() {
		Set<String> starts = new LinkedHashSet<String>(), ends = new LinkedHashSet<String>();
		for (Departure d : departures) {
			starts.add(d.route.startCity);
			ends.add(d.route.destCity);
		}
		JsonArray list = new JsonArray();
		addCities(list, starts, "s");
		addCities(list, ends, "e");
		return list;
	}

	private static void addCities(JsonArray list, Set<String> names, String type) {
		for (String name : names) {
			JsonObject c = new JsonObject();
			c.addProperty("name", name);
			c.addProperty("type", type);
			list.add(c);
		}
	}

	private JsonObject timeTable(JsonObject req) {
		LocalDate day = LocalDate.parse(str(req, "date"), DATE);
		String from = str(req, "startCityName"), to = str(req, "destCityName");
		JsonArray list = new JsonArray();
		for (int i = 0; i < departures.size(); i++) {
			Route r = departures.get(i).route;
			if (r.startCity.equals(from) && (to.isEmpty() || r.destCity.equals(to)))
				list.add(departureJson(i, day));
		}
		return busOk(list);
	}

	/** The id of departure i on a day: epoch day * 100 + i + 1. */
	private JsonObject departureJson(int i, LocalDate day) {
		Departure d = departures.get(i);
		int id = (int) (day.toEpochDay() * 100 + i + 1);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("code", d.code);
		o.addProperty("startCityName", d.route.startCity);
		o.addProperty("destCityName", d.route.destCity);
		o.addProperty("startStationName", d.route.startStation);
		o.addProperty("destStationName", d.route.destStation);
		o.addProperty("startTime", startSeconds(d, day));
		o.addProperty("fullPrice", d.route.fullPrice);
		o.addProperty("halfPrice", d.route.halfPrice);
		o.addProperty("is_circle", d.route.isCircle);
		o.addProperty("busType", d.route.busType);
		o.addProperty("remainSeat", String.valueOf(d.route.seats - seatsHeld(id)));
		o.addProperty("userStation", d.route.startStation);
		return o;
	}

	private static long startSeconds(Departure d, LocalDate day) {
		return day.atTime(LocalTime.parse(d.time)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private Departure departureOf(int id) {
		int i = id % 100 - 1;
		return id > 0 && i >= 0 && i < departures.size() ? departures.get(i) : null;
	}

	private int seatsHeld(int depId) {
		int n = 0;
		for (Order o : orders)
			if (o.depId == depId && !state(o).equals("CANCEL"))
				n += o.tickets;
		return n;
	}

	// ---- accounts and contacts

	private JsonObject sendCode(JsonObject req) {
		String phone = str(req, "phone");
		String code = randomDigits(6, 10);
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": code " + code);
		return ok("");
	}

	private JsonObject register(JsonObject req) {
		String phone = str(req, "phone"), pwd = str(req, "pwd");
		if (!md5(phone + pwd + KEY).equals(str(req, "md5")))
			throw new Refusal("签名错误");
		String code = codes.get(phone);
		if (code == null || !code.equals(str(req, "ckVal")))
			throw new Refusal("验证码错误");
		if (users.containsKey(phone))
			throw new Refusal("该手机号已注册");
		users.put(phone, pwd);
		return ok("");
	}

	private JsonObject login(JsonObject req) {
		String phone = str(req, "phone"), pwd = str(req, "pwd");
		if (!md5(phone + pwd + KEY).equals(str(req, "md5")))
			throw new Refusal("签名错误");
		if (!pwd.equals(users.get(phone)))
			throw new Refusal("手机号或密码错误");
		String token = randomDigits(32, 16);
		tokens.put(token, phone);
		return ok(token);
	}

	/** The phone of the signed-in user the request's token belongs to. */
	private String user(JsonObject req) {
		String token = str(req, "token");
		if (!md5(token + KEY).equals(str(req, "md5")))
			throw new Refusal("签名错误");
		String phone = tokens.get(token);
		if (phone == null)
			throw new Refusal("请先登录");
		return phone;
	}

	private JsonObject addContact(JsonObject req) {
		String phone = user(req);
		for (JsonElement e : req.getAsJsonArray("contactList")) {
			JsonObject item = e.getAsJsonObject();
			Contact c = new Contact();
			c.pk = ++contactPk;
			c.userId = phone;
			c.name = str(item, "contact_name");
			c.cardId = str(item, "contact_id");
			c.phone = str(item, "contact_phone");
			contacts.add(c);
		}
		return ok("");
	}

	private JsonArray contactsOf(String phone) {
		JsonArray list = new JsonArray();
		for (Contact c : contacts)
			if (c.userId.equals(phone))
				list.add(contactJson(c));
		return list;
	}

	private Contact contactOf(String phone, String cardId) {
		for (Contact c : contacts)
			if (c.userId.equals(phone) && c.cardId.equals(cardId))
				return c;
		return null;
	}

	private static JsonObject contactJson(Contact c) {
		JsonObject o = new JsonObject();
		o.addProperty("pk", c.pk);
		o.addProperty("user_id", c.userId);
		o.addProperty("contact_name", c.name);
		o.addProperty("contact_id", c.cardId);
		o.addProperty("contact_phone", c.phone);
		return o;
	}

	// ---- orders

	private JsonObject createOrder(JsonObject req) {
		String phone = user(req);
		int depId = Integer.parseInt(str(req, "busTimeTableId"));
		Departure dep = departureOf(depId);
		if (dep == null)
			throw new Refusal("班次不存在");
		JsonArray full = array(req, "fullTicketList"), half = array(req, "halfTicketList");
		int tickets = full.size() + half.size();
		if (tickets == 0)
			throw new Refusal("请添加乘客");
		if (dep.route.seats - seatsHeld(depId) < tickets)
			throw new Refusal("余座不足");
		String ins = str(req, "insurance");
		Order o = new Order();
		o.pk = ++orderPk;
		o.orderNo = stampNow() + String.format("%04d", o.pk % 10000);
		o.owner = phone;
		o.depId = depId;
		o.dep = dep;
		o.mobile = str(req, "mobile");
		o.insurance = ins.isEmpty() ? 0 : Integer.parseInt(ins);
		o.tickets = tickets;
		o.startTime = startSeconds(dep, LocalDate.ofEpochDay(depId / 100));
		o.orderTime = now();
		o.price = dep.route.fullPrice;
		o.total = (long) full.size() * dep.route.fullPrice + (long) half.size() * dep.route.halfPrice
				+ tickets * o.insurance * 100L;
		JsonArray all = new JsonArray();
		all.addAll(full);
		all.addAll(half);
		for (JsonElement e : all) {
			Contact p = new Contact();
			p.userId = phone;
			p.cardId = str(e.getAsJsonObject(), "cardId");
			p.name = str(e.getAsJsonObject(), "username");
			Contact c = contactOf(phone, p.cardId);
			p.pk = c != null ? c.pk : 0;
			p.phone = c != null ? c.phone : o.mobile;
			o.passengers.add(p);
		}
		orders.add(o);
		JsonObject data = new JsonObject();
		data.addProperty("orderNo", o.orderNo);
		return reply(0, "下单成功", data);
	}

	private static String stampNow() {
		return STAMP.format(Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()));
	}

	/** NEW while unpaid and younger than the pay window, then CANCEL; PAYED once paid. */
	private static String state(Order o) {
		if (o.paid)
			return "PAYED";
		return now() - o.orderTime < PAY_WINDOW ? "NEW" : "CANCEL";
	}

	private Order findOrder(String orderNo, String owner) {
		for (Order o : orders)
			if (o.orderNo.equals(orderNo) && (owner == null || o.owner.equals(owner)))
				return o;
		return null;
	}

	private Order ownOrder(JsonObject req) {
		Order o = findOrder(str(req, "orderNo"), user(req));
		if (o == null)
			throw new Refusal("订单不存在");
		return o;
	}

	private JsonArray myOrders(String phone) {
		JsonArray list = new JsonArray();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).owner.equals(phone))
				list.add(orderJson(orders.get(i)));
		return list;
	}

	private static JsonObject orderJson(Order o) {
		Route r = o.dep.route;
		JsonObject j = new JsonObject();
		j.addProperty("pk", o.pk);
		j.addProperty("orderState", state(o));
		j.addProperty("payState", o.paid ? "PAYED" : "UNPAYED");
		j.addProperty("startCity", r.startCity);
		j.addProperty("endCity", r.destCity);
		j.addProperty("startStation", r.startStation);
		j.addProperty("endStation", r.destStation);
		j.addProperty("startTime", o.startTime);
		j.addProperty("orderTime", o.orderTime / 1000);
		j.addProperty("orderPrice", o.price);
		j.addProperty("orderTotalPrice", o.total);
		j.addProperty("insurancePrice", o.insurance);
		j.addProperty("orderNo", o.orderNo);
		j.addProperty("orderTicketNum", o.tickets);
		j.addProperty("busTimeCode", o.dep.code);
		j.addProperty("isCircle", String.valueOf(r.isCircle));
		j.addProperty("orderSitiCode", r.gate);
		j.addProperty("ticketCode", o.ticketCode);
		j.addProperty("ticketPwd", o.ticketPwd);
		j.addProperty("isElec", String.valueOf(r.elec));
		return j;
	}

	private static JsonArray passengers(Order o) {
		JsonArray list = new JsonArray();
		for (Contact p : o.passengers)
			list.add(contactJson(p));
		return list;
	}

	// ---- payment

	private Order newOrder(JsonObject req) {
		Order o = ownOrder(req);
		if (!state(o).equals("NEW"))
			throw new Refusal("订单已失效");
		return o;
	}

	/** The order string the Alipay SDK's PayTask takes, signed with MD5 of the rest and the key. */
	private JsonObject aliPay(JsonObject req) {
		Order o = newOrder(req);
		Route r = o.dep.route;
		String s = "partner=\"" + ALI_PARTNER + "\"&seller_id=\"" + ALI_PARTNER + "\"&out_trade_no=\""
				+ o.orderNo + "\"&subject=\"汽车票\"&body=\"" + r.startStation + "-" + r.destStation + " "
				+ o.tickets + "张\"&total_fee=\"" + String.format("%d.%02d", o.total / 100, o.total % 100)
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		return ok(s + "&sign=\"" + md5(s + KEY) + "\"&sign_type=\"MD5\"");
	}

	/** WeChat's pay parameters, signed with the upper-case MD5 of the sorted params and the key. */
	private JsonObject weixinPay(JsonObject req) {
		newOrder(req);
		TreeMap<String, String> p = new TreeMap<String, String>();
		p.put("appid", WX_APPID);
		p.put("partnerid", WX_PARTNER);
		p.put("prepayid", "wx" + stampNow() + randomDigits(18, 16));
		p.put("noncestr", randomDigits(32, 16));
		p.put("timestamp", String.valueOf(now() / 1000));
		p.put("package", "Sign=WXPay");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		p.put("sign", md5(sb + "key=" + KEY).toUpperCase());
		JsonObject data = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet())
			data.addProperty(e.getKey(), e.getValue());
		return reply(0, "成功", data);
	}

	// ---- version and download

	private JsonObject checkVersion() {
		String v = version;
		JsonObject data = new JsonObject();
		data.addProperty("numberCn", v);
		data.addProperty("detail", v + " 版：改进购票流程，修复已知问题。");
		data.addProperty("packageAdrr", url() + APK_PATH);
		return reply(0, "成功", data);
	}

	/** A few kilobytes that are not a signed package. */
	private static byte[] apkBytes() {
		return "YuezuServer stand-in download, not a signed package.\n".repeat(80).getBytes(StandardCharsets.UTF_8);
	}

	// ---- helpers

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
	}

	/** n random digits in this radix (10 or 16). */
	private String randomDigits(int n, int radix) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(Character.forDigit(random.nextInt(radix), radix));
		return sb.toString();
	}

	/** 32 lower-case hex digits, as the app's MD5Util gives. */
	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
