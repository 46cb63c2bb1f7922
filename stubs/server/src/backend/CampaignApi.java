/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Studio promotions ("activities"): the list, likes and comments. The promotions come from
 * data/campaigns.json; the likes and comments users make are kept here for the run.
 */
public class CampaignApi {

    /** A promotion as the back office entered it. */
    static class Promotion {
        int id;
        String name;
        String createTime;
        String images;
        String content;
        int shareNum;
        String company;
        /** Ids of the users who like it, in order. */
        final Set<Integer> likes = new LinkedHashSet<>();
        /** Comments, oldest first. */
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id;
        int userId;
        String content;
        String createTime;
    }

    static void register(Router r) throws Exception {
        Store store = r.store;
        Map<Integer, Promotion> promotions = new LinkedHashMap<>();
        for (JsonElement e : store.data("campaigns.json").getAsJsonObject()
                .getAsJsonArray("promotions")) {
            JsonObject o = e.getAsJsonObject();
            Promotion p = new Promotion();
            p.id = o.get("id").getAsInt();
            p.name = o.get("name").getAsString();
            p.createTime = o.get("createTime").getAsString();
            p.images = o.get("images").getAsString();
            p.content = o.get("content").getAsString();
            p.shareNum = o.get("shareNum").getAsInt();
            p.company = o.get("company").getAsString();
            promotions.put(p.id, p);
        }

        // All promotions, newest first, with the asking user's like (isAgreen) and the counts.
        r.on("/website/officalactivity/list", req -> {
            Store.User u = req.user();
            List<Map<String, Object>> records = new ArrayList<>();
            synchronized (promotions) {
                List<Promotion> all = new ArrayList<>(promotions.values());
                all.sort((a, b) -> b.createTime.compareTo(a.createTime));
                for (Promotion p : all) {
                    records.add(Json.map("id", p.id, "name", p.name, "createTime", p.createTime,
                            "images", p.images, "content", p.content, "company", p.company,
                            "isAgreen", u != null && p.likes.contains(u.id) ? 1 : 0,
                            "shareNum", p.shareNum, "commentNum", p.comments.size(),
                            "agreenNum", p.likes.size()));
                }
            }
            return Json.ok("totalCount", records.size(), "records", records);
        });

        // A like and its withdrawal, by the user, on promotion id. Both paths serve either host.
        Router.Endpoint agree = req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            synchronized (promotions) {
                Promotion p = promotions.get(req.integer("id", -1));
                if (p == null) {
                    return Json.fail("活动不存在");
                }
                if (req.path.endsWith("/cancel")) {
                    p.likes.remove(u.id);
                } else {
                    p.likes.add(u.id);
                }
                return Json.ok("agreenNum", p.likes.size());
            }
        };
        r.on("/website/activity/agree", agree);
        r.on("/website/activityagree/cancel", agree);

        // Comments on promotion id, newest first: start and limit are offsets into them.
        r.on("/website/activitycommend/list", req -> {
            List<Map<String, Object>> records = new ArrayList<>();
            int total;
            synchronized (promotions) {
                Promotion p = promotions.get(req.integer("id", -1));
                if (p == null) {
                    return Json.fail("活动不存在");
                }
                List<Comment> newest = new ArrayList<>(p.comments);
                java.util.Collections.reverse(newest);
                total = newest.size();
                for (Comment c : Json.page(newest, req.integer("start", 0),
                        req.integer("limit", 10))) {
                    Store.User author = store.user(c.userId);
                    records.add(Json.map("id", c.id, "name", author.name, "icon", author.icon,
                            "content", c.content, "createTime", c.createTime));
                }
            }
            return Json.ok("totalCount", total, "records", records);
        });

        // A comment by the user on promotion id.
        r.on("/website/activity/commend", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            String content = req.str("content");
            if (content == null || content.isBlank()) {
                return Json.fail("评论内容不能为空");
            }
            synchronized (promotions) {
                Promotion p = promotions.get(req.integer("id", -1));
                if (p == null) {
                    return Json.fail("活动不存在");
                }
                Comment c = new Comment();
                c.id = store.nextId();
                c.userId = u.id;
                c.content = content.trim();
                c.createTime = Store.now();
                p.comments.add(c);
                return Json.ok("id", c.id);
            }
        });
    }
}
