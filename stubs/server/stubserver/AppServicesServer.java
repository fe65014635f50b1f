/*
 * Stand-in for the app's web service (AppServices.php on the app's own host, which no run may
 * reach). A small server on 127.0.0.1 built on the JDK's HttpServer: each action the app posts,
 * in the form body or in the query string, is answered in the shape its caller parses, computed
 * from the request, from data/data.json and from today's date. Registrations, topic choices,
 * notifications, messages and reports live in memory. Any other path is a file of the data
 * folder (app_images/, img/, pages/), for the image and page addresses the app builds.
 *
 * Alone:  java -cp <classes> stubserver.AppServicesServer [port, 0 = a free one] [data folder]
 * Tests:  Utility.mem().urlService = baseUrl() + "AppServices.php"; baseURL = baseUrl();
 *         baseURLimage = baseUrl() + "app_images/".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Each request first waits on the held latch. For AppServices.php, the query and body parameters
 * are merged into one map, where a body value replaces a query value with the same key. answer
 * then picks the reply by action while holding the instance lock, so the code set by refuse
 * reaches handle before another request resets it. Users, topics and notifications are read from
 * data.json once, then changed in place by the registerUser, registerTopic and sendNotification
 * actions, while the list accessors return copies. Call start before anything reads baseUrl, since
 * URL services are built from it. stop releases any held replies before shutting down.
 */
