/*
 * Stand-in for the app's server (stubs/backend): the video cart (Videos.cart*) and the deletion
 * of a cart line (Order.bookCartDel), which the app sends for a line of either cart.
 * The video cart keeps its lines in the book cart's list, "bookCarts" (OrderServices.CARTS), so
 * that a line's id names it in either cart: a video line is (id, uid, vid, time) and has no
 * bookid; a book line (id, uid, bookid, type, num) has no vid.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VideoCartServices {

    static final String CARTS = OrderServices.CARTS;

    private VideoCartServices() {
    }

    static void register(Services s) {
        // Puts a video in the user's video cart: params uid, vid. Refused when the video is
        // bought or in the cart already.
        s.add("Videos.cartAdd", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject video = call.store().get(VideoServices.VIDEOS, call.need("vid", "该视频不存在"));
                if (video == null) {
                    throw new Refused("该视频不存在");
                }
                String vid = Store.str(video, "id");
                if (VideoServices.bought(call.store(), VideoServices.KIND_VIDEO, uid, vid)) {
                    throw new Refused("该视频已购买");
                }
                for (JsonObject line : videoLines(call.store(), uid)) {
                    if (Store.str(line, "vid").equals(vid)) {
                        throw new Refused("该视频已在购物车中");
                    }
                }
                JsonObject line = new JsonObject();
                line.addProperty("uid", uid);
                line.addProperty("vid", vid);
                line.addProperty("time", UserServices.now());
                call.store().add(CARTS, line);
                call.say("加入购物车成功");
                return null;
            }
        });

        // The user's video cart, newest first: param uid. info is a list of {id (the line's id),
        // vid, title, price, v_logo} (ShopCarVideo).
        s.add("Videos.cartList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> lines = videoLines(call.store(), uid);
                Collections.reverse(lines);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject line : lines) {
                    JsonObject video = call.store().get(VideoServices.VIDEOS, Store.str(line, "vid"));
                    if (video == null) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(line, "id"));
                    item.addProperty("vid", Store.str(video, "id"));
                    item.addProperty("title", Store.str(video, "title"));
                    item.addProperty("price", Store.str(video, "price"));
                    item.addProperty("v_logo", Store.str(video, "v_logo"));
                    info.add(item);
                }
                return info;
            }
        });

        // Orders the videos of the chosen lines of the user's video cart: params uid, id (line
        // ids, comma-separated). As Videos.videoOrder; the lines leave the cart once the order is
        // paid (Videos.orderPay).
        s.add("Videos.cartOrder", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                StringBuilder vids = new StringBuilder();
                for (String id : Purchases.split(call.need("id", "请选择视频"))) {
                    JsonObject line = call.store().get(CARTS, id);
                    if (line == null || !Store.str(line, "uid").equals(uid) || Store.str(line, "vid").isEmpty()) {
                        throw new Refused("购物车信息有误");
                    }
                    if (vids.length() > 0) {
                        vids.append(',');
                    }
                    vids.append(Store.str(line, "vid"));
                }
                return VideoServices.order(call, VideoServices.VIDEOS, VideoServices.KIND_VIDEO, vids.toString(),
                        "该视频不存在", "该视频已购买");
            }
        });

        // Deletes a line of a cart (video or book): param id (the line's id).
        s.add("Order.bookCartDel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject line = call.store().get(CARTS, call.need("id", "请选择要删除的商品"));
                if (line == null) {
                    throw new Refused("购物车中没有该商品");
                }
                call.store().remove(CARTS, line);
                call.say("删除成功");
                return null;
            }
        });
    }

    /** The user's video lines, in the order they were added. */
    static List<JsonObject> videoLines(Store store, String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject line : store.where(CARTS, "uid", uid)) {
            if (!Store.str(line, "vid").isEmpty()) {
                out.add(line);
            }
        }
        return out;
    }

    /** Takes the bought videos out of the user's video cart. */
    static void removeBought(Store store, String uid, List<String> vids) {
        for (JsonObject line : videoLines(store, uid)) {
            if (vids.contains(Store.str(line, "vid"))) {
                store.remove(CARTS, line);
            }
        }
    }
}
