// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The Pusher protocol over a WebSocket on 127.0.0.1 (ws://127.0.0.1:PORT/app/KEY): connection
 * established with a socket id, subscribe/unsubscribe to public channels, ping/pong, and events
 * published to a channel's subscribers. The app key must be the seed's pusher.key (else error 4001).
 */
public final class PusherServer extends WebSocketServer {
  private static final Pattern APP_PATH = Pattern.compile("/app/([^/?]+)(\\?.*)?");
  private final StandInServer server;
  private final CountDownLatch started = new CountDownLatch(1);
  private volatile Exception startError;
  private final AtomicInteger opened = new AtomicInteger();
  private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();

  private PusherServer(StandInServer server, int port) {
    super(new InetSocketAddress("127.0.0.1", port));
    this.server = server;
    setReuseAddr(true);
  }

  /** Starts on 127.0.0.1 and waits until it listens; port 0 picks a free port. */
  static PusherServer start(StandInServer server, int port) {
    PusherServer pusher = new PusherServer(server, port);
    pusher.start();
    try {
      if (!pusher.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("Pusher stand-in did not start");
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
    if (pusher.startError != null) throw new IllegalStateException("Pusher stand-in: " + pusher.startError, pusher.startError);
    return pusher;
  }

  /** Sends the event to each subscriber of the channel; data is the event's JSON text. Returns how many got it. */
  public int publish(String channel, String event, String data) {
    JsonObject message = new JsonObject();
    message.addProperty("event", event);
    message.addProperty("channel", channel);
    message.addProperty("data", data);
    int delivered = 0;
    for (Map.Entry<WebSocket, Set<String>> e : channels.entrySet()) {
      if (e.getValue().contains(channel) && e.getKey().isOpen()) {
        e.getKey().send(message.toString());
        delivered++;
      }
    }
    return delivered;
  }

  /** How many open connections are subscribed to the channel. */
  public int subscriptionCount(String channel) {
    int count = 0;
    for (Set<String> subscribed : channels.values()) if (subscribed.contains(channel)) count++;
    return count;
  }

  /** How many connections were established since the start. */
  public int connectionCount() { return opened.get(); }

  /** Drops every connection at once, as a lost network would (no closing handshake). */
  public void dropConnections() {
    for (WebSocket conn : getConnections()) conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    Matcher m = APP_PATH.matcher(handshake.getResourceDescriptor());
    JsonObject pusher = server.state().getAsJsonObject("pusher");
    if (!m.matches() || pusher == null || !m.group(1).equals(pusher.get("key").getAsString())
        && !(pusher.has("inbox_key") && m.group(1).equals(pusher.get("inbox_key").getAsString()))) {
      JsonObject error = new JsonObject();
      error.addProperty("message", "App key not in this cluster");
      error.addProperty("code", 4001);
      send(conn, "pusher:error", null, error);
      conn.close(4001, "App key not in this cluster");
      return;
    }
    channels.put(conn, ConcurrentHashMap.newKeySet());
    JsonObject established = new JsonObject();
    established.addProperty("socket_id", opened.incrementAndGet() + "." + System.identityHashCode(conn));
    // Pusher also sends activity_timeout with socket_id; this stub sends only socket_id.
    send(conn, "pusher:connection_established", null, established);
  }

  @Override
  public void onMessage(WebSocket conn, String text) {
    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
    String event = message.has("event") ? message.get("event").getAsString() : "";
    JsonElement data = message.get("data");
    if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
    Set<String> subscribed = channels.get(conn);
    if (subscribed == null) return;
    switch (event) {
      case "pusher:ping" -> send(conn, "pusher:pong", null, new JsonObject());
      case "pusher:subscribe" -> {
        String channel = data.getAsJsonObject().get("channel").getAsString();
        // Any channel is subscribed without auth here, unlike Pusher, which needs a signature for
        // private- and presence- channels.
        subscribed.add(channel);
        send(conn, "pusher_internal:subscription_succeeded", channel, new JsonObject());
      }
      case "pusher:unsubscribe" -> subscribed.remove(data.getAsJsonObject().get("channel").getAsString());
      default -> { /* client events are not served */ }
    }
  }

  private static void send(WebSocket conn, String event, String channel, JsonObject data) {
    JsonObject message = new JsonObject();
    message.addProperty("event", event);
    if (channel != null) message.addProperty("channel", channel);
    message.addProperty("data", data.toString());
    conn.send(message.toString());
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) { channels.remove(conn); }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    if (conn == null) {
      startError = ex;
      started.countDown();
    }
  }

  @Override
  public void onStart() { started.countDown(); }
}
