/*
 * Stand-in for the app's server (stubs/backend): the search (Glory.Search) of SearchHome and
 * SearchTypeActivity, over the video courses, papers, books and study items of the other areas'
 * lists ("videos", "papers", "books", "studies").
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SearchServices {

    /** Search types, as the app sends them. */
    static final String VIDEO = "1";
    static final String PAPER = "2";
    static final String BOOK = "3";
    static final String STUDY = "4";

    private SearchServices() {
    }

    static void register(Services s) {
        // Searches one kind of thing of an exam type by a word in its title (or teacher, author):
        // params type (1 video courses, 2 papers, 3 books, 4 study items), tid, keyword, page, uid
        // (may be empty). The reply's data carries the type searched beside info, the page of
        // things found; a page with nothing is refused (none found, or no more).
        s.add("Glory.Search", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String type = call.param("type");
                String keyword = call.need("keyword", "搜索关键字不能为空").trim();
                String tid = call.param("tid");
                String uid = call.param("uid");
                Store store = call.store();
                List<JsonObject> found = new ArrayList<JsonObject>();
                if (VIDEO.equals(type)) {
                    for (JsonObject v : store.where(VideoServices.VIDEOS, "tid", tid)) {
                        if (has(v, keyword, "title", "teacher")) {
                            found.add(v);
                        }
                    }
                } else if (PAPER.equals(type)) {
                    for (JsonObject p : store.where(QuestionServices.PAPERS, "tid", tid)) {
                        if (has(p, keyword, "paper_title")) {
                            found.add(p);
                        }
                    }
                } else if (BOOK.equals(type)) {
                    for (JsonObject b : store.list(BookServices.BOOKS)) {
                        if (BookServices.onSale(b) && has(b, keyword, "book_name", "author")) {
                            found.add(b);
                        }
                    }
                } else if (STUDY.equals(type)) {
                    for (JsonObject st : store.where(StudyServices.STUDIES, "tid", tid)) {
                        if (has(st, keyword, "title")) {
                            found.add(st);
                        }
                    }
                } else {
                    throw new Refused("搜索类型不能为空");
                }
                List<JsonObject> page = call.page(found);
                if (page.isEmpty()) {
                    throw new Refused(call.intParam("page", 1) > 1 ? "没有更多了" : "没有找到相关内容");
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject r : page) {
                    String id = Store.str(r, "id");
                    JsonObject item = new JsonObject();
                    if (VIDEO.equals(type)) {
                        copy(r, item, "id", "title", "teacher", "level", "price", "v_logo");
                        item.addProperty("vid", id);
                        item.addProperty("buy", VideoServices.bought(store, VideoServices.KIND_VIDEO, uid, id) ? "1" : "0");
                    } else if (PAPER.equals(type)) {
                        copy(r, item, "id", "paper_title");
                        item.addProperty("paper_type", "1".equals(Store.str(r, "type")) ? "历年真题" : "模拟试题");
                        item.addProperty("number", String.valueOf(HomeServices.takers(store, r)));
                        item.addProperty("finish", finish(store, uid, r));
                    } else if (BOOK.equals(type)) {
                        copy(r, item, "id", "book_name", "book_picture", "book_current_price", "book_sales", "level");
                    } else {
                        copy(r, item, "id", "title", "summarize");
                        item.addProperty("isstudy", studied(store, uid, id) ? "1" : "0");
                        item.addProperty("check", 0);
                    }
                    info.add(item);
                }
                call.put("type", type);
                return info;
            }
        });
    }

    /**
     * The "finish" of the user's latest practice of a paper ("questionRecords" of its type naming
     * it): "1" doing, "2" handed in, "3" none.
     */
    private static String finish(Store store, String uid, JsonObject paper) {
        String finish = "3";
        for (JsonObject r : store.where(QuestionServices.RECORDS, "uid", uid)) {
            if (uid.length() > 0 && Store.str(r, "itemid").equals(Store.str(paper, "type"))
                    && Store.str(r, "sectionid").equals(Store.str(paper, "id"))) {
                finish = Store.str(r, "finish");
            }
        }
        return finish;
    }

    /** Whether the user (may be "") has studied the lesson ("studyRecords" of uid and studyid). */
    private static boolean studied(Store store, String uid, String studyid) {
        for (JsonObject r : store.where(StudyServices.STUDY_RECORDS, "uid", uid)) {
            if (uid.length() > 0 && Store.str(r, "studyid").equals(studyid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JsonObject record, String keyword, String... keys) {
        for (String key : keys) {
            if (Store.str(record, key).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            to.addProperty(key, Store.str(from, key));
        }
    }
}
