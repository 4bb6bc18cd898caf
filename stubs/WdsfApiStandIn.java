/*
 * Stand-in for the WDSF web API (https://services.worlddancesport.org/api/1/), a server that can't be
 * had here. It serves, over HTTPS, the XML the app's parsers read, computed from the request and the
 * data file stubs/wdsf-api-data.txt (dates kept there as day offsets from today).
 *
 * JDK only, run in source-launch mode:
 *   java stubs/WdsfApiStandIn.java [keystore [password [port [data file [address]]]]]
 * or with the system properties wdsf.keystore, wdsf.storepass, wdsf.port, wdsf.data and wdsf.host. Defaults:
 * target/stub/wdsf.p12 (made by stubs/make-cert.sh), changeit, 443, stubs/wdsf-api-data.txt, 127.0.0.1.
 * The Authorization header must equal the environment variable WDSF_API_AUTH ("" when unset), or 401.
 * Prints one line containing "listening" once it listens; SIGTERM stops it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WdsfApiStandIn {
    static final String API = "https://services.worlddancesport.org/api/1/";
    static final String REL = "http://services.worlddancesport.org/rel/";
    static final String NS = " xmlns=\"http://services.worlddancesport.org/api\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"";
    static final DateTimeFormatter SLASHES = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    record Age(String name, int from, int to, String allowed, String divisions) {}
    record Person(String min, String name, String surname, String sex, String nationality, String country,
                  String ageGroup, String yearOfBirth, String nationalReference) {
        String fullName() { return name + " " + surname; }
    }
    record Licence(String min, String type, String status, String division, int expiresOn, String grade, String disciplines) {}
    record Couple(String id, String man, String woman, String country, String division, String ageGroup, String status) {}
    record Ranked(String coupleId, String discipline, int points) {}
    record Comp(String id, String type, String location, String country, int offset, String ageGroup,
                String discipline, String division, String status, String coefficient, String eventId, String groupId) {
        LocalDate date() { return LocalDate.now().plusDays(offset); }
    }
    record Part(String id, String coupleId, String competitionId, String number, String status, String basepoints, String rank) {}

    static final List<Age> ages = new ArrayList<>();
    static final Map<String, Person> persons = new LinkedHashMap<>();
    static final List<Licence> licences = new ArrayList<>();
    static final Map<String, Couple> couples = new LinkedHashMap<>();
    static final List<Ranked> ranking = new ArrayList<>();
    static final Map<String, Comp> competitions = new LinkedHashMap<>();
    static final Map<String, Part> participants = new LinkedHashMap<>();
    static String auth;

    public static void main(String[] args) throws Exception {
        String keystore = arg(args, 0, "wdsf.keystore", "target/stub/wdsf.p12");
        char[] password = arg(args, 1, "wdsf.storepass", "changeit").toCharArray();
        int port = Integer.parseInt(arg(args, 2, "wdsf.port", "443"));
        load(Path.of(arg(args, 3, "wdsf.data", "stubs/wdsf-api-data.txt")));
        String host = arg(args, 4, "wdsf.host", "127.0.0.1");
        auth = Objects.requireNonNullElse(System.getenv("WDSF_API_AUTH"), "");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/1/", WdsfApiStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("WDSF API stand-in listening on https://" + host + ":" + port + "/api/1/");
    }

    static String arg(String[] args, int i, String property, String otherwise) {
        return args.length > i ? args[i] : System.getProperty(property, otherwise);
    }

    static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "age" -> ages.add(new Age(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4], f[5]));
                case "person" -> persons.put(f[1], new Person(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]));
                case "licence" -> licences.add(new Licence(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), f[6], f[7]));
                case "couple" -> couples.put(f[1], new Couple(f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
                case "ranking" -> ranking.add(new Ranked(f[1], f[2], Integer.parseInt(f[3])));
                case "competition" -> competitions.put(f[1], new Comp(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]),
                        f[6], f[7], f[8], f[9], f[10], f[11], f[12]));
                case "participant" -> participants.put(f[1], new Part(f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
                default -> throw new IOException("Unknown record: " + line);
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        String given = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Authorization"), "");
        if (!given.equals(auth)) {
            code = 401;
            body = "<error>Unauthorized</error>";
        } else {
            try {
                String path = exchange.getRequestURI().getRawPath().substring("/api/1/".length());
                body = answer(path, query(exchange.getRequestURI().getRawQuery()));
                if (body == null) {
                    code = 404;
                    body = "<error>Not found</error>";
                }
            } catch (RuntimeException e) {
                code = 400;
                body = "<error>" + esc(String.valueOf(e.getMessage())) + "</error>";
            }
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, names in lower case, values decoded. */
    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(decode(pair.substring(0, eq)).toLowerCase(), decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /**
     * The JDK server has already refused (400) a request whose URI holds a '%' not followed by two hex
     * digits, so every escape here is well formed; "%25" gives "%", which filters take as "any".
     */
    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The XML answer for a path below /api/1/, or null when there is no such resource. */
    static String answer(String path, Map<String, String> q) {
        String[] parts = path.split("/", 2);
        String id = parts.length > 1 ? decode(parts[1]) : "";
        switch (parts[0]) {
            case "competition":
                if (id.isEmpty()) return competitionList(q);
                return competitions.containsKey(id) ? competition(competitions.get(id)) : null;
            case "ranking":
                return id.isEmpty() ? ranking(q) : null;
            case "couple":
                if (id.isEmpty()) return coupleSearch(q);
                if (!couples.containsKey(id)) return null;
                StringBuilder one = new StringBuilder();
                couple(one, couples.get(id), NS);
                return one.toString();
            case "participant":
                if (id.isEmpty()) return participantList(q);
                if (!participants.containsKey(id)) return null;
                StringBuilder p = new StringBuilder();
                participant(p, participants.get(id), NS);
                return p.toString();
            case "person":
                if (id.isEmpty()) return personSearch(q);
                return persons.containsKey(id) ? person(persons.get(id)) : null;
            case "age":
                return id.isEmpty() ? ageList() : null;
            default:
                return null;
        }
    }

    static String competitionList(Map<String, String> q) {
        LocalDate from = date(q.get("from"), LocalDate.MIN), to = date(q.get("to"), LocalDate.MAX);
        StringBuilder sb = new StringBuilder("<competitions" + NS + ">");
        for (Comp c : competitions.values()) {
            if (c.date().isBefore(from) || c.date().isAfter(to)) continue;
            sb.append("<competition>");
            link(sb, "competition", "competition/" + c.id());
            el(sb, "id", c.id());
            el(sb, "name", c.type() + " " + c.ageGroup() + " " + c.discipline() + " - " + c.location() + " - "
                    + c.country() + " - " + c.date().format(SLASHES));
            el(sb, "lastmodifiedDate", modified(c));
            sb.append("</competition>");
        }
        return sb.append("</competitions>").toString();
    }

    static LocalDate date(String value, LocalDate otherwise) {
        return value == null || value.isBlank() ? otherwise : LocalDate.parse(value.trim().replace('/', '-'));
    }

    /** A day after the competition, or yesterday for one still to come. */
    static String modified(Comp c) {
        LocalDate day = c.date().plusDays(1);
        return (day.isAfter(LocalDate.now()) ? LocalDate.now().minusDays(1) : day) + "T10:00:00";
    }

    static String competition(Comp c) {
        StringBuilder sb = new StringBuilder("<competition" + NS + ">");
        link(sb, "competition/participants", "participant?competitionId=" + c.id());
        el(sb, "id", c.id());
        el(sb, "location", c.location());
        el(sb, "country", c.country());
        el(sb, "type", c.type());
        el(sb, "date", c.date().toString());
        el(sb, "age", c.ageGroup());
        el(sb, "discipline", c.discipline());
        el(sb, "division", c.division());
        el(sb, "status", c.status());
        el(sb, "coefficient", c.coefficient());
        el(sb, "lastmodifiedDate", modified(c));
        el(sb, "eventId", c.eventId());
        el(sb, "groupId", c.groupId());
        return sb.append("</competition>").toString();
    }

    /** True when the filter value is absent, "All" or "%", or equals the value. */
    static boolean any(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals("%") || filter.equalsIgnoreCase("All")
                || filter.equalsIgnoreCase(value);
    }

    /** Rank within the couple's age group, division and discipline: 1 + the number with more points. */
    static int rank(Ranked r) {
        Couple c = couples.get(r.coupleId());
        return 1 + (int) ranking.stream().filter(o -> o.discipline().equals(r.discipline()) && o.points() > r.points()
                && couples.get(o.coupleId()).ageGroup().equals(c.ageGroup())
                && couples.get(o.coupleId()).division().equals(c.division())).count();
    }

    static String ranking(Map<String, String> q) {
        StringBuilder sb = new StringBuilder("<ranking" + NS + ">");
        ranking.stream().filter(r -> any(q.get("agegroup"), couples.get(r.coupleId()).ageGroup())
                        && any(q.get("discipline"), r.discipline())
                        && any(q.get("division"), couples.get(r.coupleId()).division()))
                .sorted(Comparator.comparingInt(WdsfApiStandIn::rank).thenComparing(r -> -r.points()))
                .forEach(r -> {
                    Couple c = couples.get(r.coupleId());
                    sb.append("<rank>");
                    link(sb, "couple", "couple/" + c.id());
                    link(sb, "couple/man", "person/" + c.man());
                    link(sb, "couple/woman", "person/" + c.woman());
                    el(sb, "coupleId", c.id());
                    el(sb, "name", name(c));
                    el(sb, "country", c.country());
                    el(sb, "rank", String.valueOf(rank(r)));
                    el(sb, "points", String.valueOf(r.points()));
                    sb.append("</rank>");
                });
        return sb.append("</ranking>").toString();
    }

    static String name(Couple c) {
        return persons.get(c.man()).fullName() + " - " + persons.get(c.woman()).fullName();
    }

    /** The man and woman elements follow the links, so the couple parser keeps their plain MINs. */
    static void couple(StringBuilder sb, Couple c, String ns) {
        sb.append("<couple").append(ns).append(">");
        link(sb, "couple/man", "person/" + c.man());
        link(sb, "couple/woman", "person/" + c.woman());
        el(sb, "id", c.id());
        el(sb, "name", name(c));
        el(sb, "country", c.country());
        el(sb, "age", c.ageGroup());
        el(sb, "division", c.division());
        el(sb, "status", c.status());
        el(sb, "man", c.man());
        el(sb, "woman", c.woman());
        sb.append("</couple>");
    }

    /** Every name term starts a word of the couple name; age group in the list; same division. */
    static String coupleSearch(Map<String, String> q) {
        List<String> ageGroups = q.get("agegroup") == null ? null
                : Arrays.stream(q.get("agegroup").split(",")).map(String::trim).toList();
        StringBuilder sb = new StringBuilder("<couples" + NS + ">");
        for (Couple c : couples.values()) {
            List<String> words = Arrays.stream(name(c).toLowerCase().split("[^\\p{L}\\p{N}]+")).toList();
            boolean named = Arrays.stream(q.getOrDefault("name", "").toLowerCase().split(",")).map(String::trim)
                    .allMatch(t -> t.isEmpty() || words.stream().anyMatch(w -> w.startsWith(t)));
            boolean aged = ageGroups == null || ageGroups.stream().anyMatch(a -> any(a, c.ageGroup()));
            if (named && aged && any(q.get("division"), c.division())) couple(sb, c, "");
        }
        return sb.append("</couples>").toString();
    }

    static void participant(StringBuilder sb, Part p, String ns) {
        Couple c = couples.get(p.coupleId());
        sb.append("<participant").append(ns).append(">");
        link(sb, "participant/competition", "competition/" + p.competitionId());
        el(sb, "id", p.id());
        el(sb, "number", p.number());
        el(sb, "status", p.status());
        el(sb, "basepoints", p.basepoints());
        el(sb, "rank", p.rank());
        el(sb, "competitionId", p.competitionId());
        el(sb, "coupleId", c.id());
        el(sb, "name", name(c));
        el(sb, "country", c.country());
        sb.append("</participant>");
    }

    static String participantList(Map<String, String> q) {
        StringBuilder sb = new StringBuilder("<participants" + NS + ">");
        for (Part p : participants.values()) {
            if (p.coupleId().equals(q.get("coupleid"))) participant(sb, p, "");
        }
        return sb.append("</participants>").toString();
    }

    /** The person's active couple (or the first one), null when the person dances in none. */
    static Couple coupleOf(String min) {
        return couples.values().stream().filter(c -> c.man().equals(min) || c.woman().equals(min))
                .min(Comparator.comparing(c -> !c.status().equals("Active"))).orElse(null);
    }

    static Person partnerOf(Couple c, String min) {
        return c == null ? null : persons.get(c.man().equals(min) ? c.woman() : c.man());
    }

    /** Each comma term is a MIN, matched exactly or as its end. */
    static String personSearch(Map<String, String> q) {
        List<String> terms = Arrays.stream(q.getOrDefault("min", "").split(",")).map(String::trim)
                .filter(t -> !t.isEmpty()).toList();
        StringBuilder sb = new StringBuilder("<persons" + NS + ">");
        for (Person p : persons.values()) {
            if (terms.stream().noneMatch(t -> p.min().endsWith(t))) continue;
            Couple c = coupleOf(p.min());
            Person partner = partnerOf(c, p.min());
            sb.append("<person>");
            el(sb, "id", p.min());
            el(sb, "name", p.fullName());
            el(sb, "sex", p.sex());
            el(sb, "country", p.country());
            el(sb, "ageGroup", p.ageGroup());
            el(sb, "activePartner", partner == null ? "" : partner.fullName());
            el(sb, "activeCoupleId", c == null ? "" : c.id());
            el(sb, "activeCoupleAgeGroup", c == null ? "" : c.ageGroup());
            sb.append("</person>");
        }
        return sb.append("</persons>").toString();
    }

    static String person(Person p) {
        StringBuilder sb = new StringBuilder("<person" + NS + ">");
        Person partner = partnerOf(coupleOf(p.min()), p.min());
        if (partner != null) link(sb, "person/partner", "person/" + partner.min());
        el(sb, "id", p.min());
        el(sb, "name", p.name());
        el(sb, "surname", p.surname());
        el(sb, "sex", p.sex());
        el(sb, "nationality", p.nationality());
        el(sb, "country", p.country());
        el(sb, "ageGroup", p.ageGroup());
        el(sb, "yearOfBirth", p.yearOfBirth());
        el(sb, "nationalReference", p.nationalReference());
        sb.append("<licenses>");
        for (Licence l : licences) {
            if (!l.min().equals(p.min())) continue;
            sb.append("<license>");
            el(sb, "type", l.type());
            el(sb, "status", l.status());
            el(sb, "division", l.division());
            el(sb, "expiresOn", LocalDate.now().plusDays(l.expiresOn()).toString());
            el(sb, "grade", l.grade());
            sb.append("<disciplines>");
            for (String d : l.disciplines().split(";")) el(sb, "string", d);
            sb.append("</disciplines></license>");
        }
        return sb.append("</licenses></person>").toString();
    }

    /** Birth dates follow from the ages reached in the current year. */
    static String ageList() {
        int year = LocalDate.now().getYear();
        StringBuilder sb = new StringBuilder("<ages" + NS + ">");
        for (Age a : ages) {
            sb.append("<age>");
            el(sb, "name", a.name());
            el(sb, "fromAge", String.valueOf(a.from()));
            el(sb, "toAge", String.valueOf(a.to()));
            el(sb, "minBirthdate", (year - a.to()) + "-01-01");
            el(sb, "maxBirthdate", (year - a.from()) + "-12-31");
            sb.append("<allowedToDanceIn>");
            for (String allowed : a.allowed().split(";")) if (!allowed.isEmpty()) el(sb, "age", allowed);
            sb.append("</allowedToDanceIn>");
            for (String division : a.divisions().split(";")) el(sb, "divisions", division);
            sb.append("</age>");
        }
        return sb.append("</ages>").toString();
    }

    static void link(StringBuilder sb, String rel, String path) {
        sb.append("<link rel=\"").append(REL).append(rel).append("\" xlink:href=\"").append(esc(API + path)).append("\"/>");
    }

    static void el(StringBuilder sb, String name, String text) {
        sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
