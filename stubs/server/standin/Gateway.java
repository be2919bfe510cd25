// The stand-in for the app's backend: the gateway (POST simulatetrade/oper?, GET
// simulatetrade/simulate?), one handler per action. Every action reads or changes the in-memory
// state seeded from stubs/server/seed.json. Success is errNo -1; an unknown or expired token
// answers errNo 410; an unknown action answers an error.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Gateway {

    interface Handler {
        JsonObject handle(JsonObject user, Map<String, String> p);
    }

    /** Answered with a reply, or failed with errNo/errMsg. */
    static class Fail extends RuntimeException {
        final int errNo;

        Fail(int errNo, String msg) {
            super(msg);
            this.errNo = errNo;
        }
    }

    private final StandInServer server;
    private final JsonObject data;
    private final Map<String, Handler> actions = new HashMap<>();
    /** Actions the app sends without a token. */
    private final Set<String> open = new HashSet<>();

    Gateway(StandInServer server) {
        this.server = server;
        this.data = server.data;
        // MainActivity / login chain / approval
        actions.put("IaGetTouguStatus", this::touguStatus);
        actions.put("IaPutMeJpush", this::putJpush);
        actions.put("IaGetMe", this::me);
        actions.put("IaGetMeProfile", this::meProfile);
        actions.put("IaPostMeProfile", this::postMeProfile);
        actions.put("TouguIdentify", this::touguIdentify);
        actions.put("GetIaSecuritiesCompanies", this::companies);
        actions.put("IaGetAppOssToken", this::ossToken);
        open.add("GetIaSecuritiesCompanies");
        // Wisdom (jinnang) list, detail and trading
        actions.put("GetSelfJinnangList", this::jinnangList);
        actions.put("JinnangInfoByid", this::jinnangInfo);
        actions.put("TouguCanPush", this::canPush);
        actions.put("AddPush", this::addPush);
        actions.put("TradeInfoById", this::tradeInfo);
        actions.put("PositionInfoById", this::positions);
        actions.put("IaGetValidMoney", this::validMoney);
        actions.put("IaGetTradeReason", this::tradeReasons);
        actions.put("IaBuySell", this::buySell);
        actions.put("IaGetCancelOrderList", this::cancelOrderList);
        actions.put("IaCancelOrder", this::cancelOrder);
        actions.put("IaHistoryTrade", this::historyTrade);
        // Viewpoint (articles)
        actions.put("IaDianjinSellInfo", this::sellInfo);
        actions.put("AskforVideoPay", this::askForVideoPay);
        actions.put("IaGetMeArticles", this::meArticles);
        actions.put("PublishArticles", this::publish);
        actions.put("IaGetArticle", this::article);
        actions.put("IaDeleteArticle", this::deleteArticle);
        actions.put("DeleteVideoStockByid", this::deleteArticleStock);
        actions.put("IaGetArticleComments", this::articleComments);
        actions.put("IaGetArticleCommentReplies", this::articleReplies);
        actions.put("IaPostArticleComment", this::postArticleComment);
        actions.put("IaPostArticleCommentReply", this::postArticleReply);
        actions.put("IaDeleteVideoComment", this::deleteArticleComment);
        actions.put("IaDeleteVideoCommentReply", this::deleteArticleReply);
        // Questions
        actions.put("WenguTouguInfo", this::wenguInfo);
        actions.put("AskforWenguRight", this::askForWenguRight);
        actions.put("NotAnswerOpenQuestion", this::openQuestions);
        actions.put("GetTouguNotAnswer", this::askMe);
        actions.put("GetTouguAnswered", this::answered);
        actions.put("TouguAnswerQuestion", this::answerQuestion);
        actions.put("TouguAnswerMore", this::answerMore);
        actions.put("RushToAnswer", this::rushToAnswer);
        // Courses
        actions.put("SelfCourseList", this::courseList);
        actions.put("IaGetCourseDetail", this::courseDetail);
        actions.put("IaCourseUrl", this::courseUrl);
        actions.put("IaGetCourseComment", this::courseComments);
        actions.put("IaGetCourseCommentReplies", this::courseReplies);
        actions.put("IaPostCourseComment", this::postCourseComment);
        actions.put("IaPostCourseCommentReply", this::postCourseReply);
        // Notifications and income
        actions.put("IaGetNotification", this::notifications);
        actions.put("IaReadjigouPushMsg", this::readNotification);
        actions.put("IaGetMyRevenue", this::revenue);
    }

    JsonObject oper(Map<String, String> p, boolean post) {
        String action = p.get("action");
        Handler h = action == null ? null : actions.get(action);
        if (h == null) return err(404, "未知的请求: " + action);
        JsonObject user = null;
        if (!open.contains(action)) {
            Integer uid = server.uidForAccessToken(p.get("token"));
            if (uid == null) return err(410, "token已失效，请重新登录");
            user = server.userByUid(uid);
        }
        try {
            JsonObject reply = h.handle(user, p);
            if (!reply.has("errNo")) {
                reply.addProperty("errNo", -1);
                reply.addProperty("errMsg", "");
            }
            return reply;
        } catch (Fail f) {
            return err(f.errNo, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return err(500, "参数错误: " + e.getMessage());
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    static JsonObject err(int no, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errNo", no);
        o.addProperty("errMsg", msg);
        return o;
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    static String now() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    static String format(Date d, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(d);
    }

    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "缺少参数" + key);
        return v.trim();
    }

    static long needLong(Map<String, String> p, String key) {
        try {
            return Long.parseLong(need(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数" + key + "无效");
        }
    }

    static int intOf(Map<String, String> p, String key, int dflt) {
        return Quotes.parse(p.get(key), dflt);
    }

    static int uid(JsonObject user) {
        return user.get("uid").getAsInt();
    }

    JsonArray arr(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray a, String key, long value) {
        for (JsonElement e : a) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsLong() == value) return e.getAsJsonObject();
        }
        return null;
    }

    int nextId(String counter) {
        JsonObject ids = data.getAsJsonObject("nextIds");
        int id = ids.has(counter) ? ids.get(counter).getAsInt() : 1000;
        ids.addProperty(counter, id + 1);
        return id;
    }

    static JsonArray page(List<JsonObject> items, Map<String, String> p, int defaultSize) {
        int pageno = Math.max(1, intOf(p, "pageno", 1));
        int size = Math.max(1, intOf(p, "pagesize", defaultSize));
        JsonArray out = new JsonArray();
        for (int i = (pageno - 1) * size; i < items.size() && i < pageno * size; i++) out.add(items.get(i));
        return out;
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    private JsonObject appUser(int uid) {
        JsonObject u = server.userByUid(uid);
        JsonObject o = new JsonObject();
        o.addProperty("lasttime", 0);
        o.addProperty("smguserid", String.valueOf(uid));
        o.addProperty("userispay", u != null && u.has("ispay") && u.get("ispay").getAsBoolean() ? 1 : 0);
        o.addProperty("username", u == null ? "" : StandInServer.str(u, "username"));
        return o;
    }

    int addNotification(int uid, String content) {
        JsonObject n = new JsonObject();
        int id = nextId("msgid");
        n.addProperty("msgid", id);
        n.addProperty("userid", uid);
        n.addProperty("content", content);
        n.addProperty("time", now());
        n.addProperty("read_status", 1);
        arr("notifications").add(n);
        return id;
    }

    // ---- MainActivity / login chain / approval ---------------------------------------------

    private JsonObject touguStatus(JsonObject user, Map<String, String> p) {
        JsonObject r = new JsonObject();
        r.addProperty("status", StandInServer.str(user, "status"));
        r.addProperty("userid", uid(user));
        return ok(r);
    }

    private JsonObject putJpush(JsonObject user, Map<String, String> p) {
        user.addProperty("jpushid", need(p, "jpushid"));
        return ok();
    }

    private JsonObject me(JsonObject user, Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonObject profile = user.getAsJsonObject("profile");
        r.addProperty("userid", uid(user));
        r.addProperty("touguname", profile != null && !StandInServer.str(profile, "realname").isEmpty()
                ? StandInServer.str(profile, "realname") : StandInServer.str(user, "username"));
        r.addProperty("tougutitle", StandInServer.str(user, "tougutitle"));
        r.addProperty("jobname", jobName(profile == null ? "" : StandInServer.str(profile, "jobtype")));
        r.addProperty("users_subscribed", user.has("users_subscribed") ? user.get("users_subscribed").getAsInt() : 0);
        return ok(r);
    }

    private static String jobName(String jobtype) {
        switch (jobtype) {
            case "advisor":
                return "投资顾问";
            case "analyst":
                return "证券分析师";
            case "investment-talent":
                return "投资达人";
            default:
                return "";
        }
    }

    private JsonObject meProfile(JsonObject user, Map<String, String> p) {
        JsonObject profile = user.has("profile") ? copy(user.getAsJsonObject("profile")) : new JsonObject();
        profile.addProperty("id", uid(user));
        profile.addProperty("status", StandInServer.str(user, "status"));
        JsonObject au = new JsonObject();
        au.addProperty("lasttime", 0);
        au.addProperty("smguserid", String.valueOf(uid(user)));
        au.addProperty("username", StandInServer.str(user, "username"));
        profile.add("mvms_mobile_app_user", au);
        return ok(profile);
    }

    private static final String[] INT_PROFILE_FIELDS = {"cityid", "gender", "workyear", "securitiescompany_id", "qq"};

    /** Merges the "parms" JSON of the approval screens into the profile, typed as MeProfile holds them. */
    private void mergeProfile(JsonObject user, String parms) {
        JsonObject in;
        try {
            in = new JsonParser().parse(parms).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "资料格式错误");
        }
        if (StandInServer.str(in, "jobtype").isEmpty() || StandInServer.str(in, "realname").isEmpty()) {
            throw new Fail(400, "请填写完整资料");
        }
        JsonObject profile = user.has("profile") ? user.getAsJsonObject("profile") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
            boolean isInt = false;
            for (String f : INT_PROFILE_FIELDS) isInt |= f.equals(e.getKey());
            if (isInt) {
                try {
                    profile.addProperty(e.getKey(), Long.parseLong(v.trim()));
                } catch (NumberFormatException ex) {
                    throw new Fail(400, "参数" + e.getKey() + "无效");
                }
            } else {
                profile.addProperty(e.getKey(), v);
            }
        }
        user.add("profile", profile);
        user.addProperty("status", "pending");
    }

    private JsonObject touguIdentify(JsonObject user, Map<String, String> p) {
        String status = StandInServer.str(user, "status");
        if ("pending".equals(status)) throw new Fail(1, "认证资料正在审核中");
        if ("accepted".equals(status)) throw new Fail(1, "已通过认证");
        mergeProfile(user, need(p, "parms"));
        return ok();
    }

    private JsonObject postMeProfile(JsonObject user, Map<String, String> p) {
        if (!user.has("profile")) throw new Fail(1, "请先提交认证资料");
        mergeProfile(user, need(p, "parms"));
        return ok();
    }

    private JsonObject companies(JsonObject user, Map<String, String> p) {
        return ok(arr("companies").deepCopy());
    }

    private JsonObject ossToken(JsonObject user, Map<String, String> p) {
        JsonObject r = new JsonObject();
        r.addProperty("AccessKeyId", "STS.standin" + uid(user));
        r.addProperty("AccessKeySecret", StandInServer.md5("secret" + uid(user) + System.nanoTime()));
        r.addProperty("SecurityToken", StandInServer.md5("token" + System.nanoTime()));
        r.addProperty("Expiration", format(new Date(System.currentTimeMillis() + 3600_000L), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        return ok(r);
    }

    // ---- Wisdom (jinnang) and trading ------------------------------------------------------

    private JsonObject pkg(JsonObject user, long pid) {
        JsonObject j = find(arr("jinnang"), "pid", pid);
        if (j == null || j.get("userid").getAsInt() != uid(user)) throw new Fail(1, "锦囊不存在");
        return j;
    }

    private JsonObject account(JsonObject user, long tradeid) {
        JsonObject a = find(arr("accounts"), "tradeid", tradeid);
        if (a == null || a.get("userid").getAsInt() != uid(user)) throw new Fail(1, "交易账户不存在");
        return a;
    }

    private JsonObject stock(String secucode) {
        JsonObject s = server.quotes.stock(secucode);
        if (s == null) throw new Fail(1, "证券代码不存在");
        return s;
    }

    private double marketVal(JsonObject acct) {
        double mv = 0;
        for (JsonElement e : acct.getAsJsonArray("positions")) {
            JsonObject pos = e.getAsJsonObject();
            mv += pos.get("num").getAsInt() * Quotes.close(stock(pos.get("secucode").getAsString()));
        }
        return mv;
    }

    private double frozenCash(JsonObject acct) {
        double f = 0;
        for (JsonElement e : acct.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("direction").getAsInt() == 1) f += num(o, "frozen");
        }
        return f;
    }

    private double totalAsset(JsonObject acct) {
        return num(acct, "cash") + frozenCash(acct) + marketVal(acct);
    }

    /** The list fields of a package (Wisdom.ResultBean), with figures from its trading account. */
    private JsonObject wisdomItem(JsonObject j) {
        JsonObject o = copy(j);
        JsonObject acct = find(arr("accounts"), "tradeid", j.get("tradeid").getAsLong());
        double asset = acct == null ? 0 : totalAsset(acct);
        o.addProperty("totalyield", acct == null ? 0 : asset / num(acct, "initial") - 1);
        long start = parseDay(StandInServer.str(j, "startdate")), end = parseDay(StandInServer.str(j, "enddate"));
        double rate = end <= start ? 0 : Math.max(0, Math.min(1, (double) (System.currentTimeMillis() - start) / (end - start)));
        o.addProperty("rate", (float) rate);
        o.remove("pushes");
        return o;
    }

    private static long parseDay(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            return f.parse(s.substring(0, 10)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private JsonObject jinnangList(JsonObject user, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("jinnang")) {
            if (e.getAsJsonObject().get("userid").getAsInt() == uid(user)) out.add(wisdomItem(e.getAsJsonObject()));
        }
        return ok(out);
    }

    private JsonObject jinnangInfo(JsonObject user, Map<String, String> p) {
        JsonObject j = pkg(user, needLong(p, "pid"));
        JsonObject acct = account(user, j.get("tradeid").getAsLong());
        double asset = totalAsset(acct), mv = marketVal(acct);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"pid", "tradeid", "pname", "pdesc", "price", "inserving", "remain", "totalincome",
                "totalmonth", "totalserved", "totalsoldquantity"}) {
            r.add(k, j.get(k));
        }
        JsonArray deals = acct.getAsJsonArray("deals");
        r.addProperty("firsttrade", deals.size() == 0 ? "" : StandInServer.str(deals.get(0).getAsJsonObject(), "tradeday"));
        r.addProperty("lasttrade", deals.size() == 0 ? "" : StandInServer.str(deals.get(deals.size() - 1).getAsJsonObject(), "tradeday"));
        r.addProperty("totalasset", Quotes.round2(asset));
        r.addProperty("marketval", Quotes.round2(mv));
        r.addProperty("validval", Quotes.round2(num(acct, "cash")));
        r.addProperty("positionr", asset == 0 ? 0 : mv / asset);
        r.addProperty("totalyield", asset / num(acct, "initial") - 1);
        r.addProperty("monthyield", asset / num(acct, "monthasset") - 1);
        r.addProperty("weekyield", asset / num(acct, "weekasset") - 1);
        return ok(r);
    }

    private int pushesToday(JsonObject j) {
        String today = now().substring(0, 10);
        int n = 0;
        if (j.has("pushes")) {
            for (JsonElement e : j.getAsJsonArray("pushes")) {
                if (StandInServer.str(e.getAsJsonObject(), "time").startsWith(today)) n++;
            }
        }
        return n;
    }

    static final int PUSHES_PER_DAY = 3;

    private JsonObject canPush(JsonObject user, Map<String, String> p) {
        JsonObject j = pkg(user, needLong(p, "pid"));
        JsonObject r = new JsonObject();
        r.addProperty("canpush", j.get("status").getAsInt() == 2 && pushesToday(j) < PUSHES_PER_DAY);
        r.addProperty("pushcount", pushesToday(j));
        return ok(r);
    }

    private JsonObject addPush(JsonObject user, Map<String, String> p) {
        JsonObject j = pkg(user, needLong(p, "pid"));
        if (j.get("status").getAsInt() != 2) throw new Fail(1, "锦囊不在服务期内");
        if (pushesToday(j) >= PUSHES_PER_DAY) throw new Fail(1, "今日推送次数已用完");
        JsonObject push = new JsonObject();
        push.addProperty("id", nextId("push"));
        push.addProperty("title", need(p, "title"));
        push.addProperty("content", need(p, "content"));
        push.addProperty("time", now());
        if (!j.has("pushes")) j.add("pushes", new JsonArray());
        j.getAsJsonArray("pushes").add(push);
        return ok();
    }

    private JsonObject tradeInfo(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        List<JsonObject> deals = new ArrayList<>();
        JsonArray all = acct.getAsJsonArray("deals");
        for (int i = all.size() - 1; i >= 0; i--) deals.add(dealItem(all.get(i).getAsJsonObject()));
        return ok(page(deals, p, 20));
    }

    private JsonObject dealItem(JsonObject d) {
        JsonObject o = copy(d);
        JsonObject s = server.quotes.stock(d.get("secucode").getAsString());
        o.addProperty("stockname", s == null ? "" : s.get("name").getAsString());
        o.addProperty("secuname", s == null ? "" : s.get("name").getAsString());
        o.addProperty("stockcode", s == null ? "" : s.get("code").getAsString());
        return o;
    }

    private JsonObject positionItem(JsonObject acct, JsonObject pos, double asset) {
        JsonObject s = stock(pos.get("secucode").getAsString());
        int n = pos.get("num").getAsInt();
        double close = Quotes.close(s), cost = num(pos, "positionavgprice");
        JsonObject o = new JsonObject();
        o.addProperty("id", pos.get("id").getAsInt());
        o.addProperty("tradeid", acct.get("tradeid").getAsLong());
        o.addProperty("secucode", s.get("secucode").getAsString());
        o.addProperty("stockcode", s.get("code").getAsString());
        o.addProperty("secuname", s.get("name").getAsString());
        o.addProperty("num", n);
        o.addProperty("frezznum", pos.get("frezznum").getAsInt());
        o.addProperty("validnum", n - pos.get("frezznum").getAsInt());
        o.addProperty("positionavgprice", cost);
        o.addProperty("newprice", close);
        o.addProperty("newmarketval", Quotes.round2(n * close));
        o.addProperty("floatincome", Quotes.round2(n * (close - cost)));
        o.addProperty("floatincomer", cost == 0 ? 0 : (close - cost) / cost);
        o.addProperty("positionr", asset == 0 ? 0 : n * close / asset);
        return o;
    }

    private JsonObject positions(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        double asset = totalAsset(acct);
        JsonArray out = new JsonArray();
        for (JsonElement e : acct.getAsJsonArray("positions")) out.add(positionItem(acct, e.getAsJsonObject(), asset));
        return ok(out);
    }

    private JsonObject validMoney(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        JsonObject r = new JsonObject();
        r.addProperty("validval", Quotes.round2(num(acct, "cash")));
        r.addProperty("tradeid", acct.get("tradeid").getAsLong());
        return ok(r);
    }

    private JsonObject tradeReasons(JsonObject user, Map<String, String> p) {
        String dir = need(p, "direction");
        JsonArray list = data.getAsJsonObject("reasons").getAsJsonArray(dir);
        if (list == null) throw new Fail(400, "参数direction无效");
        JsonArray out = new JsonArray();
        int i = 1;
        for (JsonElement e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i++);
            o.addProperty("reason", e.getAsString());
            out.add(o);
        }
        return ok(out);
    }

    static double fee(double amount, boolean sell) {
        return Quotes.round2(Math.max(5, amount * 0.0003) + (sell ? amount * 0.001 : 0));
    }

    private JsonObject position(JsonObject acct, String secucode) {
        for (JsonElement e : acct.getAsJsonArray("positions")) {
            if (e.getAsJsonObject().get("secucode").getAsString().equals(secucode)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A limit order: it fills at once at the current price when its limit reaches that price,
     * otherwise it waits (cash or shares frozen) until cancelled.
     */
    private JsonObject buySell(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        JsonObject s = server.quotes.stock(need(p, "stockcode"), p.get("market"));
        if (s == null) throw new Fail(1, "证券代码不存在");
        if (s.get("index").getAsBoolean()) throw new Fail(1, "指数不能交易");
        if (s.get("state").getAsString().startsWith("P")) throw new Fail(1, "该股票停牌，暂不能交易");
        int dir = Quotes.parse(need(p, "direction"), 0);
        boolean sell = dir == 2;
        if (dir != 1 && dir != 2) throw new Fail(400, "参数direction无效");
        double price;
        try {
            price = Quotes.round2(Double.parseDouble(need(p, "price")));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数price无效");
        }
        int n = Quotes.parse(need(p, "num"), 0);
        double pre = s.get("preclose").getAsDouble();
        if (price <= 0 || price > Quotes.round2(pre * 1.1) || price < Quotes.round2(pre * 0.9)) {
            throw new Fail(1, "委托价格超出涨跌停范围");
        }
        if (n <= 0 || (!sell && n % 100 != 0)) throw new Fail(1, "买入数量须为100股的整数倍");
        String secucode = s.get("secucode").getAsString();
        JsonObject pos = position(acct, secucode);
        double close = Quotes.close(s);
        boolean fills = sell ? price <= close : price >= close;
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId("order"));
        order.addProperty("secucode", secucode);
        order.addProperty("direction", dir);
        order.addProperty("price", price);
        order.addProperty("num", n);
        order.addProperty("tradeday", now());
        order.addProperty("reason", p.get("reason") == null ? "" : p.get("reason"));
        if (sell) {
            if (pos == null || pos.get("num").getAsInt() - pos.get("frezznum").getAsInt() < n) {
                throw new Fail(1, "可卖数量不足");
            }
            if (fills) {
                fill(acct, order, close);
            } else {
                pos.addProperty("frezznum", pos.get("frezznum").getAsInt() + n);
                acct.getAsJsonArray("orders").add(order);
            }
        } else {
            double cost = price * n + fee(price * n, false);
            if (cost > num(acct, "cash")) throw new Fail(1, "可用资金不足");
            if (fills) {
                fill(acct, order, close);
            } else {
                order.addProperty("frozen", cost);
                acct.addProperty("cash", Quotes.round2(num(acct, "cash") - cost));
                acct.getAsJsonArray("orders").add(order);
            }
        }
        return ok();
    }

    /** Books a deal at the given price: cash, position and the deal record with its position ratios. */
    private void fill(JsonObject acct, JsonObject order, double price) {
        boolean sell = order.get("direction").getAsInt() == 2;
        int n = order.get("num").getAsInt();
        String secucode = order.get("secucode").getAsString();
        double before = totalAsset(acct);
        JsonObject pos = position(acct, secucode);
        double close = Quotes.close(stock(secucode));
        double origposition = pos == null || before == 0 ? 0 : pos.get("num").getAsInt() * close / before;
        double amount = Quotes.round2(price * n);
        double fee = fee(amount, sell);
        if (sell) {
            acct.addProperty("cash", Quotes.round2(num(acct, "cash") + amount - fee));
            int left = pos.get("num").getAsInt() - n;
            if (left <= 0) {
                acct.getAsJsonArray("positions").remove(pos);
                pos = null;
            } else {
                pos.addProperty("num", left);
            }
        } else {
            acct.addProperty("cash", Quotes.round2(num(acct, "cash") - amount - fee));
            if (pos == null) {
                pos = new JsonObject();
                pos.addProperty("id", nextId("position"));
                pos.addProperty("secucode", secucode);
                pos.addProperty("num", 0);
                pos.addProperty("frezznum", 0);
                pos.addProperty("positionavgprice", 0.0);
                acct.getAsJsonArray("positions").add(pos);
            }
            int had = pos.get("num").getAsInt();
            pos.addProperty("positionavgprice", Quotes.round2((had * num(pos, "positionavgprice") + amount + fee) / (had + n)));
            pos.addProperty("num", had + n);
        }
        double after = totalAsset(acct);
        JsonObject deal = new JsonObject();
        deal.addProperty("id", nextId("deal"));
        deal.addProperty("secucode", secucode);
        deal.addProperty("direction", order.get("direction").getAsInt());
        deal.addProperty("price", price);
        deal.addProperty("num", n);
        deal.addProperty("amount", amount);
        deal.addProperty("fee", fee);
        deal.addProperty("tradeday", now());
        deal.addProperty("reason", StandInServer.str(order, "reason"));
        deal.addProperty("origposition", origposition);
        deal.addProperty("position", pos == null || after == 0 ? 0 : pos.get("num").getAsInt() * close / after);
        acct.getAsJsonArray("deals").add(deal);
    }

    private JsonObject orderItem(JsonObject order) {
        JsonObject o = dealItem(order);
        o.remove("frozen");
        return o;
    }

    private JsonObject cancelOrderList(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        JsonArray out = new JsonArray();
        for (JsonElement e : acct.getAsJsonArray("orders")) out.add(orderItem(e.getAsJsonObject()));
        return ok(out);
    }

    private JsonObject cancelOrder(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        JsonObject order = find(acct.getAsJsonArray("orders"), "id", needLong(p, "orderid"));
        if (order == null) throw new Fail(1, "订单不存在"); // the message RepealActivity reloads on
        if (order.get("direction").getAsInt() == 1) {
            acct.addProperty("cash", Quotes.round2(num(acct, "cash") + num(order, "frozen")));
        } else {
            JsonObject pos = position(acct, order.get("secucode").getAsString());
            if (pos != null) pos.addProperty("frezznum", Math.max(0, pos.get("frezznum").getAsInt() - order.get("num").getAsInt()));
        }
        acct.getAsJsonArray("orders").remove(order);
        return ok();
    }

    private JsonObject historyTrade(JsonObject user, Map<String, String> p) {
        JsonObject acct = account(user, needLong(p, "tradeid"));
        String start = need(p, "startdate"), end = need(p, "enddate");
        JsonArray out = new JsonArray();
        JsonArray all = acct.getAsJsonArray("deals");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i).getAsJsonObject();
            String day = StandInServer.str(d, "tradeday").substring(0, 10).replace("-", "");
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) out.add(dealItem(d));
        }
        return ok(out);
    }

    // ---- Viewpoint (articles) --------------------------------------------------------------

    private JsonObject sell(JsonObject user) {
        if (!user.has("sell")) {
            JsonObject s = new JsonObject();
            s.addProperty("status", -1);
            s.addProperty("price", 0.0);
            s.addProperty("inserving", 0);
            s.addProperty("totalincome", 0.0);
            s.addProperty("totalserved", 0);
            user.add("sell", s);
        }
        return user.getAsJsonObject("sell");
    }

    private JsonObject sellInfo(JsonObject user, Map<String, String> p) {
        JsonObject r = copy(sell(user));
        r.addProperty("userid", uid(user));
        return ok(r);
    }

    private JsonObject askForVideoPay(JsonObject user, Map<String, String> p) {
        if (!"accepted".equals(StandInServer.str(user, "status"))) throw new Fail(1, "请先通过投顾认证");
        JsonObject s = sell(user);
        int st = s.get("status").getAsInt();
        if (st == 1) throw new Fail(1, "收费申请正在审核中");
        if (st == 100) throw new Fail(1, "已开通收费");
        double price;
        try {
            price = Double.parseDouble(need(p, "price"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数price无效");
        }
        if (price <= 0) throw new Fail(1, "请填写价格");
        s.addProperty("status", 1);
        s.addProperty("price", price);
        s.addProperty("blive", p.get("blive") == null ? "" : p.get("blive"));
        return ok();
    }

    private JsonObject articleOf(JsonObject user, Map<String, String> p) {
        JsonObject a = find(arr("articles"), "id", needLong(p, "videoid"));
        if (a == null || a.get("deleted").getAsBoolean()) throw new Fail(1, "文章不存在或已删除");
        return a;
    }

    private JsonObject articleItem(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "userid", "title", "description", "article_type", "thumbnail", "media_url",
                "state", "creationtime", "isrecommend"}) {
            o.add(k, a.get(k));
        }
        o.addProperty("timeToShow", StandInServer.str(a, "creationtime").substring(5, 16));
        o.addProperty("comment_count", commentCount(a.get("id").getAsLong()));
        return o;
    }

    private int commentCount(long videoid) {
        int n = 0;
        for (JsonElement e : arr("articleComments")) {
            if (e.getAsJsonObject().get("video_id").getAsLong() == videoid) n++;
        }
        return n;
    }

    private JsonObject meArticles(JsonObject user, Map<String, String> p) {
        String type = p.get("type") == null ? "all" : p.get("type");
        String query = p.get("query") == null ? "" : p.get("query");
        List<JsonObject> items = new ArrayList<>();
        JsonArray all = arr("articles");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject a = all.get(i).getAsJsonObject();
            if (a.get("userid").getAsInt() != uid(user) || a.get("deleted").getAsBoolean()) continue;
            if (!"all".equals(type) && !StandInServer.str(a, "article_type").startsWith(type)) continue;
            if (!query.isEmpty() && !StandInServer.str(a, "title").contains(query)) continue;
            items.add(articleItem(a));
        }
        return ok(page(items, p, 20));
    }

    private JsonObject publish(JsonObject user, Map<String, String> p) {
        if (!"accepted".equals(StandInServer.str(user, "status"))) throw new Fail(1, "请先通过投顾认证");
        String title = need(p, "title");
        String media = p.get("mediaurl") == null ? "" : p.get("mediaurl").trim();
        String cover = p.get("cover") == null ? "" : p.get("cover").trim();
        String desc = p.get("description") == null ? "" : p.get("description");
        String kind = media.isEmpty() ? "text" : media.toLowerCase().endsWith(".mp4") ? "video" : "audio";
        if ("text".equals(kind) && desc.trim().isEmpty()) throw new Fail(1, "请输入内容");
        boolean free = !"false".equals(p.get("isfree"));
        if (!free && sell(user).get("status").getAsInt() != 100) throw new Fail(1, "尚未开通收费");
        JsonObject a = new JsonObject();
        int id = nextId("article");
        a.addProperty("id", id);
        a.addProperty("userid", uid(user));
        a.addProperty("title", title);
        a.addProperty("description", desc);
        a.addProperty("article_type", kind + (cover.isEmpty() ? "-without-thumbnail" : "-with-thumbnail"));
        // the cover comes as the image object's path ("/IaApp/image/..."), served by the image host
        a.addProperty("thumbnail", cover.startsWith("/") ? server.url() + cover : cover);
        a.addProperty("media_url", media);
        a.addProperty("state", "TranscodeSuccess");
        a.addProperty("creationtime", now());
        a.addProperty("isrecommend", -1); // the app hides the label for -1 only
        a.addProperty("isfree", free);
        a.addProperty("jobid", p.get("jobid") == null ? "-1" : p.get("jobid"));
        a.addProperty("deleted", false);
        JsonArray stocks = new JsonArray();
        String st = p.get("stocks");
        if (st != null && !st.trim().isEmpty()) {
            JsonArray in;
            try {
                in = new JsonParser().parse(st).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Fail(400, "参数stocks无效");
            }
            for (JsonElement e : in) {
                JsonObject s = stock(StandInServer.str(e.getAsJsonObject(), "secucode"));
                JsonObject o = new JsonObject();
                o.addProperty("id", nextId("articleStock"));
                o.addProperty("secucode", s.get("secucode").getAsString());
                o.addProperty("stockcode", s.get("code").getAsString());
                o.addProperty("secuname", s.get("name").getAsString());
                String price = StandInServer.str(e.getAsJsonObject(), "price");
                o.addProperty("price", price.isEmpty() ? Quotes.close(s) : Double.parseDouble(price));
                String ct = StandInServer.str(e.getAsJsonObject(), "creationtime");
                o.addProperty("creationtime", ct.isEmpty() ? now() : ct);
                stocks.add(o);
            }
        }
        a.add("stocks", stocks);
        arr("articles").add(a);
        return ok();
    }

    private JsonObject article(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        JsonObject o = articleItem(a);
        JsonArray stocks = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("stocks")) {
            JsonObject s = copy(e.getAsJsonObject());
            JsonObject q = server.quotes.stock(s.get("secucode").getAsString());
            if (q != null) {
                s.addProperty("close", Quotes.close(q));
                double pre = q.get("preclose").getAsDouble();
                s.addProperty("upDownPer", Math.round((Quotes.close(q) - pre) / pre * 10000.0) / 10000.0);
            }
            stocks.add(s);
        }
        o.add("stocks", stocks);
        JsonArray list = new JsonArray();
        list.add(o);
        return ok(list);
    }

    private void ownArticle(JsonObject user, JsonObject a) {
        if (a.get("userid").getAsInt() != uid(user)) throw new Fail(1, "无权操作他人的文章");
    }

    private JsonObject deleteArticle(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        ownArticle(user, a);
        a.addProperty("deleted", true);
        return ok();
    }

    private JsonObject deleteArticleStock(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        ownArticle(user, a);
        JsonObject s = find(a.getAsJsonArray("stocks"), "id", needLong(p, "id"));
        if (s == null) throw new Fail(1, "股票不存在");
        a.getAsJsonArray("stocks").remove(s);
        return ok();
    }

    /** A comment (discri "comment", parent 0) or a reply (parent_comment_id set) on an article. */
    private JsonObject commentItem(JsonObject c) {
        JsonObject o = copy(c);
        o.remove("userid");
        o.remove("parent_userid");
        o.add("mvms_mobile_app_user", appUser(c.get("userid").getAsInt()));
        if (c.has("parent_userid")) o.add("parent_app_user", appUser(c.get("parent_userid").getAsInt()));
        if (c.get("parent_comment_id").getAsLong() == 0) o.addProperty("reply_count", replies("articleComments", c.get("id").getAsLong()).size());
        return o;
    }

    private List<JsonObject> replies(String store, long commentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(store)) {
            if (e.getAsJsonObject().get("parent_comment_id").getAsLong() == commentId) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject articleComments(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        long vid = a.get("id").getAsLong();
        List<JsonObject> items = new ArrayList<>();
        JsonArray all = arr("articleComments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (c.get("video_id").getAsLong() == vid && c.get("parent_comment_id").getAsLong() == 0) items.add(commentItem(c));
        }
        JsonObject r = ok(page(items, p, 20));
        r.addProperty("totalnum", commentCount(vid));
        return r;
    }

    private JsonObject articleComment(JsonObject a, Map<String, String> p) {
        JsonObject c = find(arr("articleComments"), "id", needLong(p, "comment_id"));
        if (c == null || c.get("video_id").getAsLong() != a.get("id").getAsLong() || c.get("parent_comment_id").getAsLong() != 0) {
            throw new Fail(1, "评论不存在");
        }
        return c;
    }

    private JsonObject articleReplies(JsonObject user, Map<String, String> p) {
        JsonObject c = articleComment(articleOf(user, p), p);
        JsonArray out = new JsonArray();
        List<JsonObject> rs = replies("articleComments", c.get("id").getAsLong());
        for (int i = rs.size() - 1; i >= 0; i--) out.add(commentItem(rs.get(i)));
        return ok(out);
    }

    private JsonObject postArticleComment(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("articleComment"));
        c.addProperty("video_id", a.get("id").getAsLong());
        c.addProperty("parent_comment_id", 0);
        c.addProperty("discri", "comment");
        c.addProperty("text", need(p, "text"));
        c.addProperty("creationtime", now());
        c.addProperty("userid", uid(user));
        arr("articleComments").add(c);
        return ok(commentItem(c));
    }

    private JsonObject postArticleReply(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        JsonObject parent = articleComment(a, p);
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("articleComment"));
        c.addProperty("video_id", a.get("id").getAsLong());
        c.addProperty("parent_comment_id", parent.get("id").getAsLong());
        c.addProperty("discri", "comment");
        c.addProperty("text", need(p, "text"));
        c.addProperty("creationtime", now());
        c.addProperty("userid", uid(user));
        c.addProperty("parent_userid", parent.get("userid").getAsInt());
        arr("articleComments").add(c);
        return ok(commentItem(c));
    }

    private JsonObject deleteArticleComment(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        JsonObject c = articleComment(a, p);
        if (c.get("userid").getAsInt() != uid(user) && a.get("userid").getAsInt() != uid(user)) throw new Fail(1, "无权删除该评论");
        for (JsonObject r : replies("articleComments", c.get("id").getAsLong())) arr("articleComments").remove(r);
        arr("articleComments").remove(c);
        return ok();
    }

    private JsonObject deleteArticleReply(JsonObject user, Map<String, String> p) {
        JsonObject a = articleOf(user, p);
        JsonObject c = articleComment(a, p);
        JsonObject r = find(arr("articleComments"), "id", needLong(p, "reply_id"));
        if (r == null || r.get("parent_comment_id").getAsLong() != c.get("id").getAsLong()) throw new Fail(1, "回复不存在");
        if (r.get("userid").getAsInt() != uid(user) && a.get("userid").getAsInt() != uid(user)) throw new Fail(1, "无权删除该回复");
        arr("articleComments").remove(r);
        return ok();
    }

    // ---- Questions ---------------------------------------------------------------------------

    private JsonObject wengu(JsonObject user) {
        if (!user.has("wengu")) {
            JsonObject w = new JsonObject();
            w.addProperty("status", 1);
            w.addProperty("verifystatus", -1);
            w.addProperty("price", 0.0);
            user.add("wengu", w);
        }
        return user.getAsJsonObject("wengu");
    }

    private JsonObject wenguInfo(JsonObject user, Map<String, String> p) {
        JsonObject w = wengu(user);
        int answered = 0, accepted = 0, good = 0, rated = 0;
        double income = 0;
        for (JsonElement e : arr("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("touguid").getAsInt() != uid(user) || StandInServer.str(q, "answer_type").isEmpty()) continue;
            answered++;
            if (q.get("adopted").getAsBoolean()) accepted++;
            if (q.get("pingjia").getAsInt() > 0) {
                rated++;
                if (q.get("pingjia").getAsInt() >= 4) good++;
            }
            if (q.get("needpay").getAsBoolean()) income += num(q, "price");
        }
        JsonObject r = new JsonObject();
        r.addProperty("userid", uid(user));
        r.addProperty("status", w.get("status").getAsInt());
        r.addProperty("verifystatus", w.get("verifystatus").getAsInt());
        r.addProperty("price", num(w, "price"));
        r.addProperty("aswcnt", answered);
        r.addProperty("accept_rate", answered == 0 ? 0 : (double) accepted / answered);
        r.addProperty("satis_rate", rated == 0 ? 0 : (double) good / rated);
        r.addProperty("income", Quotes.round2(income));
        return ok(r);
    }

    private JsonObject askForWenguRight(JsonObject user, Map<String, String> p) {
        JsonObject w = wengu(user);
        if (w.get("verifystatus").getAsInt() == 1) throw new Fail(1, "申请正在审核中");
        if (w.get("status").getAsInt() == 3) throw new Fail(1, "已开通收费问答");
        double price;
        try {
            price = Double.parseDouble(need(p, "price"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数price无效");
        }
        w.addProperty("verifystatus", 1);
        w.addProperty("requestprice", price);
        w.addProperty("needpay", "true".equals(p.get("needpay")));
        w.addProperty("reason", p.get("reason") == null ? "" : p.get("reason"));
        return ok();
    }

    private JsonObject questionItem(JsonObject q) {
        JsonObject o = copy(q);
        o.remove("adopted");
        o.addProperty("uid", q.get("userid").getAsLong());
        o.addProperty("isend", q.get("qastatus").getAsInt() == 11);
        JsonObject asker = server.userByUid(q.get("userid").getAsInt());
        o.addProperty("username", asker == null ? StandInServer.str(q, "username") : StandInServer.str(asker, "username"));
        JsonObject tg = server.userByUid(q.get("touguid").getAsInt());
        o.addProperty("touguname", tg == null ? "" : StandInServer.str(tg, "username"));
        JsonObject profile = tg == null ? null : tg.getAsJsonObject("profile");
        o.addProperty("jobtitle", profile == null ? "" : jobName(StandInServer.str(profile, "jobtype")));
        JsonObject company = profile == null || !profile.has("securitiescompany_id") ? null
                : find(arr("companies"), "id", profile.get("securitiescompany_id").getAsLong());
        o.addProperty("quanshang", company == null ? "" : StandInServer.str(company, "title"));
        int aswcnt = 0;
        for (JsonElement e : arr("questions")) {
            if (e.getAsJsonObject().get("touguid").getAsInt() == q.get("touguid").getAsInt()
                    && !StandInServer.str(e.getAsJsonObject(), "answer_type").isEmpty()) aswcnt++;
        }
        o.addProperty("aswcnt", q.get("touguid").getAsInt() == 0 ? 0 : aswcnt);
        return o;
    }

    private List<JsonObject> questions(boolean newestFirst, java.util.function.Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = arr("questions");
        for (int i = 0; i < all.size(); i++) {
            JsonObject q = all.get(newestFirst ? all.size() - 1 - i : i).getAsJsonObject();
            if (f.test(q)) out.add(questionItem(q));
        }
        return out;
    }

    private static boolean unanswered(JsonObject q) {
        return StandInServer.str(q, "answer_type").isEmpty();
    }

    private JsonObject openQuestions(JsonObject user, Map<String, String> p) {
        return ok(page(questions(true, q -> q.get("touguid").getAsInt() == 0 && unanswered(q) && q.get("qastatus").getAsInt() != 11), p, 20));
    }

    private JsonObject askMe(JsonObject user, Map<String, String> p) {
        return ok(page(questions(true, q -> q.get("touguid").getAsInt() == uid(user) && unanswered(q)), p, 100));
    }

    private JsonObject answered(JsonObject user, Map<String, String> p) {
        return ok(page(questions(true, q -> q.get("touguid").getAsInt() == uid(user) && !unanswered(q)), p, 20));
    }

    private JsonObject question(Map<String, String> p) {
        JsonObject q = find(arr("questions"), "qid", needLong(p, "qid"));
        if (q == null) throw new Fail(1, "问题不存在");
        return q;
    }

    /** Fills answer fields (prefix "" or "more_") from answertype 1 text, 2 voice, 3 text with image. */
    private void writeAnswer(JsonObject q, String prefix, Map<String, String> p) {
        String type = need(p, "answertype");
        String desc = p.get("description") == null ? "" : p.get("description");
        String media = p.get("mediaurl") == null ? "" : p.get("mediaurl");
        if (("1".equals(type) || "3".equals(type)) && desc.trim().isEmpty()) throw new Fail(1, "请输入回答内容");
        if ("2".equals(type) && media.trim().isEmpty()) throw new Fail(1, "请录制语音");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) throw new Fail(400, "参数answertype无效");
        q.addProperty(prefix + ("".equals(prefix) ? "answer_type" : "answertype"), type);
        q.addProperty(prefix + "answer", "2".equals(type) ? "" : desc);
        q.addProperty(prefix + "cover", p.get("cover") == null ? "" : p.get("cover"));
        q.addProperty(prefix + "mediaurl", media);
        q.addProperty(prefix + "videolen", "2".equals(type) ? voiceSeconds(media) : 0);
        q.addProperty("".equals(prefix) ? "asnwertime" : "more_answertime", now());
    }

    /** Length of a stored AAC recording, estimated from its size (about 16 kB a second). */
    private int voiceSeconds(String mediaurl) {
        String key = mediaurl.replaceFirst("^https?://[^/]+", "");
        byte[] b = server.object(key);
        return b == null ? 0 : Math.max(1, b.length / 16000);
    }

    private JsonObject answerQuestion(JsonObject user, Map<String, String> p) {
        JsonObject q = question(p);
        if (q.get("touguid").getAsInt() != uid(user)) throw new Fail(1, "该问题不是向您提问的");
        if (!unanswered(q)) throw new Fail(1, "该问题已回答");
        if (q.get("qastatus").getAsInt() == 11) throw new Fail(1, "问题已过期");
        writeAnswer(q, "", p);
        q.addProperty("qastatus", 1);
        return ok();
    }

    private JsonObject answerMore(JsonObject user, Map<String, String> p) {
        JsonObject q = question(p);
        if (q.get("touguid").getAsInt() != uid(user)) throw new Fail(1, "该问题不是向您提问的");
        if (StandInServer.str(q, "more_context").isEmpty()) throw new Fail(1, "该问题没有追问");
        if (!StandInServer.str(q, "more_answertype").isEmpty()) throw new Fail(1, "追问已回答");
        writeAnswer(q, "more_", p);
        q.addProperty("qastatus", 4); // the app shows a follow-up answer for 4 (or 14)
        return ok();
    }

    private JsonObject rushToAnswer(JsonObject user, Map<String, String> p) {
        JsonObject q = question(p);
        if (q.get("touguid").getAsInt() != 0 || !unanswered(q)) throw new Fail(1, "该问题已被抢答");
        if (q.get("qastatus").getAsInt() == 11) throw new Fail(1, "问题已过期");
        int st = wengu(user).get("status").getAsInt();
        if (st < 2) throw new Fail(1, "尚未开通回答权限");
        writeAnswer(q, "", p);
        q.addProperty("touguid", uid(user));
        q.addProperty("qastatus", 1);
        return ok();
    }

    // ---- Courses -----------------------------------------------------------------------------

    private JsonObject course(JsonObject user, Map<String, String> p) {
        JsonObject c = find(arr("courses"), "id", needLong(p, "courseid"));
        if (c == null) throw new Fail(1, "课程不存在");
        return c;
    }

    private JsonObject courseList(JsonObject user, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userid").getAsInt() != uid(user)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "coursename", "status", "price", "totalsoldquantity", "totalincome"}) o.add(k, c.get(k));
            o.addProperty("courseid", c.get("id").getAsLong());
            o.addProperty("lessoncnt", c.getAsJsonArray("videos").size());
            out.add(o);
        }
        return ok(out);
    }

    private JsonObject courseDetail(JsonObject user, Map<String, String> p) {
        JsonObject c = course(user, p);
        JsonObject o = copy(c);
        o.remove("id");
        o.remove("userid");
        o.remove("status");
        o.remove("totalsoldquantity");
        o.remove("totalincome");
        o.addProperty("courseid", c.get("id").getAsLong());
        JsonArray videos = new JsonArray();
        int i = 0;
        for (JsonElement e : c.getAsJsonArray("videos")) {
            JsonObject v = copy(e.getAsJsonObject());
            v.remove("url");
            v.addProperty("courseid", c.get("id").getAsLong());
            v.addProperty("index", i++);
            videos.add(v);
        }
        o.add("videos", videos);
        o.addProperty("videonum", videos.size());
        o.addProperty("sellnum", c.get("totalsoldquantity").getAsInt());
        return ok(o);
    }

    private JsonObject courseUrl(JsonObject user, Map<String, String> p) {
        JsonObject c = course(user, p);
        JsonObject v = find(c.getAsJsonArray("videos"), "videoid", needLong(p, "videoid"));
        if (v == null) throw new Fail(1, "视频不存在");
        String url = StandInServer.str(v, "url");
        JsonObject r = new JsonObject();
        r.addProperty("result", url.startsWith("/") ? server.url() + url : url);
        return r;
    }

    private JsonObject courseCommentItem(JsonObject c) {
        JsonObject o = copy(c);
        o.remove("userid");
        o.remove("parent_userid");
        o.addProperty("smguserid", c.get("userid").getAsInt());
        o.add("mvms_mobile_app_user", appUser(c.get("userid").getAsInt()));
        if (c.has("parent_userid")) o.add("parent_app_user", appUser(c.get("parent_userid").getAsInt()));
        if (c.get("parent_comment_id").getAsLong() == 0) {
            o.remove("parent_comment_id");
            o.addProperty("reply_count", replies("courseComments", c.get("id").getAsLong()).size());
        }
        return o;
    }

    private JsonObject courseComments(JsonObject user, Map<String, String> p) {
        JsonObject course = course(user, p);
        List<JsonObject> items = new ArrayList<>();
        JsonArray all = arr("courseComments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (c.get("courseid").getAsLong() == course.get("id").getAsLong() && c.get("parent_comment_id").getAsLong() == 0) {
                items.add(courseCommentItem(c));
            }
        }
        return ok(page(items, p, 20));
    }

    private JsonObject courseComment(JsonObject course, Map<String, String> p) {
        JsonObject c = find(arr("courseComments"), "id", needLong(p, "comment_id"));
        if (c == null || c.get("courseid").getAsLong() != course.get("id").getAsLong() || c.get("parent_comment_id").getAsLong() != 0) {
            throw new Fail(1, "评论不存在");
        }
        return c;
    }

    private JsonObject courseReplies(JsonObject user, Map<String, String> p) {
        JsonObject c = courseComment(course(user, p), p);
        JsonArray out = new JsonArray();
        List<JsonObject> rs = replies("courseComments", c.get("id").getAsLong());
        for (int i = rs.size() - 1; i >= 0; i--) out.add(courseCommentItem(rs.get(i)));
        return ok(out);
    }

    private JsonObject postCourseComment(JsonObject user, Map<String, String> p) {
        JsonObject course = course(user, p);
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("courseComment"));
        c.addProperty("courseid", course.get("id").getAsLong());
        c.addProperty("parent_comment_id", 0);
        c.addProperty("content", need(p, "content"));
        c.addProperty("creationtime", now());
        c.addProperty("userid", uid(user));
        arr("courseComments").add(c);
        return ok(courseCommentItem(c));
    }

    private JsonObject postCourseReply(JsonObject user, Map<String, String> p) {
        JsonObject course = course(user, p);
        JsonObject parent = courseComment(course, p);
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("courseComment"));
        c.addProperty("courseid", course.get("id").getAsLong());
        c.addProperty("parent_comment_id", parent.get("id").getAsLong());
        c.addProperty("content", need(p, "content"));
        c.addProperty("creationtime", now());
        c.addProperty("userid", uid(user));
        c.addProperty("parent_userid", parent.get("userid").getAsInt());
        arr("courseComments").add(c);
        JsonArray list = new JsonArray();
        list.add(courseCommentItem(c));
        return ok(list);
    }

    // ---- Notifications and income ------------------------------------------------------------

    private JsonObject notifications(JsonObject user, Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray all = arr("notifications");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (n.get("userid").getAsInt() == uid(user)) items.add(copy(n));
        }
        return ok(page(items, p, 20));
    }

    private JsonObject readNotification(JsonObject user, Map<String, String> p) {
        JsonObject n = find(arr("notifications"), "msgid", needLong(p, "msgid"));
        if (n == null || n.get("userid").getAsInt() != uid(user)) throw new Fail(1, "消息不存在");
        n.addProperty("read_status", 2);
        return ok();
    }

    private JsonObject revenue(JsonObject user, Map<String, String> p) {
        String start = need(p, "startdate"), end = need(p, "enddate");
        double jinnang = 0, video = 0, course = 0, wengu = 0, back = 0;
        int backnum = 0;
        for (JsonElement e : arr("revenues")) {
            JsonObject r = e.getAsJsonObject();
            String day = StandInServer.str(r, "date").replace("-", "");
            if (r.get("userid").getAsInt() != uid(user) || day.compareTo(start) < 0 || day.compareTo(end) > 0) continue;
            double amount = num(r, "amount");
            switch (StandInServer.str(r, "kind")) {
                case "jinnang":
                    jinnang += amount;
                    break;
                case "video":
                    video += amount;
                    break;
                case "course":
                    course += amount;
                    break;
                case "wengu":
                    wengu += amount;
                    break;
                case "back":
                    back += amount;
                    backnum++;
                    break;
                default:
                    break;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("userid", uid(user));
        r.addProperty("jinnangIncome", Quotes.round2(jinnang));
        r.addProperty("videoIncome", Quotes.round2(video));
        r.addProperty("courseIncome", Quotes.round2(course));
        r.addProperty("wenguincome", Quotes.round2(wengu));
        r.addProperty("totalIncome", Quotes.round2(jinnang + video + course + wengu - back));
        r.addProperty("totalbackprice", Quotes.round2(back));
        r.addProperty("backnum", backnum);
        return ok(r);
    }
}
