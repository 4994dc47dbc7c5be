/*
 * Stand-in for the app's server (stubs/backend): the book cart and book order services
 * (Order.bookCart*, Order.bookOrder*; Order.bookCartDel, which the video cart shares, is in
 * VideoCartServices).
 * Lists used: "books" (id, book_name, book_picture, book_current_price: the paper edition's price,
 * ebook_price, postage, book_stores: paper copies in stock, book_sales), "addresses" (see
 * AddressServices), "bookCarts" (id, uid, bookid, type, num: the lines of a user's cart) and
 * "bookOrders" (id, orderid, uid, status, addressid, username, tel, address, pay_type, count,
 * cost, pre_charge, charge, distributionway, message, order_time, pay_time, send_time, express,
 * waybill, books: the order's lines); the object "sequences" keeps the last order number given.
 *
 * Rules: an edition ("type") is 1 paper, 2 e-book, 3 both. A line costs the paper price times
 * the count, the e-book price once, or both; an e-book is always one copy. The order's postage
 * ("cost") is the highest postage among the lines with a paper edition (one parcel), none
 * without; charge = the lines + cost. Paper copies leave the stock when the order is made and
 * return when an unpaid order is deleted. Statuses, as the app shows them: 1 待付款, 2 待发货,
 * 3 待收货, 4 待评价, 5 已完成, 6 交易关闭. A paid order waits for shipping (2), or for its review
 * (4) when it holds no paper edition; payment earns one credit per whole yuan of the charge.
 * Each book of a received order is reviewed once (its line's remark_status becomes "1", the
 * review goes to the book's "comments"); once all are, the order is done (5).
 * The cart holds one line per book and edition; video lines (with "vid") share the list and are
 * left out here. Books off the shelf (status "1") can be neither put in the cart nor ordered.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OrderServices {

    static final String BOOKS = "books";
    static final String CARTS = "bookCarts";
    static final String ORDERS = "bookOrders";

    /** Order statuses, as MineDingDanAdapter and OrderDetail read them. */
    static final String UNPAID = "1", TO_SHIP = "2", TO_RECEIVE = "3", TO_REVIEW = "4", DONE = "5", CLOSED = "6";

    /** Editions, as the app sends them. */
    static final String PAPER = "1", EBOOK = "2", BOTH = "3";

    /** The data's object of the last numbers given, by list name. */
    static final String SEQUENCES = "sequences";

    /** Order numbers count up from here (they stay within an int: the app parses them so). */
    private static final long ORDER_NUMBER_BASE = 10000000L;

    private OrderServices() {
    }

    /** One line of an order being made: a book, its edition and the count of paper copies. */
    private static final class Line {
        final JsonObject book;
        final String type;
        final int num;

        Line(JsonObject book, String type, int num) {
            this.book = book;
            this.type = type;
            this.num = num;
        }
    }

    static void register(Services s) {
        // Orders one book: params uid, addressid, pay_type (1 Alipay, 2 WeChat, 3 UnionPay),
        // bookid, type, num. info is the new unpaid order (see summary).
        s.add("Order.bookOrderAdd", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                List<Line> lines = new ArrayList<Line>();
                lines.add(line(call, call.param("bookid"), call.param("type"), call.param("num")));
                JsonObject order = create(call, user, lines);
                call.say("下单成功");
                return summary(order);
            }
        });

        // Orders the chosen lines of the cart: params uid, addressid, pay_type, books (a JSON array
        // of {"bookid","type","num"}). The ordered lines leave the user's cart. info as bookOrderAdd.
        s.add("Order.bookCartOrder", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                JsonArray chosen;
                try {
                    chosen = JsonParser.parseString(call.need("books", "请选择商品")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new Refused("商品信息有误");
                }
                if (chosen.size() == 0) {
                    throw new Refused("请选择商品");
                }
                List<Line> lines = new ArrayList<Line>();
                for (JsonElement e : chosen) {
                    JsonObject c = e.getAsJsonObject();
                    lines.add(line(call, Store.str(c, "bookid"), Store.str(c, "type"), Store.str(c, "num")));
                }
                JsonObject order = create(call, user, lines);
                String uid = Store.str(user, "id");
                for (Line l : lines) {
                    for (JsonObject cart : call.store().where(CARTS, "uid", uid)) {
                        if (Store.str(cart, "bookid").equals(Store.str(l.book, "id"))
                                && Store.str(cart, "type").equals(l.type)) {
                            call.store().remove(CARTS, cart);
                        }
                    }
                }
                call.say("下单成功");
                return summary(order);
            }
        });

        // Records the payment of an unpaid order: params uid, orderid, pay_type (optional: the
        // way it was paid). info: orderid, status, charge and integral (the credits earned).
        s.add("Order.bookOrderPay", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                JsonObject order = order(call, call.param("orderid"));
                if (!Store.str(order, "uid").equals(Store.str(user, "id"))) {
                    throw new Refused("订单不存在");
                }
                if (!UNPAID.equals(Store.str(order, "status"))) {
                    throw new Refused("该订单已支付");
                }
                if (call.has("pay_type")) {
                    order.addProperty("pay_type", payType(call));
                }
                boolean paper = false;
                for (JsonElement e : order.getAsJsonArray("books")) {
                    JsonObject l = e.getAsJsonObject();
                    paper |= hasPaper(Store.str(l, "type"));
                    JsonObject book = call.store().get(BOOKS, Store.str(l, "bookid"));
                    if (book != null) {
                        book.addProperty("book_sales", String.valueOf(count(book, "book_sales") + count(l, "num")));
                    }
                }
                order.addProperty("status", paper ? TO_SHIP : TO_REVIEW);
                order.addProperty("pay_time", time());
                int earned = money(order, "charge").setScale(0, RoundingMode.DOWN).intValue();
                user.addProperty("integral", String.valueOf(count(user, "integral") + earned));
                call.say("支付成功");
                JsonObject info = new JsonObject();
                info.addProperty("orderid", Store.str(order, "orderid"));
                info.addProperty("status", Store.str(order, "status"));
                info.addProperty("charge", Store.str(order, "charge"));
                info.addProperty("integral", String.valueOf(earned));
                return info;
            }
        });

        // The user's orders, newest first: params uid, status (empty: all), page. info is a list
        // of {id, orderid, status, count, charge, cost, book: [{book_name, book_picture,
        // book_current_price, num, type}]} (OrderM).
        s.add("Order.bookOrderList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                String status = call.param("status");
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject o : call.store().where(ORDERS, "uid", Store.str(user, "id"))) {
                    if (status.isEmpty() || Store.str(o, "status").equals(status)) {
                        mine.add(o);
                    }
                }
                Collections.reverse(mine);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject o : call.page(mine)) {
                    info.add(summary(o));
                }
                return info;
            }
        });

        // One order in full: param orderid. info is a one-item list (OrderDetailItem) with the
        // address, payment, shipping and the lines {id (the book's: a review from the order is
        // the book's review), book_name, book_picture, book_current_price, num, book_type,
        // remark_status ("1" once reviewed)}.
        s.add("Order.bookOrderInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject o = order(call, call.param("orderid"));
                JsonObject d = new JsonObject();
                for (String key : new String[]{"orderid", "status", "username", "tel", "address", "cost",
                        "distributionway", "pre_charge", "charge", "message", "order_time", "send_time",
                        "express", "waybill", "pay_type", "count"}) {
                    d.addProperty(key, Store.str(o, key));
                }
                JsonArray books = new JsonArray();
                for (JsonElement e : o.getAsJsonArray("books")) {
                    JsonObject l = e.getAsJsonObject();
                    JsonObject b = new JsonObject();
                    b.addProperty("id", Store.str(l, "bookid"));
                    b.addProperty("book_name", Store.str(l, "book_name"));
                    b.addProperty("book_picture", Store.str(l, "book_picture"));
                    b.addProperty("book_current_price", Store.str(l, "book_current_price"));
                    b.addProperty("num", Store.str(l, "num"));
                    b.addProperty("book_type", Store.str(l, "type"));
                    b.addProperty("remark_status", Store.str(l, "remark_status"));
                    books.add(b);
                }
                d.add("book", books);
                List<JsonObject> info = new ArrayList<JsonObject>();
                info.add(d);
                return info;
            }
        });

        // Confirms receipt of a shipped order: param id (the order number). It then waits for its
        // review.
        s.add("Order.bookOrderOver", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject o = order(call, call.param("id"));
                if (!TO_RECEIVE.equals(Store.str(o, "status"))) {
                    throw new Refused("该订单不能确认收货");
                }
                o.addProperty("status", TO_REVIEW);
                o.addProperty("receive_time", time());
                call.say("已确认收货");
                return null;
            }
        });

        // Deletes an order that is unpaid (its paper copies go back to stock), awaiting review,
        // done or closed: param orderid. Paid orders on their way are kept.
        s.add("Order.bookOrderDel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject o = order(call, call.param("orderid"));
                String status = Store.str(o, "status");
                if (TO_SHIP.equals(status) || TO_RECEIVE.equals(status)) {
                    throw new Refused("订单进行中，不能删除");
                }
                if (UNPAID.equals(status)) {
                    for (JsonElement e : o.getAsJsonArray("books")) {
                        JsonObject l = e.getAsJsonObject();
                        JsonObject book = call.store().get(BOOKS, Store.str(l, "bookid"));
                        if (book != null && hasPaper(Store.str(l, "type"))) {
                            book.addProperty("book_stores", String.valueOf(count(book, "book_stores") + count(l, "num")));
                        }
                    }
                }
                call.store().remove(ORDERS, o);
                call.say("删除成功");
                return null;
            }
        });

        // The user's book cart, newest line first, a page at a time: params uid, page. info is a
        // list of {id (the line's), bookid, book_name, book_picture, book_price (paper),
        // ebook_price, real_price (the chosen edition's price for one copy), cost (postage),
        // type, status (the book's: "1" off the shelf), num} (ShopCarData).
        s.add("Order.bookCartList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> lines = bookLines(call.store(), Store.str(UserServices.user(call), "id"));
                Collections.reverse(lines);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject line : call.page(lines)) {
                    JsonObject book = call.store().get(BOOKS, Store.str(line, "bookid"));
                    if (book == null) {
                        continue;
                    }
                    String type = Store.str(line, "type");
                    JsonObject v = new JsonObject();
                    v.addProperty("id", Store.str(line, "id"));
                    v.addProperty("bookid", Store.str(book, "id"));
                    v.addProperty("book_name", Store.str(book, "book_name"));
                    v.addProperty("book_picture", Store.str(book, "book_picture"));
                    v.addProperty("book_price", Store.str(book, "book_current_price"));
                    v.addProperty("ebook_price", Store.str(book, "ebook_price"));
                    v.addProperty("real_price", text(BookServices.cost(book, type, 1)));
                    v.addProperty("cost", Store.str(book, "postage"));
                    v.addProperty("type", type);
                    v.addProperty("status", BookServices.onSale(book) ? "0" : BookServices.OFF_SHELF);
                    v.addProperty("num", Store.str(line, "num"));
                    info.add(v);
                }
                return info;
            }
        });

        // Puts a book in the user's cart: params uid, bookid, type, num. A line of the same book
        // and edition gets the copies added (an e-book stays one).
        s.add("Order.bookCartAdd", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                Line l = line(call, call.param("bookid"), call.param("type"), call.param("num"));
                JsonObject line = cartLine(call.store(), uid, Store.str(l.book, "id"), l.type);
                if (line == null) {
                    line = new JsonObject();
                    line.addProperty("uid", uid);
                    line.addProperty("bookid", Store.str(l.book, "id"));
                    line.addProperty("type", l.type);
                    line.addProperty("num", String.valueOf(l.num));
                    call.store().add(CARTS, line);
                } else if (!EBOOK.equals(l.type)) {
                    line.addProperty("num", String.valueOf(count(line, "num") + l.num));
                }
                call.say("加入购物车成功");
                return null;
            }
        });

        // Sets the copies of a cart line: params uid, bookid, type, num (at least 1; an e-book
        // stays one).
        s.add("Order.bookCartChange", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject line = cartLine(call.store(), uid, call.param("bookid"), call.param("type"));
                if (line == null) {
                    throw new Refused("购物车中没有该商品");
                }
                int num = call.intParam("num", 0);
                if (num < 1) {
                    throw new Refused("购买数量有误");
                }
                if (EBOOK.equals(call.param("type")) && num != 1) {
                    throw new Refused("您选的是电子版数量唯一");
                }
                line.addProperty("num", String.valueOf(num));
                call.say("修改成功");
                return null;
            }
        });

        // The count of lines in the user's book cart: param uid. info.num.
        s.add("Order.bookCartNum", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject info = new JsonObject();
                info.addProperty("num", String.valueOf(bookLines(call.store(),
                        Store.str(UserServices.user(call), "id")).size()));
                return info;
            }
        });

        // Reviews a received order (HttpIp.order_Pj): params uid, orderid (the order number), sid
        // (the book reviewed; the order list sends the order's id instead, which reviews every
        // book of the order not yet reviewed), type (0), content, level, logo (optional: the
        // pictures, PNG data URIs joined by "!" or plain Base64 joined by ","). Refused when
        // there is nothing left to review.
        s.add("Order.bookOrderComment", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                JsonObject o = order(call, call.param("orderid"));
                if (!Store.str(o, "uid").equals(Store.str(user, "id"))) {
                    throw new Refused("订单不存在");
                }
                String status = Store.str(o, "status");
                if (!TO_REVIEW.equals(status) && !DONE.equals(status)) {
                    throw new Refused("该订单还不能评价");
                }
                String sid = call.need("sid", "请选择要评价的图书");
                boolean whole = sid.equals(Store.str(o, "id"));
                List<JsonObject> reviewed = new ArrayList<JsonObject>();
                for (JsonElement e : o.getAsJsonArray("books")) {
                    JsonObject l = e.getAsJsonObject();
                    if ((whole || Store.str(l, "bookid").equals(sid)) && !"1".equals(Store.str(l, "remark_status"))) {
                        reviewed.add(l);
                    }
                }
                if (reviewed.isEmpty()) {
                    throw new Refused("用户已评价");
                }
                List<byte[]> pictures = pictures(call.param("logo"));
                for (JsonObject l : reviewed) {
                    JsonObject c = CommentServices.add(call, Store.str(user, "id"), Store.str(l, "bookid"),
                            CommentServices.TYPE_BOOK, new JsonArray(), Store.str(o, "orderid"));
                    JsonArray logos = c.getAsJsonArray("logos");
                    for (int i = 0; i < pictures.size(); i++) {
                        String path = "upload/comment/" + Store.str(c, "id") + "-" + (i + 1) + ".png";
                        call.store().putFile(path, pictures.get(i));
                        logos.add("/" + path);
                    }
                    l.addProperty("remark_status", "1");
                }
                boolean all = true;
                for (JsonElement e : o.getAsJsonArray("books")) {
                    all &= "1".equals(Store.str(e.getAsJsonObject(), "remark_status"));
                }
                if (all) {
                    o.addProperty("status", DONE);
                }
                call.say("评价成功");
                return null;
            }
        });
    }

    /** The user's book lines of the cart (video lines left out), in the order they were added. */
    static List<JsonObject> bookLines(Store store, String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject line : store.where(CARTS, "uid", uid)) {
            if (Store.str(line, "vid").isEmpty()) {
                out.add(line);
            }
        }
        return out;
    }

    /** The user's cart line of that book and edition, or null. */
    private static JsonObject cartLine(Store store, String uid, String bookid, String type) {
        for (JsonObject line : bookLines(store, uid)) {
            if (Store.str(line, "bookid").equals(bookid) && Store.str(line, "type").equals(type)) {
                return line;
            }
        }
        return null;
    }

    /** The pictures of a review's "logo": PNG data URIs or plain Base64 texts, however joined. */
    private static List<byte[]> pictures(String logo) throws Refused {
        List<byte[]> out = new ArrayList<byte[]>();
        Matcher m = Pattern.compile("data:[^;,]*;base64,([A-Za-z0-9+/=]+)|([A-Za-z0-9+/=]{8,})").matcher(logo);
        while (m.find()) {
            String b64 = m.group(1) != null ? m.group(1) : m.group(2);
            try {
                out.add(Base64.getDecoder().decode(b64));
            } catch (IllegalArgumentException e) {
                throw new Refused("图片有误");
            }
        }
        return out;
    }

    /** A line of an order being made, checked: the book exists, the edition is known, the count is whole. */
    private static Line line(Call call, String bookid, String type, String num) throws Refused {
        JsonObject book = call.store().get(BOOKS, bookid);
        if (book == null) {
            throw new Refused("该图书不存在");
        }
        if (!BookServices.onSale(book)) {
            throw new Refused("《" + Store.str(book, "book_name") + "》已下架");
        }
        if (!PAPER.equals(type) && !EBOOK.equals(type) && !BOTH.equals(type)) {
            throw new Refused("请选择分类");
        }
        int n;
        try {
            n = Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            throw new Refused("购买数量有误");
        }
        if (EBOOK.equals(type)) {
            n = 1;
        }
        if (n < 1) {
            throw new Refused("购买数量有误");
        }
        return new Line(book, type, n);
    }

    /** Makes an unpaid order of the lines for the user, to the address of the "addressid" parameter. */
    private static JsonObject create(Call call, JsonObject user, List<Line> lines) throws Refused {
        String uid = Store.str(user, "id");
        JsonObject address = call.store().get(AddressServices.ADDRESSES, call.need("addressid", "请选择收货地址"));
        if (address == null || !Store.str(address, "uid").equals(uid)) {
            throw new Refused("请选择收货地址");
        }
        String payType = payType(call);
        // Paper copies wanted per book, checked against the stock before anything changes.
        Map<String, Integer> wanted = new HashMap<String, Integer>();
        for (Line l : lines) {
            if (hasPaper(l.type)) {
                String id = Store.str(l.book, "id");
                Integer before = wanted.get(id);
                wanted.put(id, (before == null ? 0 : before) + l.num);
            }
        }
        for (Map.Entry<String, Integer> w : wanted.entrySet()) {
            JsonObject book = call.store().get(BOOKS, w.getKey());
            if (w.getValue() > count(book, "book_stores")) {
                throw new Refused("《" + Store.str(book, "book_name") + "》纸质版库存不足");
            }
        }
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
        int count = 0;
        boolean paper = false;
        JsonArray books = new JsonArray();
        int lineId = 0;
        for (Line l : lines) {
            BigDecimal paperPrice = money(l.book, "book_current_price");
            BigDecimal ebookPrice = money(l.book, "ebook_price");
            BigDecimal unit;
            if (PAPER.equals(l.type)) {
                unit = paperPrice;
                goods = goods.add(paperPrice.multiply(BigDecimal.valueOf(l.num)));
                count += l.num;
            } else if (EBOOK.equals(l.type)) {
                unit = ebookPrice;
                goods = goods.add(ebookPrice);
                count += 1;
            } else {
                unit = paperPrice.add(ebookPrice);
                goods = goods.add(ebookPrice).add(paperPrice.multiply(BigDecimal.valueOf(l.num)));
                count += 1 + l.num;
            }
            if (hasPaper(l.type)) {
                paper = true;
                cost = cost.max(money(l.book, "postage"));
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", String.valueOf(++lineId));
            b.addProperty("bookid", Store.str(l.book, "id"));
            b.addProperty("book_name", Store.str(l.book, "book_name"));
            b.addProperty("book_picture", Store.str(l.book, "book_picture"));
            b.addProperty("book_current_price", text(unit));
            b.addProperty("num", String.valueOf(l.num));
            b.addProperty("type", l.type);
            b.addProperty("remark_status", "0");
            books.add(b);
        }
        for (Map.Entry<String, Integer> w : wanted.entrySet()) {
            JsonObject book = call.store().get(BOOKS, w.getKey());
            book.addProperty("book_stores", String.valueOf(count(book, "book_stores") - w.getValue()));
        }
        JsonObject order = new JsonObject();
        order.addProperty("uid", uid);
        order.addProperty("status", UNPAID);
        order.addProperty("addressid", Store.str(address, "id"));
        order.addProperty("username", Store.str(address, "name"));
        order.addProperty("tel", Store.str(address, "tel"));
        order.addProperty("address", Store.str(address, "pname") + Store.str(address, "cname")
                + Store.str(address, "aname") + Store.str(address, "address"));
        order.addProperty("pay_type", payType);
        order.addProperty("count", String.valueOf(count));
        order.addProperty("cost", text(cost));
        order.addProperty("pre_charge", text(BigDecimal.ZERO));
        order.addProperty("charge", text(goods.add(cost)));
        order.addProperty("distributionway", paper ? "1" : "2");
        order.addProperty("message", "");
        order.addProperty("order_time", time());
        order.addProperty("pay_time", "");
        order.addProperty("send_time", "");
        order.addProperty("express", "");
        order.addProperty("waybill", "");
        order.add("books", books);
        order.addProperty("orderid", nextOrderNumber(call));
        call.store().add(ORDERS, order);
        return order;
    }

    /** A new order number, one more than any given before (kept in the data's "sequences"), never reused. */
    private static String nextOrderNumber(Call call) {
        JsonObject sequences = call.store().object(SEQUENCES);
        long last = ORDER_NUMBER_BASE;
        if (!Store.str(sequences, ORDERS).isEmpty()) {
            last = Long.parseLong(Store.str(sequences, ORDERS));
        }
        for (JsonObject o : call.store().list(ORDERS)) {
            try {
                last = Math.max(last, Long.parseLong(Store.str(o, "orderid")));
            } catch (NumberFormatException ignored) {
            }
        }
        last++;
        sequences.addProperty(ORDERS, String.valueOf(last));
        return String.valueOf(last);
    }

    /** An order as the order list shows it (OrderM.OrderInfo). */
    private static JsonObject summary(JsonObject o) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"id", "orderid", "status", "count", "charge", "cost"}) {
            s.addProperty(key, Store.str(o, key));
        }
        JsonArray books = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("books")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject b = new JsonObject();
            for (String key : new String[]{"book_name", "book_picture", "book_current_price", "num", "type"}) {
                b.addProperty(key, Store.str(l, key));
            }
            books.add(b);
        }
        s.add("book", books);
        return s;
    }

    /** The order with that order number; refused when there is none. */
    private static JsonObject order(Call call, String orderid) throws Refused {
        JsonObject o = orderid.isEmpty() ? null : call.store().find(ORDERS, "orderid", orderid);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return o;
    }

    /** The "pay_type" parameter: 1 Alipay, 2 WeChat Pay, 3 UnionPay. */
    private static String payType(Call call) throws Refused {
        String p = call.param("pay_type");
        if (!p.equals("1") && !p.equals("2") && !p.equals("3")) {
            throw new Refused("请选择支付方式");
        }
        return p;
    }

    static boolean hasPaper(String type) {
        return PAPER.equals(type) || BOTH.equals(type);
    }

    /** A record's amount of money; none when missing. */
    static BigDecimal money(JsonObject record, String key) {
        String v = Store.str(record, key).trim();
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    /** A record's whole number; 0 when missing. */
    static int count(JsonObject record, String key) {
        String v = Store.str(record, key).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /** An amount as the app shows it, e.g. "25.50". */
    static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The time as the order screens show it. */
    static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
