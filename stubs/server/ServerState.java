/*
 * State of the stand-in backend (see StubServer): users, sessions, posts, likes, comments,
 * follows, blocks, topics, stories, notices, settings, ads, uploads and the camera catalog
 * (filters, mirrors, stickers, dynamic stickers, music), and the push server's devices. Loaded
 * from the data file, kept in memory, and every answer is computed from it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class ServerState {

    public static class User {
        public String id, screen_name, name, description, location, profile_image_url, created_at;
        public String verified = "0";
        /** The partner sign-in token that user/login accepts for this user. */
        public String access_token;
    }

    public static class Status {
        public String mid, uid, text, created_at;
        /** "video" or "pic". */
        public String kind = "video";
        public String media, cover;
        /** The filter and sticker a picture was made with, if any. */
        public String filter_id, sticker_id;
        public int width, height, duration, tid;
        public boolean deleted;
        public List<String> accusedBy = new ArrayList<>();
    }

    public static class Comment {
        public String cid, mid, uid, text, reply_cid, created_at;
    }

    public static class Topic {
        public int tid;
        public String name, summary, url;
        public List<Long> stickers = new ArrayList<>();
    }

    public static class Story {
        public String story_id, uid;
        public int type;
        public List<Segment> segments = new ArrayList<>();
    }

    public static class Segment {
        public String segment_id, video_url, image_url;
        public int duration;
        public long create_time;
        public List<String> comments = new ArrayList<>();
    }

    /** A follow, block or like: who, whom (a user or a post), when, and whether whom has seen it. */
    public static class Relation {
        public int id;
        public String from, to, create_time;
        public int is_read;
    }

    public static class Notice {
        public int id, type, is_read;
        public String to, from, mid, cid, reply_cid, content, create_time;
    }

    public static class Upload {
        public String token, uid, kind, name, text, check, fid;
        public long length;
        public ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    /** A device known to the push server (PushUrls), named by its cuid. */
    public static class Device {
        public String cuid, uid, client_id, aid;
        /** The phone makers' channels: type ("105" Xiaomi, "106" Huawei) to reg id. */
        public Map<String, String> reg_ids = new HashMap<>();
        /** Tag type to value, e.g. "uid" to the signed-in user. */
        public Map<String, String> tags = new HashMap<>();
    }

    public static class Request {
        public String path;
        public Map<String, String> query, params;
        public byte[] body;

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int integer(String key, int fallback) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- state (public for tests, which read what the server now holds) ----
    public List<User> users = new ArrayList<>();
    public List<Status> statuses = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<Story> stories = new ArrayList<>();
    public List<Relation> follows = new ArrayList<>();
    public List<Relation> blocks = new ArrayList<>();
    public List<Relation> likes = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<JsonObject> ads = new ArrayList<>();
    public List<JsonObject> bubbles = new ArrayList<>();
    /** The older host's places (search/poi) and interest types, each with the users it recommends. */
    public List<JsonObject> places = new ArrayList<>();
    public List<JsonObject> interest_types = new ArrayList<>();
    /** Who follows which topic: from a user to a tid. */
    public List<Relation> topic_follows = new ArrayList<>();
    /** Each user's follows on the partner network, which friendships/import brings in. */
    public Map<String, List<String>> partner_follows = new HashMap<>();
    /** The interest types (typeids) each user chose. */
    public Map<String, String> interests = new HashMap<>();
    public JsonObject camera = new JsonObject();
    public Map<String, String> sessions = new HashMap<>();
    public Map<String, JsonObject> pushSettings = new HashMap<>();
    public Map<String, String> privacy = new HashMap<>();
    /** Story reads: viewer + " " + story_id to the last segment read. */
    public Map<String, String> storyReads = new HashMap<>();
    public List<Map<String, String>> feedbacks = new ArrayList<>();
    public List<Map<String, String>> reposts = new ArrayList<>();
    public List<Map<String, String>> reports = new ArrayList<>();
    public List<Map<String, String>> actions = new ArrayList<>();
    public Map<String, Device> devices = new HashMap<>();
    public transient Map<String, Upload> uploads = new HashMap<>();
    /** Uploaded files served under /files/. */
    public transient Map<String, byte[]> files = new HashMap<>();
    transient Set<String> nonces = new HashSet<>();
    transient String baseUrl = "";
    private int nextId = 90000;

    public static ServerState load(File dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        ServerState state = new Gson().fromJson(json, ServerState.class);
        state.nonces = new HashSet<>();
        return state;
    }

    // ---- lookups tests use too ----
    public User user(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public Status status(String mid) {
        for (Status status : statuses) {
            if (status.mid.equals(mid) && !status.deleted) {
                return status;
            }
        }
        return null;
    }

    public boolean isFollowing(String from, String to) {
        return find(follows, from, to) != null;
    }

    public boolean isBlocking(String from, String to) {
        return find(blocks, from, to) != null;
    }

    public boolean isLiked(String mid, String uid) {
        return find(likes, uid, mid) != null;
    }

    public List<Comment> commentsOf(String mid) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.mid.equals(mid)) {
                list.add(0, comment);
            }
        }
        return list;
    }

    public Story storyOf(String uid) {
        for (Story story : stories) {
            if (story.uid.equals(uid)) {
                return story;
            }
        }
        return null;
    }

    private static Relation find(List<Relation> list, String from, String to) {
        for (Relation relation : list) {
            if (relation.from.equals(from) && relation.to.equals(to)) {
                return relation;
            }
        }
        return null;
    }

    // ---- the push server: /api/<path> ----
    JsonObject push(Request r) {
        String cuid = r.get("cuid");
        if (cuid.isEmpty()) {
            return result(1, "cuid missing", null);
        }
        Device device = devices.get(cuid);
        if (device == null) {
            device = new Device();
            device.cuid = cuid;
        }
        switch (r.path) {
            case "register/update":
                if (!r.get("client_id").isEmpty()) {
                    device.client_id = r.get("client_id");
                    device.aid = r.get("aid");
                } else if (!r.get("reg_id").isEmpty() && ("105".equals(r.get("type")) || "106".equals(r.get("type")))) {
                    device.reg_ids.put(r.get("type"), r.get("reg_id"));
                } else {
                    return result(2, "no channel id", null);
                }
                break;
            case "tag/batch":
                // "type:value" pairs, comma-separated, replace all tags; an empty value sets none.
                device.tags.clear();
                for (String pair : r.get("tags").split(",")) {
                    int colon = pair.indexOf(':');
                    if (colon > 0 && colon < pair.length() - 1) {
                        device.tags.put(pair.substring(0, colon), pair.substring(colon + 1));
                    }
                }
                break;
            case "tag/replace":
                if (r.get("tag_type").isEmpty()) {
                    return result(2, "tag_type missing", null);
                }
                if (r.get("tag").isEmpty()) {
                    device.tags.remove(r.get("tag_type"));
                } else {
                    device.tags.put(r.get("tag_type"), r.get("tag"));
                }
                break;
            default:
                return null;
        }
        device.uid = r.get("uid");
        devices.put(cuid, device);
        return result(0, "ok", null);
    }

    // ---- the app's API host: /v2/<path> ----
    JsonObject api(Request r) {
        try {
            return result(0, "ok", answer(r));
        } catch (Fail fail) {
            return result(fail.code, fail.getMessage(), null);
        }
    }

    private Object answer(Request r) {
        String sessionId = r.get("session_id");
        String viewer = sessions.get(sessionId);
        if (!sessionId.isEmpty() && viewer == null && !r.path.equals("user/login")) {
            throw new Fail(9, "invalid session");
        }
        return answer(r, viewer);
    }

    // ---- the older request layer's host: /<path>, the user named by the access_token it sends ----
    JsonObject older(Request r) {
        try {
            String viewer = viewerOf(r);
            if (!r.path.equals("user/blocks")) {
                return result(0, "ok", olderAnswer(r, viewer));
            }
            // The older block list pages by since_id, the place of the page's first row counted
            // from 1, and have_next_page; its rows are those of block/list.
            r.params.put("cursor", String.valueOf(Math.max(0, r.integer("since_id", 1) - 1)));
            r.path = "block/list";
            JsonObject page = (JsonObject) answer(r, viewer);
            int next = Integer.parseInt(page.get("next_cursor").getAsString());
            page.addProperty("have_next_page", next > 0 ? "1" : "0");
            page.addProperty("since_id", String.valueOf(next + 1));
            return result(0, "ok", page);
        } catch (Fail fail) {
            return result(fail.code, fail.getMessage(), null);
        }
    }

    /** Paths only the older host serves; the rest are the API's. */
    private Object olderAnswer(Request r, String viewer) {
        switch (r.path) {
            case "search/poi": {
                String word = r.get("searchtext").toLowerCase(Locale.ROOT);
                double lat = number(r.get("latitude")), lon = number(r.get("longitude"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject place : places) {
                    if ((str(place, "title") + " " + str(place, "address")).toLowerCase(Locale.ROOT).contains(word)) {
                        list.add(place);
                    }
                }
                // Nearest first.
                list.sort(java.util.Comparator.comparingDouble(p -> Math.hypot(number(str(p, "latitude")) - lat,
                        number(str(p, "longitude")) - lon)));
                JsonObject page = olderPage(list, r, p -> absolute(p), "pois");
                page.add("S", page.get("total_number"));
                return page;
            }
            case "homepage/listtopic": {
                List<Topic> list = new ArrayList<>(topics);
                list.sort((a, b) -> visible(null, s -> s.tid == b.tid).size() - visible(null, s -> s.tid == a.tid).size());
                JsonObject page = olderPage(list, r, t -> {
                    List<Status> posts = visible(viewer, s -> s.tid == t.tid);
                    JsonArray pics = new JsonArray();
                    for (Status s : posts.subList(0, Math.min(3, posts.size()))) {
                        pics.add(abs(picture(s)));
                    }
                    return o("id", String.valueOf(t.tid), "title", t.name, "description", t.summary, "icon_url", abs(t.url),
                            "pic_url", abs(t.url), "involved_count", String.valueOf(posts.size()), "pics", pics);
                }, "topics");
                page.addProperty("count", list.size());
                return page;
            }
            case "discovery/interesttype":
                return o("interesttypes", absolute(StubServer.toJson(interest_types)));
            case "discovery/setinterest":
                interests.put(need(viewer), r.get("typeids"));
                return null;
            case "discovery/recommendusers": {
                List<User> list = new ArrayList<>();
                for (JsonObject type : interest_types) {
                    if (str(type, "tid").equals(r.get("tid"))) {
                        for (JsonElement id : type.getAsJsonArray("users")) {
                            if (user(id.getAsString()) != null && !id.getAsString().equals(viewer)) {
                                list.add(user(id.getAsString()));
                            }
                        }
                    }
                }
                return olderPage(list, r, u -> recommended(u, viewer, s -> true), "users");
            }
            case "topic/joinusers":
            case "topic/user/recommends": {
                Topic topic = topic(r.integer("topic_id", -1));
                // Those who posted in the topic, the latest first; recommended: the most followed
                // of them whom the viewer doesn't follow yet.
                List<User> list = new ArrayList<>();
                for (Status s : visible(viewer, s -> s.tid == topic.tid)) {
                    if (!list.contains(user(s.uid)) && (r.path.equals("topic/joinusers")
                            || !s.uid.equals(viewer) && (viewer == null || !isFollowing(viewer, s.uid)))) {
                        list.add(user(s.uid));
                    }
                }
                if (r.path.equals("topic/user/recommends")) {
                    list.sort((a, b) -> followerCount(b) - followerCount(a));
                }
                return olderPage(list, r, u -> recommended(u, viewer, s -> s.tid == topic.tid), "users");
            }
            case "topic/followusers": {
                Topic topic = topic(r.integer("topic_id", -1));
                List<User> list = new ArrayList<>();
                for (Relation follow : topic_follows) {
                    if (follow.to.equals(String.valueOf(topic.tid))) {
                        list.add(0, user(follow.from));
                    }
                }
                return olderPage(list, r, u -> recommended(u, viewer, s -> s.tid == topic.tid), "users");
            }
            case "topic/statuses": {
                Topic topic = topic(r.integer("topic_id", -1));
                return olderPage(visible(viewer, s -> s.tid == topic.tid), r, s -> {
                    JsonObject feed = feedJson(s, viewer);
                    feed.add("status", olderStatusJson(s, viewer));
                    return feed;
                }, "statuses");
            }
            case "friendships/import": {
                String me = need(viewer);
                int count = 0;
                for (String id : partner_follows.getOrDefault(me, new ArrayList<>())) {
                    if (r.integer("need_follow", 0) == 1 && user(id) != null && !isFollowing(me, id) && !isBlocking(id, me)) {
                        follows.add(relation(me, id));
                        count++;
                    }
                }
                return o("count", count);
            }
            default:
                return answer(r, viewer);
        }
    }

    /**
     * A page of the older host: since_id is the place of the page's first row counted from 1
     * (empty or 0: the first page), and the answer's since_id that of the row after it; have_next_page
     * "1" while more rows follow.
     */
    private <T> JsonObject olderPage(List<T> list, Request r, java.util.function.Function<T, JsonElement> json, String key) {
        int from = Math.max(0, r.integer("since_id", 1) - 1);
        r.params.put("cursor", String.valueOf(from));
        JsonObject page = page(list, r, json, key);
        int next = Math.min(list.size(), from + r.integer("count", 20));
        page.addProperty("have_next_page", next < list.size() ? "1" : "0");
        page.addProperty("since_id", String.valueOf(next + 1));
        page.addProperty("total_number", list.size());
        return page;
    }

    /** A recommended user with the user's latest posts among those the filter takes. */
    private JsonObject recommended(User user, String viewer, Predicate<Status> filter) {
        JsonArray latest = new JsonArray();
        for (Status s : visible(viewer, s -> s.uid.equals(user.id) && filter.test(s))) {
            if (latest.size() < 3) {
                latest.add(olderStatusJson(s, viewer));
            }
        }
        return o("user", userJson(user, viewer), "latest_statuses", latest);
    }

    /** A post as the older generation reads it: its picture (a video's cover) in pic_list. */
    private JsonObject olderStatusJson(Status s, String viewer) {
        JsonObject json = statusJson(s, viewer);
        json.addProperty("id", s.mid);
        String pic = abs(picture(s));
        JsonArray pics = new JsonArray();
        pics.add(o("pid", s.mid, "small_pic", pic, "thumbnail_pic", pic, "bmiddle_pic", pic, "original_pic", pic,
                "original_img_geometry", o("width", String.valueOf(s.width), "height", String.valueOf(s.height))));
        json.add("pic_list", pics);
        return json;
    }

    private static String picture(Status s) {
        return "pic".equals(s.kind) ? s.media : s.cover;
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object answer(Request r, String viewer) {
        switch (r.path) {
            // users and sessions
            case "user/login": {
                User user = user(r.get("cuid"));
                if (user == null || user.access_token == null || !user.access_token.equals(r.get("access_token"))) {
                    throw new Fail(7, "sign-in token refused");
                }
                String id = UUID.randomUUID().toString();
                sessions.put(id, user.id);
                return o("session_id", id, "user", userJson(user, user.id));
            }
            case "user/logout":
                sessions.remove(r.get("session_id"));
                return null;
            case "user/show": {
                User user = r.get("ouid").isEmpty() ? byName(r.get("nickname")) : user(r.get("ouid"));
                if (user == null) {
                    throw new Fail(5, "no such user");
                }
                int feature = r.integer("feature", 0);
                List<Status> list = visible(viewer, s -> s.uid.equals(user.id)
                        && (feature == 0 || ("pic".equals(s.kind) ? (feature & 7) != 0 : (feature & ~7) != 0)));
                JsonObject page = page(list, r, s -> feedJson(s, viewer));
                page.add("user", userJson(user, viewer));
                return page;
            }
            case "report/action":
                actions.add(r.params);
                return null;
            // statuses and timelines
            case "status/timeline/recommend": {
                List<Status> list = visible(viewer, s -> true);
                list.sort((a, b) -> likeCount(b) != likeCount(a) ? likeCount(b) - likeCount(a) : b.created_at.compareTo(a.created_at));
                return page(list, r, s -> feedJson(s, viewer));
            }
            case "status/timeline/friend": {
                String me = need(viewer);
                return page(visible(me, s -> s.uid.equals(me) || isFollowing(me, s.uid)), r, s -> feedJson(s, viewer));
            }
            case "status/show":
                return feedJson(existing(r.get("mid")), viewer);
            case "status/repost":
                need(viewer);
                existing(r.get("mid"));
                r.params.put("uid", viewer);
                reposts.add(r.params);
                return null;
            case "status/accuse":
                existing(r.get("mid")).accusedBy.add(need(viewer));
                return null;
            case "status/destroy": {
                Status status = existing(r.get("mid"));
                if (!status.uid.equals(need(viewer))) {
                    throw new Fail(2, "not your post");
                }
                status.deleted = true;
                return null;
            }
            case "video/get": {
                Status status = existing(r.get("mid"));
                return o("video", videoJson(status));
            }
            // likes
            case "like/create": {
                String me = need(viewer);
                Status status = existing(r.get("mid"));
                if (isLiked(status.mid, me)) {
                    throw new Fail(4, "already liked");
                }
                likes.add(relation(me, status.mid));
                return null;
            }
            case "like/destroy":
                likes.remove(find(likes, need(viewer), existing(r.get("mid")).mid));
                return null;
            case "like/list": {
                Status status = existing(r.get("mid"));
                List<User> likers = new ArrayList<>();
                for (Relation like : likes) {
                    if (like.to.equals(status.mid)) {
                        likers.add(0, user(like.from));
                    }
                }
                return page(likers, r, u -> userJson(u, viewer), "likes");
            }
            // comments
            case "comment/list":
                return page(commentsOf(existing(r.get("mid")).mid), r, c -> commentJson(c, viewer), "comments");
            case "comment/hotlist": {
                List<Comment> list = commentsOf(existing(r.get("mid")).mid);
                list.sort((a, b) -> replies(b) - replies(a));
                return page(list, r, c -> commentJson(c, viewer), "comments");
            }
            case "comment/create": {
                String me = need(viewer);
                Status status = existing(r.get("mid"));
                // is_allow_comment "1": only people the author follows may comment.
                if ("1".equals(privacy.get(status.uid)) && !status.uid.equals(me) && !isFollowing(status.uid, me)) {
                    throw new Fail(2, "only followed users may comment");
                }
                Comment comment = new Comment();
                comment.cid = String.valueOf(++nextId);
                comment.mid = status.mid;
                comment.uid = me;
                comment.text = r.get("comment");
                comment.reply_cid = r.get("cid").isEmpty() ? null : r.get("cid");
                comment.created_at = now();
                comments.add(comment);
                Comment replied = comment(comment.reply_cid);
                notice(replied != null ? 2 : 1, replied != null ? replied.uid : status.uid, me, comment);
                for (User user : users) {
                    if (comment.text.contains("@" + user.screen_name)) {
                        notice(3, user.id, me, comment);
                    }
                }
                return o("comment", commentJson(comment, me));
            }
            case "comment/destroy": {
                Comment comment = comment(r.get("cid"));
                if (comment == null) {
                    throw new Fail(5, "no such comment");
                }
                String me = need(viewer);
                if (!me.equals(comment.uid) && !me.equals(status(comment.mid).uid)) {
                    throw new Fail(2, "not your comment");
                }
                comments.remove(comment);
                return null;
            }
            // friendships and blocks
            case "friendships/create": {
                String me = need(viewer);
                User other = existingUser(r.get("ouid"));
                if (isBlocking(other.id, me)) {
                    throw new Fail(2, "blocked");
                }
                if (!isFollowing(me, other.id)) {
                    follows.add(relation(me, other.id));
                }
                return null;
            }
            case "friendships/destroy":
                follows.remove(find(follows, need(viewer), existingUser(r.get("ouid")).id));
                return null;
            case "friendships/followers":
            case "friendships/friends": {
                String uid = existingUser(r.get("ouid")).id;
                boolean followers = r.path.endsWith("followers");
                List<User> list = new ArrayList<>();
                for (Relation follow : follows) {
                    if ((followers ? follow.to : follow.from).equals(uid)) {
                        list.add(0, user(followers ? follow.from : follow.to));
                        if (followers && uid.equals(viewer)) {
                            follow.is_read = 1;
                        }
                    }
                }
                return page(list, r, u -> userJson(u, viewer), "users");
            }
            case "block/create": {
                String me = need(viewer);
                User other = existingUser(r.get("ouid"));
                if (!isBlocking(me, other.id)) {
                    blocks.add(relation(me, other.id));
                    follows.remove(find(follows, other.id, me));
                    follows.remove(find(follows, me, other.id));
                }
                return null;
            }
            case "block/destroy":
                blocks.remove(find(blocks, need(viewer), existingUser(r.get("ouid")).id));
                return null;
            case "block/list": {
                String me = need(viewer);
                List<User> list = new ArrayList<>();
                for (Relation block : blocks) {
                    if (block.from.equals(me)) {
                        list.add(0, user(block.to));
                    }
                }
                JsonObject page = page(list, r, u -> o("isBlocked", true, "user", userJson(u, me)), "users");
                page.addProperty("total_number", list.size());
                return page;
            }
            // topics and search
            case "topic/detail":
            case "topic/videos": {
                Topic topic = topic(r.integer("tid", -1));
                JsonObject page = page(visible(viewer, s -> s.tid == topic.tid), r, s -> feedJson(s, viewer));
                page.add("topic", topicJson(topic));
                return page;
            }
            case "topic/list":
                return page(topics, r, this::topicJson, "topics");
            case "topic/discovery":
                return page(topics, r, t -> {
                    List<Status> list = visible(viewer, s -> s.tid == t.tid);
                    JsonArray sample = new JsonArray();
                    for (Status s : list.subList(0, Math.min(3, list.size()))) {
                        sample.add(feedJson(s, viewer));
                    }
                    return o("topic", topicJson(t), "statuses", sample);
                }, "list");
            case "search/user": {
                String word = r.get("keyword").toLowerCase(Locale.ROOT);
                List<User> list = new ArrayList<>();
                for (User user : users) {
                    if (!word.isEmpty() && (user.screen_name.toLowerCase(Locale.ROOT).contains(word)
                            || user.name.toLowerCase(Locale.ROOT).contains(word))) {
                        list.add(user);
                    }
                }
                return page(list, r, u -> userJson(u, viewer), "users");
            }
            case "search/info": {
                List<User> list = new ArrayList<>();
                for (User user : users) {
                    if (!user.id.equals(viewer) && (viewer == null || !isFollowing(viewer, user.id))) {
                        list.add(user);
                    }
                }
                list.sort((a, b) -> followerCount(b) - followerCount(a));
                return page(list, r, u -> userJson(u, viewer), "users");
            }
            // notices
            case "mixnotice/news": {
                String me = need(viewer);
                int interactions = 0, pushes = 0;
                for (Notice notice : notices) {
                    if (notice.to.equals(me) && notice.is_read == 0) {
                        if (notice.type == 6) {
                            pushes++;
                        } else {
                            interactions++;
                        }
                    }
                }
                return o("new_like_num", unread(likesOfPostsBy(me)), "new_fans_num", unread(fansOf(me)),
                        "new_interaction_num", interactions, "new_push_num", pushes);
            }
            case "mixnotice/list": {
                String me = need(viewer);
                List<Notice> list = new ArrayList<>();
                for (Notice notice : notices) {
                    if (notice.to.equals(me)) {
                        list.add(0, notice);
                    }
                }
                JsonObject page = page(list, r, this::noticeJson, "notices");
                if (r.get("cursor").isEmpty() || "-1".equals(r.get("cursor"))) {
                    page.add("likes", noticeUser(likesOfPostsBy(me), true));
                    page.add("fans", noticeUser(fansOf(me), false));
                }
                for (Notice notice : list) {
                    notice.is_read = 1;
                }
                return page;
            }
            case "mixnotice/likes": {
                List<Relation> list = likesOfPostsBy(need(viewer));
                JsonObject page = page(list, r, like -> {
                    Status status = status(like.to);
                    return o("id", like.id, "is_read", like.is_read, "create_time", like.create_time,
                            "user", userJson(user(like.from), viewer), "source", "", "mid", like.to,
                            "image", status == null ? null : abs(status.cover));
                }, "likes");
                for (Relation like : list) {
                    like.is_read = 1;
                }
                return page;
            }
            case "push/report":
                reports.add(r.params);
                return null;
            // the older message screens (manager.net.ApiService)
            case "push/list":
            case "notice/list":
            case "notice/destroy":
                return olderMessages(r, viewer);
            // stories
            case "story/list": {
                JsonArray hot = new JsonArray(), follow = new JsonArray();
                for (Story story : stories) {
                    if (story.uid.equals(viewer) || story.segments.isEmpty()) {
                        continue;
                    }
                    (viewer != null && isFollowing(viewer, story.uid) ? follow : hot).add(storyItem(story, viewer));
                }
                // The own entry is always there; without a story its read state is empty.
                Story own = viewer == null ? null : storyOf(viewer);
                JsonObject self = own == null || own.segments.isEmpty() ? o("read_state", new JsonObject()) : storyItem(own, viewer);
                return o("self", self, "hot", hot, "follow", follow);
            }
            case "story/detail":
                return o("story_detail", storyJson(story(r.get("story_id")), viewer));
            case "story/comment": {
                Segment segment = segment(r.get("segment_id"));
                int from = Math.max(0, r.integer("cursor", 0));
                int count = r.integer("count", 20);
                JsonArray list = new JsonArray();
                for (int i = from; i < Math.min(segment.comments.size(), from + count); i++) {
                    list.add(o("comment", segment.comments.get(i)));
                }
                int next = from + count < segment.comments.size() ? from + count : 0;
                return o("comment", o("segment_id", segment.segment_id, "comment_count", segment.comments.size(),
                        "nextCursor", next, "comment_list", list));
            }
            case "story/report":
                if (viewer != null) {
                    storyReads.put(viewer + " " + r.get("story_id"), r.get("segment_id"));
                }
                return null;
            // settings
            case "setting/push/get":
                return o("push_setting", pushSetting(need(viewer)));
            case "setting/push/set": {
                JsonObject set = pushSetting(need(viewer));
                for (String key : new String[]{"re_comment", "re_praise", "re_remind"}) {
                    set.addProperty(key, Boolean.parseBoolean(r.get(key)));
                }
                return null;
            }
            case "setting/privacy/get":
                return o("is_allow_comment", privacy.containsKey(need(viewer)) ? privacy.get(viewer) : "0");
            case "setting/privacy/set":
                privacy.put(need(viewer), r.get("is_allow_comment"));
                return null;
            case "setting/feedback":
                r.params.put("uid", viewer);
                feedbacks.add(r.params);
                return null;
            // ads and bubbles
            case "ads/list": {
                JsonArray list = new JsonArray();
                for (JsonObject ad : ads) {
                    if (r.get("type").isEmpty() || r.get("type").equals(ad.get("category").getAsString())) {
                        list.add(absolute(ad));
                    }
                }
                return list;
            }
            case "stickers/bubble": {
                JsonArray list = new JsonArray();
                for (JsonObject bubble : bubbles) {
                    list.add(absolute(bubble));
                }
                return list;
            }
            default:
                return camera(r, viewer);
        }
    }

    /** The camera host (ApiHelper): filters, mirrors, stickers, music, story publishing. */
    private Object camera(Request r, String viewer) {
        switch (r.path) {
            case "filter/list":
                return o("filters", absolute(camera.get("filters")), "count", String.valueOf(camera.getAsJsonArray("filters").size()));
            case "filter/get":
                return byId("filters", "id", r.get("id"));
            case "filter/intelligent": {
                if (r.body == null || r.body.length == 0) {
                    throw new Fail(1, "no picture");
                }
                // Picks filters by the picture's bytes, so a picture always gets the same ones.
                JsonArray all = camera.getAsJsonArray("filters");
                JsonArray chosen = new JsonArray();
                int first = (StubServer.md5(r.body).charAt(0) & 0xff) % all.size();
                for (int i = 0; i < Math.min(2, all.size()); i++) {
                    chosen.add(absolute(all.get((first + i) % all.size())));
                }
                return o("filters", chosen);
            }
            case "mirror/list":
                return o("mirrors", absolute(camera.get("mirrors")));
            case "mirror/get":
                for (JsonElement template : camera.getAsJsonArray("mirrors")) {
                    for (JsonElement mirror : template.getAsJsonObject().getAsJsonArray("mirrors")) {
                        if (r.get("mid").equals(str(mirror.getAsJsonObject(), "mid"))) {
                            JsonObject detail = absolute(mirror.getAsJsonObject());
                            detail.add("template", absolute(template));
                            return detail;
                        }
                    }
                }
                throw new Fail(5, "no such mirror");
            case "dynamicsticker/list":
                return o("dynamicstickers", absolute(camera.get("dynamicstickers")));
            case "dynamicsticker/get":
                return o("dynamicsticker", byId("dynamicstickers", "id", r.get("id")));
            case "stickers/listbypkgid":
                return o("stickers", stickers(p -> r.get("pkgid").equals(str(p, "pkgid"))));
            case "stickers/listbysids": {
                List<String> ids = java.util.Arrays.asList(r.get("sids").split("[,;]"));
                return o("stickers", stickers(s -> ids.contains(str(s, "sid"))));
            }
            case "stickers/getpackagelistbysid": {
                JsonArray list = new JsonArray();
                for (JsonElement pkg : camera.getAsJsonArray("sticker_packages")) {
                    if (str(pkg.getAsJsonObject(), "stickerIds").contains(r.get("sid"))) {
                        list.add(absolute(pkg));
                    }
                }
                return o("list", list);
            }
            case "stickers/packagesbycid": {
                JsonArray cards = byId("sticker_cards", "cid", r.get("cid")).getAsJsonArray("list");
                for (JsonElement card : cards) {
                    JsonObject one = card.getAsJsonObject().getAsJsonObject("type1");
                    if (one != null) {
                        List<String> ids = new ArrayList<>();
                        for (JsonElement id : one.getAsJsonArray("stickers")) {
                            ids.add(id.getAsString());
                        }
                        one.add("cards", stickers(s -> ids.contains(str(s, "sid"))));
                    }
                }
                return o("list", cards);
            }
            case "stickers/categoriesbybid":
                return o("categories", absolute(camera.get("sticker_categories")));
            case "stickers/listbybid": {
                JsonArray list = new JsonArray();
                for (JsonElement sticker : stickers(s -> true)) {
                    list.add(o("type", "1", "id", Integer.parseInt(str(sticker.getAsJsonObject(), "sid")),
                            "name", str(sticker.getAsJsonObject(), "name"),
                            "icon_url", str(sticker.getAsJsonObject(), "icon_url"), "sticker", sticker));
                }
                return o("list", list);
            }
            case "stickers/getintelligentsticker": {
                if (r.get("pic_data").isEmpty()) {
                    throw new Fail(1, "no picture");
                }
                String id = String.valueOf(++nextId);
                files.put(id + ".png", java.util.Base64.getMimeDecoder().decode(r.get("pic_data")));
                return o("sid", id, "name", "photo", "style", "6", "icon_url", abs("/files/" + id + ".png"),
                        "original_url", abs("/files/" + id + ".png"), "ver", "1");
            }
            case "music/taglist":
                return o("tags", absolute(camera.get("music_tags")),
                        "musics", musics(m -> true, 0, r.integer("count", 20)).get("musics"));
            case "music/listbytagid":
                return musics(m -> r.get("tagid").equals(str(m, "tag")), Math.max(0, r.integer("cursor", 0)), r.integer("count", 20));
            case "music/search": {
                String word = r.get("word").toLowerCase(Locale.ROOT);
                return musics(m -> !word.isEmpty() && (str(m, "name") + " " + m.get("artist")).toLowerCase(Locale.ROOT).contains(word),
                        Math.max(0, r.integer("cursor", 0)), r.integer("count", 20));
            }
            case "music/get": {
                JsonObject music = byId("musics", "id", r.get("id"));
                return o("stream", abs(str(music, "url")), "lyric", str(music, "lyric"), "anchor_point", 0);
            }
            // story publishing: init, chunks on the upload host, then commit
            case "story/file/init": {
                Upload upload = newUpload(need(viewer), r);
                return o("fileToken", upload.token, "length", 512);
            }
            case "story/publish": {
                String me = need(viewer);
                Upload upload = null;
                for (Upload u : uploads.values()) {
                    if (r.get("fid").equals(u.fid) && me.equals(u.uid)) {
                        upload = u;
                    }
                }
                if (upload == null) {
                    throw new Fail(5, "no such file");
                }
                Story story = storyOf(me);
                if (story == null) {
                    story = new Story();
                    story.story_id = String.valueOf(++nextId);
                    story.uid = me;
                    stories.add(story);
                }
                Segment segment = new Segment();
                segment.segment_id = String.valueOf(++nextId);
                segment.create_time = System.currentTimeMillis();
                segment.duration = 3000;
                if ("video".equals(r.get("type"))) {
                    segment.video_url = "/files/" + upload.fid;
                    String cover = r.get("extprops").replaceAll("\\D", "");
                    segment.image_url = cover.isEmpty() ? null : "/files/" + cover;
                } else {
                    segment.image_url = "/files/" + upload.fid;
                }
                story.segments.add(segment);
                return null;
            }
            case "report/videoupload":
            case "report/share":
                r.params.put("path", r.path);
                reports.add(r.params);
                return null;
            default:
                throw new Fail(5, "no such endpoint");
        }
    }

    // ---- the upload host: /2/multimedia/... ----
    Object upload(Request r) {
        String uid = viewerOf(r);
        switch (r.path) {
            case "multimedia/open_init.json": {
                if (uid == null) {
                    return o("error_code", "21332", "error", "invalid access_token");
                }
                Upload upload = newUpload(uid, r);
                upload.kind = "video";
                return o("fileToken", upload.token, "length", 512);
            }
            case "multimedia/open_upload.json":
            case "multimedia/upload.json": {
                Upload upload = uploads.get(r.get("filetoken"));
                byte[] chunk = r.body == null ? new byte[0] : r.body;
                if (upload == null || !StubServer.md5(chunk).equals(r.get("sectioncheck"))
                        || Long.parseLong(r.get("startloc").isEmpty() ? "-1" : r.get("startloc")) != upload.data.size()) {
                    return o("succ", false);
                }
                upload.data.write(chunk, 0, chunk.length);
                if (upload.data.size() < upload.length) {
                    return o("succ", true);
                }
                byte[] bytes = upload.data.toByteArray();
                if (!upload.check.isEmpty() && !StubServer.md5(bytes).equals(upload.check)) {
                    return o("succ", false);
                }
                upload.fid = String.valueOf(++nextId);
                files.put(upload.fid, bytes);
                if (r.path.startsWith("multimedia/open_upload")) {
                    Status status = new Status();
                    status.mid = String.valueOf(++nextId);
                    status.uid = upload.uid;
                    status.text = upload.text;
                    status.kind = "video";
                    status.media = "/files/" + upload.fid;
                    status.created_at = now();
                    statuses.add(status);
                    for (Topic topic : topics) {
                        if (upload.text != null && upload.text.contains("#" + topic.name + "#")) {
                            status.tid = topic.tid;
                        }
                    }
                    return o("succ", true, "fid", upload.fid, "object_id", upload.fid, "mid", status.mid, "fmid", status.mid);
                }
                return o("succ", true, "fid", upload.fid, "fmid", upload.fid);
            }
            default:
                return null;
        }
    }

    private String viewerOf(Request r) {
        String uid = sessions.get(r.get("session_id"));
        for (User user : users) {
            if (uid == null && user.access_token != null && user.access_token.equals(r.get("access_token"))) {
                uid = user.id;
            }
        }
        return uid;
    }

    private Upload newUpload(String uid, Request r) {
        Upload upload = new Upload();
        upload.token = UUID.randomUUID().toString();
        upload.uid = uid;
        upload.kind = r.get("type");
        upload.name = r.get("name");
        upload.text = r.get("status_text");
        upload.check = r.get("check");
        upload.length = Long.parseLong(r.get("length").isEmpty() ? "0" : r.get("length"));
        uploads.put(upload.token, upload);
        return upload;
    }

    // ---- helpers ----
    private String need(String viewer) {
        if (viewer == null) {
            throw new Fail(9, "login required");
        }
        return viewer;
    }

    private Status existing(String mid) {
        Status status = status(mid);
        if (status == null) {
            throw new Fail(5, "no such post");
        }
        return status;
    }

    private User existingUser(String id) {
        User user = user(id);
        if (user == null) {
            throw new Fail(5, "no such user");
        }
        return user;
    }

    private User byName(String name) {
        for (User user : users) {
            if (user.name.equals(name) || user.screen_name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    private Comment comment(String cid) {
        for (Comment comment : comments) {
            if (comment.cid.equals(cid)) {
                return comment;
            }
        }
        return null;
    }

    private Topic topic(int tid) {
        for (Topic topic : topics) {
            if (topic.tid == tid) {
                return topic;
            }
        }
        throw new Fail(5, "no such topic");
    }

    private Story story(String id) {
        for (Story story : stories) {
            if (story.story_id.equals(id)) {
                return story;
            }
        }
        throw new Fail(5, "no such story");
    }

    private Segment segment(String id) {
        for (Story story : stories) {
            for (Segment segment : story.segments) {
                if (segment.segment_id.equals(id)) {
                    return segment;
                }
            }
        }
        throw new Fail(5, "no such segment");
    }

    private Relation relation(String from, String to) {
        Relation relation = new Relation();
        relation.id = ++nextId;
        relation.from = from;
        relation.to = to;
        relation.create_time = now();
        return relation;
    }

    private void notice(int type, String to, String from, Comment comment) {
        if (to == null || to.equals(from)) {
            return;
        }
        Notice notice = new Notice();
        notice.id = ++nextId;
        notice.type = type;
        notice.to = to;
        notice.from = from;
        notice.mid = comment.mid;
        notice.cid = comment.cid;
        notice.reply_cid = comment.reply_cid;
        notice.content = comment.text;
        notice.create_time = comment.created_at;
        notices.add(notice);
    }

    /** Posts that aren't deleted, newest first, leaving out authors the viewer blocks. */
    private List<Status> visible(String viewer, Predicate<Status> filter) {
        List<Status> list = new ArrayList<>();
        for (Status status : statuses) {
            if (!status.deleted && filter.test(status) && (viewer == null || !isBlocking(viewer, status.uid))) {
                list.add(status);
            }
        }
        list.sort((a, b) -> b.created_at.compareTo(a.created_at));
        return list;
    }

    private int likeCount(Status status) {
        int count = 0;
        for (Relation like : likes) {
            count += like.to.equals(status.mid) ? 1 : 0;
        }
        return count;
    }

    private int replies(Comment comment) {
        int count = 0;
        for (Comment other : comments) {
            count += comment.cid.equals(other.reply_cid) ? 1 : 0;
        }
        return count;
    }

    private int followerCount(User user) {
        int count = 0;
        for (Relation follow : follows) {
            count += follow.to.equals(user.id) ? 1 : 0;
        }
        return count;
    }

    private List<Relation> likesOfPostsBy(String uid) {
        List<Relation> list = new ArrayList<>();
        for (Relation like : likes) {
            Status status = status(like.to);
            if (status != null && status.uid.equals(uid) && !like.from.equals(uid)) {
                list.add(0, like);
            }
        }
        return list;
    }

    private List<Relation> fansOf(String uid) {
        List<Relation> list = new ArrayList<>();
        for (Relation follow : follows) {
            if (follow.to.equals(uid)) {
                list.add(0, follow);
            }
        }
        return list;
    }

    private static int unread(List<Relation> list) {
        int count = 0;
        for (Relation relation : list) {
            count += relation.is_read == 0 ? 1 : 0;
        }
        return count;
    }

    private JsonObject pushSetting(String uid) {
        JsonObject set = pushSettings.get(uid);
        if (set == null) {
            set = o("re_comment", true, "re_praise", true, "re_remind", true);
            pushSettings.put(uid, set);
        }
        return set;
    }

    /** A page of a list: cursor is the offset ("-1" or empty for the first page), "0" = no more. */
    private <T> JsonObject page(List<T> list, Request r, java.util.function.Function<T, JsonElement> json, String key) {
        int from = Math.max(0, r.integer("cursor", 0));
        int count = r.integer("count", 20);
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + count); i++) {
            items.add(json.apply(list.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add(key, items);
        page.addProperty("next_cursor", from + count < list.size() ? String.valueOf(from + count) : "0");
        return page;
    }

    private JsonObject page(List<Status> list, Request r, java.util.function.Function<Status, JsonElement> json) {
        return page(list, r, json, "statuses");
    }

    JsonObject userJson(User user, String viewer) {
        int friends = 0;
        for (Relation follow : follows) {
            friends += follow.from.equals(user.id) ? 1 : 0;
        }
        return o("id", user.id, "screen_name", user.screen_name, "name", user.name, "location", user.location,
                "description", user.description, "profile_image_url", abs(user.profile_image_url),
                "profile_s_image_url", abs(user.profile_image_url), "verified", user.verified, "verified_type", "0",
                "follower_count", String.valueOf(followerCount(user)), "friend_count", String.valueOf(friends),
                "created_at", user.created_at,
                "following", flag(viewer != null && isFollowing(viewer, user.id)),
                "follow_me", flag(viewer != null && isFollowing(user.id, viewer)),
                "blocking", flag(viewer != null && isBlocking(viewer, user.id)));
    }

    JsonObject statusJson(Status s, String viewer) {
        JsonObject json = o("mid", s.mid, "created_at", s.created_at, "title", s.text, "source", "",
                "user", userJson(user(s.uid), viewer), "is_like", flag(viewer != null && isLiked(s.mid, viewer)),
                "like_count", String.valueOf(likeCount(s)), "comment_count", String.valueOf(commentsOf(s.mid).size()),
                "share_url", abs("/share/" + s.mid), "share_desc", s.text, "feed_type", "0", "mlevel", "0",
                "tags", new JsonArray(), "type_extinfo", new JsonArray());
        JsonArray media = new JsonArray();
        if ("pic".equals(s.kind)) {
            media.add(o("original_img_geometry", o("width", String.valueOf(s.width), "height", String.valueOf(s.height)),
                    "small_pic", abs(s.media), "bmiddle_pic", abs(s.media), "original_pic", abs(s.media),
                    "thumbnail_pic", abs(s.media), "filter_id", s.filter_id, "sticker_id", s.sticker_id,
                    "tags", new JsonArray()));
            json.add("pics", media);
        } else {
            media.add(videoJson(s));
            json.add("videos", media);
        }
        return json;
    }

    private JsonObject videoJson(Status s) {
        JsonArray topicList = new JsonArray();
        for (Topic topic : topics) {
            if (topic.tid == s.tid) {
                topicList.add(topicJson(topic));
            }
        }
        return o("object_id", "v" + s.mid, "video_hd", abs(s.media), "video_ld", abs(s.media),
                "video_width", s.width, "video_height", s.height, "video_duration", s.duration,
                "image_url", abs(s.cover), "image_width", s.width, "image_height", s.height, "ttl", 0,
                "topics", topicList);
    }

    JsonObject feedJson(Status s, String viewer) {
        JsonArray likers = new JsonArray();
        for (Relation like : likes) {
            if (like.to.equals(s.mid) && likers.size() < 5) {
                likers.add(userJson(user(like.from), viewer));
            }
        }
        JsonArray latest = new JsonArray();
        for (Comment comment : commentsOf(s.mid)) {
            if (latest.size() < 3) {
                latest.add(commentJson(comment, viewer));
            }
        }
        return o("status", statusJson(s, viewer), "like_users", likers, "comments", latest);
    }

    private JsonObject commentJson(Comment c, String viewer) {
        Status status = status(c.mid);
        return o("cid", c.cid, "mid", c.mid, "text", c.text, "created_at", c.created_at, "source", "",
                "user", userJson(user(c.uid), viewer),
                "canDelete", viewer != null && (viewer.equals(c.uid) || (status != null && viewer.equals(status.uid))));
    }

    private JsonObject topicJson(Topic t) {
        JsonArray effects = new JsonArray();
        for (Long id : t.stickers) {
            effects.add(byId("dynamicstickers", "id", String.valueOf(id)));
        }
        return o("tid", t.tid, "name", t.name, "url", abs(t.url), "summary", t.summary,
                "total", visible(null, s -> s.tid == t.tid).size(), "stickers", effects);
    }

    private JsonObject noticeJson(Notice n) {
        Status status = status(n.mid);
        JsonObject comment = o("cid", n.cid, "reply_comment_id", n.reply_cid, "mid", n.mid, "content", n.content,
                "image", status == null ? null : abs(status.cover));
        JsonObject body = new JsonObject();
        body.add(n.type == 3 || n.type == 4 ? "at" : "comment", comment);
        return o("id", n.id, "type", n.type, "user", userJson(user(n.from), n.to), "source", "",
                "create_time", n.create_time, "is_read", n.is_read, "body", body);
    }

    // ---- the older message screens: push messages, interaction notices ----

    /** A message the app's own account pushed to a user, with the link it opens. */
    public static class PushMessage {
        public int id, is_read;
        public String to, from, content, schema, create_time;
    }

    public List<PushMessage> push_messages = new ArrayList<>();

    /**
     * Pages by the offset cursor ("-1": the first page); a row's is_read is "1" while it is unread,
     * as the older rows read it. Listing marks the rows read.
     */
    private Object olderMessages(Request r, String me) {
        need(me);
        if (r.path.equals("notice/destroy")) {
            notices.removeIf(n -> n.to.equals(me) && String.valueOf(n.id).equals(r.get("msgid")));
            return null;
        }
        if (r.path.equals("push/list")) {
            List<PushMessage> list = new ArrayList<>();
            for (PushMessage m : push_messages) {
                if (m.to.equals(me)) {
                    list.add(0, m);
                }
            }
            JsonObject page = page(list, r, m -> o("id", m.id, "type", 6, "content", m.content, "schema", m.schema,
                    "create_time", m.create_time, "is_read", flag(m.is_read == 0), "user", userJson(user(m.from), me)), "push");
            list.forEach(m -> m.is_read = 1);
            return page;
        }
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.to.equals(me)) {
                list.add(0, n);
            }
        }
        JsonObject page = page(list, r, n -> {
            Status status = status(n.mid);
            return o("id", n.id, "type", n.type, "content", n.content, "create_time", n.create_time,
                    "is_read", flag(n.is_read == 0), "user", userJson(user(n.from), me),
                    "status", status == null ? null : statusJson(status, me), "schema", "weibocamera://feed?feedid=" + n.mid);
        }, "notices");
        list.forEach(n -> n.is_read = 1);
        return page;
    }

    private JsonObject noticeUser(List<Relation> list, boolean like) {
        if (list.isEmpty()) {
            return null;
        }
        Relation newest = list.get(0);
        return o(like ? "newest_like" : "newest_fan", userJson(user(newest.from), null), "total", list.size(),
                "new_num", unread(list), "create_time", newest.create_time);
    }

    private JsonObject storyItem(Story story, String viewer) {
        String read = viewer == null ? null : storyReads.get(viewer + " " + story.story_id);
        String last = story.segments.isEmpty() ? null : story.segments.get(story.segments.size() - 1).segment_id;
        return o("story", storyJson(story, viewer), "read_state",
                o("cursor_segment_id", read, "state", read != null && read.equals(last) ? "1" : "0"));
    }

    private JsonObject storyJson(Story story, String viewer) {
        User owner = user(story.uid);
        JsonArray segments = new JsonArray();
        for (Segment segment : story.segments) {
            JsonObject resources = new JsonObject();
            if (segment.video_url != null) {
                resources.add("video_url", o("hd_url", abs(segment.video_url), "duration", segment.duration));
                resources.add("cover_url", o("hd_url", abs(segment.image_url)));
            } else {
                resources.add("image_url", o("hd_url", abs(segment.image_url)));
            }
            segments.add(o("segment_id", segment.segment_id, "story_id", story.story_id,
                    "create_time", segment.create_time, "resources", resources));
        }
        return o("story_id", story.story_id, "type", story.type, "exist", "1", "segments", segments,
                "owner", o("id", owner.id, "avatar", abs(owner.profile_image_url), "nickname", owner.screen_name,
                        "following", viewer != null && isFollowing(viewer, owner.id),
                        "follow_me", viewer != null && isFollowing(owner.id, viewer),
                        "type", owner.id.equals(viewer) ? 1 : 0));
    }

    private JsonArray stickers(Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        for (JsonElement sticker : camera.getAsJsonArray("stickers")) {
            if (filter.test(sticker.getAsJsonObject())) {
                list.add(absolute(sticker));
            }
        }
        return list;
    }

    private JsonObject musics(Predicate<JsonObject> filter, int from, int count) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement music : camera.getAsJsonArray("musics")) {
            if (filter.test(music.getAsJsonObject())) {
                all.add(music.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + count); i++) {
            list.add(absolute(all.get(i)));
        }
        return o("musics", list, "next_cursor", from + count < all.size() ? String.valueOf(from + count) : "0");
    }

    private JsonObject byId(String kind, String key, String id) {
        for (JsonElement item : camera.getAsJsonArray(kind)) {
            if (id.equals(str(item.getAsJsonObject(), key))) {
                return absolute(item).getAsJsonObject();
            }
        }
        throw new Fail(5, "no such item");
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A copy of the catalog item with its "/media/…" and "/files/…" paths made absolute. */
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(abs(element.getAsString()));
        }
        return element;
    }

    private JsonObject absolute(JsonObject object) {
        return absolute((JsonElement) object).getAsJsonObject();
    }

    String abs(String path) {
        return path != null && path.startsWith("/") && !path.startsWith("//") ? baseUrl + path.substring(1) : path;
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static JsonObject result(int code, String msg, Object data) {
        JsonObject result = o("code", code, "msg", msg);
        if (data != null) {
            result.add("data", StubServer.toJson(data));
        }
        return result;
    }

    /** A JSON object from key, value pairs. */
    static JsonObject o(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : StubServer.toJson(value));
        }
        return object;
    }
}
