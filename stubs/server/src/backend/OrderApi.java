/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Take-photo orders: the categories and budgets to publish one, the user's orders by status,
 * the studios' quotes on them, confirming a quote, the Alipay merchant keys, payment, refund,
 * and the series orders a studio's package page makes.
 *
 * Status of an order: 1 trading (published, studios quote on it), 2 a quote is confirmed and
 * the order waits for payment, 3 paid and not used yet (it has a code the studio scans),
 * 4 refund requested, 5 refunded, 6 used (finished). A cancelled order is removed.
 *
 * The other side of an order is played through paths the app never calls: a studio quotes on an
 * order (/stub/order/quote) and scans the code of a paid one (/stub/order/use) in its own app, and
 * Alipay's servers report a payment to the notify address that Alipay.java puts in the order
 * string (/website/order/notify).
 */
public class OrderApi {

    /** A studio's quote on an order; siteId is the studio. */
    static class Quote {
        int siteId;
        String company = "";
        String logo = "";
        String phone = "";
        String dealPrice = "";
        String prePrice = "";
        String content = "";
        String images = "";
    }

    static class Order {
        int id;
        int userId;
        String orderno;
        String createTime;
        /** The category's name, or the series' name for a series order. */
        String name;
        /** The budget's name, or the series' price. */
        String pricename;
        int status = 1;
        String code = "";
        /** The studio whose quote was confirmed, or 0. */
        int siteId;
        final List<Quote> quotes = new ArrayList<>();
        /** Studios whose quote the user has not seen yet. */
        final Set<Integer> unread = new LinkedHashSet<>();

        Quote quote(int siteId) {
            for (Quote q : quotes) {
                if (q.siteId == siteId) {
                    return q;
                }
            }
            return null;
        }
    }

    private static final Map<Integer, Order> orders = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The merchant's Alipay account and RSA key pair, made at start. */
    private static String partnerId;
    private static String publicKey;
    private static String privateKey;

