/*
 * Stand-in for the game's server, its update server and the Qiniu upload host, none of which can
 * be had here. It listens on 127.0.0.1 on a free port, answers each endpoint the app calls in the
 * JSON shape its handler parses, and keeps in memory what the calls change. start() points the
 * app's URL settings (system properties) at it.
 */
package com.dalvozo.worm.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class GameServerStub {
    public static final String BASE_PATH = "/RWormV2/";
    public static final String UPDATE_PATH = "/api/upgrade/snake/index.php";

    private static GameServerStub running;

    private final HttpServer server;
    private final Gson gson = new Gson();

    /** Profiles by uid, in the user_info shape: what the server knows of each player. */
    public final Map<String, JsonObject> users = new HashMap<>();
    /** Coins and diamonds granted by the server, by uid. */
    public final Map<String, Integer> coins = new HashMap<>();
    public final Map<String, Integer> diamonds = new HashMap<>();
    public final Map<String, Set<Integer>> ownedSkins = new HashMap<>();
    /** Posted scores: uid, nickname, avatar, kill, length, game_mode, day. */
    public final List<JsonObject> scores = new ArrayList<>();
    /** Public mails, seen by every user; user mails by uid. */
    public final List<JsonObject> publicMails = new ArrayList<>();
    public final Map<String, List<JsonObject>> userMails = new HashMap<>();
    /** Read and claimed state by uid, each entry "mail_type:mail_id". */
    public final Map<String, Set<String>> readMails = new HashMap<>();
    public final Map<String, Set<String>> claimedMails = new HashMap<>();
    /** Coins each share code has earned its owner, by day, from players who came through it. */
    public final Map<String, Map<LocalDate, Integer>> shareRewards = new HashMap<>();
    /** Day on which each uid last took the activity's coins. */
    public final Map<String, LocalDate> activityClaims = new HashMap<>();
    public final List<String> banWords = new ArrayList<>(List.of("admin", "moderator", "official"));
    /** Skins the config marks as not displayed. */
    public final Set<Integer> hiddenSkins = new HashSet<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** The published release: newer than the asking version_code means need_update. */
    public int releaseVersionCode;
    public boolean releaseForced;
    public String releaseHash;

    private long nextMailId = 1;

    private GameServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        addPublicMail("Welcome", "Thanks for playing. Here are some coins.", annex(1, 100, 0, 0));
    }

    /**
     * Starts the stand-in once and points the app's settings at it; every call points them again,
     * for the settings are the process's while each Robolectric sandbox has its own stand-in.
     */
    public static synchronized GameServerStub start() throws IOException {
        if (running == null) {
            running = new GameServerStub();
        }
        String host = "127.0.0.1:" + running.server.getAddress().getPort();
        System.setProperty("worm.base.url", "http://" + host + BASE_PATH);
        System.setProperty("worm.update.url", "http://" + host + UPDATE_PATH);
        System.setProperty("worm.upload.host", host);
        return running;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized JsonObject addPublicMail(String title, String content, JsonObject... annexes) {
        JsonObject mail = mail(1, title, content, annexes);
        publicMails.add(mail);
        return mail;
    }

    public synchronized JsonObject addUserMail(String uid, String title, String content, JsonObject... annexes) {
        JsonObject mail = mail(2, title, content, annexes);
        userMails.computeIfAbsent(uid, k -> new ArrayList<>()).add(mail);
        return mail;
    }

    /** An attachment: type 1 coins, 2 diamonds, 3 a skin. */
    public static JsonObject annex(int type, int coin, int diamond, int skinId) {
        JsonObject annex = new JsonObject();
        annex.addProperty("type", type);
        annex.addProperty("name", type == 1 ? "Coin" : type == 2 ? "Diamond" : "Skin " + skinId);
        annex.addProperty("coin", coin);
        annex.addProperty("diamond", diamond);
        annex.addProperty("skin_id", skinId);
        annex.addProperty("imgurl", "");
        return annex;
    }

    private JsonObject mail(int type, String title, String content, JsonObject[] annexes) {
        JsonObject mail = new JsonObject();
        mail.addProperty("mail_id", nextMailId++);
        mail.addProperty("mail_type", type);
        mail.addProperty("title", title);
        mail.addProperty("content", content);
        mail.addProperty("imgurl", "");
        mail.addProperty("add_time", System.currentTimeMillis() + nextMailId);
        JsonArray list = new JsonArray();
        for (JsonObject annex : annexes) {
            list.add(annex);
        }
        mail.add("attachment", list);
        return mail;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] answer;
        String type = "application/json";
        synchronized (this) {
            if (path.equals("/share/qr")) {
                answer = qrCode(url("/share/?code=" + parseForm(exchange.getRequestURI().getQuery()).get("code")));
                type = "image/png";
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                answer = files.get(path.substring(7));
                type = "application/octet-stream";
            } else if (contentType.startsWith("multipart/form-data")) {
                answer = upload(body, contentType).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                answer = answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        if (path.equals(UPDATE_PATH)) {
            return update(form);
        }
        String uid = form.getOrDefault("uid", "");
        JsonObject user = user(uid);
        String sid = user.get("sid").getAsString();
        if (!sid.isEmpty() && !sid.equals(form.get("sid")) && !path.endsWith("visitor_login/index.php")) {
            return error(401, "The session has expired", null);
        }
        switch (path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path) {
            case "config/config_v3_android/index.php":
                return ok(config());
            case "activity_api/get_latest_activity/index.php":
                return ok(data("activity", activity(uid)));
            case "activity_api/get_coin/index.php":
                return takeActivityCoins(uid);
            case "share_api/get_share_info/index.php":
                return ok(shareInfo(form.getOrDefault("share_code", shareCode(uid))));
            case "config/get_share_qr_code_url/index.php":
                return ok(data("share_qr_code_url", url("/share/qr?code=" + shareCode(uid))));
            case "config/get_ban_word_info/index.php": {
                JsonObject data = data("ban_word_version", 1);
                data.add("words", gson.toJsonTree(banWords));
                return ok(data);
            }
            case "skin_api/get_user_skin/index.php":
                return ok(data("skin", gson.toJsonTree(skins(uid))));
            case "skin_api/buy_skin":
                skins(uid).add(Integer.parseInt(form.get("skin_id")));
                return ok(JsonNull.INSTANCE);
            case "top_list_v2/get_top_list/index.asp":
                return ok(topLists());
            case "top_list_v2/get_best_today/index.asp":
                return ok(bestToday());
            case "top_list_v2/update_score/index.asp":
                return ok(data("rank", postScore(uid, form)));
            case "inbox_api/get_mail_list/index.php":
                return ok(mailList(uid, Long.parseLong(form.getOrDefault("public_mail_time", "0"))));
            case "inbox_api/get_reward":
                return claimMail(uid, form);
            case "inbox_api/mark_read":
                readMails.computeIfAbsent(uid, k -> new HashSet<>()).add(form.get("mail_type") + ":" + form.get("mail_id"));
                return ok(JsonNull.INSTANCE);
            case "user_api/get_user_info/index.php":
                return ok(data("user_info", user));
            case "login_api/visitor_login/index.php":
                user.addProperty("sid", Long.toHexString(new java.util.Random().nextLong()));
                user.addProperty("login_type", 1);
                return ok(data("user_info", user));
            case "login_api/logout":
                user.addProperty("login_type", 1);
                return ok(data("user_info", user));
            case "user_api/update_user_info/index.php":
                // A refusal comes with code 200 and its reason in "data", which the app's handler reads as a failure.
                if (banWords.stream().anyMatch(form.getOrDefault("nickname", "")::contains)) {
                    JsonObject refusal = ok(data("err_code", 1));
                    refusal.addProperty("message", "Nickname contains sensitive words");
                    return refusal;
                }
                for (String key : new String[] {"age", "gender"}) {
                    if (form.containsKey(key)) {
                        user.addProperty(key, Integer.parseInt(form.get(key)));
                    }
                }
                for (String key : new String[] {"avatar", "nickname"}) {
                    if (form.containsKey(key)) {
                        user.addProperty(key, form.get(key));
                    }
                }
                if (form.containsKey("nickname")) {
                    user.addProperty("nickname_update_time", System.currentTimeMillis() / 1000);
                }
                return ok(JsonNull.INSTANCE);
            case "config/get_upload_token/index.php":
                return ok(uploadToken(form.get("bucket")));
            default:
                return error(404, "no such endpoint: " + path, null);
        }
    }

    private JsonObject user(String uid) {
        return users.computeIfAbsent(uid, k -> {
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("login_type", 1);
            user.addProperty("register_time", System.currentTimeMillis() / 1000);
            user.addProperty("sid", "");
            addUserMail(uid, "Notice", "Welcome to the game.");
            addUserMail(uid, "A diamond", "A diamond for a revive.", annex(2, 0, 1, 0));
            addUserMail(uid, "A skin", "A skin of your own.", annex(3, 0, 0, 11));
            return user;
        });
    }

    /** Skins 1 to 10 cost nothing and are everyone's. */
    public synchronized Set<Integer> skins(String uid) {
        return ownedSkins.computeIfAbsent(uid, k -> new HashSet<>(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)));
    }

    private JsonObject config() {
        JsonObject data = new JsonObject();
        data.addProperty("share_url", url("/share/"));
        data.addProperty("share_text", "Come and play Worm with me!");
        data.addProperty("share_logo_url", url("/share/logo.png"));
        data.addProperty("share_title", "Worm");
        JsonArray skins = new JsonArray();
        for (int id = 1; id <= 14; id++) {
            JsonObject skin = new JsonObject();
            skin.addProperty("skin_id", id);
            skin.addProperty("name", "Skin " + id);
            skin.addProperty("cost", id <= 10 ? 0 : 100 * (id - 10));
            skin.addProperty("is_display", hiddenSkins.contains(id) ? 0 : 1);
            skin.addProperty("use_probability", 10);
            // The app bundles a head picture for each skin; the game draws the skins from its own images.
            skin.addProperty("imgurl", "file:///android_asset/configImgs/skinb_" + id + "_head_user.png");
            skin.addProperty("headimgurl", "file:///android_asset/configImgs/skinb_" + id + "_head_user.png");
            for (String key : new String[] {"snake_head_img_url", "snake_tail_img_url", "snake_food_img_url"}) {
                skin.addProperty(key, "");
            }
            skin.add("snake_body_img_urls", new JsonArray());
            skin.add("snake_wreck_img_urls", new JsonArray());
            skins.add(skin);
        }
        data.add("skins", skins);
        JsonObject channels = new JsonObject();
        for (String channel : new String[] {"wechat_friend", "wechat_circle", "qq_friend", "qq_circle", "weibo"}) {
            channels.addProperty(channel, 1);
        }
        data.add("share_channel_config", channels);
        return data;
    }

    private JsonObject activity(String uid) {
        JsonObject activity = new JsonObject();
        activity.addProperty("id", 1);
        activity.addProperty("title", "Daily coins");
        activity.addProperty("btn_text", "Claim");
        activity.addProperty("imgurl", "file:///android_asset/configImgs/skinb_1_head_user.png");
        activity.addProperty("coin", 10);
        activity.addProperty("type", 1);
        activity.addProperty("is_receive", LocalDate.now().equals(activityClaims.get(uid)) ? 1 : 0);
        return activity;
    }

    private JsonObject takeActivityCoins(String uid) {
        if (LocalDate.now().equals(activityClaims.get(uid))) {
            return error(400, "Already received today", null);
        }
        activityClaims.put(uid, LocalDate.now());
        coins.merge(uid, 10, Integer::sum);
        return ok(data("text", "Successfully received"));
    }

    public String shareCode(String uid) {
        return Integer.toString(Math.abs(uid.hashCode()), 36);
    }

    /** Credits the code's owner, as the server does when another player comes through it. */
    public synchronized void creditShare(String code, LocalDate day, int coins) {
        shareRewards.computeIfAbsent(code, k -> new HashMap<>()).merge(day, coins, Integer::sum);
    }

    private JsonObject shareInfo(String code) {
        Map<LocalDate, Integer> rewards = shareRewards.getOrDefault(code, Map.of());
        JsonObject data = data("share_code", code);
        data.addProperty("share_link", url("/share/?code=" + code));
        data.addProperty("total_reward", rewards.values().stream().mapToInt(Integer::intValue).sum());
        data.addProperty("today_reward", rewards.getOrDefault(LocalDate.now(), 0));
        return data;
    }

    /** A PNG of the link's QR code. */
    private static byte[] qrCode(String link) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 280, 280);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** Stores the score; the rank is the share of other players whose best length it beats. */
    private String postScore(String uid, Map<String, String> form) {
        JsonObject score = new JsonObject();
        score.addProperty("uid", uid);
        score.addProperty("nickname", form.get("name"));
        score.addProperty("avatar", form.get("avatarURL"));
        score.addProperty("kill", Integer.parseInt(form.get("kill")));
        score.addProperty("length", Integer.parseInt(form.get("length")));
        score.addProperty("game_mode", Integer.parseInt(form.get("game_mode")));
        score.addProperty("day", LocalDate.now().toString());
        scores.add(score);
        List<JsonObject> others = best(score.get("game_mode").getAsInt(), "length", false);
        others.removeIf(other -> other.get("uid").getAsString().equals(uid));
        int beaten = 0;
        for (JsonObject other : others) {
            if (other.get("length").getAsInt() < score.get("length").getAsInt()) {
                beaten++;
            }
        }
        return (others.isEmpty() ? 100 : 100 * beaten / others.size()) + "%";
    }

    /** Each player's best score in a mode by one field, best first. */
    private List<JsonObject> best(int mode, String field, boolean todayOnly) {
        Map<String, JsonObject> byPlayer = new LinkedHashMap<>();
        for (JsonObject score : scores) {
            if (score.get("game_mode").getAsInt() != mode || (todayOnly && !score.get("day").getAsString().equals(LocalDate.now().toString()))) {
                continue;
            }
            JsonObject kept = byPlayer.get(score.get("uid").getAsString());
            if (kept == null || kept.get(field).getAsInt() < score.get(field).getAsInt()) {
                byPlayer.put(score.get("uid").getAsString(), score);
            }
        }
        List<JsonObject> list = new ArrayList<>(byPlayer.values());
        list.sort(Comparator.comparingInt((JsonObject s) -> s.get(field).getAsInt()).reversed());
        return list;
    }

    private JsonArray topList(int mode, String field) {
        JsonArray list = new JsonArray();
        for (JsonObject score : best(mode, field, false)) {
            JsonObject entry = data("score", score.get(field).getAsInt());
            entry.add("nickname", score.get("nickname"));
            entry.add("avatar", score.get("avatar"));
            list.add(entry);
        }
        return list;
    }

    private JsonObject topLists() {
        JsonObject data = new JsonObject();
        data.add("kill_top_list", topList(1, "kill"));
        data.add("length_top_list", topList(1, "length"));
        data.add("challenge_kill_top_list", topList(2, "kill"));
        data.add("challenge_length_top_list", topList(2, "length"));
        return data;
    }

    private JsonObject bestToday() {
        JsonObject data = new JsonObject();
        String[] keys = {"endless_top_info", "challenge_top_info"};
        for (int mode = 1; mode <= 2; mode++) {
            List<JsonObject> best = best(mode, "length", true);
            if (best.isEmpty()) {
                data.add(keys[mode - 1], JsonNull.INSTANCE);
            } else {
                JsonObject info = data("score", best.get(0).get("length").getAsInt());
                info.add("nickname", best.get(0).get("nickname"));
                data.add(keys[mode - 1], info);
            }
        }
        return data;
    }

    private List<JsonObject> mailsOf(String uid) {
        List<JsonObject> mails = new ArrayList<>(publicMails);
        mails.addAll(userMails.getOrDefault(uid, List.of()));
        return mails;
    }

    private JsonObject mailList(String uid, long publicMailTime) {
        JsonArray publicList = new JsonArray();
        JsonArray userList = new JsonArray();
        for (JsonObject mail : mailsOf(uid)) {
            boolean isPublic = mail.get("mail_type").getAsInt() == 1;
            if (isPublic && mail.get("add_time").getAsLong() <= publicMailTime) {
                continue;
            }
            String key = mail.get("mail_type").getAsInt() + ":" + mail.get("mail_id").getAsLong();
            JsonObject copy = mail.deepCopy();
            copy.addProperty("rewarded", claimedMails.getOrDefault(uid, Set.of()).contains(key));
            copy.addProperty("read", copy.get("rewarded").getAsBoolean() || readMails.getOrDefault(uid, Set.of()).contains(key));
            (isPublic ? publicList : userList).add(copy);
        }
        JsonObject data = new JsonObject();
        data.add("public_mail", publicList);
        data.add("user_mail", userList);
        return data;
    }

    /** Refusals: err_code 1 already claimed, 2 nothing to claim, 3 a skin already owned, 4 no such mail. */
    private JsonObject claimMail(String uid, Map<String, String> form) {
        String key = form.get("mail_type") + ":" + form.get("mail_id");
        JsonObject mail = null;
        for (JsonObject candidate : mailsOf(uid)) {
            if (key.equals(candidate.get("mail_type").getAsInt() + ":" + candidate.get("mail_id").getAsLong())) {
                mail = candidate;
            }
        }
        if (mail == null) {
            return error(400, "The mail does not exist", 4);
        }
        Set<String> claimed = claimedMails.computeIfAbsent(uid, k -> new HashSet<>());
        if (claimed.contains(key)) {
            return error(400, "The attachments have already been received", 1);
        }
        if (mail.getAsJsonArray("attachment").size() == 0) {
            return error(400, "The mail has no attachments", 2);
        }
        for (JsonElement element : mail.getAsJsonArray("attachment")) {
            if (skins(uid).contains(element.getAsJsonObject().get("skin_id").getAsInt())) {
                return error(400, "You already own this skin", 3);
            }
        }
        claimed.add(key);
        for (JsonElement element : mail.getAsJsonArray("attachment")) {
            JsonObject annex = element.getAsJsonObject();
            coins.merge(uid, annex.get("coin").getAsInt(), Integer::sum);
            diamonds.merge(uid, annex.get("diamond").getAsInt(), Integer::sum);
            if (annex.get("skin_id").getAsInt() > 0) {
                skins(uid).add(annex.get("skin_id").getAsInt());
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject uploadToken(String bucket) {
        JsonObject policy = data("scope", bucket);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        // The token's middle part is the hex hashCode of the encoded policy, and nothing is
        // signed; Qiniu's own tokens put there the URL-safe Base64 HMAC-SHA1 of the policy under
        // the secret key.
        JsonObject data = data("token", "stub-access-key:" + Integer.toHexString(encoded.hashCode()) + ":" + encoded);
        data.addProperty("domain", url("/files"));
        return data;
    }

    /** A Qiniu form upload: stores the file part under its hash, which is also the key if none is given. */
    private JsonObject upload(byte[] body, String contentType) {
        // Reads only the file and key parts and never checks the token, while the Qiniu host
        // refuses a form upload whose token does not verify.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String key = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"file\"")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (headers.contains("name=\"key\"")) {
                key = value;
            }
        }
        if (file == null) {
            // This refusal still goes out with HTTP status 200, as handle sends every answer;
            // Qiniu answers a failed upload with a 4xx status.
            return error(400, "no file", null);
        }
        String hash = qiniuHash(file);
        // The bytes are stored under the hash even when a key was given, so a request for /files/
        // followed by that key finds nothing; Qiniu serves the object by its key.
        files.put(hash, file);
        JsonObject answer = data("hash", hash);
        answer.addProperty("key", key != null ? key : hash);
        return answer;
    }

    /**
     * The Qiniu hash, URL-safe Base64: 0x16 and the SHA-1 of a file of at most one 4 MiB block; for
     * a larger file, 0x96 and the SHA-1 of its blocks' SHA-1s.
     */
    public static String qiniuHash(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            int blocks = Math.max(1, (data.length + block - 1) / block);
            MessageDigest ofBlocks = MessageDigest.getInstance("SHA-1");
            byte[] sha1 = null;
            for (int i = 0; i < blocks; i++) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(data, i * block, Math.min(block, data.length - i * block));
                sha1 = md.digest();
                ofBlocks.update(sha1);
            }
            byte[] hash = new byte[21];
            hash[0] = (byte) (blocks == 1 ? 0x16 : 0x96);
            System.arraycopy(blocks == 1 ? sha1 : ofBlocks.digest(), 0, hash, 1, 20);
            return Base64.getUrlEncoder().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes a release that the update check offers to older versions, served at /files/snake.apk. */
    public synchronized void publishRelease(int versionCode, boolean forced, byte[] apk) {
        releaseVersionCode = versionCode;
        releaseForced = forced;
        releaseHash = qiniuHash(apk);
        files.put("snake.apk", apk);
    }

    private JsonObject update(Map<String, String> form) {
        JsonObject result = new JsonObject();
        result.addProperty("need_update", releaseVersionCode > Integer.parseInt(form.getOrDefault("version_code", "0")));
        result.addProperty("force", releaseForced);
        result.addProperty("download_url", url("/files/snake.apk"));
        result.addProperty("file_size", files.containsKey("snake.apk") ? String.valueOf(files.get("snake.apk").length) : "0");
        result.addProperty("release_notes", "Version " + releaseVersionCode);
        result.addProperty("qiniu_file_hash", releaseHash);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        if (value instanceof JsonElement) {
            data.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            data.addProperty(key, (Number) value);
        } else {
            data.addProperty(key, String.valueOf(value));
        }
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "OK");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message, Integer errCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", errCode == null ? JsonNull.INSTANCE : data("err_code", errCode));
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
