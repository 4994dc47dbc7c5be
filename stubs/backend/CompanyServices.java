/*
 * Stand-in for the app's server (stubs/backend): the company services (Company.*).
 * Lists used: "versions" (id, version_number, link, content): the app's releases; the last is current;
 * "companyPages" (type, title, content: the HTML of the help (1), user agreement (2), how to earn
 * credits (3) and about-us (4) pages); "feedbacks" (uid, content, time: what users sent);
 * "campuses" (a campus's "tel"). The object "company" holds the company's hotline ("tel").
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;

final class CompanyServices {

    static final String VERSIONS = "versions";
    static final String PAGES = "companyPages";
    static final String FEEDBACKS = "feedbacks";
    static final String COMPANY = "company";

    private CompanyServices() {
    }

    static void register(Services s) {
        // The current release: info.version_number (compared with the app's version name) and
        // info.link (the download address; a path in the data is made absolute on this server).
        s.add("Company.getVersion", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> versions = call.store().list(VERSIONS);
                if (versions.isEmpty()) {
                    throw new Refused("暂无版本信息");
                }
                JsonObject info = versions.get(versions.size() - 1).deepCopy();
                String link = Store.str(info, "link");
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    info.addProperty("link", call.base() + "/" + link);
                }
                return info;
            }
        });

        // A user's feedback: params uid, content. Kept in "feedbacks".
        s.add("Company.feedback", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                String content = call.need("content", "内容不能为空");
                JsonObject feedback = new JsonObject();
                feedback.addProperty("uid", Store.str(user, "id"));
                feedback.addProperty("content", content);
                feedback.addProperty("time", UserServices.now());
                call.store().add(FEEDBACKS, feedback);
                call.say("反馈已提交");
                return null;
            }
        });

        // A company page by param type (1 help, 2 user agreement, 3 how to earn credits, 4 about
        // us): info.title and info.content (HTML).
        s.add("Company.GetInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject page = call.store().find(PAGES, "type", call.need("type", "缺少页面类型"));
                if (page == null) {
                    throw new Refused("暂无内容");
                }
                JsonObject info = new JsonObject();
                info.addProperty("title", Store.str(page, "title"));
                info.addProperty("content", Store.str(page, "content"));
                return info;
            }
        });

        // The service number to call: info.tel. For a user (param uid) who has chosen a campus
        // with a number, that campus's number; else the company's hotline.
        s.add("Company.getTel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String tel = Store.str(call.store().object(COMPANY), "tel");
                if (call.has("uid")) {
                    JsonObject campus = call.store().get(UserServices.CAMPUSES,
                            Store.str(UserServices.user(call), "campusid"));
                    if (campus != null && Store.str(campus, "tel").length() > 0) {
                        tel = Store.str(campus, "tel");
                    }
                }
                if (tel.length() == 0) {
                    throw new Refused("暂无客服电话");
                }
                JsonObject info = new JsonObject();
                info.addProperty("tel", tel);
                return info;
            }
        });
    }
}