public class AppServicesServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    private final File dataDir;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> topics;
    private final List<Map<String, Object>> notifications;
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;
    private String baseUrl = "";
    private int replyCode;
    private volatile java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(0);

    /**
     * Reads dataDir/data.json. Notification days (offsets from today) become dates here.
     */
    @SuppressWarnings("unchecked")
    public AppServicesServer(File dataDir) {
        this.dataDir = dataDir;
        try {
            data = (Map<String, Object>) Json.parse(new String(
                    Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users = list("users");
        topics = list("topics");
        notifications = list("notifications");
        for (Map<String, Object> u : users) {
            u.put("Topics", strings(u.get("Topics")));
        }
        LocalDate today = LocalDate.now();
        for (Map<String, Object> n : notifications) {
            n.put("When", LocalDateTime.of(today.plusDays(num(n.get("Day"))), LocalTime.parse(str(n.get("Time")))));
        }
    }

    public static void main(String[] args) {
        AppServicesServer s = new AppServicesServer(new File(args.length > 1 ? args[1] : "stubs/server/data"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    /**
     * Listens on 127.0.0.1 at port (0 takes a free one) and returns the bound port.
     */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server.getAddress().getPort();
    }

    public void stop() {
        release();
        server.stop(0);
    }

    /**
     * Holds every reply back until release(), as a slow network would: a screen that sends its
     * requests while it starts then gets them after its first frame, as on a phone.
     */
    public void hold() {
        held = new java.util.concurrent.CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    /**
     * "http://127.0.0.1:<port>/", set by start.
     */
    public String baseUrl() {
        return baseUrl;
    }

    /** doActionMessage requests stored: user (email), IDResource, Msg, Target. */
    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<>(messages);
    }

    /** inviaSegnalazione requests stored: user (email), tipoSegnalazione, indirizzo, note, lat, lon. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Seed and registered users: Name, Surname, Email, Username, Pwd, Phone, Role, Token, Topics. */
    public synchronized List<Map<String, Object>> users() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : users) {
            Map<String, Object> c = new LinkedHashMap<>(u);
            c.put("Topics", new ArrayList<>(topicsOf(u)));
            out.add(c);
        }
        return out;
    }

    /** Ids of the topics the user with that email is registered to (empty for an unknown email). */
    public synchronized List<String> topicsOf(String email) {
        for (Map<String, Object> u : users) {
            if (str(u.get("Email")).equalsIgnoreCase(email)) return new ArrayList<>(topicsOf(u));
        }
        return new ArrayList<>();
    }

    /** Seed and sent notifications: IDNotification, IDTopic, Title, Description, Image, DateTime. */
    public synchronized List<Map<String, Object>> notifications() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : notifications) {
            out.add(obj("IDNotification", n.get("IDNotification"), "IDTopic", n.get("IDTopic"), "Title", n.get("Title"),
                    "Description", n.get("Description"), "Image", n.get("Image"), "DateTime", when(n).format(DAY_TIME)));
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            held.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] body;
        if (path.endsWith("/AppServices.php")) {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String reply;
            synchronized (this) {
                replyCode = 200;
                reply = Json.write(answer(p));
                code = replyCode;
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
        } else {
            File f = new File(dataDir, path);
            if (f.isFile()) {
                body = Files.readAllBytes(f.toPath());
                type = URLConnection.guessContentTypeFromName(f.getName());
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private Object answer(Map<String, String> p) {
        String action = prm(p, "action");
        Map<String, Object> user = userByToken(prm(p, "token"));
        LocalDate today = LocalDate.now();
        switch (action) {
            case "getLocation": {
                Map<String, Object> loc = map(data.get("location"));
                List<Object> out = new ArrayList<>();
                if (prm(p, "IDLocation").isEmpty() || prm(p, "IDLocation").equals(str(loc.get("IDLocation")))) out.add(loc);
                return out;
            }
            case "getAllLabel": {
                List<Object> out = new ArrayList<>();
                map(data.get("labels")).forEach((k, v) -> out.add(obj("code", k, "value", v)));
                return out;
            }
            case "getServiceList":
                return serviceList(prm(p, "inSection"));
            case "getTimeline":
                return resources(p, r -> r.containsKey("Timeline"));
            case "getResourceList": {
                String svc = prm(p, "IDService");
                String cat = prm(p, "IDCategory");
                String q = prm(p, "searchQuery").toLowerCase();
                return resources(p, r -> (svc.isEmpty() || svc.equals(str(r.get("IDService"))))
                        && (cat.isEmpty() || strings(r.get("Category")).contains(cat))
                        && (str(r.get("Title")) + " " + r.get("Summary")).toLowerCase().contains(q));
            }
            case "getResource":
                return resources(p, r -> str(r.get("IDResource")).equals(prm(p, "IDResource")));
            case "getDrugstores": {
                LocalDate day = prm(p, "openDate").isEmpty() ? today : LocalDate.parse(prm(p, "openDate"));
                String svc = prm(p, "IDService").isEmpty() ? "2" : prm(p, "IDService");
                return resources(p, r -> svc.equals(str(r.get("IDService"))) && r.containsKey("OpenDay")
                        && !day.isBefore(today.plusDays(num(r.get("OpenDay"))))
                        && !day.isAfter(today.plusDays(num(r.get("CloseDay")))));
            }
            case "loginUser":
                return login(prm(p, "username"), prm(p, "pwd"));
            case "registerUser":
                return register(p);
            case "getTopicList":
                return topicList(user, "1".equals(prm(p, "onlyMine")), prm(p, "searchQuery").toLowerCase(), today);
            case "registerTopic": {
                if (user == null) return refuse(403, "Token non valido");
                topicsOf(user).remove(prm(p, "IDTopic"));
                if ("1".equals(prm(p, "register"))) topicsOf(user).add(prm(p, "IDTopic"));
                System.out.println("registerTopic: " + user.get("Email") + " -> " + topicsOf(user));
                return ok();
            }
            case "getNotificationList":
                return notificationList(user, prm(p, "IDTopic"));
            case "sendNotification":
                return sendNotification(user, p);
            case "doActionMessage":
                return store(messages, action, user, p, "IDResource", "Msg", "Target");
            case "inviaSegnalazione":
                return store(reports, action, user, p, "tipoSegnalazione", "indirizzo", "note", "lat", "lon");
            case "getCalendario":
                return calendar(today);
            case "searchDizionario": {
                String q = prm(p, "searchQuery").toLowerCase();
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> e : list("dictionary")) {
                    if ((str(e.get("NomeRifiuto")) + " " + e.get("TipoRifiuto")).toLowerCase().contains(q)) hits.add(e);
                }
                return List.of(obj("data", page(hits, p)));
            }
            default:
                return refuse(400, "Azione sconosciuta: " + action);
        }
    }

    /**
     * The section's services in the order data.json's menus give; URL services carry their address
     * (relative to this server) as the Details entry named URL.
     */
    private List<Object> serviceList(String section) {
        List<Object> out = new ArrayList<>();
        for (Object id : (List<?>) map(data.get("menus")).getOrDefault(section, List.of())) {
            Map<String, Object> s = service(str(id));
            boolean url = "URL".equals(s.get("Type"));
            out.add(obj("IDService", s.get("IDService"), "Name", s.get("Name"), "Type", url ? "URL" : "SERVICE",
                    "Details", url ? List.of(obj("Name", "URL", "Value", baseUrl + s.get("URL"))) : List.of(),
                    "Category", s.getOrDefault("Category", List.of())));
        }
        return out;
    }

    private List<Object> resources(Map<String, String> p, Predicate<Map<String, Object>> keep) {
        LocalDate today = LocalDate.now();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : list("resources")) {
            if (keep.test(r)) out.add(resource(r, today));
        }
        return page(out, p);
    }

    /**
     * Content entries are "TYPE|value"; "DATA|<days from today>|<time>" becomes the date
     * "dd-MM-yyyy HH:mm", and its days are the Offset. OpenDay/CloseDay (days from today) become
     * OpenDate/CloseDate "dd-MM-yyyy". Colour, service name and category names come from the service.
     */
    private Map<String, Object> resource(Map<String, Object> r, LocalDate today) {
        Map<String, Object> s = service(str(r.get("IDService")));
        String offset = "";
        List<Object> content = new ArrayList<>();
        for (String c : strings(r.get("Content"))) {
            String type = c.substring(0, c.indexOf('|'));
            String value = c.substring(c.indexOf('|') + 1);
            if (type.equals("DATA")) {
                offset = value.substring(0, value.indexOf('|'));
                value = today.plusDays(Integer.parseInt(offset)).format(DAY) + " " + value.substring(value.indexOf('|') + 1);
            }
            content.add(obj("Type", type, "Value", value));
        }
        List<Object> cats = new ArrayList<>();
        for (Object c : (List<?>) s.getOrDefault("Category", List.of())) {
            if (strings(r.get("Category")).contains(str(map(c).get("IDCategory")))) cats.add(c);
        }
        Map<String, Object> o = obj("IDResource", str(r.get("IDResource")), "Title", r.get("Title"), "Summary", r.get("Summary"),
                "Color", s.get("Color"), "ServiceName", s.get("Name"), "Offset", offset, "Category", cats,
                "View", r.get("View"), "Content", content);
        if (r.containsKey("OpenDay")) {
            o.put("OpenDate", today.plusDays(num(r.get("OpenDay"))).format(DAY));
            o.put("CloseDate", today.plusDays(num(r.get("CloseDay"))).format(DAY));
        }
        return o;
    }

    /**
     * The username may be the email or the username; only "OK" carries the user, a refusal its
     * message.
     */
    private Object login(String name, String pwd) {
        for (Map<String, Object> u : users) {
            if ((name.equalsIgnoreCase(str(u.get("Email"))) || name.equals(u.get("Username"))) && pwd.equals(u.get("Pwd"))) {
                return List.of(obj("status", "OK|" + u.get("Token"), "user", List.of(obj("Name", u.get("Name"),
                        "Surname", u.get("Surname"), "Role", u.get("Role"), "Email", u.get("Email")))));
            }
        }
        return List.of(obj("status", "KO", "message", "Email o password non corretti"));
    }

    private Object register(Map<String, String> p) {
        String email = prm(p, "email").trim();
        for (Map<String, Object> u : users) {
            if (email.equalsIgnoreCase(str(u.get("Email")))) {
                return List.of(obj("status", "KO", "message", "Questa email è già registrata"));
            }
        }
        users.add(obj("Name", prm(p, "name"), "Surname", prm(p, "surname"), "Email", email, "Username", prm(p, "username"),
                "Pwd", prm(p, "pwd"), "Phone", prm(p, "phone"), "Role", "utente", "Token", "tok-" + (users.size() + 1),
                "Topics", new ArrayList<String>()));
        System.out.println("registerUser: " + email);
        return ok();
    }

    /**
     * CountNotification counts the topic's notifications dated today.
     */
    private List<Object> topicList(Map<String, Object> user, boolean onlyMine, String q, LocalDate today) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : topics) {
            if (onlyMine && (user == null || !topicsOf(user).contains(str(t.get("IDTopic"))))) continue;
            if (!(str(t.get("TopicName")) + " " + t.get("TopicDescription")).toLowerCase().contains(q)) continue;
            long count = notifications.stream()
                    .filter(n -> topicIds(n).contains(str(t.get("IDTopic"))) && when(n).toLocalDate().equals(today)).count();
            Map<String, Object> o = topicRef(t, user);
            o.put("TopicDescription", t.get("TopicDescription"));
            o.put("CountNotification", count);
            out.add(o);
        }
        return out;
    }

    private Map<String, Object> topicRef(Map<String, Object> t, Map<String, Object> user) {
        boolean reg = user != null && topicsOf(user).contains(str(t.get("IDTopic")));
        boolean admin = user != null && strings(t.get("Admins")).contains(str(user.get("Email")));
        return obj("IDTopic", t.get("IDTopic"), "TopicName", t.get("TopicName"), "BgColor", t.get("BgColor"),
                "TextColor", t.get("TextColor"), "ImageUrl", t.get("ImageUrl"), "isRegistered", reg ? 1 : 0, "isAdmin", admin ? 1 : 0);
    }

    /**
     * Newest first: the given topic's notifications, or without one those of the user's topics.
     */
    private List<Object> notificationList(Map<String, Object> user, String idTopic) {
        List<Map<String, Object>> sorted = new ArrayList<>(notifications);
        sorted.sort((a, b) -> when(b).compareTo(when(a)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : sorted) {
            List<String> ts = topicIds(n);
            if (idTopic.isEmpty() ? user == null || Collections.disjoint(topicsOf(user), ts) : !ts.contains(idTopic)) continue;
            List<Object> refs = new ArrayList<>();
            for (String t : ts) refs.add(topicRef(topic(t), user));
            out.add(obj("IDNotification", n.get("IDNotification"), "Title", n.get("Title"), "Description", n.get("Description"),
                    "DateTime", when(n).format(DAY_TIME), "Image", n.get("Image"), "Topic", refs));
        }
        return out;
    }

    private Object sendNotification(Map<String, Object> user, Map<String, String> p) {
        Map<String, Object> t = topic(prm(p, "IDTopic"));
        if (user == null || t == null || !strings(t.get("Admins")).contains(str(user.get("Email")))) {
            return refuse(403, "Solo un amministratore del topic può inviare notifiche");
        }
        long next = 1;
        for (Map<String, Object> n : notifications) next = Math.max(next, num(n.get("IDNotification")) + 1);
        Map<String, Object> n = obj("IDNotification", next, "IDTopic", t.get("IDTopic"), "Title", prm(p, "Title"),
                "Description", prm(p, "Description"), "Image", "", "When", LocalDateTime.now().withSecond(0).withNano(0));
        notifications.add(n);
        System.out.println("sendNotification: topic " + t.get("IDTopic") + " \"" + n.get("Title") + "\" by " + user.get("Email"));
        return ok();
    }

    private Object store(List<Map<String, String>> to, String action, Map<String, Object> user, Map<String, String> p, String... keys) {
        if (user == null) return refuse(403, "Token non valido");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user", str(user.get("Email")));
        for (String k : keys) m.put(k, prm(p, k));
        to.add(m);
        System.out.println(action + ": " + m);
        return ok();
    }

    /**
     * The seven days from today, each with its weekday's collection (bins' Day is 1 = Monday).
     */
    private List<Object> calendar(LocalDate today) {
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            LocalDate day = today.plusDays(d);
            String name = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ITALIAN);
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Map<String, Object> b : list("bins")) {
                if (num(b.get("Day")) != day.getDayOfWeek().getValue()) continue;
                days.add(obj("GiornoSettimana", name, "ColoreBidone", b.get("ColoreBidone"), "NomeRifiuto", b.get("NomeRifiuto"),
                        "ggFormat", name + " " + day.getDayOfMonth() + " " + day.getMonth().getDisplayName(TextStyle.FULL, Locale.ITALIAN),
                        "OFFSET", String.valueOf(d)));
            }
        }
        return List.of(obj("data", days));
    }

    private List<Object> page(List<Object> l, Map<String, String> p) {
        int start = Math.min(l.size(), prm(p, "start").isEmpty() ? 0 : Integer.parseInt(prm(p, "start")));
        int limit = prm(p, "limit").isEmpty() ? l.size() : Integer.parseInt(prm(p, "limit"));
        return new ArrayList<>(l.subList(start, Math.min(l.size(), start + limit)));
    }

    private Object refuse(int code, String message) {
        replyCode = code;
        return List.of(obj("status", "KO", "message", message));
    }

    private static Object ok() {
        return List.of(obj("status", "OK"));
    }

    private Map<String, Object> userByToken(String token) {
        for (Map<String, Object> u : users) {
            if (!token.isEmpty() && token.equals(u.get("Token"))) return u;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> topicsOf(Map<String, Object> user) {
        return (List<String>) user.get("Topics");
    }

    private Map<String, Object> service(String id) {
        for (Map<String, Object> s : list("services")) {
            if (str(s.get("IDService")).equals(id)) return s;
        }
        return new HashMap<>();
    }

    /** A notification's topics: its IDTopic holds one id or a list of them. */
    private static List<String> topicIds(Map<String, Object> n) {
        return n.get("IDTopic") instanceof List ? strings(n.get("IDTopic")) : List.of(str(n.get("IDTopic")));
    }

    private Map<String, Object> topic(String id) {
        for (Map<String, Object> t : topics) {
            if (str(t.get("IDTopic")).equals(id)) return t;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static LocalDateTime when(Map<String, Object> n) {
        return (LocalDateTime) n.get("When");
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o != null) for (Object x : (List<?>) o) out.add(str(x));
        return out;
    }

    private static String prm(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o) {
        return Integer.parseInt(str(o));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
