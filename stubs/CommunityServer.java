/*
 * CommunityServer: a stand-in for the community's own server, which is not part of this project and
 * cannot be had. It lets the community client (unnamed.AppContext) run against something real: it
 * keeps in memory what the client sends (players, sessions, friends and requests, scores,
 * achievements, challenges, comments, feed lines, messages) and answers from that, following the
 * wire protocol the client speaks (GET <base><op>?<params>, UTF-8 text answers, tab separated).
 *
 * Start: java stubs/CommunityServer.java [port] [seedFile]   (port 8080, seed stubs/seed.txt)
 * It binds 127.0.0.1 only. Nothing is saved: a restart begins empty (plus the seed file's players,
 * achievements and feature flags).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommunityServer {

    static class Player {
        String uid, name, phone = "";
        int best = -1;            // best uploaded score, -1 = none yet
        long bestSeq;             // when the best score was first reached (ranking ties)
        int wins, losses;
        List<String> feed = new ArrayList<>();
        LinkedHashSet<Player> friends = new LinkedHashSet<>();
        LinkedHashSet<Player> requests = new LinkedHashSet<>(); // players that asked me, pending
        List<String[]> achievements = new ArrayList<>();      // {code, date}
    }

    static class Challenge {
        int id, hours;
        Player from, to;
        long ends;
        String state = "open";    // open, accepted, finished
        int fromScore = -1, toScore = -1;
        String result;            // set when finished
        long finishedSeq;
    }

    static class Comment {
        int id;
        Player author;
        String text, time;
    }

    static class Message {
        Player from, to;
        String text, time;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Player> sessions = new HashMap<>();
    final List<Challenge> challenges = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, String> achievementInfo = new HashMap<>(); // code -> points TAB description
    String features = "";     // the home menu's six feature flags the login answers
    int lastId;
    long seq;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/seed.txt");
        CommunityServer server = new CommunityServer();
        if (args.length > 1 || seed.exists()) {
            server.load(seed);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("listening on http://127.0.0.1:" + port + "/");
    }

    void load(File seed) throws Exception {
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length >= 3 && f[0].equals("player")) {
                Player p = new Player();
                p.uid = clean(f[1]);
                p.name = clean(f[2]);
                p.phone = f.length > 3 ? clean(f[3]) : "";
                players.put(p.uid, p);
            } else if (f.length >= 3 && f[0].equals("achievement")) {
                achievementInfo.put(clean(f[1]), Integer.parseInt(f[2].trim()) + "\t" + (f.length > 3 ? clean(f[3]) : ""));
            } else if (f.length >= 2 && f[0].equals("features")) {
                features = clean(f[1]);
            }
        }
    }

    synchronized void handle(HttpExchange ex) {
        String body;
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            body = answer(ex.getRequestURI().getPath().substring(1), q);
        } catch (Fail f) {
            body = f.code + "\t" + f.getMessage() + "\n";
        } catch (IllegalArgumentException e) {
            body = "2\t参数错误\n";
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    String answer(String op, Map<String, String> q) {
        expire();
        if (op.equals("login")) {
            Player p = players.get(text(q, "uid"));
            if (p == null) {
                int n = players.size() + 1;
                while (players.containsKey("u" + n)) {
                    n++;
                }
                p = new Player();
                p.uid = "u" + n;
                p.name = "玩家" + n;
                players.put(p.uid, p);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, p);
            return "0\tok\n" + sid + "\t" + p.uid + "\t" + p.name + "\t" + features + "\n";
        }
        Player me = sessions.get(text(q, "sid"));
        if (me == null) {
            throw new Fail(1, "请先登录");
        }
        List<String> rows = new ArrayList<>();
        switch (op) {
            case "logout" -> sessions.remove(text(q, "sid"));
            case "rename" -> me.name = need(q, "name");
            case "feed" -> {
                for (String line : me.feed) {
                    rows.add(0, line);
                }
                return page(q, rows);
            }
            case "friends", "requests" -> {
                for (Player p : op.equals("friends") ? me.friends : me.requests) {
                    rows.add(p.uid + "\t" + p.name);
                }
                return page(q, rows);
            }
            case "friend_delete" -> {
                Player p = players.get(text(q, "uid"));
                if (p == null || !me.friends.contains(p)) {
                    throw new Fail(3, "不是好友");
                }
                me.friends.remove(p);
                p.friends.remove(me);
            }
            case "friend_add" -> {
                Player p = other(me, need(q, "uid"));
                if (me.requests.remove(p)) {
                    me.friends.add(p);
                    p.friends.add(me);
                    feed(me, "你和" + p.name + "成为了好友");
                    feed(p, "你和" + me.name + "成为了好友");
                } else if (me.friends.contains(p)) {
                    throw new Fail(2, "你们已经是好友");
                } else if (p.requests.add(me)) {
                    feed(p, me.name + "请求添加你为好友");
                }
            }
            case "request_ignore" -> {
                if (!me.requests.remove(players.get(text(q, "uid")))) {
                    throw new Fail(3, "没有该请求");
                }
            }
            case "search" -> {
                String nick = text(q, "nick"), phone = text(q, "phone");
                if (nick.isEmpty() && phone.isEmpty()) {
                    throw new Fail(2, "请输入昵称或手机号码");
                }
                for (Player p : players.values()) {
                    if (p != me && p.name.contains(nick) && p.phone.contains(phone)) {
                        rows.add(p.uid + "\t" + p.name);
                    }
                }
                return page(q, rows);
            }
            case "achievements" -> {
                Player p = text(q, "uid").isEmpty() ? me : player(text(q, "uid"));
                for (String[] a : p.achievements) {
                    rows.add(a[0] + "\t" + achievementInfo.getOrDefault(a[0], "0\t") + "\t" + a[1] + "\t1");
                }
            }
            case "report" -> {
                String code = need(q, "code");
                for (String[] a : me.achievements) {
                    if (a[0].equals(code)) {
                        return "0\tok\n";
                    }
                }
                me.achievements.add(new String[] {code, format("yyyy-MM-dd", System.currentTimeMillis())});
                feed(me, "你获得了成就" + code);
            }
            case "upload" -> upload(me, q);
            case "ranking" -> {
                List<Player> ranked = new ArrayList<>();
                for (Player p : players.values()) {
                    if (p.best >= 0) {
                        ranked.add(p);
                    }
                }
                ranked.sort((a, b) -> a.best != b.best ? b.best - a.best : Long.compare(a.bestSeq, b.bestSeq));
                for (Player p : ranked) {
                    rows.add((rows.size() + 1) + "\t" + p.uid + "\t" + p.name + "\t" + p.best);
                }
                return page(q, rows);
            }
            case "stats" -> {
                int games = me.wins + me.losses;
                rows.add(me.wins + "\t" + me.losses + "\t" + (games == 0 ? 0 : me.wins * 100 / games) + "%");
            }
            case "challenge_create" -> {
                int hours = number(q, "hours", -1);
                if (number(q, "type", -1) != 1 || (hours != 6 && hours != 12 && hours != 24 && hours != 48)) {
                    throw new Fail(2, "参数错误");
                }
                Player to = other(me, need(q, "to"));
                for (Challenge c : challenges) {
                    if (c.from == me && c.to == to && !c.state.equals("finished")) {
                        throw new Fail(3001, "你已经向该玩家发起了挑战");
                    }
                }
                Challenge c = new Challenge();
                c.id = ++lastId;
                c.from = me;
                c.to = to;
                c.hours = hours;
                c.ends = System.currentTimeMillis() + hours * 3600000L;
                challenges.add(c);
                feed(me, "你向" + to.name + "发起了" + hours + "小时挑战");
                feed(to, me.name + "向你发起了" + hours + "小时挑战");
                rows.add(String.valueOf(c.id));
            }
            case "challenges" -> {
                for (Challenge c : challenges) {
                    if (!c.state.equals("finished") && (c.from == me || c.to == me)) {
                        rows.add(0, c.id + "\t" + c.from.name + "\t" + c.from.name + "向" + c.to.name + "发起了"
                                + c.hours + "小时挑战，" + format("MM-dd HH:mm", c.ends) + "截止，"
                                + (c.state.equals("open") ? "等待应战" : "已应战"));
                    }
                }
                return page(q, rows);
            }
            case "challenge_history" -> {
                List<Challenge> done = new ArrayList<>();
                for (Challenge c : challenges) {
                    if (c.state.equals("finished") && (c.from == me || c.to == me)) {
                        done.add(c);
                    }
                }
                done.sort((a, b) -> Long.compare(b.finishedSeq, a.finishedSeq));
                for (Challenge c : done) {
                    rows.add(c.from.name + "向" + c.to.name + "发起的" + c.hours + "小时挑战已结束，" + c.result);
                }
                return page(q, rows);
            }
            case "challenge_cancel" -> challenges.remove(challenge(me, q));
            case "challenge_accept" -> {
                Challenge c = challenge(me, q);
                if (c.to == me) {
                    c.state = "accepted";
                }
            }
            case "comment_post" -> {
                Comment c = new Comment();
                c.id = ++lastId;
                c.author = me;
                c.text = need(q, "text");
                c.time = format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
                comments.add(c);
            }
            case "comments", "my_comments" -> {
                for (Comment c : comments) {
                    if (op.equals("comments") || c.author == me) {
                        rows.add(0, c.id + "\t" + c.author.uid + "\t" + c.author.name + "\t" + c.text + "\t" + c.time);
                    }
                }
                return page(q, rows);
            }
            case "comment_delete" -> {
                Comment found = null;
                for (Comment c : comments) {
                    if (String.valueOf(c.id).equals(text(q, "id"))) {
                        found = c;
                    }
                }
                if (found == null) {
                    throw new Fail(3, "评论不存在");
                }
                if (found.author != me) {
                    throw new Fail(2, "只能删除自己的评论");
                }
                comments.remove(found);
            }
            case "message_send" -> {
                Message m = new Message();
                m.from = me;
                m.to = other(me, need(q, "to"));
                m.text = need(q, "text");
                m.time = format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
                messages.add(m);
                feed(m.to, me.name + "给你发来了消息");
            }
            case "messages" -> {
                for (Message m : messages) {
                    if (m.to == me) {
                        rows.add(0, m.from.uid + "\t" + m.from.name + "\t" + m.text + "\t" + m.time);
                    }
                }
                return page(q, rows);
            }
            default -> throw new Fail(2, "未知操作");
        }
        StringBuilder out = new StringBuilder("0\tok\n");
        for (String row : rows) {
            out.append(row).append('\n');
        }
        return out.toString();
    }

    /** Keeps my best score and counts the upload in my accepted challenges. */
    void upload(Player me, Map<String, String> q) {
        int points = number(q, "points", -1);
        if (points < 0 || !(text(q, "uid").isEmpty() || text(q, "uid").equals(me.uid))) {
            throw new Fail(2, "参数错误");
        }
        if (points > me.best) {
            me.best = points;
            me.bestSeq = ++seq;
        }
        feed(me, "你上传了成绩" + points + "分");
        for (Challenge c : challenges) {
            if (c.state.equals("accepted") && (c.from == me || c.to == me)) {
                if (c.from == me) {
                    c.fromScore = Math.max(c.fromScore, points);
                } else {
                    c.toScore = Math.max(c.toScore, points);
                }
                if (c.fromScore >= 0 && c.toScore >= 0) {
                    finish(c, c.fromScore > c.toScore ? c.from : c.to);
                }
            }
        }
    }

    /** Finishes the challenges whose end time has passed. */
    void expire() {
        long now = System.currentTimeMillis();
        for (Challenge c : challenges) {
            if (!c.state.equals("finished") && c.ends <= now) {
                // Both uploads would have finished it already, so at most one participant has uploaded.
                finish(c, c.fromScore >= 0 ? c.from : c.toScore >= 0 ? c.to : null);
            }
        }
    }

    void finish(Challenge c, Player winner) {
        c.state = "finished";
        c.finishedSeq = ++seq;
        String score = "(" + score(c.fromScore) + ":" + score(c.toScore) + ")";
        if (winner == null) {
            c.result = "无结果 " + score;
            return;
        }
        Player loser = winner == c.from ? c.to : c.from;
        winner.wins++;
        loser.losses++;
        c.result = winner.name + "获胜 " + score;
        feed(winner, "你在与" + loser.name + "的挑战中获胜");
        feed(loser, "你在与" + winner.name + "的挑战中失利");
    }

    static String score(int s) {
        return s < 0 ? "-" : String.valueOf(s);
    }

    /** An open or accepted challenge of mine (as creator or target), else code 3. */
    Challenge challenge(Player me, Map<String, String> q) {
        for (Challenge c : challenges) {
            if (String.valueOf(c.id).equals(text(q, "id")) && !c.state.equals("finished") && (c.from == me || c.to == me)) {
                return c;
            }
        }
        throw new Fail(3, "挑战不存在");
    }

    /** The list answer: page p (1-based, clamped) of n rows. */
    static String page(Map<String, String> q, List<String> rows) {
        int n = number(q, "n", 10);
        if (n < 1) {
            throw new Fail(2, "参数错误");
        }
        int total = Math.max(1, (rows.size() + n - 1) / n);
        int p = Math.min(Math.max(number(q, "p", 1), 1), total);
        StringBuilder out = new StringBuilder("0\tok\n" + total + "\t" + p + "\n");
        for (int i = (p - 1) * n; i < Math.min(rows.size(), p * n); i++) {
            out.append(rows.get(i)).append('\n');
        }
        return out.toString();
    }

    Player player(String uid) {
        Player p = players.get(uid);
        if (p == null) {
            throw new Fail(3, "玩家不存在");
        }
        return p;
    }

    /** Another player than me: code 2 for me, 3 when unknown. */
    Player other(Player me, String uid) {
        if (uid.equals(me.uid)) {
            throw new Fail(2, "不能对自己操作");
        }
        return player(uid);
    }

    void feed(Player p, String line) {
        p.feed.add(line);
    }

    static String text(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : clean(v);
    }

    static String need(Map<String, String> q, String name) {
        String v = text(q, name);
        if (v.trim().isEmpty()) {
            throw new Fail(2, "参数错误");
        }
        return v;
    }

    static int number(Map<String, String> q, String name, int missing) {
        String v = text(q, name);
        if (v.isEmpty()) {
            return missing;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(2, "参数错误");
        }
    }

    static String clean(String s) {
        return s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
