// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

/** In-memory backend: state starts from a JSON seed; routes are added with route(). Handlers run synchronized on the server. */
public class StandInServer {
  public interface Handler { Reply handle(Req req) throws Exception; }
  private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

  private final List<Route> routes = new ArrayList<>();
  private final HttpServer http;
  private final PusherServer pusher;
  private JsonObject state;
  private volatile Req lastRequest;

  private StandInServer(int port, int pusherPort, String seedJson) throws IOException {
    reset(seedJson);
    AppRoutes.register(this);
    PusherRoutes.register(this);
    pusher = PusherServer.start(this, pusherPort);
    UserRoutes.register(this);
    FeedRoutes.register(this);
    FacebookRoutes.register(this);
    LocationRoutes.register(this);
    InboxRoutes.register(this);
    CoinRoutes.register(this);
    LuckySpinRoutes.register(this);
    VideoRoutes.register(this);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::serve);
    http.start();
  }

  /** Starts on 127.0.0.1, HTTP on port and the Pusher WebSocket on pusherPort; port 0 picks a free port. */
  public static StandInServer start(int port, int pusherPort, String seedJson) {
    try { return new StandInServer(port, pusherPort, seedJson); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  /** The Pusher WebSocket side (publish events, see subscriptions, drop connections). */
  public PusherServer pusher() { return pusher; }
  public int port() { return http.getAddress().getPort(); }
  public String url() { return "http://127.0.0.1:" + port(); }
  public synchronized void reset(String seedJson) { state = JsonParser.parseString(seedJson).getAsJsonObject(); }
  public synchronized JsonObject state() { return state; }
  /** The last request received (its headers and body stay readable). */
  public Req lastRequest() { return lastRequest; }

  /** Pattern like /v5/users/{user_id}/info; {name} matches one path segment. */
  public synchronized void route(String method, String pattern, Handler handler) {
    List<String> names = new ArrayList<>();
    StringBuilder re = new StringBuilder();
    Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
    int last = 0;
    for (; m.find(); last = m.end()) {
      re.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
      names.add(m.group(1));
    }
    re.append(Pattern.quote(pattern.substring(last)));
    routes.add(new Route(method, Pattern.compile(re.toString()), names, handler));
  }

  /** The user with this id in state.users, or null. */
  public synchronized JsonObject user(int id) {
    JsonArray users = state.has("users") ? state.getAsJsonArray("users") : new JsonArray();
    for (JsonElement u : users) if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
    return null;
  }

  /** The user, or null both for an unknown user and for a missing/wrong Auth-Token; handlers answer 401 "Invalid auth token". */
  public synchronized JsonObject authUser(Req req, int userId) {
    JsonObject u = user(userId);
    String token = req.header("Auth-Token");
    return u != null && token != null && u.has("auth_token") && token.equals(u.get("auth_token").getAsString()) ? u : null;
  }

  /** The signed-in caller: the x-uid user with its Auth-Token, or null. */
  public JsonObject caller(Req req) {
    String uid = req.header("x-uid");
    return uid == null || !uid.matches("\\d+") ? null : authUser(req, Integer.parseInt(uid));
  }

  private void serve(HttpExchange ex) throws IOException {
    Reply reply;
    try {
      Req req = new Req(ex);
      lastRequest = req;
      synchronized (this) {
        reply = Reply.error(404, "Not found: " + req.method + " " + req.path);
        for (Route r : routes) {
          Matcher m = r.pattern.matcher(req.path);
          if (!r.method.equalsIgnoreCase(req.method) || !m.matches()) continue;
          for (int i = 0; i < r.names.size(); i++) req.params.put(r.names.get(i), m.group(i + 1));
          reply = r.handler.handle(req);
          break;
        }
      }
    } catch (Exception e) {
      reply = Reply.error(500, e.getMessage() != null ? e.getMessage() : e.toString());
    }
    try {
      ex.getResponseHeaders().set("Content-Type", reply.contentType);
      ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
      ex.getResponseBody().write(reply.body);
    } finally {
      ex.close();
    }
  }

  /** Parses a=1&b[]=2 into key -> values (URL-decoded); a key ending in [] is stored with and without it. */
  static Map<String, List<String>> parseForm(String s) {
    Map<String, List<String>> map = new LinkedHashMap<>();
    for (String pair : s == null ? new String[0] : s.split("&")) {
      if (pair.isEmpty()) continue;
      int i = pair.indexOf('=');
      String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
      String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8);
      map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
      if (k.endsWith("[]")) map.computeIfAbsent(k.substring(0, k.length() - 2), x -> new ArrayList<>()).add(v);
    }
    return map;
  }

  public static final class Req {
    public final String method, path;
    private final HttpExchange ex;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, List<String>> query;
    private final byte[] body;

    Req(HttpExchange ex) throws IOException {
      this.ex = ex;
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath();
      query = parseForm(ex.getRequestURI().getRawQuery());
      body = ex.getRequestBody().readAllBytes();
    }

    public String pathParam(String name) { return params.get(name); }
    public String query(String key) { List<String> v = query.get(key); return v == null ? null : v.get(0); }
    public List<String> queries(String key) { return query.getOrDefault(key, List.of()); }
    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    public byte[] body() { return body; }

    /** Body as a JSON object (a new one each call); otherwise empty. */
    public JsonObject json() {
      try {
        JsonElement e = JsonParser.parseString(new String(body, UTF_8));
        if (e.isJsonObject()) return e.getAsJsonObject();
      } catch (RuntimeException notJson) { /* fall through */ }
      return new JsonObject();
    }
  }

  public static final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    private Reply(int status, String contentType, byte[] body) { this.status = status; this.contentType = contentType; this.body = body; }
    public static Reply ok(JsonElement json) { return status(200, json); }
    public static Reply status(int status, JsonElement json) { return bytes(status, "application/json; charset=utf-8", json.toString().getBytes(UTF_8)); }
    public static Reply bytes(int status, String contentType, byte[] body) { return new Reply(status, contentType, body); }
    public static Reply error(int status, String message) {
      JsonObject o = new JsonObject();
      o.addProperty("message", message);
      return status(status, o);
    }
  }

  /** Args: seedFile [port [pusherPort]] (default 8080 and 8081). */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) { System.err.println("usage: StandInServer seedFile [port [pusherPort]]"); System.exit(2); }
    StandInServer s = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 8081,
        Files.readString(Path.of(args[0])));
    System.out.println("Stand-in server listening on " + s.url() + ", Pusher WebSocket on ws://127.0.0.1:" + s.pusher().getPort());
    Thread.currentThread().join();
  }
}
