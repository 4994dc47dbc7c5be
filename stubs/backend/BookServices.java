/*
 * Stand-in for the app's server (stubs/backend): the book shop's services (Book.*) and the
 * provinces of its province filter (Location.provinceList).
 * List used: "books" (see OrderServices; here also gid: the grade the book is for, province: the
 * province id of a local edition ("" for all), status: "1" when taken off the shelf, recommend:
 * "1" for a recommended book, publisher, book_isbn, publish_time, format, page,
 * book_description (HTML), logos: the pictures of its page). A book's reviews are the
 * "comments" of type 0 (see CommentServices).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class BookServices {

    static final String BOOKS = OrderServices.BOOKS;

    /** Status of a book taken off the shelf. */
    static final String OFF_SHELF = "1";

    /** The other books a book's page shows at most. */
    private static final int OTHERS = 4;

    /** Kind of thing the province filter is for (Location.provinceList's typeid): books. */
    private static final String TYPE_BOOK = "3";

    private BookServices() {
    }

    static void register(Services s) {
        // The books on sale, a page at a time: params gid (grade; empty: all), province (empty:
        // all), recomment ("1": only the recommended ones), sort ("1": best selling first, else
        // in the shop's order), page. info is a list of {id, book_name, author, book_picture,
        // book_current_price, book_sales, level} (BookListM); an empty page is refused, so the
        // shop says there are none (page 1) or no more.
        s.add("Book.bookList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String gid = call.param("gid");
                String province = call.param("province");
                boolean recommended = "1".equals(call.param("recomment"));
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject b : call.store().list(BOOKS)) {
                    if (onSale(b) && (gid.isEmpty() || Store.str(b, "gid").equals(gid))
                            && (province.isEmpty() || Store.str(b, "province").equals(province))
                            && (!recommended || "1".equals(Store.str(b, "recommend")))) {
                        found.add(b);
                    }
                }
                if ("1".equals(call.param("sort"))) {
                    Collections.sort(found, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return OrderServices.count(b, "book_sales") - OrderServices.count(a, "book_sales");
                        }
                    });
                }
                List<JsonObject> page = call.page(found);
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多图书了" : "暂无相关图书");
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject b : page) {
                    info.add(copy(b, "id", "book_name", "author", "book_picture", "book_current_price",
                            "book_sales", "level"));
                }
                return info;
            }
        });

        // A book's page: params bookid, uid (may be empty). info: the book's prices, postage,
        // sales, stock, level, collect ("1" when the user has collected it), the description and
        // publication facts, commentCount, logos and other (up to four other books of its grade:
        // {id, book_picture, book_current_price}) (BookXqM). A book off the shelf is refused.
        s.add("Book.bookInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject b = book(call, call.param("bookid"));
                JsonObject info = copy(b, "book_name", "author", "book_current_price", "book_original_price",
                        "ebook_price", "postage", "book_sales", "book_stores", "level", "book_description",
                        "publisher", "book_isbn", "publish_time", "format", "page");
                String id = Store.str(b, "id");
                info.addProperty("collect", CollectServices.collected(call.store(), call.param("uid"), "0", id));
                info.addProperty("commentCount",
                        String.valueOf(CommentServices.comments(call.store(), CommentServices.TYPE_BOOK, id).size()));
                JsonArray logos = new JsonArray();
                if (b.has("logos") && b.get("logos").isJsonArray()) {
                    logos = b.getAsJsonArray("logos").deepCopy();
                }
                info.add("logos", logos);
                JsonArray others = new JsonArray();
                for (JsonObject o : call.store().list(BOOKS)) {
                    if (others.size() < OTHERS && onSale(o) && !Store.str(o, "id").equals(id)
                            && Store.str(o, "gid").equals(Store.str(b, "gid"))) {
                        others.add(copy(o, "id", "book_picture", "book_current_price"));
                    }
                }
                info.add("other", others);
                return info;
            }
        });

        // The price of buying a book: params bookid, type (1 paper, 2 e-book, 3 both), num (paper
        // copies). info.book_current_price is the sum (the paper price times the copies, the
        // e-book price once).
        s.add("Book.bookBuyTotal", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject b = book(call, call.param("bookid"));
                String type = call.param("type");
                if (!OrderServices.PAPER.equals(type) && !OrderServices.EBOOK.equals(type)
                        && !OrderServices.BOTH.equals(type)) {
                    throw new Refused("请选择分类");
                }
                int num = call.intParam("num", 0);
                if (num < 1) {
                    throw new Refused("购买数量有误");
                }
                JsonObject info = new JsonObject();
                info.addProperty("book_current_price", OrderServices.text(cost(b, type, num)));
                return info;
            }
        });

        // The provinces of the shop's province filter: param typeid (3: books). info is a list
        // of {id, name, parentid} (VideoJBM): the provinces that books on sale are published for.
        s.add("Location.provinceList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                if (!TYPE_BOOK.equals(call.param("typeid"))) {
                    throw new Refused("暂无省份信息");
                }
                List<String> used = new ArrayList<String>();
                for (JsonObject b : call.store().list(BOOKS)) {
                    String p = Store.str(b, "province");
                    if (onSale(b) && !p.isEmpty() && !used.contains(p)) {
                        used.add(p);
                    }
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject p : call.store().list(AddressServices.PROVINCES)) {
                    if (used.contains(Store.str(p, "id"))) {
                        JsonObject v = new JsonObject();
                        v.addProperty("id", Store.str(p, "id"));
                        v.addProperty("name", Store.str(p, "name"));
                        v.addProperty("parentid", "0");
                        info.add(v);
                    }
                }
                if (info.isEmpty()) {
                    throw new Refused("暂无省份信息");
                }
                return info;
            }
        });
    }

    /** The book with that id on sale; refused when there is none or it is off the shelf. */
    static JsonObject book(Call call, String id) throws Refused {
        JsonObject b = id.isEmpty() ? null : call.store().get(BOOKS, id);
        if (b == null) {
            throw new Refused("该图书不存在");
        }
        if (!onSale(b)) {
            throw new Refused("该书已下架");
        }
        return b;
    }

    static boolean onSale(JsonObject book) {
        return !OFF_SHELF.equals(Store.str(book, "status"));
    }

    /** The price of an edition of a book: the paper price times the copies, the e-book price once, or both. */
    static BigDecimal cost(JsonObject book, String type, int num) {
        BigDecimal sum = BigDecimal.ZERO;
        if (OrderServices.hasPaper(type)) {
            sum = sum.add(OrderServices.money(book, "book_current_price").multiply(BigDecimal.valueOf(num)));
        }
        if (OrderServices.EBOOK.equals(type) || OrderServices.BOTH.equals(type)) {
            sum = sum.add(OrderServices.money(book, "ebook_price"));
        }
        return sum;
    }

    /** The named values of a record, as text. */
    static JsonObject copy(JsonObject record, String... keys) {
        JsonObject v = new JsonObject();
        for (String key : keys) {
            v.addProperty(key, Store.str(record, key));
        }
        return v;
    }
}
