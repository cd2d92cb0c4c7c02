/* Stand-in for the order server, which cannot be had here: it runs in-process on the loopback
 * address of the app's setting (Httprequest.SERVER_URL), keeps its state in memory, seeded from
 * seed.json beside it, and computes every reply from that state. POST /service takes form fields,
 * POST /upload multipart/form-data (the file part "attach"), GET /files/NAME serves uploads back. */
package orderserver;

import com.calmevio.orderapp.http.Httprequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class OrderServer {
	private static OrderServer instance;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private JsonObject state;
	private int nextId;

	/** Starts the server once and (re)seeds its state, so each caller begins from the seed. */
	public static synchronized OrderServer start() throws Exception {
		if (instance == null) {
			instance = new OrderServer();
		}
		instance.seed();
		return instance;
	}

	private OrderServer() throws Exception {
		URI uri = URI.create(Httprequest.SERVER_URL);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				serve(exchange);
			}
		});
		http.start();
	}

	private synchronized void seed() {
		InputStream in = OrderServer.class.getResourceAsStream("seed.json");
		state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		files.clear();
		nextId = 1000;
	}

	/** The seeded or changed records of one kind (stores, categories, products, orders, discounts). */
	public synchronized JsonArray table(String name) {
		return state.getAsJsonArray(name);
	}

	private void serve(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] reply;
			if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
				reply = files.get(path.substring(7));
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(404, -1);
				return;
			} else {
				byte[] body = readAll(exchange.getRequestBody());
				Map<String, String> params = new HashMap<String, String>();
				Map<String, byte[]> parts = new HashMap<String, byte[]>();
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, parts);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				JsonObject result;
				synchronized (this) {
					result = call(params, parts);
				}
				reply = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			}
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private JsonObject call(Map<String, String> p, Map<String, byte[]> parts) {
		String method = String.valueOf(p.get("method"));
		int storeId = num(p.get("storeId"));
		if ("DO_STORE_LOGIN".equals(method)) {
			JsonObject store = find("stores", "loginName", p.get("loginName"));
			if (store == null || !store.get("password").getAsString().equals(p.get("password"))) {
				return fail("帐号或密码错误");
			}
			JsonObject reply = store.deepCopy();
			reply.remove("password");
			reply.addProperty("sessionKey", UUID.randomUUID().toString());
			return ok("登录成功", reply);
		} else if ("DO_FIND_STORE_PWD".equals(method)) {
			JsonObject store = find("stores", "loginName", p.get("loginName"));
			if (store == null || !store.get("storeTel").getAsString().equals(p.get("storeTel"))) {
				return fail("帐号与手机号码不匹配");
			}
			return ok("新密码已发送到手机" + p.get("storeTel"), null);
		} else if ("GET_ORDER_LIST".equals(method)) {
			List<Integer> states = ORDER_TYPES.get(num(p.get("orderType")));
			JsonArray list = new JsonArray();
			for (JsonElement e : table("orders")) {
				JsonObject order = e.getAsJsonObject();
				if (num(order, "storeId") == storeId && states != null && states.contains(num(order, "orderState"))) {
					JsonObject row = order.deepCopy();
					row.remove("items");
					list.add(row);
				}
			}
			return ok("", page(reversed(list), p.get("page"), p.get("perPage")));
		} else if ("DO_ORDER_INFO".equals(method) || "GET_ORDER_DETAIL_LIST".equals(method)) {
			JsonObject order = order(p);
			if (order == null) {
				return fail("订单不存在");
			}
			return "DO_ORDER_INFO".equals(method) ? ok("", order) : ok("", order.get("items"));
		} else if ("DO_RECEIVE_ORDER".equals(method)) {
			return move(order(p), Arrays.asList(1, 2, 3), 5, null);
		} else if ("DO_REFUSE_ORDER".equals(method)) {
			return move(order(p), Arrays.asList(1, 2, 3), 4, p.get("refuseReason"));
		} else if ("DO_DELIVERY_ORDER".equals(method)) {
			return move(order(p), Arrays.asList(5), 6, null);
		} else if ("GET_ORDER_SYN".equals(method) || "DO_ORDER_SYN".equals(method)) {
			JsonObject store = find("stores", "storeId", String.valueOf(storeId));
			if (store == null) {
				return fail("店铺不存在");
			}
			if ("DO_ORDER_SYN".equals(method)) {
				store.addProperty("orderSyn", num(p.get("orderSyn")));
				return ok(num(p.get("orderSyn")) == 1 ? "已开启订单同步" : "已关闭订单同步", null);
			}
			JsonObject syn = new JsonObject();
			syn.add("orderSyn", store.get("orderSyn"));
			return ok("", syn);
		} else if ("GET_PRODUCT_CATEGORY".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : table("categories")) {
				JsonObject category = e.getAsJsonObject().deepCopy();
				if (num(category, "storeId") == storeId) {
					category.addProperty("productNum", products(storeId, num(category, "productType"), null, 0).size());
					list.add(category);
				}
			}
			return ok("", list);
		} else if ("DO_PRODUCT_CATEGORY".equals(method)) {
			JsonObject category = find("categories", "productType", p.get("productType"));
			if (p.get("productType") == null) {
				category = new JsonObject();
				category.addProperty("productType", ++nextId);
				category.addProperty("storeId", storeId);
				category.addProperty("productName", p.get("productName"));
				table("categories").add(category);
				return ok("分类添加成功", null);
			} else if (category == null) {
				return fail("分类不存在");
			} else if (p.get("productName") != null) {
				category.addProperty("productName", p.get("productName"));
				return ok("分类修改成功", null);
			}
			table("categories").remove(category);
			return ok("分类删除成功", null);
		} else if ("GET_PRODUCT_LIST".equals(method) || "DO_SEARCH_PRODUCT".equals(method)
				|| "DO_DOWN_PRODUCT_LIST".equals(method)) {
			int status = "DO_DOWN_PRODUCT_LIST".equals(method) ? 1 : "GET_PRODUCT_LIST".equals(method) ? 0
					: p.containsKey("status") ? num(p.get("status")) : -1;
			JsonArray list = page(products(storeId, num(p.get("productType")), p.get("productName"), status),
					p.get("page"), p.get("prePage"));
			if (list.size() == 0 && num(p.get("page")) <= 1) {
				return fail("DO_SEARCH_PRODUCT".equals(method) ? "未找到相关商品" : "没有更多商品");
			}
			return ok("", list);
		} else if ("DO_DOWN_PRODUCT".equals(method) || "DO_UP_PRODUCT".equals(method)) {
			JsonObject product = find("products", "productId", p.get("productId"));
			if (product == null || num(product, "storeId") != storeId) {
				return fail("商品不存在");
			}
			product.addProperty("status", "DO_DOWN_PRODUCT".equals(method) ? 1 : 0);
			return ok("DO_DOWN_PRODUCT".equals(method) ? "商品已下架" : "商品已上架", null);
		} else if ("DO_PRODUCT_INFO".equals(method)) {
			JsonObject product = find("products", "productId", p.get("productId"));
			if (product == null) {
				product = new JsonObject();
				product.addProperty("productId", ++nextId);
				product.addProperty("storeId", storeId);
				product.addProperty("productType", num(p.get("productType")));
				product.addProperty("status", 0);
				table("products").add(product);
			}
			copy(p, product, "name", "price", "unit", "productDesc");
			product.addProperty("isHot", num(p.get("isHot")));
			store(parts, product, "productPhoto");
			return ok("商品保存成功", null);
		} else if ("GET_DISCOUNT_LIST".equals(method)) {
			JsonArray list = new JsonArray();
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (JsonElement e : table("discounts")) {
				JsonObject discount = e.getAsJsonObject().deepCopy();
				if (num(discount, "storeId") == storeId) {
					if (num(discount, "discountStatus") == 3 && discount.get("discountEndDate").getAsString().compareTo(today) < 0) {
						discount.addProperty("discountStatus", 4);
					}
					if (num(discount, "discountStatus") == num(p.get("status"))) {
						list.add(discount);
					}
				}
			}
			return ok("", page(list, p.get("page"), p.get("perPage")));
		} else if ("EDIT_DISCOUNT_LIST".equals(method)) {
			JsonObject discount = find("discounts", "discountId", p.get("discountId"));
			if (discount == null) {
				discount = new JsonObject();
				discount.addProperty("discountId", String.valueOf(++nextId));
				discount.addProperty("storeId", storeId);
				table("discounts").add(discount);
			}
			discount.addProperty("discountTitle", p.get("discountTitle"));
			discount.addProperty("discountContent", p.get("discountContent"));
			discount.addProperty("discountBeginDate", p.get("discountBenginDate"));
			discount.addProperty("discountEndDate", p.get("discountEndDate"));
			discount.addProperty("discountStatus", 1);
			store(parts, discount, "discountPhoto");
			return ok("优惠已提交审核", null);
		} else if ("GET_STORE_INFO".equals(method) || "DO_UPDATE_STORE_INFO".equals(method)) {
			JsonObject store = find("stores", "storeId", String.valueOf(storeId));
			if (store == null) {
				return fail("店铺不存在");
			}
			if ("GET_STORE_INFO".equals(method)) {
				JsonObject reply = store.deepCopy();
				reply.remove("password");
				return ok("", reply);
			}
			copy(p, store, "storeName", "storeTel", "storeAddr", "openTime", "closeTime", "minDeliverMoney",
					"deliverDesc", "storeLat", "storeLng");
			store.addProperty("isDeliver", num(p.get("isDeliver")));
			store(parts, store, "storePhoto");
			return ok("店铺信息已保存", null);
		}
		return fail("未知接口 " + method);
	}

	private static final Map<Integer, List<Integer>> ORDER_TYPES = new HashMap<Integer, List<Integer>>();
	static {
		ORDER_TYPES.put(1, Arrays.asList(1, 2, 3));
		ORDER_TYPES.put(2, Arrays.asList(5));
		ORDER_TYPES.put(3, Arrays.asList(4));
		ORDER_TYPES.put(7, Arrays.asList(6, 7, 8));
	}

	private JsonObject order(Map<String, String> p) {
		JsonObject order = find("orders", "orderId", p.get("orderId"));
		return order != null && num(order, "storeId") == num(p.get("storeId")) ? order : null;
	}

	private JsonObject move(JsonObject order, List<Integer> from, int to, String reason) {
		if (order == null) {
			return fail("订单不存在");
		}
		if (!from.contains(num(order, "orderState"))) {
			return fail("订单当前状态不能进行此操作");
		}
		order.addProperty("orderState", to);
		if (reason != null) {
			order.addProperty("orderStateDesc", reason);
		}
		return ok("操作成功", null);
	}

	/** The store's products: of a type (0 any), whose name holds the text (null any), of a status (-1 any). */
	private JsonArray products(int storeId, int productType, String name, int status) {
		JsonArray list = new JsonArray();
		for (JsonElement e : table("products")) {
			JsonObject product = e.getAsJsonObject();
			if (num(product, "storeId") == storeId && (productType == 0 || num(product, "productType") == productType)
					&& (name == null || product.get("name").getAsString().contains(name))
					&& (status < 0 || num(product, "status") == status)) {
				list.add(product);
			}
		}
		return list;
	}

	private void store(Map<String, byte[]> parts, JsonObject record, String field) {
		byte[] attach = parts.get("attach");
		if (attach != null) {
			String name = (++nextId) + ".jpg";
			files.put(name, attach);
			record.addProperty(field, Httprequest.SERVER_URL + "files/" + name);
		}
	}

	private static void copy(Map<String, String> p, JsonObject record, String... fields) {
		for (String field : fields) {
			if (p.containsKey(field)) {
				record.addProperty(field, p.get(field));
			}
		}
	}

	private JsonObject find(String table, String field, String value) {
		for (JsonElement e : table(table)) {
			JsonObject record = e.getAsJsonObject();
			if (value != null && record.has(field) && value.equals(record.get(field).getAsString())) {
				return record;
			}
		}
		return null;
	}

	private static JsonArray reversed(JsonArray list) {
		JsonArray out = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			out.add(list.get(i));
		}
		return out;
	}

	private static JsonArray page(JsonArray list, String page, String perPage) {
		int size = num(perPage) > 0 ? num(perPage) : 10;
		int from = (Math.max(1, num(page)) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	private static int num(JsonObject record, String field) {
		return record.has(field) ? record.get(field).getAsInt() : 0;
	}

	private static int num(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static JsonObject ok(String msg, JsonElement data) {
		JsonObject result = new JsonObject();
		result.addProperty("resultId", 1);
		result.addProperty("resultMsg", msg);
		if (data != null) {
			result.addProperty("resultData", GSON.toJson(data));
		}
		return result;
	}

	private static JsonObject fail(String msg) {
		JsonObject result = new JsonObject();
		result.addProperty("resultId", 0);
		result.addProperty("resultMsg", msg);
		return result;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void parseForm(String body, Map<String, String> params) throws Exception {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt < 0) {
				continue;
			}
			String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, part.length() - 2);
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				parts.put(name, bytes);
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
