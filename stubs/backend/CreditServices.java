/*
 * Stand-in for the app's server (stubs/backend): credits (积分) and the daily sign-in (User.*).
 * A user's credits are the "integral" of their "users" record.
 * Lists used:
 *   "integralRules" (type, name, score, daily (how many times a day it gives credits), logo): what
 *     User.ChangeIntegral gives for each type the app sends (2 sharing, 4 sign-in, 8 a finished
 *     paper),
 *   "signBonuses" (days, score, remark): the extra credits for signing in that many days in a row,
 *   "tabelRewards" (days, score): the credits that can be claimed once a month after signing in on
 *     that many days of the month,
 *   "signs" (uid, date (yyyy-MM-dd), time): the days a user signed in,
 *   "tabelClaims" (uid, days, month (yyyy-MM), time): the monthly rewards claimed,
 *   "integralRecords" (uid, type (a rule's type, sign_bonus or sign_month), name, score (+ given,
 *     - spent), logo, time): the credit history,
 *   "giftExchanges" (GiftServices: uid, giftid, num, integral, time, cdkey, cdk_status) with
 *     "gifts" (name, picture).
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class CreditServices {

    static final String RULES = "integralRules";
    static final String SIGN_BONUSES = "signBonuses";
    static final String TABLE_REWARDS = "tabelRewards";
    static final String SIGNS = "signs";
    static final String TABLE_CLAIMS = "tabelClaims";
    static final String RECORDS = "integralRecords";

    static final String TYPE_SIGN = "4";
    /** Record types of the sign-in bonuses, which count apart from the rules' daily times. */
    static final String TYPE_SIGN_BONUS = "sign_bonus";
    static final String TYPE_MONTH_REWARD = "sign_month";

    private CreditServices() {
    }

    static void register(Services s) {
        // The user's credits: param uid. info.integral.
        s.add("User.userCurrentIntegral", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject info = new JsonObject();
                info.addProperty("integral", Store.str(UserServices.user(call), "integral"));
                return info;
            }
        });

        // The user's credit history, newest first: params uid, page. info is a list of
        // {uid, type, name, score, logo, time (yyyy-MM-dd HH:mm)}.
        s.add("User.IntegralDetails", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> records = call.store().where(RECORDS, "uid", uid);
                Collections.reverse(records);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject r : call.page(records)) {
                    JsonObject item = r.deepCopy();
                    item.addProperty("time", format(Store.str(r, "time"), "yyyy-MM-dd HH:mm"));
                    info.add(item);
                }
                return info;
            }
        });

        // Gives the credits of a rule (param type; a finished paper also sends paperid and
        // paper_type): param uid. Refused once the rule's times for the day are used; a sign-in
        // counts once a day and also gives the bonus for the days signed in a row, where one is
        // set. info: {score (the rule's credits), integral (the user's credits now), and
        // for a sign-in sign_num (days in a row, with the bonus given for that many: its remark, and
        // append, the credits the sign-in gave with the bonus)}.
        s.add("User.ChangeIntegral", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                String uid = Store.str(user, "id");
                String type = call.param("type");
                JsonObject rule = call.store().find(RULES, "type", type);
                if (rule == null) {
                    throw new Refused("未知的积分类型");
                }
                String today = day(new Date());
                if (TYPE_SIGN.equals(type) ? signed(call.store(), uid, today)
                        : timesOn(call.store(), uid, type, today) >= number(rule, "daily")) {
                    throw new Refused(TYPE_SIGN.equals(type) ? "今天已经签到过了" : "今天的" + Store.str(rule, "name") + "积分已领取");
                }
                give(call, user, type, Store.str(rule, "name"), number(rule, "score"), Store.str(rule, "logo"));
                JsonObject info = new JsonObject();
                info.addProperty("score", Store.str(rule, "score"));
                if (TYPE_SIGN.equals(type)) {
                    JsonObject sign = new JsonObject();
                    sign.addProperty("uid", uid);
                    sign.addProperty("date", today);
                    sign.addProperty("time", UserServices.now());
                    call.store().add(SIGNS, sign);
                    int inRow = daysInRow(call.store(), uid);
                    info.addProperty("sign_num", String.valueOf(inRow));
                    JsonObject bonus = call.store().find(SIGN_BONUSES, "days", String.valueOf(inRow));
                    if (bonus != null) {
                        give(call, user, TYPE_SIGN_BONUS, Store.str(bonus, "remark"), number(bonus, "score"),
                                Store.str(rule, "logo"));
                        info.addProperty("remark", Store.str(bonus, "remark") + "，");
                        info.addProperty("append", String.valueOf(number(rule, "score") + number(bonus, "score")));
                    }
                    call.say("签到成功");
                }
                info.addProperty("integral", Store.str(user, "integral"));
                return info;
            }
        });

        // The user's sign-ins: param uid. info: {count (days signed in this month), sign_num
        // (days in a row up to today, "" when not signed in today)}.
        s.add("User.getRecordIntegral", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject info = new JsonObject();
                info.addProperty("count", daysThisMonth(call.store(), uid));
                int inRow = daysInRow(call.store(), uid);
                info.addProperty("sign_num", inRow > 0 ? String.valueOf(inRow) : "");
                return info;
            }
        });

        // Which monthly sign-in rewards the user has claimed this month: param uid. info: {one,
        // two, three} for the rewards in order of their days, 1 claimed, 0 not.
        s.add("User.judgetabel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String[] keys = {"one", "two", "three"};
                List<JsonObject> rewards = call.store().list(TABLE_REWARDS);
                JsonObject info = new JsonObject();
                for (int i = 0; i < keys.length; i++) {
                    boolean claimed = i < rewards.size() && claim(call.store(), uid, Store.str(rewards.get(i), "days")) != null;
                    info.addProperty(keys[i], claimed ? 1 : 0);
                }
                return info;
            }
        });

        // Claims the monthly reward for signing in on so many days of this month: params uid, data
        // (the days). Refused when the user has signed in on fewer days or claimed it already.
        s.add("User.tabelIntegral", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                String uid = Store.str(user, "id");
                JsonObject reward = call.store().find(TABLE_REWARDS, "days", call.param("data"));
                if (reward == null) {
                    throw new Refused("没有这项签到奖励");
                }
                String days = Store.str(reward, "days");
                if (daysThisMonth(call.store(), uid) < number(reward, "days")) {
                    throw new Refused("本月签到还不满" + days + "天");
                }
                if (claim(call.store(), uid, days) != null) {
                    throw new Refused("本月已领取");
                }
                JsonObject claim = new JsonObject();
                claim.addProperty("uid", uid);
                claim.addProperty("days", days);
                claim.addProperty("month", month(new Date()));
                claim.addProperty("time", UserServices.now());
                call.store().add(TABLE_CLAIMS, claim);
                JsonObject rule = call.store().find(RULES, "type", TYPE_SIGN);
                give(call, user, TYPE_MONTH_REWARD, "本月签到满" + days + "天", number(reward, "score"),
                        rule == null ? "" : Store.str(rule, "logo"));
                call.say("领取成功");
                return null;
            }
        });

        // The user's gift exchanges, newest first: params uid, page. info is a list of {uid,
        // giftname, giftlogo, giftnumber, useintegral, cdkey, cdk_status ("1" not yet used),
        // extime (yyyy-MM-dd HH:mm)}.
        s.add("User.GiftRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> exchanges = call.store().where(GiftServices.EXCHANGES, "uid", uid);
                Collections.reverse(exchanges);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject e : call.page(exchanges)) {
                    JsonObject gift = call.store().get(GiftServices.GIFTS, Store.str(e, "giftid"));
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", uid);
                    item.addProperty("giftname", gift == null ? "" : Store.str(gift, "name"));
                    item.addProperty("giftlogo", gift == null ? "" : Store.str(gift, "picture"));
                    item.addProperty("giftnumber", Store.str(e, "num"));
                    item.addProperty("useintegral", Store.str(e, "integral"));
                    item.addProperty("cdkey", Store.str(e, "cdkey"));
                    // The exchange keeps "0" until its code is used; the list shows "1" as unused.
                    item.addProperty("cdk_status", "0".equals(Store.str(e, "cdk_status")) ? "1" : "0");
                    item.addProperty("extime", format(Store.str(e, "time"), "yyyy-MM-dd HH:mm"));
                    info.add(item);
                }
                return info;
            }
        });
    }

    /** Adds credits to the user and writes them into the history. */
    static void give(Call call, JsonObject user, String type, String name, int score, String logo) {
        user.addProperty("integral", String.valueOf(number(user, "integral") + score));
        JsonObject record = new JsonObject();
        record.addProperty("uid", Store.str(user, "id"));
        record.addProperty("type", type);
        record.addProperty("name", name);
        record.addProperty("score", (score >= 0 ? "+" : "") + score);
        record.addProperty("logo", logo);
        record.addProperty("time", UserServices.now());
        call.store().add(RECORDS, record);
    }

    /** The days in a row, up to today, on which the user signed in (0 when not today). */
    static int daysInRow(Store store, String uid) {
        Calendar c = Calendar.getInstance();
        int n = 0;
        while (signed(store, uid, day(c.getTime()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    /** The days of this month on which the user signed in. */
    static int daysThisMonth(Store store, String uid) {
        String month = month(new Date());
        int n = 0;
        for (JsonObject s : store.where(SIGNS, "uid", uid)) {
            if (Store.str(s, "date").startsWith(month + "-")) {
                n++;
            }
        }
        return n;
    }

    /** How many times the rule of that type gave the user credits on the day. */
    private static int timesOn(Store store, String uid, String type, String date) {
        int n = 0;
        for (JsonObject r : store.where(RECORDS, "uid", uid)) {
            if (Store.str(r, "type").equals(type) && format(Store.str(r, "time"), "yyyy-MM-dd").equals(date)) {
                n++;
            }
        }
        return n;
    }

    private static boolean signed(Store store, String uid, String date) {
        for (JsonObject s : store.where(SIGNS, "uid", uid)) {
            if (Store.str(s, "date").equals(date)) {
                return true;
            }
        }
        return false;
    }

    /** The user's claim of the monthly reward for so many days in this month, or null. */
    private static JsonObject claim(Store store, String uid, String days) {
        String month = month(new Date());
        for (JsonObject c : store.where(TABLE_CLAIMS, "uid", uid)) {
            if (Store.str(c, "days").equals(days) && Store.str(c, "month").equals(month)) {
                return c;
            }
        }
        return null;
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static String month(Date date) {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(date);
    }

    /** A stored time (seconds since 1970) in the pattern; "" when it is not a number. */
    static String format(String seconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A record's value as a whole number (0 when missing or not a number). */
    static int number(JsonObject record, String key) {
        try {
            return (int) Double.parseDouble(Store.str(record, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