    static void register(Router r) throws Exception {
        Store store = r.store;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024, random);
        KeyPair pair = gen.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()); // PKCS8
        partnerId = "2088" + digits(12);

        r.on("/website/label/list", req -> Json.ok("records", store.data("takephoto-labels.json")));

        r.on("/website/userOrder/save", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            JsonObject label = label(store, req.integer("lableId", 0));
            if (label == null) {
                return Json.fail("请选择拍摄类别");
            }
            String priceName = null;
            for (JsonElement p : label.getAsJsonArray("caPriceList")) {
                if (p.getAsJsonObject().get("id").getAsInt() == req.integer("priceId", 0)) {
                    priceName = p.getAsJsonObject().get("name").getAsString();
                }
            }
            if (priceName == null) {
                return Json.fail("请选择预算价格");
            }
            Order o = newOrder(store, u, label.get("name").getAsString(), priceName);
            return Json.ok("id", o.id, "orderno", o.orderno);
        });

        r.on("/website/userorder/list", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            int status = req.integer("status", 1);
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (orders) {
                List<Order> mine = new ArrayList<>(orders.values());
                java.util.Collections.reverse(mine);
                for (Order o : mine) {
                    if (o.userId == u.id && inTab(o.status, status)) {
                        all.add(record(o));
                    }
                }
            }
            return Json.ok("totalCount", all.size(), "records",
                    Json.page(all, req.integer("start", 0), req.integer("limit", 10)));
        });

        r.on("/website/userOrder/cancle", req -> {
            synchronized (orders) {
                Order o = own(req);
                if (o == null) {
                    return Json.fail("订单不存在");
                }
                if (o.status >= 3 && o.status <= 5) {
                    return Json.fail("订单已付款，不能删除");
                }
                orders.remove(o.id);
                return Json.ok();
            }
        });

        r.on("/website/noreadorder/list", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            List<Map<String, Object>> records = new ArrayList<>();
            synchronized (orders) {
                for (Order o : orders.values()) {
                    if (o.userId == u.id && inTab(o.status, 1)) {
                        for (int siteId : o.unread) {
                            records.add(Json.map("id", o.id, "siteId", siteId));
                        }
                    }
                }
            }
            return Json.ok("records", records);
        });

        r.on("/website/noreadorder/modify", req -> {
            synchronized (orders) {
                Order o = own(req);
                if (o == null) {
                    return Json.fail("订单不存在");
                }
                o.unread.clear();
                return Json.ok();
            }
        });

        // The user picks a studio's quote: the order then waits for payment.
        r.on("/website/order/comfirm", req -> {
            synchronized (orders) {
                Order o = own(req);
                if (o == null) {
                    return Json.fail("订单不存在");
                }
                int siteId = req.integer("siteId", -1);
                if (o.quote(siteId) == null) {
                    return Json.fail("该商家未对此订单报价");
                }
                if (o.status == 2 && o.siteId == siteId) {
                    return Json.ok();
                }
                if (o.status != 1 && o.status != 9) {
                    return Json.fail("订单已确认其他商家");
                }
                o.status = 2;
                o.siteId = siteId;
                o.unread.clear();
                return Json.ok();
            }
        });

        r.on("/website/order/detail", req -> {
            if (req.user() == null) {
                return Json.fail("请先登录");
            }
            return Json.ok("object", merchant());
        });

        r.on("/website/order/refund", req -> {
            synchronized (orders) {
                Order o = own(req);
                if (o == null) {
                    return Json.fail("订单不存在");
                }
                if (o.status != 3) {
                    return Json.fail("该订单不能申请退款");
                }
                o.status = 4;
                return Json.ok();
            }
        });

        // A studio series booked from its package page: waits for payment at the series' price.
        r.on("/website/orders/save", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            String name = req.str("name");
            String price = req.str("price");
            int siteId = req.integer("siteId", 0);
            if (siteId <= 0 || name == null || price == null || price.isBlank()) {
                return Json.fail("套系信息不完整");
            }
            Order o = newOrder(store, u, name, price);
            synchronized (orders) {
                Quote q = new Quote();
                q.siteId = siteId;
                JsonObject studio = StudioApi.studio(siteId);
                if (studio != null) {
                    q.company = studio.get("company").getAsString();
                    q.logo = studio.get("logo").getAsString();
                    q.phone = studio.get("phone").getAsString();
                }
                q.dealPrice = price;
                q.prePrice = price;
                q.content = name;
                o.quotes.add(q);
                o.siteId = siteId;
                o.status = 2;
            }
            Map<String, Object> answer = Json.ok("orderNo", o.orderno);
            answer.putAll(merchant());
            return answer;
        });

        // The chat's order card: the order with the quote of the studio the user chats with.
        r.on("/website/order/info", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            synchronized (orders) {
                for (Order o : orders.values()) {
                    if (o.userId == u.id && o.orderno.equals(req.str("orderNo"))) {
                        Quote q = o.quote(req.integer("siteId", -1));
                        if (q == null) {
                            return Json.fail("该商家未对此订单报价");
                        }
                        return Json.ok("object", Json.map("createTime", o.createTime, "id", o.id,
                                "preprice", q.prePrice, "price", q.dealPrice, "name", o.name,
                                "company", q.company, "priceName", o.pricename, "logo", q.logo,
                                "content", q.content, "images", q.images));
                    }
                }
            }
            return Json.fail("订单不存在");
        });

        // Alipay's servers: the payment of out_trade_no went through.
        r.on("/website/order/notify", req -> {
            String status = req.str("trade_status");
            if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
                return Json.fail("trade_status " + status);
            }
            synchronized (orders) {
                for (Order o : orders.values()) {
                    if (o.orderno.equals(req.str("out_trade_no"))) {
                        if (o.status == 2) {
                            o.status = 3;
                            o.code = digits(12);
                        }
                        return o.status == 3 ? Json.ok() : Json.fail("订单状态 " + o.status);
                    }
                }
            }
            return Json.fail("订单不存在");
        });

        // A studio quotes on a trading order, or changes its quote.
        r.on("/stub/order/quote", req -> {
            synchronized (orders) {
                Order o = orders.get(req.integer("orderId", -1));
                int siteId = req.integer("siteId", -1);
                if (o == null || siteId <= 0) {
                    return Json.fail("订单不存在");
                }
                if (o.status != 1 && o.status != 9) {
                    return Json.fail("订单已不接受报价");
                }
                Quote q = o.quote(siteId);
                if (q == null) {
                    q = new Quote();
                    q.siteId = siteId;
                    o.quotes.add(q);
                }
                q.company = orEmpty(req.str("company"));
                q.logo = orEmpty(req.str("logo"));
                q.phone = orEmpty(req.str("phone"));
                q.dealPrice = orEmpty(req.str("dealPrice"));
                q.prePrice = orEmpty(req.str("prePrice"));
                q.content = orEmpty(req.str("content"));
                q.images = orEmpty(req.str("images"));
                o.unread.add(siteId);
                return Json.ok();
            }
        });

        // A studio scans the code of a paid order: the shoot is done.
        r.on("/stub/order/use", req -> {
            String code = req.str("code");
            synchronized (orders) {
                for (Order o : orders.values()) {
                    if (o.status == 3 && o.code.equals(code)) {
                        o.status = 6;
                        return Json.ok("id", o.id);
                    }
                }
            }
            return Json.fail("无效的消费码");
        });
    }

    /** Tab 1 shows orders that wait for quotes or for the user's confirmation; tab 4 refunds. */
    private static boolean inTab(int orderStatus, int tab) {
        if (tab == 1) {
            return orderStatus == 1 || orderStatus == 9;
        }
        if (tab == 4) {
            return orderStatus == 4 || orderStatus == 5;
        }
        return orderStatus == tab;
    }

    private static Map<String, Object> record(Order o) {
        List<Map<String, Object>> sites = new ArrayList<>();
        for (Quote q : o.quotes) {
            if (inTab(o.status, 1) || q.siteId == o.siteId) {
                sites.add(Json.map("company", q.company, "id", q.siteId, "logo", q.logo,
                        "dealPrice", q.dealPrice, "prePrice", q.prePrice, "phone", q.phone,
                        "content", q.content, "images", q.images));
            }
        }
        return Json.map("id", o.id, "orderno", o.orderno, "createTime", o.createTime,
                "name", o.name, "pricename", o.pricename, "count", o.quotes.size(),
                "status", o.status, "code", o.code, "siteOrders", sites);
    }

    private static Order newOrder(Store store, Store.User u, String name, String pricename) {
        Order o = new Order();
        o.id = store.nextId();
        o.userId = u.id;
        o.createTime = Store.now();
        o.orderno = o.createTime.replaceAll("[^0-9]", "").substring(0, 8) + o.id;
        o.name = name;
        o.pricename = pricename;
        synchronized (orders) {
            orders.put(o.id, o);
        }
        return o;
    }

    /** The order named by "id" if it belongs to the user the request names. Lock orders. */
    private static Order own(Request req) {
        Store.User u = req.user();
        Order o = orders.get(req.integer("id", -1));
        return u != null && o != null && o.userId == u.id ? o : null;
    }

    private static JsonObject label(Store store, int id) throws Exception {
        JsonArray labels = store.data("takephoto-labels.json").getAsJsonArray();
        for (JsonElement e : labels) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> merchant() {
        return Json.map("partnerId", partnerId, "sellerId", partnerId, "publicKey", publicKey,
                "privateKey", privateKey);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
