/*
 * Stand-in for the Madhya Pradesh RTO vehicle-search page, which can't be had here: a small HTTP
 * server on this machine that answers the app's three ASP.NET posts (the search, then the owner
 * address and the financer postbacks) by looking vehicles up in vehicles.txt beside it.
 * Start it alone from the project's root: java stubs/rtosite/RtoSite.java [port] [data file]
 */
package rtosite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RtoSite {
    public static final int PORT = 8093;
    public static final Path DATA = Paths.get("stubs", "rtosite", "vehicles.txt");
    private static final String FIELD = "ctl00$ContentPlaceHolder1$";
    /** Each search field, and the data column that it is matched against. */
    private static final String[][] SEARCH_FIELDS = {
            {"txtRegNo", "Registration No."}, {"txtEngineNo", "Engine No"}, {"txtchassis", "Chassis No"}};
    /** Column ranges of the data file: the search Grid, the owner address, the financer. */
    private static final int DETAILS_END = 13, ADDRESS_END = 17;

    private final String[] columns;
    private final List<String[]> vehicles = new ArrayList<>();

    private RtoSite(Path data) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        columns = lines.get(0).split("\\|", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                vehicles.add(line.split("\\|", -1));
            }
        }
    }

    public static HttpServer start(int port, Path data) throws IOException {
        RtoSite site = new RtoSite(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", site::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("RTO vehicle-search stand-in on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String page;
        if (form.containsKey(FIELD + "btnShow")) {
            page = search(form);
        } else if ((FIELD + "grvSearchSummary").equals(form.get("__EVENTTARGET"))
                && "Select$0".equals(form.get("__EVENTARGUMENT"))) {
            String state = decodeState(form.get("__VIEWSTATE"));
            if (state == null || !validation(state).equals(form.get("__EVENTVALIDATION"))) {
                status = 500;
                page = "Invalid postback or callback argument.";
            } else {
                page = postback(find(0, state), form.get(FIELD + "ddlNavigationPage"), state);
            }
        } else {
            page = page("", "");
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The search: a Grid of the vehicle found, whose registration number becomes the page state. */
    private String search(Map<String, String> form) {
        for (String[] field : SEARCH_FIELDS) {
            String number = form.get(FIELD + field[0]);
            if (number != null && !number.isEmpty()) {
                String[] vehicle = find(indexOf(field[1]), number);
                if (vehicle == null) {
                    return page("", "");
                }
                return page(vehicle[0], grid(vehicle, 0, DETAILS_END));
            }
        }
        return page("", "");
    }

    /** A postback on the search's first row: the owner address or the financer of that vehicle. */
    private String postback(String[] vehicle, String navigation, String state) {
        if (vehicle == null) {
            return page(state, "");
        }
        if ("GenericDetails".equals(navigation)) {
            // The registration, owner and address fields, two groups of four cells to a row.
            int[] fields = {0, 1, DETAILS_END, DETAILS_END + 1, DETAILS_END + 2, DETAILS_END + 3};
            StringBuilder table = new StringBuilder("<fieldset><table><tr><td colspan=\"8\">Owner Details</td></tr>");
            for (int f = 0; f < fields.length; f += 2) {
                table.append("<tr>").append(labelled(vehicle, fields[f])).append(labelled(vehicle, fields[f + 1])).append("</tr>");
            }
            return page(state, table.append("</table></fieldset>").toString());
        }
        if ("VehicleHypothicationDetails".equals(navigation) && !vehicle[ADDRESS_END].isEmpty()) {
            return page(state, grid(vehicle, ADDRESS_END, columns.length));
        }
        return page(state, "");
    }

    private String labelled(String[] vehicle, int i) {
        return "<td>" + escape(columns[i]) + "</td><td>:</td><td>" + escape(vehicle[i]) + "</td><td></td>";
    }

    private String[] find(int column, String number) {
        for (String[] vehicle : vehicles) {
            if (vehicle[column].equalsIgnoreCase(number)) {
                return vehicle;
            }
        }
        return null;
    }

    private int indexOf(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalStateException("vehicles.txt has no column " + column);
    }

    private String grid(String[] vehicle, int from, int to) {
        StringBuilder head = new StringBuilder("<table class=\"Grid\"><tr>");
        StringBuilder row = new StringBuilder("<tr>");
        for (int i = from; i < to; i++) {
            head.append("<th>").append(escape(columns[i])).append("</th>");
            row.append("<td>").append(escape(vehicle[i])).append("</td>");
        }
        return head.append("</tr>").append(row).append("</tr></table>").toString();
    }

    /** The page, with the ASP.NET hidden fields carrying its state: the vehicle found, if any. */
    private static String page(String state, String content) {
        // The view state here is only the Base64 of the found registration number, unlike ASP.NET,
        // whose __VIEWSTATE holds the page's serialized control state.
        String encoded = Base64.getEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8));
        return "<html><body><form method=\"post\">"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" value=\"" + encoded + "\" />"
                + "<input type=\"hidden\" name=\"__EVENTVALIDATION\" value=\"" + validation(state) + "\" />"
                + content + "</form></body></html>";
    }

    private static String validation(String state) {
        return Integer.toHexString(("RtoSite:" + state).hashCode());
    }

    private static String decodeState(String viewState) {
        try {
            return viewState == null ? null : new String(Base64.getDecoder().decode(viewState), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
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

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
