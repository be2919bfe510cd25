// The stand-in for the app's backend: the quote host (GET quotehandler/report?), answering stock
// search, snapshots, five price levels and K-lines from the seeded stocks. Success is error 0.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class Quotes {

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final StandInServer server;

    Quotes(StandInServer server) {
        this.server = server;
    }

    JsonObject report(Map<String, String> p) {
        String action = p.get("action");
        if (action == null) return error("缺少action");
        switch (action) {
            case "getNewSecurityKeyBord":
                return keyboard(p);
            case "getNewQuoteSnap":
                return snap(p.get("secucode"));
            case "getSecuReportBysecu":
                return fiveLevels(p.get("secucode"));
            case "getNewKline":
                return kline(p);
            default:
                return error("未知的action: " + action);
        }
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("msg", "");
        return o;
    }

    JsonArray stocks() {
        return server.data.getAsJsonArray("stocks");
    }

    /** A seeded stock by "600000.SH" or "600000", or null. */
    JsonObject stock(String code) {
        if (code == null) return null;
        for (JsonElement e : stocks()) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("secucode").getAsString().equalsIgnoreCase(code.trim()) || s.get("code").getAsString().equals(code.trim())) {
                return s;
            }
        }
        return null;
    }

    /** A stock by its code within a market ("1" Shanghai, "2" Shenzhen), or null. */
    JsonObject stock(String stockcode, String market) {
        String suffix = "2".equals(market) ? ".SZ" : ".SH";
        JsonObject s = stock(stockcode + suffix);
        return s != null ? s : stock(stockcode);
    }

    static double close(JsonObject s) {
        return s.get("close").getAsDouble();
    }

    static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    private JsonObject keyboard(Map<String, String> p) {
        String key = p.get("key") == null ? "" : p.get("key").trim().toUpperCase();
        int count = parse(p.get("count"), 10);
        boolean stocksOnly = "2".equals(p.get("type"));
        JsonArray list = new JsonArray();
        if (!key.isEmpty()) {
            for (JsonElement e : stocks()) {
                JsonObject s = e.getAsJsonObject();
                if (stocksOnly && s.get("index").getAsBoolean()) continue;
                String code = s.get("code").getAsString();
                String name = s.get("name").getAsString();
                String py = s.has("pinyin") ? s.get("pinyin").getAsString().toUpperCase() : "";
                if (code.startsWith(key) || s.get("secucode").getAsString().startsWith(key) || name.contains(key) || py.startsWith(key)) {
                    if (list.size() >= count) break;
                    JsonObject item = new JsonObject();
                    item.addProperty("secucode", s.get("secucode").getAsString());
                    item.addProperty("stockCode", code);
                    item.addProperty("stockName", name);
                    item.addProperty("market", s.get("secucode").getAsString().endsWith(".SZ") ? "2" : "1");
                    item.addProperty("close", close(s));
                    item.addProperty("upDownPer", upDownPer(s));
                    list.add(item);
                }
            }
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    private static double upDownPer(JsonObject s) {
        double pre = s.get("preclose").getAsDouble();
        // a fraction, as the app shows it (StockAddedAdapter: 0.0154 -> "1.54%")
        return pre == 0 ? 0 : Math.round((close(s) - pre) / pre * 10000.0) / 10000.0;
    }

    private JsonObject secu(JsonObject s) {
        double pre = s.get("preclose").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("secucode", s.get("secucode").getAsString());
        o.addProperty("code", s.get("code").getAsString());
        o.addProperty("name", s.get("name").getAsString());
        o.addProperty("secuname", s.get("name").getAsString());
        o.addProperty("close", close(s));
        o.addProperty("preclose", pre);
        o.addProperty("open", pre);
        o.addProperty("high", Math.max(pre, close(s)));
        o.addProperty("low", Math.min(pre, close(s)));
        o.addProperty("upDown", round2(close(s) - pre));
        o.addProperty("upDownPer", upDownPer(s));
        o.addProperty("uplimitPrice", round2(pre * 1.1));
        o.addProperty("lowlimitPrice", round2(pre * 0.9));
        o.addProperty("state", s.get("state").getAsString());
        return o;
    }

    private JsonObject snap(String codes) {
        if (codes == null || codes.trim().isEmpty()) return error("缺少secucode");
        JsonArray secu = new JsonArray();
        for (String c : codes.split(",")) {
            JsonObject s = stock(c);
            if (s != null) secu.add(secu(s));
        }
        JsonObject o = ok();
        o.add("secu", secu);
        return o;
    }

    /** Five levels a tick apart around the price; a suspended stock ("P…") has none on either side. */
    private JsonObject fiveLevels(String code) {
        JsonObject s = stock(code);
        if (s == null) return error("证券代码不存在");
        boolean suspended = s.get("state").getAsString().startsWith("P");
        double close = close(s);
        JsonArray levels = new JsonArray();
        for (int i = 0; i < 5; i++) {
            JsonObject l = new JsonObject();
            l.addProperty("askprice", suspended ? 0.0 : round2(close + 0.01 * (i + 1)));
            l.addProperty("askvol", suspended ? 0 : 100 * (37 + 11 * i));
            l.addProperty("bidprice", suspended ? 0.0 : round2(close - 0.01 * i));
            l.addProperty("bidvol", suspended ? 0 : 100 * (42 + 9 * i));
            levels.add(l);
        }
        JsonObject item = new JsonObject();
        item.add("secu", secu(s));
        item.add("bidaskarr", levels);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    /** Daily bars on weekdays from startdate to enddate, computed from the date, ending at today's close. */
    private JsonObject kline(Map<String, String> p) {
        JsonObject s = stock(p.get("secucode"));
        if (s == null) return error("证券代码不存在");
        LocalDate today = LocalDate.now();
        LocalDate end = date(p.get("enddate"), today);
        LocalDate start = date(p.get("startdate"), end.minusDays(30));
        if (end.isAfter(today)) end = today;
        if (start.isAfter(end)) start = end;
        if (start.isBefore(end.minusYears(3))) start = end.minusYears(3);
        JsonArray bars = new JsonArray();
        double base = close(s);
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            double c = d.equals(today) ? base : round2(base * (1 + 0.06 * Math.sin(d.toEpochDay() / 9.0) - 0.0004 * (today.toEpochDay() - d.toEpochDay())));
            double o = round2(c * (1 + 0.004 * Math.cos(d.toEpochDay())));
            JsonObject bar = new JsonObject();
            bar.addProperty("date", d.format(YMD));
            bar.addProperty("tradedate", d.format(YMD));
            bar.addProperty("open", o);
            bar.addProperty("close", c);
            bar.addProperty("high", round2(Math.max(o, c) * 1.006));
            bar.addProperty("low", round2(Math.min(o, c) * 0.994));
            bar.addProperty("volume", 1000000 + (d.toEpochDay() % 97) * 10000);
            bars.add(bar);
        }
        JsonObject o = ok();
        o.add("secu", secu(s));
        o.add("kLine", bars);
        return o;
    }

    private static LocalDate date(String s, LocalDate dflt) {
        try {
            return LocalDate.parse(s, YMD);
        } catch (Exception e) {
            return dflt;
        }
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
