/*
 * Stand-in for the school's backend, which can't be reached here. It answers
 * POST https://android.schoolportal.example/portal/parents/json_backend.php (and the attendance
 * report at https://android.portal.example/academy/parents/json_backend.php) by "action", only over
 * HTTPS, from
 * stubs/server/seed.json plus in-memory stores of what the app sends (OTPs, leaves, feedback,
 * pickups, bank details, photos, login issues, tracking posts), and serves the seeded media
 * (stubs/server/media/) and the uploaded photos by path on every image host; stubs/hosts maps all
 * of them to 127.0.0.1. Ports 80 (HTTP) and 443 (HTTPS, key target/stubs.jks). Working dir: the project root.
 * Seed offset notation, resolved at start: "today", "today+N", "today-N" (days from today);
 * "month/D", "month+M/D", "month-M/D" (day D, clamped, of the month M months from this one);
 * "now+Nm", "now-Nm" (the time HH:mm:ss N minutes from now).
 */
package schoolbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SchoolServer implements HttpHandler {
    private static final Path HOME = Paths.get("stubs", "server").toAbsolutePath();
    private static final Path MEDIA = HOME.resolve("media");
    private static final Path KEYSTORE = Paths.get("target", "stubs.jks");
    private static final Pattern DAY = Pattern.compile("today([+-]\\d+)?");
    private static final Pattern MONTH = Pattern.compile("month([+-]\\d+)?/(\\d+)");
    private static final Pattern NOW = Pattern.compile("now([+-]\\d+)m");
    private static final DateTimeFormatter LOOSE_DATE = DateTimeFormatter.ofPattern("y-M-d");
    private static boolean started;
    /** Set by a test to answer every backend call as a server that is down: HTTP 503 with a JSON error body. */
    public static volatile boolean unavailable;

    private final LocalDate today = LocalDate.now();
    private final JSONObject seed;
    // what the app writes besides the seeded rows it changes in place (leaves, feedbacks, pickups, students, parents)
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new SecureRandom();
    private int lastId = 1000;
    private Map<String, String> request;

    private SchoolServer() throws IOException, JSONException {
        seed = (JSONObject) resolve(new JSONObject(new String(Files.readAllBytes(HOME.resolve("seed.json")), UTF_8)));
    }

    /** Starts the stand-in once per JVM; when the ports are taken (a copy in another class loader serves them) it returns quietly. */
    public static synchronized void start() throws Exception {
        if (started) return;
        SchoolServer handler = new SchoolServer();
        // the JVM's first TLS provider: inside Robolectric that is Conscrypt, under which the JDK's own TLS can't start
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyServed) {
            started = true;
            return;
        }
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-backend");
                t.setDaemon(true);
                return t;
            }));
        }
        // started from a daemon thread, so the servers' dispatcher threads are daemons and never hold the JVM open
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("school backend stand-in on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type;
            int code = HttpURLConnection.HTTP_OK;
            if (path.endsWith("/json_backend.php") && (unavailable || !(ex instanceof HttpsExchange))) {
                code = unavailable ? HttpURLConnection.HTTP_UNAVAILABLE : HttpURLConnection.HTTP_FORBIDDEN;
                body = failQuietly(unavailable ? "Service unavailable" : "HTTPS required").toString().getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.endsWith("/json_backend.php")) {
                Map<String, String> params = form(ex.getRequestURI().getRawQuery());
                params.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                body = answer(params).toString().getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                body = media(path.replaceFirst("^/+", ""));
                if (body == null) {
                    type = "text/plain";
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    body = "not found".getBytes(UTF_8);
                } else {
                    type = contentType(body);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private byte[] media(String path) throws IOException {
        synchronized (this) {
            if (uploads.containsKey(path)) return uploads.get(path);
        }
        Path file = MEDIA.resolve(path).normalize();
        return file.startsWith(MEDIA) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static String contentType(byte[] b) {
        if (b.length > 3 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') return "application/pdf";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    private synchronized JSONObject answer(Map<String, String> params) {
        request = params;
        String action = param("action");
        try {
            switch (action) {
                case "plogin": return plogin();
                case "otpconfirm": return otpConfirm();
                case "resendotp": return resendOtp();
                case "loginissue": return loginIssue();
                case "mobstudent": return children();
                case "studentdetail": return studentDetail();
                case "upprofilepic": return childPhoto();
                case "upperentpic": return parentPhoto();
                case "upprofilebank": return bank();
                case "areport": return attendance();
                case "homeworkview_1": return capital(homework());
                case "feedcat": return list(copies(rows("feedcats"), "feedcatid", "feedcatname"));
                case "feedback": return feedback();
                case "feedbackhistory": return feedbackHistory();
                case "event1": return events();
                case "holiday": return holidays();
                case "gallerycat": return galleries();
                case "galleryimages": return galleryImages();
                case "documentlist": return documents();
                case "download": return downloads();
                case "session": return list(copies(rows("sessions"), "ssessionid", "ssessionname"));
                case "circular": return circulars();
                case "notification": return notifications();
                case "contact": return list(List.of(copy(seed.getJSONObject("school"), "name", "lat", "lng", "phone",
                        "mobile", "address", "website", "email", "mediapath")));
                case "leave": return leave();
                case "pickupreqlist": return pickups();
                case "pickuprequest": return pickupRequest();
                case "uppickreq": return pickupStatus();
                case "track":
                case "stutrackattendance": return track(action);
                case "onlinelession": return capital(lessons());
                case "upcomlivelecture": return liveLectures(true);
                case "previouslecturelist": return liveLectures(false);
                case "subjectlist": return subjects();
                default: return fail("Unknown action \"" + action + "\"");
            }
        } catch (JSONException | RuntimeException e) {
            return failQuietly("Server error: " + e);
        }
    }

    // ---- sign-in ----

    private JSONObject plogin() throws JSONException {
        for (JSONObject s : rows("students")) {
            if (s.getString("scholarno").equalsIgnoreCase(param("scholarno")) && s.getString("mobile").equals(param("mobile"))) {
                return ok("OTP sent to your mobile number ending " + tail(param("mobile")))
                        .put("studentid", s.getString("studentid")).put("otp", newOtp(param("mobile")));
            }
        }
        return fail("Scholar number and mobile number do not match our records");
    }

    private JSONObject otpConfirm() throws JSONException {
        String sent = otps.get(param("mobile"));
        if (sent == null) return fail("No OTP was sent to this mobile number, please sign in again");
        if (!sent.equals(param("otp"))) return fail("Wrong OTP, please try again");
        otps.remove(param("mobile"));
        return ok("OTP verified");
    }

    private JSONObject resendOtp() throws JSONException {
        for (JSONObject s : rows("students")) {
            if (s.getString("mobile").equals(param("mobile"))
                    && (param("empusername").isEmpty() || s.getString("scholarno").equalsIgnoreCase(param("empusername")))) {
                return ok("OTP sent again to your mobile number ending " + tail(param("mobile"))).put("otp", newOtp(param("mobile")));
            }
        }
        return fail("This mobile number is not registered");
    }

    private String newOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        return otp;
    }

    private static String tail(String mobile) {
        return mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile;
    }

    private JSONObject loginIssue() throws JSONException {
        if (param("mobile").isEmpty() || param("reason").isEmpty()) return fail("Please give your mobile number and the problem");
        return ok("Your request has been sent to the school (ticket " + nextId() + ")");
    }

    // ---- children and profile ----

    private JSONObject children() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : rows("students")) {
            if (s.getString("mobile").equals(param("mobno"))) {
                out.add(copy(s, "studentid", "stufirstname", "scholarno", "mediapath", "classid", "sectionid")
                        .put("classname", className(s)).put("sectionname", section(s).getString("sectionname")));
            }
        }
        return out.isEmpty() ? fail("No child is registered with this mobile number") : list(out);
    }

    private JSONObject studentDetail() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        JSONObject parent = find("parents", "mobile", s.getString("mobile"));
        JSONObject section = section(s);
        JSONObject detail = copy(s, "studentid", "stufirstname", "scholarno", "dob", "bloodgroupname", "classid", "sectionid",
                "routename", "vehiclename", "picktime", "droptime", "stopname", "drivermo", "bankacno", "bankbranch",
                "bankifsccode", "bankname", "sssmid", "mediaid", "mediapath");
        for (String k : new String[] {"fathername", "fathermobno", "mothername", "mothermobno", "address"}) {
            detail.put(k, parent == null ? "" : parent.optString(k));
        }
        detail.put("classname", className(s)).put("sectionname", section.getString("sectionname"))
                .put("staffid", section.getString("staffid")).put("stafffirstname", staffName(section.getString("staffid")))
                .put("perentimg", parent == null ? new JSONArray() : new JSONArray(parent.getJSONArray("perentimg").toString()));
        return list(List.of(detail));
    }

    private JSONObject childPhoto() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        String path = store("upload/student/" + s.getString("studentid"));
        if (path == null) return fail("The photo could not be read");
        return photoSaved(s, path);
    }

    private JSONObject parentPhoto() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        String tag = param("imgtag");
        if (!tag.equals("fatherpic") && !tag.equals("motherpic")) return fail("Unknown photo \"" + tag + "\"");
        String path = store("upload/parent/" + s.getString("mobile") + "-" + tag);
        if (path == null) return fail("The photo could not be read");
        JSONArray pics = find("parents", "mobile", s.getString("mobile")).getJSONArray("perentimg");
        JSONObject pic = null;
        for (int i = 0; i < pics.length(); i++) {
            if (pics.getJSONObject(i).getString("formelementid").equals(tag)) pic = pics.getJSONObject(i);
        }
        if (pic == null) pics.put(pic = new JSONObject().put("formelementid", tag));
        return photoSaved(pic, path);
    }

    /** The stored photo's path goes on its row, under the media id the app sent or a new one. */
    private JSONObject photoSaved(JSONObject row, String path) throws JSONException {
        String mediaId = isNew(param("mediaid")) ? nextId() : param("mediaid");
        row.put("mediapath", path).put("mediaid", mediaId);
        return ok("Photo updated").put("mediapath", path).put("mediaid", mediaId);
    }

    private static boolean isNew(String mediaId) {
        return mediaId.isEmpty() || mediaId.equals("NEW") || mediaId.equals("null");
    }

    /** Decodes the Base64 "img" and keeps it under prefix-N.jpg/.png; null when there is nothing to read. */
    private String store(String prefix) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(param("img"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String type = contentType(bytes);
        if (!type.startsWith("image/")) return null;
        String path = prefix + "-" + nextId() + (type.equals("image/png") ? ".png" : ".jpg");
        uploads.put(path, bytes);
        return path;
    }

    private JSONObject bank() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        s.put("bankname", param("bank")).put("bankbranch", param("branch")).put("bankacno", param("accno"))
                .put("bankifsccode", param("ifsc")).put("sssmid", param("sssmid"));
        return ok("Bank details updated");
    }

    // ---- attendance ----

    private JSONObject attendance() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        YearMonth month;
        try {
            month = YearMonth.of(num(param("year"), today.getYear()), num(param("monthno"), today.getMonthValue()));
        } catch (RuntimeException e) {
            return fail("Wrong month");
        }
        LocalDate first = max(month.atDay(1), date(seed.getString("attendancefrom")));
        LocalDate last = month.atEndOfMonth().isAfter(today) ? today : month.atEndOfMonth();
        List<String> absent = strings(s.getJSONArray("absent"));
        JSONArray days = new JSONArray();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            int weekDay = d.getDayOfWeek().getValue() % 7; // Sunday, the week off, is 0
            String mark = weekDay == 0 || holidayOn(d, s.getString("classid")) ? "H"
                    : onLeave(s.getString("studentid"), d) ? "L" : absent.contains(iso(d)) ? "A" : "P";
            days.put(new JSONObject().put("date", iso(d)).put("attendance", mark).put("weekDay", String.valueOf(weekDay)));
        }
        return ok(days.length() + " days").put("date", days);
    }

    private boolean holidayOn(LocalDate d, String classId) throws JSONException {
        for (JSONObject h : rows("holidays")) {
            if (forClass(h, classId) && !d.isBefore(date(h.getString("fromdate"))) && !d.isAfter(date(h.getString("todate")))) return true;
        }
        return false;
    }

    private boolean onLeave(String studentId, LocalDate d) throws JSONException {
        for (JSONObject l : rows("leaves")) {
            if (l.getString("studentid").equals(studentId) && l.getString("status").equals("1")
                    && !d.isBefore(date(l.getString("fromdate"))) && !d.isAfter(date(l.getString("todate")))) return true;
        }
        return false;
    }

    // ---- homework, lessons, subjects ----

    private JSONObject homework() throws JSONException {
        String classId = classId(), sectionId = orStudent("sectionid");
        int month = num(param("monthno"), today.getMonthValue()), year = num(param("year"), today.getYear());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : rows("homework")) {
            LocalDate given = date(h.getString("assing_date"));
            if (h.getString("classid").equals(classId) && h.getString("sectionid").equals(sectionId)
                    && given.getMonthValue() == month && given.getYear() == year) {
                JSONObject subject = find("subjects", "subjectid", h.getString("subjectid"));
                out.add(copy(h, "homeworkid", "homeworkname", "subjectid", "description", "assing_date", "due_date")
                        .put("subjectname", subject.getString("subjectname")).put("staffname", staffName(subject.getString("staffid")))
                        .put("img", h.getJSONArray("img")));
            }
        }
        return list(sorted(out, "assing_date", true));
    }

    private JSONObject lessons() throws JSONException {
        String subject = param("subid"), search = param("search").toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : rows("lessons")) {
            JSONObject s = find("subjects", "subjectid", l.getString("subjectid"));
            JSONObject row = copy(l, "lessionid", "lessionname", "subjectid", "description", "youtubelink", "assing_date")
                    .put("subjectname", s.getString("subjectname")).put("classname1", className(l))
                    .put("sectionname", section(l).getString("sectionname"))
                    .put("img", l.getString("img").isEmpty() ? "" : "http://lessons.example/" + l.getString("img"));
            if ((param("classid").isEmpty() || l.getString("classid").equals(param("classid")))
                    && (param("sectionid").isEmpty() || l.getString("sectionid").equals(param("sectionid")))
                    && (subject.isEmpty() || subject.equals("0") || l.getString("subjectid").equals(subject))
                    && (row.getString("lessionname") + " " + row.getString("description") + " " + row.getString("subjectname"))
                            .toLowerCase().contains(search)) {
                out.add(row);
            }
        }
        return list(page(sorted(out, "assing_date", true)));
    }

    private JSONObject subjects() throws JSONException {
        String classId = classId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : rows("subjects")) {
            if (s.getString("classid").equals(classId)) {
                out.add(copy(s, "subjectid", "subjectname", "staffid").put("stafffirstname", staffName(s.getString("staffid"))));
            }
        }
        return list(out);
    }

    private JSONObject liveLectures(boolean upcoming) throws JSONException {
        LocalDate from = date(param("fromdate"));
        if (from == null) from = today;
        LocalDateTime now = LocalDateTime.now();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : rows("livelectures")) {
            LocalDate day = date(l.getString("date"));
            boolean inRange = upcoming ? !day.isBefore(from) && !day.isBefore(today) : !day.isAfter(from) && !day.isAfter(today);
            if (!inRange || !l.getString("classid").equals(param("classid")) || !l.getString("sectionid").equals(param("sectionid"))) continue;
            LocalDateTime start = LocalDateTime.of(day, LocalTime.parse(l.getString("intime")));
            String state = now.isBefore(start) ? "0" : now.isBefore(start.plusMinutes(num(l.getString("duration"), 0))) ? "1" : "2";
            JSONObject section = section(l);
            out.add(copy(l, "lectureid", "staffid", "subjectid", "topic", "lecturetypename", "date", "intime", "duration", "lecturecode")
                    .put("stafffirstname", staffName(l.getString("staffid")))
                    .put("subname", find("subjects", "subjectid", l.getString("subjectid")).getString("subjectname"))
                    .put("lecturefor", "Class " + className(l) + " - " + section.getString("sectionname"))
                    .put("lecstatus", state).put("lecisclosed", state.equals("2") ? "1" : "0"));
        }
        return list(sorted(out, o -> o.optString("date") + " " + o.optString("intime"), !upcoming));
    }

    // ---- feedback ----

    private JSONObject feedback() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        if (find("feedcats", "feedcatid", param("feedcatid")) == null) return fail("Please select a feedback type");
        if (param("feeddesc").isEmpty()) return fail("Please write your feedback");
        seed.getJSONArray("feedbacks").put(new JSONObject().put("feedbackid", nextId()).put("studentid", s.getString("studentid"))
                .put("feedcatid", param("feedcatid")).put("feeddesc", param("feeddesc")).put("feeddate", iso(today))
                .put("STATUS", "PENDING").put("remark", "").put("parentmobileno", param("parentmobileno")));
        return ok("Thank you, your feedback has been sent");
    }

    private JSONObject feedbackHistory() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : rows("feedbacks")) {
            if (f.getString("studentid").equals(studentId())) {
                out.add(copy(f, "feedbackid", "feedcatid", "feeddesc", "feeddate", "STATUS", "remark")
                        .put("feedcatname", find("feedcats", "feedcatid", f.getString("feedcatid")).getString("feedcatname")));
            }
        }
        return list(sorted(out, "feeddate", true));
    }

    // ---- events, holidays, galleries, documents, downloads, circulars, notifications ----

    private JSONObject events() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : rows("events")) {
            String audience = e.getString("eventfor");
            if (param("eventfor").isEmpty() || audience.equals("ALL") || audience.equalsIgnoreCase(param("eventfor"))) {
                out.add(copy(e, "eventid", "eventname", "eventdesc", "eventdate", "eventfor").put("img", e.getJSONArray("img")));
            }
        }
        int total = out.size();
        return list(page(sorted(out, "eventdate", true))).put("total", String.valueOf(total));
    }

    private JSONObject holidays() throws JSONException {
        boolean upcoming = param("type").equals("upcoming");
        if (!upcoming && !param("type").equals("past")) return fail("Unknown holiday type \"" + param("type") + "\"");
        String classId = classId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : rows("holidays")) {
            LocalDate from = date(h.getString("fromdate")), to = date(h.getString("todate"));
            if (forClass(h, classId) && to.isBefore(today) != upcoming) {
                out.add(copy(h, "holidayid", "holidayname", "discription", "fromdate", "todate", "mediapath")
                        .put("DATEDIFF", String.valueOf(ChronoUnit.DAYS.between(from, to))));
            }
        }
        return list(sorted(out, "fromdate", !upcoming));
    }

    private JSONObject galleries() throws JSONException {
        String classId = classId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : rows("galleries")) {
            JSONArray images = g.getJSONArray("images");
            if (forClass(g, classId)) {
                out.add(copy(g, "galleryid", "galleryname").put("count", String.valueOf(images.length()))
                        .put("galleryimg", images.length() == 0 ? "" : "http://school.example/" + images.getString(0)));
            }
        }
        return list(out);
    }

    private JSONObject galleryImages() throws JSONException {
        JSONObject g = find("galleries", "galleryid", param("galleryid"));
        List<JSONObject> out = new ArrayList<>();
        for (String image : g == null ? List.<String>of() : strings(g.getJSONArray("images"))) {
            out.add(new JSONObject().put("galleryimg", "http://school.example/" + image));
        }
        return list(out);
    }

    private JSONObject documents() throws JSONException {
        JSONObject s = student();
        return list(s == null ? List.of() : copies(objects(s.getJSONArray("documents")), "docid", "docname", "docstatus"));
    }

    private JSONObject downloads() throws JSONException {
        String classId = classId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : rows("downloads")) {
            if (forClass(d, classId)) {
                out.add(copy(d, "downloadid", "downloadname").put("pdflink", "http://school.example/" + d.getString("pdflink")));
            }
        }
        return list(out);
    }

    private JSONObject circulars() throws JSONException {
        String classId = classId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : rows("circulars")) {
            if ((param("ssessionid").isEmpty() || c.getString("ssessionid").equals(param("ssessionid"))) && forClass(c, classId)) {
                out.add(copy(c, "circularid", "ssessionid", "circulardate", "circularname", "circularpdf")
                        .put("ssessionname", find("sessions", "ssessionid", c.getString("ssessionid")).getString("ssessionname")));
            }
        }
        return list(sorted(out, "circulardate", true));
    }

    private JSONObject notifications() throws JSONException {
        String studentId = studentId(), classId = classId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : rows("notifications")) {
            String to = n.getString("studentid");
            if (to.equals(studentId) || to.isEmpty() && forClass(n, classId)) {
                out.add(copy(n, "notificationid", "msg", "add_date", "mediapath", "nottype"));
            }
        }
        return list(sorted(out, "add_date", true));
    }

    // ---- leave ----

    private JSONObject leave() throws JSONException {
        String type = param("actiontype").toUpperCase();
        if (type.equals("LEAVECAT")) return list(copies(rows("leavetypes"), "leavetypeid", "leavetypename"));
        if (type.equals("LIST")) return leaves();
        if (!type.equals("ADD") && !type.equals("UPDATE") && !type.equals("DELETE")) return fail("Unknown leave action \"" + param("actiontype") + "\"");
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        JSONObject leave = null;
        if (!type.equals("ADD")) {
            leave = find("leaves", "leaveid", param("leaveid"));
            if (leave == null || !leave.getString("studentid").equals(s.getString("studentid"))) return fail("Leave not found");
            if (!leave.getString("status").equals("0")) return fail("Only a pending leave can be changed");
        }
        if (type.equals("DELETE")) {
            JSONArray all = seed.getJSONArray("leaves");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == leave) all.remove(i);
            }
            return ok("Leave deleted");
        }
        LocalDate from = date(param("fromdate")), to = date(param("todate"));
        if (from == null || to == null) return fail("Please choose the from and to dates");
        if (to.isBefore(from)) return fail("The to date is before the from date");
        if (find("leavetypes", "leavetypeid", param("leavetypeid")) == null) return fail("Please select a leave type");
        if (param("reason").isEmpty()) return fail("Please write the reason");
        if (leave == null) {
            seed.getJSONArray("leaves").put(leave = new JSONObject().put("leaveid", nextId()).put("studentid", s.getString("studentid"))
                    .put("status", "0").put("rejectreason", ""));
        }
        leave.put("leavetypeid", param("leavetypeid")).put("fromdate", iso(from)).put("todate", iso(to)).put("reason", param("reason"))
                .put("teacherid", teacherId(s))
                .put("parentmobileno", param("parentmobileno"));
        long days = ChronoUnit.DAYS.between(from, to) + 1;
        return ok(type.equals("ADD") ? "Leave applied for " + days + (days == 1 ? " day" : " days") : "Leave updated")
                .put("leaveid", leave.getString("leaveid"));
    }

    private JSONObject leaves() throws JSONException {
        JSONObject s = student();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : rows("leaves")) {
            if (s != null && l.getString("studentid").equals(s.getString("studentid"))) {
                LocalDate from = date(l.getString("fromdate")), to = date(l.getString("todate"));
                out.add(copy(l, "leaveid", "leavetypeid", "teacherid", "fromdate", "todate", "reason", "status", "rejectreason")
                        .put("leavetypename", find("leavetypes", "leavetypeid", l.getString("leavetypeid")).getString("leavetypename"))
                        .put("stufirstname", s.getString("stufirstname"))
                        .put("days", String.valueOf(ChronoUnit.DAYS.between(from, to) + 1)));
            }
        }
        return list(sorted(out, "fromdate", true));
    }

    // ---- pickups and tracking ----

    private JSONObject pickups() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : rows("pickups")) {
            if (p.getString("studentid").equals(studentId())) {
                out.add(copy(p, "pickupid", "studentid", "teacherid", "name", "relation", "reason", "date", "time", "mediapath", "reqstatus"));
            }
        }
        return list(sorted(out, "date", true));
    }

    private JSONObject pickupRequest() throws JSONException {
        JSONObject s = student();
        if (s == null) return fail("Student not found");
        if (param("name").isEmpty()) return fail("Please enter the name of the person");
        LocalDate day = date(param("date"));
        if (day == null) return fail("Please choose the date");
        String photo = "";
        if (!param("img").isEmpty() && (photo = store("upload/pickup/" + s.getString("studentid"))) == null) return fail("The photo could not be read");
        seed.getJSONArray("pickups").put(new JSONObject().put("pickupid", nextId()).put("studentid", s.getString("studentid"))
                .put("teacherid", teacherId(s))
                .put("name", param("name")).put("relation", param("relation")).put("reason", param("reason")).put("date", iso(day))
                .put("time", param("time")).put("mediapath", photo).put("reqstatus", "NEW"));
        return ok("Pickup request sent");
    }

    private JSONObject pickupStatus() throws JSONException {
        JSONObject p = find("pickups", "pickupid", param("pickupid"));
        if (p == null) return fail("Pickup request not found");
        String current = p.getString("reqstatus"), wanted = param("reqstatus");
        if (wanted.equals("CANCEL") && current.equals("NEW") || wanted.equals("REACHED") && current.equals("LEFT SCHOOL")) {
            p.put("reqstatus", wanted);
            return ok(wanted.equals("CANCEL") ? "Pickup request cancelled" : "Marked as reached home");
        }
        return fail("This request is " + current + " and can't be set to " + wanted);
    }

    private JSONObject track(String action) throws JSONException {
        return ok(action.equals("track") ? "Location saved: " + param("lat") + ", " + param("lng") + ", battery " + param("bat_level") : "Attendance saved");
    }

    // ---- lookups ----

    private String param(String key) {
        String v = request.get(key);
        return v == null ? "" : v.trim();
    }

    private String studentId() {
        return param("studentid").isEmpty() ? param("stdid") : param("studentid");
    }

    private JSONObject student() throws JSONException {
        return find("students", "studentid", studentId());
    }

    /** The request's value for key, else the one of the student it names. */
    private String orStudent(String key) throws JSONException {
        JSONObject s = student();
        return !param(key).isEmpty() || s == null ? param(key) : s.getString(key);
    }

    private String classId() throws JSONException {
        return orStudent("classid");
    }

    private JSONObject section(JSONObject s) throws JSONException {
        return find("sections", "sectionid", s.getString("sectionid"));
    }

    /** The teacher the app names, else the class teacher of the student's section. */
    private String teacherId(JSONObject s) throws JSONException {
        return param("teacherid").isEmpty() ? section(s).getString("staffid") : param("teacherid");
    }

    private String className(JSONObject row) throws JSONException {
        return find("classes", "classid", row.getString("classid")).getString("classname");
    }

    private String staffName(String staffId) throws JSONException {
        JSONObject staff = find("staff", "staffid", staffId);
        return staff == null ? "" : staff.getString("stafffirstname");
    }

    /** Rows without a class are for every class; a request naming no class sees them all. */
    private static boolean forClass(JSONObject row, String classId) {
        return classId.isEmpty() || row.optString("classid").isEmpty() || row.optString("classid").equals(classId);
    }

    private List<JSONObject> rows(String name) throws JSONException {
        return objects(seed.getJSONArray(name));
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject row : rows(name)) {
            if (row.optString(key).equals(value)) return row;
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /** A new object with these keys of row, each present ("" when the row lacks it). */
    private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, row.optString(k));
        return out;
    }

    private static List<JSONObject> copies(List<JSONObject> rows, String... keys) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) out.add(copy(row, keys));
        return out;
    }

    /** Sorted by key; newest first also puts the later-added of equal keys first. */
    private static List<JSONObject> sorted(List<JSONObject> rows, String key, boolean newestFirst) {
        return sorted(rows, o -> o.optString(key), newestFirst);
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, Function<JSONObject, String> key, boolean newestFirst) {
        Comparator<JSONObject> order = Comparator.comparing(key);
        if (newestFirst) Collections.reverse(rows);
        rows.sort(newestFirst ? order.reversed() : order);
        return rows;
    }

    /** The page the request asks for: "from" is the first index, "to" the page size. */
    private List<JSONObject> page(List<JSONObject> rows) {
        int from = Math.min(Math.max(num(param("from"), 0), 0), rows.size());
        return rows.subList(from, Math.min(from + Math.max(num(param("to"), 10), 0), rows.size()));
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), LOOSE_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String iso(LocalDate d) {
        return d.toString();
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return b != null && b.isAfter(a) ? b : a;
    }

    /** Replaces every offset-notation string of the seed by its date or time. */
    private Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) o.put(names.getString(i), resolve(o.get(names.getString(i))));
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, resolve(a.get(i)));
        } else if (value instanceof String) {
            String s = (String) value;
            Matcher m;
            if ((m = DAY.matcher(s)).matches()) return iso(today.plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))));
            if ((m = MONTH.matcher(s)).matches()) {
                YearMonth month = YearMonth.from(today).plusMonths(m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
                return iso(month.atDay(Math.min(Integer.parseInt(m.group(2)), month.lengthOfMonth())));
            }
            if ((m = NOW.matcher(s)).matches()) {
                return LocalTime.now().plusMinutes(Long.parseLong(m.group(1))).truncatedTo(ChronoUnit.SECONDS)
                        .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            }
        }
        return value;
    }

    // ---- answers ----

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", "Success").put("msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "failed").put("msg", msg);
    }

    private static JSONObject failQuietly(String msg) {
        try {
            return fail(msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject list(List<JSONObject> data) throws JSONException {
        return ok(data.isEmpty() ? "Data Not Found" : data.size() + " found").put("data", new JSONArray(data));
    }

    /** homeworkview_1 and onlinelession answer "Status" with a capital S. */
    private static JSONObject capital(JSONObject answer) throws JSONException {
        return answer.put("Status", answer.remove("status"));
    }
}
