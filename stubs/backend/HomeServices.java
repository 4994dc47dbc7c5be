/*
 * Stand-in for the app's server (stubs/backend): what the home page (HomeFragment) asks for - the
 * carousel (Carousel.Slider), the recommended papers, video courses and books
 * (Question.hotExamList) and the area of the located city (Location.provincialCapital).
 * Lists used: "sliders" (id, tid (the exam type; "0" for every type), logo (an image path), type
 * (1 a book, 2 a video course, 3 a free material, 4 a page on this server, 5 a class), shopid (the
 * book's, course's, material's or class's id), link (for type 4: the page's path with its
 * query)), and "papers", "videos", "books", "provinces", "cities", "areas" of the other areas.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class HomeServices {

    static final String SLIDERS = "sliders";
    /** The "tid" of a slider shown for every exam type. */
    static final String EVERY_TYPE = "0";
    /** How many papers, courses and books the home page recommends of each. */
    static final int RECOMMENDED = 4;

    private HomeServices() {
    }

    static void register(Services s) {
        // The carousel of an exam type: param tid. Each is {logo ("/" + its path: the app puts
        // the server's address before it), link (type 4: the page's full address, else ""), price
        // (of the book, course or class it shows, else ""), shopid, type}.
        s.add("Carousel.Slider", new Service() {
            @Override
            public Object handle(Call call) {
                String tid = call.param("tid");
                JsonArray info = new JsonArray();
                for (JsonObject slider : call.store().list(SLIDERS)) {
                    String forType = Store.str(slider, "tid");
                    if (!forType.equals(tid) && !forType.equals(EVERY_TYPE)) {
                        continue;
                    }
                    String type = Store.str(slider, "type");
                    String link = Store.str(slider, "link");
                    JsonObject item = new JsonObject();
                    item.addProperty("logo", "/" + Store.str(slider, "logo"));
                    item.addProperty("link", "4".equals(type) && link.length() > 0 ? call.base() + "/" + link : "");
                    item.addProperty("price", price(call.store(), type, Store.str(slider, "shopid")));
                    item.addProperty("shopid", Store.str(slider, "shopid"));
                    item.addProperty("type", type);
                    info.add(item);
                }
                return info;
            }
        });

        // What the home page recommends for an exam type (param type) and grade (param grade),
        // RECOMMENDED of each; param uid may be empty. info is {exam: the papers done most often
        // ({id, type}), video: the courses bought most often ({id, title, teacher, level, amount
        // (how many bought it), price, buy ("1" when this user has), v_logo}), book: the
        // recommended books on sale, best selling first ({id, book_name, book_current_price,
        // book_picture, book_sales})}.
        s.add("Question.hotExamList", new Service() {
            @Override
            public Object handle(Call call) {
                Store store = call.store();
                String tid = call.param("type");
                String gid = call.param("grade");
                String uid = call.param("uid");

                List<JsonObject> papers = new ArrayList<JsonObject>();
                for (JsonObject p : store.where(QuestionServices.PAPERS, "tid", tid)) {
                    if (forGrade(p, gid)) {
                        papers.add(p);
                    }
                }
                List<Integer> done = new ArrayList<Integer>();
                for (JsonObject p : papers) {
                    done.add(takers(store, p));
                }
                JsonArray exam = new JsonArray();
                for (JsonObject p : mostFirst(papers, done)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(p, "id"));
                    item.addProperty("type", Store.str(p, "type"));
                    exam.add(item);
                }

                List<JsonObject> videos = new ArrayList<JsonObject>();
                List<Integer> buyers = new ArrayList<Integer>();
                for (JsonObject v : store.where(VideoServices.VIDEOS, "tid", tid)) {
                    if (forGrade(v, gid)) {
                        videos.add(v);
                        buyers.add(VideoServices.buyers(store, VideoServices.KIND_VIDEO, Store.str(v, "id")));
                    }
                }
                JsonArray video = new JsonArray();
                for (JsonObject v : mostFirst(videos, buyers)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "title", "teacher", "level", "price", "v_logo"}) {
                        item.addProperty(key, Store.str(v, key));
                    }
                    item.addProperty("amount", String.valueOf(
                            VideoServices.buyers(store, VideoServices.KIND_VIDEO, Store.str(v, "id"))));
                    item.addProperty("buy", VideoServices.bought(store, VideoServices.KIND_VIDEO, uid,
                            Store.str(v, "id")) ? "1" : "0");
                    video.add(item);
                }

                List<JsonObject> books = new ArrayList<JsonObject>();
                List<Integer> sales = new ArrayList<Integer>();
                for (JsonObject b : store.list(BookServices.BOOKS)) {
                    if (BookServices.onSale(b) && "1".equals(Store.str(b, "recommend")) && forGrade(b, gid)) {
                        books.add(b);
                        sales.add(OrderServices.count(b, "book_sales"));
                    }
                }
                JsonArray book = new JsonArray();
                for (JsonObject b : mostFirst(books, sales)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "book_name", "book_current_price", "book_picture", "book_sales"}) {
                        item.addProperty(key, Store.str(b, key));
                    }
                    book.add(item);
                }

                JsonObject info = new JsonObject();
                info.add("exam", exam);
                info.add("video", video);
                info.add("book", book);
                return info;
            }
        });

        // The area whose news a located place gets: param aname (the name of an area, a city or a
        // province, with or without its 区/县/市/省). info is {aid}: the area of that name; for a
        // city, its first area; for a province, the first area of its capital (its first city).
        s.add("Location.provincialCapital", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String name = call.need("aname", "定位失败");
                Store store = call.store();
                JsonObject area = named(store.list(LocationServices.AREAS), name);
                if (area == null) {
                    JsonObject city = named(store.list(LocationServices.CITIES), name);
                    if (city == null) {
                        JsonObject province = named(store.list(LocationServices.PROVINCES), name);
                        List<JsonObject> cities = province == null ? new ArrayList<JsonObject>()
                                : store.where(LocationServices.CITIES, "pid", Store.str(province, "id"));
                        city = cities.isEmpty() ? null : cities.get(0);
                    }
                    List<JsonObject> areas = city == null ? new ArrayList<JsonObject>()
                            : store.where(LocationServices.AREAS, "cid", Store.str(city, "id"));
                    area = areas.isEmpty() ? null : areas.get(0);
                }
                if (area == null) {
                    throw new Refused("暂不支持该地区: " + name);
                }
                JsonObject info = new JsonObject();
                info.addProperty("aid", Store.str(area, "id"));
                return info;
            }
        });
    }

    /** The price of the book (type 1), video course (2) or class (5) a slider shows, else "". */
    private static String price(Store store, String type, String id) {
        JsonObject thing;
        if ("1".equals(type)) {
            thing = store.get(BookServices.BOOKS, id);
            return thing == null ? "" : Store.str(thing, "book_current_price");
        } else if ("2".equals(type)) {
            thing = store.get(VideoServices.VIDEOS, id);
        } else if ("5".equals(type)) {
            thing = store.get(ClassServices.CLASSES, id);
        } else {
            return "";
        }
        return thing == null ? "" : Store.str(thing, "price");
    }

    /** Whether a record is for the grade: it names none, or that one (an empty grade takes all). */
    private static boolean forGrade(JsonObject record, String gid) {
        String grade = Store.str(record, "gid");
        return gid.length() == 0 || grade.length() == 0 || grade.equals(gid);
    }

    /** How many users have done a paper: their "questionRecords" of its type (itemid) name it (sectionid). */
    static int takers(Store store, JsonObject paper) {
        List<String> users = new ArrayList<String>();
        for (JsonObject r : store.where(QuestionServices.RECORDS, "sectionid", Store.str(paper, "id"))) {
            String uid = Store.str(r, "uid");
            if (Store.str(r, "itemid").equals(Store.str(paper, "type")) && !users.contains(uid)) {
                users.add(uid);
            }
        }
        return users.size();
    }

    /** The first RECOMMENDED records, the highest count first (in list order among equals). */
    private static List<JsonObject> mostFirst(final List<JsonObject> records, final List<Integer> counts) {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < records.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int byCount = counts.get(b) - counts.get(a);
                return byCount != 0 ? byCount : a - b;
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = 0; i < order.size() && i < RECOMMENDED; i++) {
            out.add(records.get(order.get(i)));
        }
        return out;
    }

    /** The first record whose name is the given one, with or without its last character (省, 市, 区, 县). */
    private static JsonObject named(List<JsonObject> places, String name) {
        for (JsonObject p : places) {
            String n = Store.str(p, "name");
            if (n.equals(name) || (n.length() > 1 && n.substring(0, n.length() - 1).equals(name))) {
                return p;
            }
        }
        return null;
    }
}
