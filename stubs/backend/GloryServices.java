/*
 * Stand-in for the app's server (stubs/backend): the credit ranking, share texts and study
 * reminders (Glory.*).
 * Lists used:
 *   "users" (UserServices): ranked by their "integral",
 *   "shareTexts" (type, share_title, share_desc, share_logo): what the app shares from a place
 *     (1 the app from the user centre, 2 the ranking, 3 a purchase, 4 a gift exchange, 5 an
 *     activity page),
 *   "clocks" (uid, tid, title, content, alertdate (yyyy-MM-dd), alerttime (HH:mm), alertstatus
 *     ("1" on, "0" off)): the study reminders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class GloryServices {

    static final String SHARE_TEXTS = "shareTexts";
    static final String CLOCKS = "clocks";
    /** How many users the ranking shows. */
    static final int BOARD_SIZE = 20;

    private GloryServices() {
    }

    static void register(Services s) {
        // The credit ranking: param uid. info: {rank (the user's place, or "未上榜" when not on the
        // board), glory: the board, most credits first: [{id, logo, nickname, tel (hidden middle),
        // integral, ranknum, isself (1 for this user)}]}.
        s.add("Glory.userGlory", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> users = call.store().list(UserServices.USERS);
                Collections.sort(users, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return CreditServices.number(b, "integral") - CreditServices.number(a, "integral");
                    }
                });
                JsonArray glory = new JsonArray();
                String rank = "未上榜";
                for (int i = 0; i < users.size() && i < BOARD_SIZE; i++) {
                    JsonObject u = users.get(i);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(u, "id"));
                    item.addProperty("logo", Store.str(u, "logo"));
                    item.addProperty("nickname", Store.str(u, "nickname"));
                    String mobile = Store.str(u, "mobile");
                    item.addProperty("tel", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
                    item.addProperty("integral", Store.str(u, "integral"));
                    item.addProperty("ranknum", String.valueOf(i + 1));
                    boolean self = Store.str(u, "id").equals(uid);
                    item.addProperty("isself", self ? 1 : 0);
                    if (self) {
                        rank = String.valueOf(i + 1);
                    }
                    glory.add(item);
                }
                JsonObject info = new JsonObject();
                info.addProperty("rank", rank);
                info.add("glory", glory);
                return info;
            }
        });

        // The share text of a place: param type. info: {share_title, share_desc, share_logo}.
        s.add("Glory.share", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject text = call.store().find(SHARE_TEXTS, "type", call.param("type"));
                if (text == null) {
                    throw new Refused("没有该分享内容");
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"share_title", "share_desc", "share_logo"}) {
                    info.addProperty(key, Store.str(text, key));
                }
                return info;
            }
        });

        // The user's reminders for an exam type, soonest first: params uid, tid. info is a list of
        // {id, title, content, alertdate, alerttime, alertstatus, isold (1 when the time is past)}.
        s.add("Glory.clockList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> clocks = new ArrayList<JsonObject>();
                for (JsonObject c : call.store().where(CLOCKS, "uid", uid)) {
                    if (!call.has("tid") || Store.str(c, "tid").equals(call.param("tid"))) {
                        clocks.add(c);
                    }
                }
                Collections.sort(clocks, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return when(a).compareTo(when(b));
                    }
                });
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject c : clocks) {
                    JsonObject item = c.deepCopy();
                    item.addProperty("isold", past(c) ? 1 : 0);
                    info.add(item);
                }
                return info;
            }
        });

        // Adds a reminder, switched on: params uid, tid, alertdate, alerttime, title, content.
        // Refused without a title, a date or a time. info is the new reminder's id.
        s.add("Glory.clockAdd", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String title = call.need("title", "请输入提醒标题").trim();
                String date = call.need("alertdate", "请选择提醒日期");
                String time = call.need("alerttime", "请选择提醒时间");
                JsonObject clock = new JsonObject();
                clock.addProperty("uid", uid);
                clock.addProperty("tid", call.param("tid"));
                clock.addProperty("title", title);
                clock.addProperty("content", call.param("content"));
                clock.addProperty("alertdate", date);
                clock.addProperty("alerttime", time);
                clock.addProperty("alertstatus", "1");
                call.store().add(CLOCKS, clock);
                call.say("添加成功");
                return Store.str(clock, "id");
            }
        });

        // Deletes a reminder: param id.
        s.add("Glory.clockDel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                call.store().remove(CLOCKS, clock(call));
                call.say("删除成功");
                return null;
            }
        });

        // Switches a reminder on ("1") or off ("0"): params id, alertstatus.
        s.add("Glory.clockChange", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject clock = clock(call);
                String status = call.param("alertstatus");
                if (!status.equals("0") && !status.equals("1")) {
                    throw new Refused("提醒状态不正确");
                }
                clock.addProperty("alertstatus", status);
                call.say(status.equals("1") ? "提醒已开启" : "提醒已关闭");
                return null;
            }
        });
    }

    private static JsonObject clock(Call call) throws Refused {
        JsonObject clock = call.store().get(CLOCKS, call.need("id", "缺少提醒"));
        if (clock == null) {
            throw new Refused("提醒不存在");
        }
        return clock;
    }

    private static String when(JsonObject clock) {
        return Store.str(clock, "alertdate") + " " + Store.str(clock, "alerttime");
    }

    private static boolean past(JsonObject clock) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(when(clock)).getTime()
                    < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
