/*
 * Stand-in for the travel API server that the app talks to (ApiClient.baseUrl), which can't be
 * reached here. It listens on a loopback port and computes every reply from the request and
 * travel-data.json beside it: stations, static data, a week's timetable with prices, and the
 * users it learns at run time. Run it alone with
 *   mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test
 *       -Dexec.mainClass=travelapi.TravelApiServer -Dexec.args=8080
 */
package travelapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TravelApiServer {
    static final String PREFIX = "/api/mobile/v2/";
    static final String[] LANGUAGES = {"en", "hr", "de", "it", "fr"};

    final JsonObject data;
    final String apiSecret;
    final Set<String> apiTokens = ConcurrentHashMap.newKeySet();
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private HttpServer server;
    /** The query and form fields of the latest API call, for a look at what the app sends. */
    public volatile Map<String, String> lastQuery = new HashMap<>();

    public TravelApiServer(String apiSecret) {
        this.apiSecret = apiSecret;
        try (InputStream in = TravelApiServer.class.getResourceAsStream("travel-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        TravelApiServer server = new TravelApiServer("YOUR_API_SECRET");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("travel API stand-in at " + server.baseUrl());
    }

    public TravelApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return host() + PREFIX;
    }

    /** One request: method, path under the API prefix, query and form parameters. */
    static class Call {
        String method;
        String path;
        Map<String, String> params = new HashMap<>();
        String token;

        String get(String name) {
            return params.get(name);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pages/")) {
                page(exchange, path.substring("/pages/".length()));
                return;
            }
            if (path.startsWith("/ipg/")) {
                Map<String, String> query = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), query);
                exchange.getResponseHeaders().set("Location", PaymentGateway.pay(this, query));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            if (path.equals("/api/") || path.startsWith("/viewerng/")) {
                Map<String, String> query = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), query);
                if (path.startsWith("/viewerng/"))
                    send(exchange, 200, "text/html", "<html><body><embed src=\"" + query.get("url") + "\" type=\"application/pdf\"></body></html>");
                else
                    pdf(exchange, query);
                return;
            }
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            call.token = exchange.getRequestHeaders().getFirst("X-TOKEN");
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            parseForm(body.toString(StandardCharsets.UTF_8), call.params);
            lastQuery = new HashMap<>(call.params);
            Reply reply = dispatch(call);
            send(exchange, reply.status, "application/json", reply.body.toString());
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    static Reply ok(JsonElement value) {
        JsonObject body = new JsonObject();
        body.add("data", value);
        return new Reply(200, body);
    }

    static Reply error(int status, String code) {
        JsonObject errors = new JsonObject();
        errors.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new Reply(status, body);
    }

    Reply dispatch(Call call) {
        String route = call.method + " " + call.path;
        if (route.equals("POST ping")) return ping(call);
        if (call.token == null || !apiTokens.contains(call.token)) return error(401, "401");
        switch (route) {
            case "GET stations":
                return stations(call);
            case "GET static_data":
                return staticData();
            case "GET search_routes":
                return searchRoutes(call);
            case "POST user_sign_up":
                return signUp(call);
            case "POST user_log_in":
                return logIn(call);
            case "GET user_check":
                return userCheck(call);
            case "POST ticket":
                return createTicket(call);
            case "GET ticket":
                return getTicket(call);
            case "DELETE ticket":
                return deleteTicket(call);
            case "POST ticket_buyer":
                return assignBuyer(call);
            case "POST ticket_passengers":
                return addPassengers(call);
            case "DELETE ticket_passengers":
                return removePassenger(call);
            case "GET user_tickets":
                return userTickets(call);
            default:
                return error(404, "404");
        }
    }

    Reply ping(Call call) {
        if (call.token == null || !call.token.equals(sha512(apiSecret + call.get("v")))) return error(403, "403");
        String token = UUID.randomUUID().toString();
        apiTokens.add(token);
        return ok(new com.google.gson.JsonPrimitive(token));
    }

    // ---- stations and static data ----

    public JsonObject station(String id) {
        for (JsonElement e : data.getAsJsonArray("stations"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonArray catalog() {
        JsonArray stations = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject country = data.getAsJsonObject("countries").getAsJsonObject(s.get("country").getAsString());
            JsonObject out = new JsonObject();
            out.add("id", s.get("id"));
            names(out, "name_", s.getAsJsonObject("names"), false);
            out.add("latitude", s.get("lat"));
            out.add("longitude", s.get("lon"));
            out.add("city_name", s.get("city"));
            out.add("street_name", s.get("street"));
            out.add("street_number", s.get("number"));
            out.add("postal_code", s.get("postal"));
            out.add("country_name", country.get("en"));
            names(out, "country_name_", country, false);
            out.addProperty("has_parent", "0");
            JsonArray stops = new JsonArray();
            for (JsonElement st : s.getAsJsonArray("stops")) {
                JsonObject stop = new JsonObject();
                stop.add("id", st.getAsJsonObject().get("id"));
                names(stop, "name_", st.getAsJsonObject().getAsJsonObject("names"), false);
                stop.add("latitude", st.getAsJsonObject().get("lat"));
                stop.add("longitude", st.getAsJsonObject().get("lon"));
                stops.add(stop);
            }
            out.addProperty("has_children", stops.size() > 0 ? "1" : "0");
            out.addProperty("is_main_hub", s.get("hub").getAsString());
            out.addProperty("city_size", s.get("citySize").getAsString());
            out.addProperty("terminals_count", s.get("terminals").getAsString());
            out.addProperty("stops_count", String.valueOf(stops.size()));
            out.add("stops", stops);
            stations.add(out);
        }
        return stations;
    }

    Reply stations(Call call) {
        JsonArray stations = catalog();
        String hash = sha512(stations.toString()).substring(0, 16);
        JsonObject result = new JsonObject();
        result.addProperty("stations_hash", hash);
        result.add("stations", hash.equals(call.get("stations_hash")) ? new JsonArray() : stations);
        return ok(result);
    }

    JsonObject pageUrls(String page) {
        JsonObject urls = new JsonObject();
        for (String lang : LANGUAGES) urls.addProperty(lang, host() + "/pages/" + page + "-" + lang + ".html");
        return urls;
    }

    Reply staticData() {
        JsonObject config = new JsonObject();
        JsonObject content = new JsonObject();
        content.add("generalTerms", pageUrls("terms"));
        content.add("about", pageUrls("about"));
        content.add("faq", pageUrls("faq"));
        JsonObject support = new JsonObject();
        support.addProperty("email", "support@brasario.example");
        support.addProperty("phone", "+385 1 555 0100");
        content.add("support", support);
        config.add("staticContent", content);
        JsonArray favorites = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("favoriteStations")) {
            JsonObject favorite = new JsonObject();
            favorite.add("station_id", id);
            favorite.add("name", station(id.getAsString()).getAsJsonObject("names"));
            favorites.add(favorite);
        }
        config.add("favoriteStations", favorites);
        JsonObject settings = new JsonObject();
        settings.addProperty("my_tickets_cache_time", "24000");
        config.add("appSettings", settings);
        config.add("systemLinks", systemLinks());
        Reply reply = ok(config);
        reply.body.addProperty("data_hash", sha512(config.toString()).substring(0, 16));
        return reply;
    }

    JsonObject systemLinks() {
        JsonObject links = new JsonObject();
        links.addProperty("ipg_success_url", host() + "/pages/payment-success.html");
        links.addProperty("ipg_cancel_url", host() + "/pages/payment-cancel.html");
        return links;
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        String title = name.replace(".html", "").replace('-', ' ');
        send(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
    }

    // ---- routes ----

    static void names(JsonObject into, String prefix, JsonObject names, boolean upper) {
        for (String lang : LANGUAGES) {
            String key = upper ? (lang.equals("en") ? "Name" : "Name" + lang.toUpperCase()) : prefix + lang;
            into.add(key, names.get(lang));
        }
    }

    static int indexOf(JsonArray lineStations, String stationId) {
        for (int i = 0; i < lineStations.size(); i++)
            if (lineStations.get(i).getAsJsonArray().get(0).getAsString().equals(stationId)) return i;
        return -1;
    }

    static String time(String start, int minutes) {
        return LocalTime.parse(start).plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    Reply searchRoutes(Call call) {
        String from = call.get("departure_station_id");
        String to = call.get("destination_station_id");
        LocalDate date;
        try {
            date = LocalDate.parse(call.get("date"));
        } catch (RuntimeException e) {
            return error(200, "900");
        }
        if (station(from) == null || station(to) == null) return error(200, "900");
        JsonArray routes = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            if (!operates(line, date)) continue;
            JsonArray stations = line.getAsJsonArray("stations");
            int i = indexOf(stations, from), j = indexOf(stations, to);
            if (i < 0 || j <= i) continue;
            for (JsonElement d : line.getAsJsonArray("departures"))
                if (ahead(line, d.getAsString(), i, date)) routes.add(route(line, d.getAsString(), i, j, date));
        }
        List<JsonElement> sorted = new ArrayList<>();
        routes.forEach(sorted::add);
        sorted.sort(Comparator.comparing(r -> departureAt(r.getAsJsonObject(), from)));
        routes = new JsonArray();
        for (JsonElement r : sorted) routes.add(r);
        JsonObject params = new JsonObject();
        params.addProperty("searchLink", host() + "/pages/search-" + from + "-" + to + "-" + date + ".html");
        params.add("DepartureStation", node(from));
        params.add("DestinationStation", node(to));
        JsonObject result = new JsonObject();
        result.addProperty("currRates", data.getAsJsonArray("currencyRates").toString());
        result.add("Params", params);
        result.add("singleRoutes", routes);
        return ok(result);
    }

    static String departureAt(JsonObject route, String stationId) {
        for (JsonElement station : route.getAsJsonArray("Stations"))
            if (station.getAsJsonObject().get("id").getAsString().equals(stationId))
                return station.getAsJsonObject().get("ApsDepartureTime").getAsString();
        return "";
    }

    /** False for a bus that has already left the stop at index i today. */
    static boolean ahead(JsonObject line, String departure, int i, LocalDate date) {
        int minutes = line.getAsJsonArray("stations").get(i).getAsJsonArray().get(1).getAsInt();
        return !date.equals(LocalDate.now()) || LocalTime.parse(time(departure, minutes)).isAfter(LocalTime.now());
    }

    static boolean operates(JsonObject line, LocalDate date) {
        for (JsonElement day : line.getAsJsonArray("days"))
            if (day.getAsInt() == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    JsonObject node(String stationId) {
        JsonObject node = new JsonObject();
        node.addProperty("has_children", "0");
        names(node, "", station(stationId).getAsJsonObject("names"), true);
        return node;
    }

    /** Price of one passenger group between two stops of a line, in kuna, as the timetable sets it per hour. */
    static int price(JsonObject line, String group, int minutes) {
        return Math.round(line.getAsJsonObject("pricePerHour").get(group).getAsInt() * minutes / 60f);
    }

    static int percentOff(int price, int percent) {
        return Math.round(price * (100 - percent) / 100f);
    }

    int seatsLeft(JsonObject line, String routeId, LocalDate date) {
        int taken = 0;
        for (Ticket t : tickets.values())
            for (Passenger p : t.passengers)
                if ((routeId.equals(t.singleRouteId) && date.toString().equals(t.singleDate))
                        || (routeId.equals(t.returnRouteId) && date.toString().equals(t.returnDate))) taken++;
        return line.get("seats").getAsInt() - taken;
    }

    JsonObject route(JsonObject line, String departure, int from, int to, LocalDate date) {
        JsonArray lineStations = line.getAsJsonArray("stations");
        boolean partner = line.has("partner");
        String routeId = line.get("id").getAsString() + departure.replace(":", "");
        int minutes = lineStations.get(to).getAsJsonArray().get(1).getAsInt() - lineStations.get(from).getAsJsonArray().get(1).getAsInt();
        JsonObject route = new JsonObject();
        route.addProperty("id", routeId);
        int left = seatsLeft(line, routeId, date);
        route.addProperty("status", left > 0 ? "open" : "closed");
        route.addProperty("IsAPI", partner ? "1" : "0");
        route.addProperty("hasRedirectLink", partner ? "1" : "0");
        if (partner)
            route.addProperty("redirectUrl", "https://partner.example/booking?route=" + routeId + "&date=" + date);
        route.add("main_company_id", line.get("company"));
        route.add("hasETicket", line.get("eticket"));
        route.addProperty("ticketsSoldOut", left > 0 ? "0" : "1");
        route.addProperty("totalAllotmentLeft", String.valueOf(left));
        route.addProperty("providerID", partner ? "2" : "1");
        JsonArray stations = new JsonArray();
        for (int k = 0; k < lineStations.size(); k++) {
            if (partner && k != from && k != to) continue;
            String id = lineStations.get(k).getAsJsonArray().get(0).getAsString();
            String at = time(departure, lineStations.get(k).getAsJsonArray().get(1).getAsInt());
            JsonObject source = station(id);
            JsonObject stop = new JsonObject();
            stop.addProperty("id", id);
            names(stop, "", source.getAsJsonObject("names"), true);
            stop.add("Latitude", source.get("lat"));
            stop.add("Longitude", source.get("lon"));
            stop.addProperty("ApsArrivalTime", at);
            stop.addProperty("ApsDepartureTime", at);
            JsonArray locations = new JsonArray();
            JsonObject first = source.getAsJsonArray("stops").get(0).getAsJsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("Number", "");
            location.add("Address", first.get("address"));
            location.addProperty("IsMapLocationExact", "1");
            for (String lang : LANGUAGES) location.add("Name" + lang.toUpperCase(), first.getAsJsonObject("names").get(lang));
            location.add("Latitude", first.get("lat"));
            location.add("Longitude", first.get("lon"));
            locations.add(location);
            stop.add("Stops", locations);
            stations.add(stop);
        }
        route.add("Stations", stations);
        JsonObject discount = line.has("discount") ? line.getAsJsonObject("discount") : null;
        if (discount != null && (date.isBefore(LocalDate.parse(discount.get("from").getAsString()))
                || date.isAfter(LocalDate.parse(discount.get("to").getAsString()))
                || !discount.getAsJsonArray("weekdays").contains(new JsonPrimitive(date.getDayOfWeek().getValue()))))
            discount = null;
        boolean returnDiscount = discount != null && "1".equals(discount.get("return").getAsString());
        JsonArray groups = new JsonArray();
        JsonObject single = new JsonObject(), back = new JsonObject();
        for (String group : line.getAsJsonObject("pricePerHour").keySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("id", group);
            names(g, "", data.getAsJsonObject("passengerGroups").getAsJsonObject(group), true);
            groups.add(g);
            int price = price(line, group, minutes), full = price;
            if (discount != null && group.equals(discount.get("group").getAsString()))
                price = percentOff(price, discount.get("amount").getAsInt());
            single.addProperty(group, String.valueOf(price));
            back.addProperty(group, String.valueOf(percentOff(returnDiscount ? price : full, data.get("returnDiscount").getAsInt())));
        }
        route.add("PassengerGroups", groups);
        JsonObject company = data.getAsJsonObject("companies").getAsJsonObject(line.get("company").getAsString());
        JsonObject c = new JsonObject();
        c.add("company_id", line.get("company"));
        c.add("Name", company.get("name"));
        c.add("rating", company.get("rating"));
        c.add("numberOfRatings", company.get("ratings"));
        JsonArray companies = new JsonArray();
        companies.add(c);
        route.add("Companies", companies);
        JsonObject prices = new JsonObject();
        prices.add("1", single);
        prices.add("2", back);
        route.add("PreparedPrices", prices);
        route.add("PreparedPricesWithFees", prices);
        if (discount != null) {
            JsonObject info = new JsonObject();
            info.add("passenger_group_id", discount.get("group"));
            info.add("route_discount_amount", discount.get("amount"));
            info.add("number_of_days", discount.get("numberOfDays"));
            info.add("period_start_date", discount.get("from"));
            info.add("period_end_date", discount.get("to"));
            info.add("ticket_type_return", discount.get("return"));
            String[] days = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
            for (int k = 0; k < days.length; k++)
                info.addProperty("op_" + days[k], discount.getAsJsonArray("weekdays").contains(new JsonPrimitive(k + 1)) ? "1" : "0");
            info.addProperty("soldOutForDate", "0");
            JsonObject discounts = new JsonObject();
            discounts.add("D" + line.get("id").getAsString(), info);
            route.add("Discounts", discounts);
            JsonObject applied = new JsonObject(), ids = new JsonObject();
            ids.addProperty("1", "D" + line.get("id").getAsString());
            applied.add("1", ids);
            if (returnDiscount) applied.add("2", ids);
            route.add("DiscountsApplied", applied);
        }
        JsonArray changes = new JsonArray();
        if (line.has("busChange") && !partner)
            for (JsonElement at : line.getAsJsonArray("busChange")) {
                int k = indexOf(lineStations, at.getAsString());
                if (k > from && k < to) changes.add(at);
            }
        route.add("busChange", changes);
        JsonArray icons = new JsonArray();
        for (JsonElement id : line.getAsJsonArray("icons")) {
            JsonObject icon = new JsonObject();
            icon.add("icon_id", id);
            names(icon, "", data.getAsJsonObject("icons").getAsJsonObject(id.getAsString()), true);
            icons.add(icon);
        }
        route.add("RouteIcons", icons);
        return route;
    }

    // ---- accounts ----

    Reply signUp(Call call) {
        String email = call.get("email");
        if (email == null || email.isEmpty()) return error(200, "700");
        JsonObject user = users.get(email.toLowerCase());
        if ("2".equals(call.get("type_id"))) {
            if (user != null) {
                if (user.has("googleId")) return ok(new com.google.gson.JsonPrimitive("2"));
                user.addProperty("googleId", call.get("google_id"));
                return ok(new com.google.gson.JsonPrimitive("2"));
            }
            user = newUser(email, call.get("full_name"));
            user.addProperty("googleId", call.get("google_id"));
            return ok(new com.google.gson.JsonPrimitive("1"));
        }
        if (user != null) return ok(new com.google.gson.JsonPrimitive("0"));
        user = newUser(email, call.get("full_name"));
        user.addProperty("password", call.get("password"));
        return ok(new com.google.gson.JsonPrimitive("1"));
    }

    JsonObject newUser(String email, String fullName) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(1000 + users.size()));
        user.addProperty("email", email);
        user.addProperty("fullName", fullName);
        user.addProperty("token", UUID.randomUUID().toString());
        users.put(email.toLowerCase(), user);
        return user;
    }

    Reply logIn(Call call) {
        String email = call.get("email");
        JsonObject user = email == null ? null : users.get(email.toLowerCase());
        if (user == null) return error(200, "702");
        if ("2".equals(call.get("type_id"))) {
            if (!user.has("googleId") || !user.get("googleId").getAsString().equals(call.get("google_id"))) return error(200, "702");
        } else {
            if (!user.has("password")) return error(200, "703");
            if (!user.get("password").getAsString().equals(call.get("password"))) return error(200, "701");
        }
        JsonObject session = new JsonObject();
        session.add("token", user.get("token"));
        JsonObject u = new JsonObject();
        for (String key : new String[]{"id", "email", "fullName", "token"}) u.add(key, user.get(key));
        session.add("user", u);
        return ok(session);
    }

    Reply userCheck(Call call) {
        JsonObject user = call.get("email") == null ? null : users.get(call.get("email").toLowerCase());
        if (user == null) return ok(new com.google.gson.JsonPrimitive(false));
        JsonObject result = new JsonObject();
        result.addProperty("google", user.has("googleId"));
        return ok(result);
    }

    static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tickets ----

    /** A ticket the server keeps: its routes, buyer and passengers; paid once the gateway says so. */
    static class Ticket {
        String id, typeId, buyerId, userToken, email, from, to;
        String singleRouteId, singleDate, returnRouteId, returnDate, code;
        JsonObject singleRoute, returnRoute;
        boolean paid;
        int fares;
        final java.util.List<Passenger> passengers = new ArrayList<>();
    }

    static class Passenger {
        String fareCode, firstName, lastName, singleGroup, returnGroup, singleCode, returnCode;
        int singlePrice, returnPrice;
    }

    final Map<String, Ticket> tickets = new ConcurrentHashMap<>();

    JsonObject user(String buyerId, String token) {
        for (JsonObject user : users.values())
            if (user.get("id").getAsString().equals(buyerId) && user.get("token").getAsString().equals(token)) return user;
        return null;
    }

    /** The route with that id on that date between two stations, or null. */
    JsonObject findRoute(String routeId, String from, String to, String day) {
        LocalDate date;
        try {
            date = LocalDate.parse(day);
        } catch (RuntimeException e) {
            return null;
        }
        for (JsonElement l : data.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            JsonArray stations = line.getAsJsonArray("stations");
            int i = indexOf(stations, from), j = indexOf(stations, to);
            if (i < 0 || j <= i || !operates(line, date)) continue;
            for (JsonElement d : line.getAsJsonArray("departures"))
                if ((line.get("id").getAsString() + d.getAsString().replace(":", "")).equals(routeId) && ahead(line, d.getAsString(), i, date))
                    return route(line, d.getAsString(), i, j, date);
        }
        return null;
    }

    Reply createTicket(Call call) {
        Ticket t = new Ticket();
        t.buyerId = call.get("buyer_id");
        t.userToken = call.get("token");
        if (!"0".equals(t.buyerId) && user(t.buyerId, t.userToken) == null) return error(200, "902");
        t.typeId = call.get("ticket_type_id");
        t.from = call.get("departure_station_id");
        t.to = call.get("destination_station_id");
        t.singleRouteId = call.get("single_route_id");
        t.singleDate = call.get("single_route_date");
        t.singleRoute = findRoute(t.singleRouteId, t.from, t.to, t.singleDate);
        if (t.singleRoute == null) return error(200, "901");
        if ("2".equals(t.typeId)) {
            t.returnRouteId = call.get("return_route_id");
            t.returnDate = call.get("return_route_date");
            t.returnRoute = findRoute(t.returnRouteId, t.to, t.from, t.returnDate);
            if (t.returnRoute == null) return error(200, "901");
        }
        if (Integer.parseInt(t.singleRoute.get("totalAllotmentLeft").getAsString()) < 1
                || (t.returnRoute != null && Integer.parseInt(t.returnRoute.get("totalAllotmentLeft").getAsString()) < 1))
            return error(200, "911");
        t.id = String.valueOf(5001 + tickets.size());
        tickets.put(t.id, t);
        return ok(ticketJson(t));
    }

    static String at(JsonObject route, String stationId, boolean arrival) {
        for (JsonElement st : route.getAsJsonArray("Stations"))
            if (st.getAsJsonObject().get("id").getAsString().equals(stationId))
                return st.getAsJsonObject().get(arrival ? "ApsArrivalTime" : "ApsDepartureTime").getAsString();
        return null;
    }

    JsonObject group(String id) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        names(g, "", data.getAsJsonObject("passengerGroups").getAsJsonObject(id), true);
        return g;
    }

    JsonObject ticketJson(Ticket t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("ticketCode", t.code);
        o.addProperty("buyerId", t.buyerId);
        o.addProperty("isPayed", t.paid ? "1" : "0");
        o.addProperty("ticketTypeId", t.typeId);
        JsonObject type = new JsonObject();
        type.addProperty("id", t.typeId);
        o.add("ticketType", type);
        o.addProperty("departureStationId", t.from);
        o.addProperty("destinationStationId", t.to);
        o.addProperty("singleDepartureStationDateTime", t.singleDate + " " + at(t.singleRoute, t.from, false));
        o.addProperty("singleDestinationStationDateTime", t.singleDate + " " + at(t.singleRoute, t.to, true));
        o.add("departureStation", node(t.from));
        o.add("destinationStation", node(t.to));
        o.add("singleRouteObj", t.singleRoute);
        int single = 0, back = 0;
        JsonArray passengers = new JsonArray();
        for (Passenger p : t.passengers) {
            JsonObject j = new JsonObject();
            j.addProperty("passengerName", p.firstName + " " + p.lastName);
            j.addProperty("totalSinglePrice", String.valueOf(p.singlePrice));
            j.addProperty("totalReturnPrice", String.valueOf(p.returnPrice));
            j.add("singlePassengerGroup", group(p.singleGroup));
            if (p.returnGroup != null) j.add("returnPassengerGroup", group(p.returnGroup));
            else j.addProperty("returnPassengerGroup", false);
            j.addProperty("single_ticket_code", p.singleCode);
            j.addProperty("return_ticket_code", p.returnCode);
            passengers.add(j);
            single += p.singlePrice;
            back += p.returnPrice;
        }
        o.add("passengers", passengers);
        o.addProperty("totalSinglePrice", String.valueOf(single));
        o.addProperty("totalReturnPrice", String.valueOf(back));
        if (t.paid) o.addProperty("singleRouteQrString", t.code + "-S");
        if (t.returnRoute != null) {
            o.addProperty("returnDepartureStationDateTime", t.returnDate + " " + at(t.returnRoute, t.to, false));
            o.addProperty("returnDestinationStationDateTime", t.returnDate + " " + at(t.returnRoute, t.from, true));
            o.add("returnRouteObj", t.returnRoute);
            if (t.paid) o.addProperty("returnRouteQrString", t.code + "-R");
        }
        return o;
    }

    /** The ticket when the caller may see it: its user's id and token, or a guest's "0" and "". */
    Ticket owned(Call call) {
        Ticket t = call.get("ticket_id") == null ? null : tickets.get(call.get("ticket_id"));
        if (t == null) return null;
        String buyer = call.get("buyer_id"), token = call.get("token") == null ? "" : call.get("token");
        if (t.buyerId.equals(buyer) && (t.buyerId.equals("0") ? token.isEmpty() : user(buyer, token) != null)) return t;
        return null;
    }

    Reply getTicket(Call call) {
        Ticket t = owned(call);
        return t == null ? error(200, "912") : ok(ticketJson(t));
    }

    Reply deleteTicket(Call call) {
        Ticket t = owned(call);
        if (t == null) return error(200, "912");
        if (t.paid) return error(200, "913");
        tickets.remove(t.id);
        return ok(new com.google.gson.JsonPrimitive(true));
    }

    Reply assignBuyer(Call call) {
        Ticket t = tickets.get(String.valueOf(call.get("ticket_id")));
        if (t == null) return error(200, "1102");
        String email = call.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) return error(200, "1101");
        t.email = email;
        return ok(new com.google.gson.JsonPrimitive(true));
    }

    Reply addPassengers(Call call) {
        Ticket t = tickets.get(String.valueOf(call.get("ticket_id")));
        if (t == null) return error(200, "1011");
        if (t.paid) return error(200, "1012");
        java.util.List<Passenger> added = new ArrayList<>();
        for (int i = 0; call.params.containsKey("passengers[" + i + "][first_name]"); i++) {
            Passenger p = new Passenger();
            p.firstName = call.get("passengers[" + i + "][first_name]").trim();
            p.lastName = call.get("passengers[" + i + "][last_name]").trim();
            p.singleGroup = call.get("passengers[" + i + "][single_passenger_group_id]");
            p.returnGroup = t.returnRoute == null ? null : call.get("passengers[" + i + "][return_passenger_group_id]");
            if (p.firstName.isEmpty() || p.lastName.isEmpty()) return error(200, "1001");
            JsonObject singlePrices = t.singleRoute.getAsJsonObject("PreparedPrices").getAsJsonObject("1");
            if (p.singleGroup == null || !singlePrices.has(p.singleGroup)) return error(200, "1002");
            p.singlePrice = singlePrices.get(p.singleGroup).getAsInt();
            if (t.returnRoute != null) {
                boolean sameCarrier = t.returnRoute.get("main_company_id").equals(t.singleRoute.get("main_company_id"));
                JsonObject returnPrices = t.returnRoute.getAsJsonObject("PreparedPrices").getAsJsonObject(sameCarrier ? "2" : "1");
                if (p.returnGroup == null || !returnPrices.has(p.returnGroup)) return error(200, "1002");
                p.returnPrice = returnPrices.get(p.returnGroup).getAsInt();
            }
            p.fareCode = t.id + "-" + ++t.fares;
            added.add(p);
        }
        if (added.isEmpty() && t.passengers.isEmpty()) return error(200, "1001");
        int left = Integer.parseInt(t.singleRoute.get("totalAllotmentLeft").getAsString()) - t.passengers.size();
        if (added.size() > left) return error(200, "1003");
        t.passengers.addAll(added);
        JsonArray fares = new JsonArray();
        int amount = 0;
        for (Passenger p : t.passengers) {
            JsonObject f = new JsonObject();
            f.addProperty("fare_code", p.fareCode);
            f.addProperty("first_name", p.firstName);
            f.addProperty("last_name", p.lastName);
            fares.add(f);
            amount += p.singlePrice + p.returnPrice;
        }
        JsonObject result = new JsonObject();
        result.add("passengers", fares);
        JsonObject links = systemLinks();
        result.addProperty("payment_url", host() + "/ipg/pay?ticket_id=" + t.id + "&amount=" + amount
                + "&success_url=" + java.net.URLEncoder.encode(links.get("ipg_success_url").getAsString(), StandardCharsets.UTF_8)
                + "&cancel_url=" + java.net.URLEncoder.encode(links.get("ipg_cancel_url").getAsString(), StandardCharsets.UTF_8));
        return ok(result);
    }

    Reply removePassenger(Call call) {
        Ticket t = tickets.get(String.valueOf(call.get("ticket_id")));
        boolean removed = t != null && !t.paid && t.passengers.removeIf(p -> p.fareCode.equals(call.get("passengers[0]")));
        JsonObject result = new JsonObject();
        JsonArray flags = new JsonArray();
        flags.add(removed);
        result.add("deleted_passengers", flags);
        return ok(result);
    }

    Reply userTickets(Call call) {
        if (user(call.get("buyer_id"), call.get("token")) == null) return error(200, "902");
        JsonArray list = new JsonArray();
        for (Ticket t : tickets.values())
            if (t.buyerId.equals(call.get("buyer_id"))) list.add(ticketJson(t));
        JsonObject result = new JsonObject();
        result.add("tickets", list);
        return ok(result);
    }

    /** The payment gateway's word that a ticket was paid: it gets its ticket and passenger codes. */
    void markPaid(String ticketId) {
        Ticket t = tickets.get(ticketId);
        if (t == null || t.paid) return;
        t.paid = true;
        t.code = "BR" + t.id;
        for (int i = 0; i < t.passengers.size(); i++) {
            t.passengers.get(i).singleCode = t.code + "-" + (i + 1) + "S";
            if (t.returnRoute != null) t.passengers.get(i).returnCode = t.code + "-" + (i + 1) + "R";
        }
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ticket PDF service: a one-page PDF of a paid ticket for its buyer and print hash. */
    private void pdf(HttpExchange exchange, Map<String, String> query) throws IOException {
        Ticket t = query.get("ticket_id") == null ? null : tickets.get(query.get("ticket_id"));
        String buyer = query.get("buyer_id");
        if (t == null || !t.paid || !t.buyerId.equals(buyer)
                || !sha1(t.id + "-" + buyer + "-PRINT_HASH_SALT").equals(query.get("print_hash"))) {
            send(exchange, 403, "text/plain", "forbidden");
            return;
        }
        String text = ("ticket_get_info_pdf".equals(query.get("service")) ? "Info " : "Ticket ") + t.code;
        byte[] bytes = onePagePdf(text);
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] onePagePdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
