// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * The chat inbox: its API under /inbox (paths as the app's InboxApi declares them), the media
 * storage under /media, and the app's two inbox-user routes. Inbox users are the seed users'
 * inbox_user_id; a request names its inbox user (user_id) and proves it with the app user's
 * auth_token (access_token), in the query or the JSON body. Each user sees a conversation through
 * their own status, unread count, seen time and cleared-up-to message id. New messages, seen
 * times and deleted messages are pushed to the other members' channels inbox_user_[id].
 * State: inbox_conversations, inbox_messages, inbox_blocks, inbox_media (path to base64),
 * inbox_storage (the seed's bucket and keys).
 */
public final class InboxRoutes {
  private static final String INBOX = "/inbox";
  private static final int PAGE = 20;

  private InboxRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/v5/users/{user_id}/inbox_user_info", req -> inboxUserInfo(s, req));
    s.route("GET", "/v5/users/users_by_inbox_ids", req -> usersByInboxIds(s, req));
    s.route("GET", INBOX + "/conversations/older", req -> olderConversations(s, req));
    s.route("GET", INBOX + "/conversations/all_older", req -> olderConversations(s, req));
    s.route("GET", INBOX + "/conversations/new", req -> newConversations(s, req));
    s.route("GET", INBOX + "/conversations/{conversation_id}", req -> conversation(s, req));
    s.route("DELETE", INBOX + "/conversations/{conversation_id}/messages", req -> clearConversation(s, req));
    s.route("POST", INBOX + "/conversations/{conversation_id}/seen", req -> markSeen(s, req));
    s.route("PUT", INBOX + "/conversations/{conversation_id}/status", req -> updateStatus(s, req));
    s.route("PUT", INBOX + "/conversations/{conversation_id}/viewed_count", req -> updateViewedCount(s, req));
    s.route("POST", INBOX + "/conversations/{conversation_id}/leave", req -> leave(s, req));
    s.route("POST", INBOX + "/conversations/{conversation_id}/users/{user_id}", req -> member(s, req, true));
    s.route("DELETE", INBOX + "/conversations/{conversation_id}/users/{user_id}", req -> member(s, req, false));
    s.route("GET", INBOX + "/messages", req -> messages(s, req));
    s.route("POST", INBOX + "/messages", req -> sendMessage(s, req));
    s.route("POST", INBOX + "/messages/{message_id}/broadcast", req -> broadcast(s, req));
    s.route("DELETE", INBOX + "/messages/{message_id}", req -> deleteMessage(s, req));
    s.route("POST", INBOX + "/messages/{message_id}/read_flash", req -> readFlash(s, req));
    s.route("GET", INBOX + "/users/{inbox_user_id}/conversation", req -> conversationWith(s, req));
    s.route("GET", INBOX + "/users/{user_id}/can_send_message", req -> canSendMessage(s, req));
    s.route("POST", INBOX + "/users/{other_user_id}/block", req -> block(s, req, true));
    s.route("POST", INBOX + "/users/{other_user_id}/unblock", req -> block(s, req, false));
    s.route("PUT", "/media/{bucket}/{folder}/{user}/{name}", req -> storeMedia(s, req));
    s.route("GET", "/media/{bucket}/{folder}/{user}/{name}", req -> media(s, req));
  }

  // --- the app's routes

  /** Gives the user an inbox user id if they have none yet. */
  static Reply inboxUserInfo(StandInServer s, Req req) {
    JsonObject u = s.authUser(req, Integer.parseInt(req.pathParam("user_id")));
    if (u == null) return Reply.error(401, "Invalid auth token");
    if (inboxId(u) <= 0) {
      int next = 100;
      for (JsonElement other : array(s, "users")) next = Math.max(next, inboxId(other.getAsJsonObject()));
      u.addProperty("inbox_user_id", next + 1);
    }
    JsonObject out = new JsonObject();
    out.addProperty("inbox_user_id", inboxId(u));
    return Reply.ok(out);
  }

  static Reply usersByInboxIds(StandInServer s, Req req) {
    if (s.caller(req) == null) return Reply.error(401, "Invalid auth token");
    JsonArray out = new JsonArray();
    for (String id : req.queries("inbox_user_ids")) {
      JsonObject u = userByInboxId(s, Integer.parseInt(id));
      if (u == null) continue;
      JsonObject profile = new JsonObject();
      profile.addProperty("id", inboxId(u));
      profile.add("name", u.get("name"));
      out.add(profile);
    }
    return Reply.ok(out);
  }

  // --- conversations

  /** Newest first, those whose last message is older than last_message_created_at when given. */
  static Reply olderConversations(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    String cursor = req.query("last_message_created_at");
    List<JsonObject> found = new ArrayList<>();
    for (JsonObject c : objects(s, "inbox_conversations")) {
      String last = lastCreatedAt(s, c, me);
      if (listed(s, c, me) && (cursor == null || cursor.isEmpty() || last.compareTo(cursor) < 0)) found.add(c);
    }
    found.sort(Comparator.comparing((JsonObject c) -> lastCreatedAt(s, c, me)).reversed());
    JsonArray out = new JsonArray();
    found.stream().limit(PAGE).forEach(c -> out.add(render(s, c, me)));
    return Reply.ok(out);
  }

  /** The conversations with a message newer than last_message_id. */
  static Reply newConversations(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    long after = parseLong(req.query("last_message_id"));
    JsonArray out = new JsonArray();
    for (JsonObject c : objects(s, "inbox_conversations")) {
      List<JsonObject> visible = visibleMessages(s, c, me);
      if (listed(s, c, me) && visible.get(visible.size() - 1).get("id").getAsLong() > after) out.add(render(s, c, me));
    }
    return Reply.ok(out);
  }

  static Reply conversation(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    return c == null ? Reply.error(404, "Conversation not found") : Reply.ok(render(s, c, me));
  }

  static Reply conversationWith(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = singleConversation(s, me, Integer.parseInt(req.pathParam("inbox_user_id")));
    return c == null ? Reply.error(404, "Conversation not found") : Reply.ok(render(s, c, me));
  }

  /** Deletes the conversation for this user: messages up to last_message_id are no longer shown to them. */
  static Reply clearConversation(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    if (c == null) return Reply.error(404, "Conversation not found");
    long upTo = Math.max(perUser(c, "cleared", me).getAsLong(), parseLong(req.query("last_message_id")));
    setPerUser(c, "cleared", me, upTo);
    setPerUser(c, "status", me, "read");
    setPerUser(c, "unread", me, 0);
    return Reply.ok(new JsonObject());
  }

  static Reply markSeen(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    if (c == null) return Reply.error(404, "Conversation not found");
    String now = now();
    setPerUser(c, "seen", me, now);
    JsonObject data = new JsonObject();
    data.addProperty("conversation_id", c.get("id").getAsInt());
    data.addProperty("user_id", me);
    data.addProperty("seen_at", now);
    push(s, c, me, "conversation_seen", data);
    return Reply.ok(new JsonObject());
  }

  static Reply updateStatus(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    if (c == null) return Reply.error(404, "Conversation not found");
    String status = req.query("status");
    if (status == null) return Reply.error(422, "status is required");
    setPerUser(c, "status", me, status);
    if ("read".equals(status)) setPerUser(c, "unread", me, 0);
    return Reply.ok(new JsonObject());
  }

  static Reply updateViewedCount(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    if (c == null) return Reply.error(404, "Conversation not found");
    setPerUser(c, "viewed", me, (int) parseLong(req.query("viewed_count")));
    setPerUser(c, "seen", me, now());
    return Reply.ok(new JsonObject());
  }

  static Reply leave(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    if (c == null) return Reply.error(404, "Conversation not found");
    setPerUser(c, "status", me, "left");
    return Reply.ok(new JsonObject());
  }

  /** A member adds or removes a member; the members are told by a system message (one without a sender). */
  static Reply member(StandInServer s, Req req, boolean add) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = memberConversation(s, req, me);
    if (c == null) return Reply.error(404, "Conversation not found");
    int user = Integer.parseInt(req.pathParam("user_id"));
    if (userByInboxId(s, user) == null) return Reply.error(404, "Unknown inbox user " + user);
    JsonArray members = c.getAsJsonArray("members");
    members.remove(new JsonPrimitive(user));
    if (add) members.add(user);
    c.addProperty("conversation_type", members.size() > 2 ? "group" : "single");
    JsonObject m = new JsonObject();
    m.addProperty("id", nextId(s, "inbox_messages"));
    m.addProperty("conversation_id", c.get("id").getAsInt());
    m.addProperty("type", 0);
    m.addProperty("text", user + (add ? " JUST_JOINED_CONVERSATION" : " JUST_LEFT_CONVERSATION"));
    m.addProperty("created_at", now());
    m.addProperty("state", "sent");
    m.addProperty("deleted", false);
    array(s, "inbox_messages").add(m);
    push(s, c, me, "new_message", renderMessage(m));
    return Reply.ok(render(s, c, me));
  }

  // --- messages

  /** The last page of messages before before_message_id (when given), oldest first, with the seen times. */
  static Reply messages(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject c = conversationById(s, (int) parseLong(req.query("conversation_id")));
    if (c == null || !members(c).contains(me)) return Reply.error(404, "Conversation not found");
    long before = parseLong(req.query("before_message_id"));
    List<JsonObject> page = new ArrayList<>();
    for (JsonObject m : visibleMessages(s, c, me)) if (before <= 0 || m.get("id").getAsLong() < before) page.add(m);
    JsonArray messages = new JsonArray();
    page.subList(Math.max(0, page.size() - PAGE), page.size()).forEach(m -> messages.add(renderMessage(m)));
    JsonObject out = new JsonObject();
    out.add("messages", messages);
    out.add("seen_times", seenTimes(c));
    return Reply.ok(out);
  }

  /**
   * A reply names its conversation; a first message goes to the conversation of exactly its
   * receivers, made if there is none. Nobody is told until the sender asks for the broadcast.
   */
  static Reply sendMessage(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject body = req.json();
    JsonObject message = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
    if (message == null) return Reply.error(422, "message is required");
    int conversationId = body.has("conversation_id") ? body.get("conversation_id").getAsInt() : 0;
    JsonObject c;
    if (conversationId > 0) {
      c = conversationById(s, conversationId);
      if (c == null || !members(c).contains(me)) return Reply.error(404, "Conversation not found");
    } else {
      Set<Integer> receivers = new TreeSet<>();
      if (body.has("receiver_ids")) for (JsonElement id : body.getAsJsonArray("receiver_ids")) receivers.add(id.getAsInt());
      receivers.add(me);
      if (receivers.size() < 2) return Reply.error(422, "receiver_ids needs another user");
      for (int id : receivers) if (userByInboxId(s, id) == null) return Reply.error(404, "Unknown inbox user " + id);
      c = conversationWithMembers(s, receivers);
      if (c == null) c = newConversation(s, receivers);
    }
    for (int other : members(c)) {
      if (other != me && blocked(s, me, other)) return inboxError(403, "blocked", "You can't send messages to this user");
    }
    String now = now();
    JsonObject m = new JsonObject();
    m.addProperty("id", nextId(s, "inbox_messages"));
    m.addProperty("conversation_id", c.get("id").getAsInt());
    m.addProperty("sender_id", me);
    m.addProperty("type", message.has("type") ? message.get("type").getAsInt() : 0);
    m.add("text", message.has("text") ? message.get("text") : JsonNull.INSTANCE);
    m.addProperty("created_at", now);
    m.addProperty("state", "sent");
    JsonArray receiverIds = new JsonArray();
    members(c).forEach(receiverIds::add);
    m.add("receiver_ids", receiverIds);
    for (String media : new String[]{"photo", "video", "audio"}) if (message.has(media)) m.add(media, message.get(media));
    m.addProperty("deleted", false);
    array(s, "inbox_messages").add(m);
    c.addProperty("updated_at", now);
    setPerUser(c, "status", me, "read");
    setPerUser(c, "unread", me, 0);
    for (int other : members(c)) {
      if (other == me) continue;
      setPerUser(c, "status", other, "unread");
      setPerUser(c, "unread", other, perUser(c, "unread", other).getAsInt() + 1);
    }
    return Reply.ok(renderMessage(m));
  }

  /** Pushes the message to the other members; refused while its media is not in the storage. */
  static Reply broadcast(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject m = messageById(s, parseLong(req.pathParam("message_id")));
    if (m == null) return Reply.error(404, "Message not found");
    if (m.get("sender_id").getAsInt() != me) return Reply.error(403, "Only the sender can broadcast a message");
    String folder = storage(s, "bucket") + "/conversation_" + m.get("conversation_id").getAsInt() + "/user_" + me + "/";
    List<String> files = new ArrayList<>();
    if (m.has("photo")) files.add(m.getAsJsonObject("photo").get("file_name").getAsString());
    if (m.has("video")) files.add(m.getAsJsonObject("video").get("name").getAsString() + ".mp4");
    if (m.has("audio")) files.add(m.getAsJsonObject("audio").get("name").getAsString());
    for (String file : files) {
      if (!object(s, "inbox_media").has(folder + file)) return Reply.error(409, "Media not uploaded: " + folder + file);
    }
    push(s, conversationById(s, m.get("conversation_id").getAsInt()), me, "new_message", renderMessage(m));
    return Reply.ok(new JsonObject());
  }

  /** The sender deletes a message; the other members are told. */
  static Reply deleteMessage(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject m = messageById(s, parseLong(req.pathParam("message_id")));
    if (m == null) return Reply.error(404, "Message not found");
    if (m.get("sender_id").getAsInt() != me) return Reply.error(403, "Only the sender can delete a message");
    m.addProperty("deleted", true);
    JsonObject data = new JsonObject();
    data.addProperty("conversation_id", m.get("conversation_id").getAsInt());
    data.addProperty("id", m.get("id").getAsLong());
    push(s, conversationById(s, m.get("conversation_id").getAsInt()), me, "message_deleted", data);
    return Reply.ok(new JsonObject());
  }

  static Reply readFlash(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    JsonObject m = messageById(s, parseLong(req.pathParam("message_id")));
    if (m == null || !members(conversationById(s, m.get("conversation_id").getAsInt())).contains(me)) {
      return Reply.error(404, "Message not found");
    }
    if (!m.has("flash_read_by")) m.add("flash_read_by", new JsonArray());
    m.getAsJsonArray("flash_read_by").add(me);
    return Reply.ok(new JsonObject());
  }

  // --- users

  static Reply canSendMessage(StandInServer s, Req req) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    boolean blocked = blocked(s, me, (int) parseLong(req.query("receiver_id")));
    JsonObject out = new JsonObject();
    out.addProperty("can_send", !blocked);
    out.add("reason", blocked ? new JsonPrimitive("blocked") : JsonNull.INSTANCE);
    return Reply.ok(out);
  }

  /** Blocks or unblocks; answers the conversation of the two (id 0 when they have none). */
  static Reply block(StandInServer s, Req req, boolean block) {
    int me = me(s, req);
    if (me < 0) return unauthorized();
    int other = Integer.parseInt(req.pathParam("other_user_id"));
    if (userByInboxId(s, other) == null) return Reply.error(404, "Unknown inbox user " + other);
    JsonArray blocks = array(s, "inbox_blocks");
    for (int i = blocks.size() - 1; i >= 0; i--) {
      JsonObject b = blocks.get(i).getAsJsonObject();
      if (b.get("user_id").getAsInt() == me && b.get("other_user_id").getAsInt() == other) blocks.remove(i);
    }
    if (block) {
      JsonObject b = new JsonObject();
      b.addProperty("user_id", me);
      b.addProperty("other_user_id", other);
      blocks.add(b);
    }
    JsonObject c = singleConversation(s, me, other);
    if (c == null) {
      JsonObject none = new JsonObject();
      none.addProperty("id", 0);
      return Reply.ok(none);
    }
    return Reply.ok(render(s, c, me));
  }

  // --- media storage

  static Reply storeMedia(StandInServer s, Req req) throws Exception {
    if (!storage(s, "bucket").equals(req.pathParam("bucket"))) return Reply.error(404, "Unknown bucket");
    if (!uploadHash(s).equals(req.header("Authorization"))) return Reply.error(403, "Invalid upload signature");
    object(s, "inbox_media").addProperty(mediaPath(req), Base64.getEncoder().encodeToString(req.body()));
    return Reply.ok(new JsonObject());
  }

  static Reply media(StandInServer s, Req req) {
    JsonElement stored = object(s, "inbox_media").get(mediaPath(req));
    return stored == null ? Reply.error(404, "Not found") : Reply.bytes(200, "application/octet-stream", Base64.getDecoder().decode(stored.getAsString()));
  }

  private static String mediaPath(Req req) {
    return req.pathParam("bucket") + "/" + req.pathParam("folder") + "/" + req.pathParam("user") + "/" + req.pathParam("name");
  }

  /** HMAC-SHA256 of the access key under the secret key, lowercase hex (as the app's HashUtils). */
  private static String uploadHash(StandInServer s) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(storage(s, "secret_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    StringBuilder hex = new StringBuilder();
    for (byte b : mac.doFinal(storage(s, "access_key").getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
    return hex.toString();
  }

  private static String storage(StandInServer s, String key) {
    return object(s, "inbox_storage").get(key).getAsString();
  }

  // --- state helpers

  /** The inbox user id the request proves (user_id with the app user's auth_token as access_token), or -1. */
  private static int me(StandInServer s, Req req) {
    String userId = req.query("user_id");
    String token = req.query("access_token");
    if (userId == null) {
      JsonObject body = req.json();
      userId = body.has("user_id") ? body.get("user_id").getAsString() : null;
      token = body.has("access_token") ? body.get("access_token").getAsString() : null;
    }
    if (userId == null || token == null) return -1;
    JsonObject u = userByInboxId(s, (int) parseLong(userId));
    return u != null && u.has("auth_token") && token.equals(u.get("auth_token").getAsString()) ? inboxId(u) : -1;
  }

  private static Reply unauthorized() {
    return inboxError(401, "unauthorized", "Invalid access token");
  }

  /** The inbox's error body: error and error_type. */
  private static Reply inboxError(int status, String type, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("error", message);
    o.addProperty("error_type", type);
    return Reply.status(status, o);
  }

  private static JsonObject userByInboxId(StandInServer s, int inboxId) {
    for (JsonObject u : objects(s, "users")) if (inboxId(u) == inboxId) return u;
    return null;
  }

  private static int inboxId(JsonObject user) {
    return user.has("inbox_user_id") ? user.get("inbox_user_id").getAsInt() : 0;
  }

  private static JsonArray array(StandInServer s, String key) {
    if (!s.state().has(key)) s.state().add(key, new JsonArray());
    return s.state().getAsJsonArray(key);
  }

  private static JsonObject object(StandInServer s, String key) {
    if (!s.state().has(key)) s.state().add(key, new JsonObject());
    return s.state().getAsJsonObject(key);
  }

  private static List<JsonObject> objects(StandInServer s, String key) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonElement e : array(s, key)) list.add(e.getAsJsonObject());
    return list;
  }

  private static long nextId(StandInServer s, String key) {
    long max = 0;
    for (JsonObject o : objects(s, key)) max = Math.max(max, o.get("id").getAsLong());
    return max + 1;
  }

  private static long parseLong(String value) {
    try {
      return value == null ? 0 : Long.parseLong(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static String now() {
    return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
  }

  private static List<Integer> members(JsonObject c) {
    List<Integer> ids = new ArrayList<>();
    for (JsonElement id : c.getAsJsonArray("members")) ids.add(id.getAsInt());
    return ids;
  }

  private static JsonObject conversationById(StandInServer s, int id) {
    for (JsonObject c : objects(s, "inbox_conversations")) if (c.get("id").getAsInt() == id) return c;
    return null;
  }

  private static JsonObject memberConversation(StandInServer s, Req req, int me) {
    JsonObject c = conversationById(s, Integer.parseInt(req.pathParam("conversation_id")));
    return c != null && members(c).contains(me) ? c : null;
  }

  private static JsonObject conversationWithMembers(StandInServer s, Set<Integer> members) {
    for (JsonObject c : objects(s, "inbox_conversations")) if (new TreeSet<>(members(c)).equals(members)) return c;
    return null;
  }

  private static JsonObject singleConversation(StandInServer s, int me, int other) {
    return conversationWithMembers(s, new TreeSet<>(List.of(me, other)));
  }

  private static JsonObject newConversation(StandInServer s, Set<Integer> members) {
    JsonObject c = new JsonObject();
    c.addProperty("id", nextId(s, "inbox_conversations"));
    c.addProperty("conversation_type", members.size() > 2 ? "group" : "single");
    JsonArray ids = new JsonArray();
    members.forEach(ids::add);
    c.add("members", ids);
    c.addProperty("created_at", now());
    array(s, "inbox_conversations").add(c);
    return c;
  }

  private static JsonObject messageById(StandInServer s, long id) {
    for (JsonObject m : objects(s, "inbox_messages")) {
      if (m.get("id").getAsLong() == id && !m.get("deleted").getAsBoolean()) return m;
    }
    return null;
  }

  /** A member's own value of a per-user field (status, unread, seen, viewed, cleared), or 0. */
  private static JsonElement perUser(JsonObject c, String field, int user) {
    JsonObject values = c.has(field) ? c.getAsJsonObject(field) : new JsonObject();
    return values.has(String.valueOf(user)) ? values.get(String.valueOf(user)) : new JsonPrimitive(0);
  }

  private static void setPerUser(JsonObject c, String field, int user, Object value) {
    if (!c.has(field)) c.add(field, new JsonObject());
    JsonObject values = c.getAsJsonObject(field);
    if (value instanceof Number n) values.addProperty(String.valueOf(user), n);
    else values.addProperty(String.valueOf(user), String.valueOf(value));
  }

  private static boolean blocked(StandInServer s, int a, int b) {
    for (JsonObject block : objects(s, "inbox_blocks")) {
      int user = block.get("user_id").getAsInt();
      int other = block.get("other_user_id").getAsInt();
      if ((user == a && other == b) || (user == b && other == a)) return true;
    }
    return false;
  }

  /** The messages this member still sees, oldest first. */
  private static List<JsonObject> visibleMessages(StandInServer s, JsonObject c, int me) {
    long cleared = perUser(c, "cleared", me).getAsLong();
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject m : objects(s, "inbox_messages")) {
      if (m.get("conversation_id").getAsInt() == c.get("id").getAsInt() && !m.get("deleted").getAsBoolean()
          && m.get("id").getAsLong() > cleared) list.add(m);
    }
    list.sort(Comparator.comparingLong(m -> m.get("id").getAsLong()));
    return list;
  }

  /** Listed for a member: they see a message in it and nobody in it is blocked either way. */
  private static boolean listed(StandInServer s, JsonObject c, int me) {
    if (!members(c).contains(me) || visibleMessages(s, c, me).isEmpty()) return false;
    for (int other : members(c)) if (other != me && blocked(s, me, other)) return false;
    return true;
  }

  private static String lastCreatedAt(StandInServer s, JsonObject c, int me) {
    List<JsonObject> visible = visibleMessages(s, c, me);
    return visible.isEmpty() ? "" : visible.get(visible.size() - 1).get("created_at").getAsString();
  }

  private static void push(StandInServer s, JsonObject c, int me, String event, JsonObject data) {
    for (int other : members(c)) if (other != me) s.pusher().publish("inbox_user_" + other, event, data.toString());
  }

  /** A conversation as this member sees it; users carry only their ids (profiles are the app's). */
  private static JsonObject render(StandInServer s, JsonObject c, int me) {
    JsonObject o = new JsonObject();
    o.add("id", c.get("id"));
    o.add("conversation_type", c.get("conversation_type"));
    JsonElement status = perUser(c, "status", me);
    o.add("status", status.getAsJsonPrimitive().isString() ? status : new JsonPrimitive("read"));
    o.add("new_message_count", perUser(c, "unread", me));
    o.add("created_at", c.get("created_at"));
    o.add("updated_at", c.has("updated_at") ? c.get("updated_at") : c.get("created_at"));
    List<JsonObject> visible = visibleMessages(s, c, me);
    if (!visible.isEmpty()) o.add("last_message_created_at", visible.get(visible.size() - 1).get("created_at"));
    JsonArray users = new JsonArray();
    for (int id : members(c)) {
      JsonObject u = new JsonObject();
      u.addProperty("id", id);
      users.add(u);
    }
    o.add("users", users);
    o.add("seen_times", seenTimes(c));
    JsonArray messages = new JsonArray();
    visible.subList(Math.max(0, visible.size() - PAGE), visible.size()).forEach(m -> messages.add(renderMessage(m)));
    o.add("messages", messages);
    return o;
  }

  private static JsonArray seenTimes(JsonObject c) {
    JsonArray out = new JsonArray();
    for (int id : members(c)) {
      JsonElement seen = perUser(c, "seen", id);
      JsonObject t = new JsonObject();
      t.addProperty("user_id", id);
      t.add("seen_at", seen.getAsJsonPrimitive().isString() ? seen : JsonNull.INSTANCE);
      t.add("viewed_count", perUser(c, "viewed", id));
      out.add(t);
    }
    return out;
  }

  private static JsonObject renderMessage(JsonObject m) {
    JsonObject o = new JsonObject();
    for (String key : new String[]{"id", "conversation_id", "type", "text", "created_at", "state", "receiver_ids", "photo", "video", "audio"}) {
      if (m.has(key)) o.add(key, m.get(key));
    }
    if (m.has("sender_id")) {
      JsonObject sender = new JsonObject();
      sender.add("id", m.get("sender_id"));
      o.add("sender", sender);
    }
    return o;
  }
}
