// Stand-in for the Pusher service: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The Pusher protocol (version 7) over a WebSocket on 127.0.0.1, for any app key: each connection
 * gets pusher:connection_established with a socket id; pusher:subscribe / pusher:unsubscribe join
 * and leave public channels; pusher:ping is answered with pusher:pong; publish() sends an event to
 * a channel's subscribers.
 */
public class PusherSocket extends WebSocketServer {
  private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
  private final AtomicLong socketIds = new AtomicLong(1000);
  private final CountDownLatch started = new CountDownLatch(1);
  private volatile Exception failure;

  private PusherSocket(int port) {
    super(new InetSocketAddress("127.0.0.1", port));
    setReuseAddr(true);
  }

  /** Starts on the port and waits until it listens. */
  public static PusherSocket start(int port) {
    PusherSocket socket = new PusherSocket(port);
    socket.start();
    try {
      if (!socket.started.await(10, TimeUnit.SECONDS) || socket.failure != null) {
        throw new IllegalStateException("Pusher socket did not start on port " + port, socket.failure);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
    return socket;
  }

  /** Sends the event with its JSON data to every subscriber of the channel. */
  public void publish(String channel, String event, String jsonData) {
    String frame = frame(event, channel, jsonData);
    for (WebSocket conn : channels.getOrDefault(channel, Set.of())) {
      if (conn.isOpen()) conn.send(frame);
    }
  }

  /** Whether any connection is subscribed to the channel. */
  public boolean subscribed(String channel) {
    return !channels.getOrDefault(channel, Set.of()).isEmpty();
  }

  private static String frame(String event, String channel, String data) {
    JsonObject o = new JsonObject();
    o.addProperty("event", event);
    if (channel != null) o.addProperty("channel", channel);
    o.addProperty("data", data);
    return o.toString();
  }

  @Override
  public void onStart() {
    setConnectionLostTimeout(0);
    started.countDown();
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    String socketId = socketIds.incrementAndGet() + "." + socketIds.incrementAndGet();
    conn.send(frame("pusher:connection_established", null, "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
  }

  @Override
  public void onMessage(WebSocket conn, String message) {
    JsonObject o = JsonParser.parseString(message).getAsJsonObject();
    String event = o.has("event") ? o.get("event").getAsString() : "";
    JsonObject data = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject();
    String channel = data.has("channel") ? data.get("channel").getAsString() : null;
    switch (event) {
      case "pusher:subscribe" -> {
        channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
        conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
      }
      case "pusher:unsubscribe" -> channels.getOrDefault(channel, Set.of()).remove(conn);
      case "pusher:ping" -> conn.send(frame("pusher:pong", null, "{}"));
      default -> { }
    }
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    channels.values().forEach(subscribers -> subscribers.remove(conn));
  }

  @Override
  public void onError(WebSocket conn, Exception e) {
    if (conn == null) {
      failure = e;
      started.countDown();
    }
  }
}
