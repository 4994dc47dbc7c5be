/*
 * Stand-in for the app's server (stubs/backend): the user's e-books (Ebook.ebookList).
 * A user has the e-book of a book once an order of theirs with its e-book edition (type 2 or 3)
 * is paid and not closed (see OrderServices). The e-book's data is part of its "books" record:
 * ebook_desc, filelink (the whole book's file) and chapters (a list of {catalog: the chapter's
 * name, catalogurl: its text file's path from the server's base, such as "/ebook/2/1.txt"}).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class EbookServices {

    private EbookServices() {
    }

    static void register(Services s) {
        // The user's e-books, most recently bought first: param uid. info is a list of {id (the
        // book's), book_name, author, book_picture, ebook_desc, filelink, book_list: the chapters
        // [{catalog, catalogurl}]} (EBookData).
        s.add("Ebook.ebookList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<String> ids = new ArrayList<String>();
                List<JsonObject> orders = call.store().where(OrderServices.ORDERS, "uid", uid);
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject o = orders.get(i);
                    String status = Store.str(o, "status");
                    if (OrderServices.UNPAID.equals(status) || OrderServices.CLOSED.equals(status)) {
                        continue;
                    }
                    for (JsonElement e : o.getAsJsonArray("books")) {
                        JsonObject line = e.getAsJsonObject();
                        String type = Store.str(line, "type");
                        String bookid = Store.str(line, "bookid");
                        if ((OrderServices.EBOOK.equals(type) || OrderServices.BOTH.equals(type))
                                && !ids.contains(bookid)) {
                            ids.add(bookid);
                        }
                    }
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (String id : ids) {
                    JsonObject b = call.store().get(OrderServices.BOOKS, id);
                    if (b == null) {
                        continue;
                    }
                    JsonObject v = BookServices.copy(b, "id", "book_name", "author", "book_picture", "ebook_desc",
                            "filelink");
                    JsonArray chapters = new JsonArray();
                    if (b.has("chapters") && b.get("chapters").isJsonArray()) {
                        for (JsonElement c : b.getAsJsonArray("chapters")) {
                            chapters.add(BookServices.copy(c.getAsJsonObject(), "catalog", "catalogurl"));
                        }
                    }
                    v.add("book_list", chapters);
                    info.add(v);
                }
                return info;
            }
        });
    }
}
