// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * The videos tab: the feed of the seed users' videos, votes (like, pass, hi), block and unblock,
 * reports, public profiles by id, and the signed-in user's video uploads. The caller is the x-uid
 * user with its Auth-Token (else 401). Media URLs in the seed that start with "/" are answered as
 * URLs of this server (the files are in the media storage, state inbox_media).
 * State: users[].videos/photos/blocked_user_ids, votes, flags.
 */
public final class VideoRoutes {
  private VideoRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/v5/feed_videos", req -> feedVideos(s, req));
    s.route("POST", "/v5/public_users/{target_user_id}/vote", req -> vote(s, req));
    s.route("POST", "/v5/public_users/{user_id}/block", req -> block(s, req, true));
    s.route("POST", "/v5/public_users/{user_id}/unblock", req -> block(s, req, false));
    s.route("POST", "/v5/public_users/{flag_user_id}/flag", req -> flag(s, req));
    s.route("GET", "/v5/users/users_by_ids", req -> usersByIds(s, req));
    s.route("POST", "/v5/videos", req -> createVideo(s, req));
    s.route("POST", "/v5/videos/{video_id}/uploaded_video", req -> videoUploaded(s, req));
  }

  /**
   * The active videos of the users the caller has not blocked (caller excluded), user by user
   * in seed order; page (from 1) of per_page (default 10), with next_page while more follow.
   */
  static Reply feedVideos(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    List<JsonObject> all = new ArrayList<>();
    for (JsonElement e : s.state().getAsJsonArray("users")) {
      JsonObject u = e.getAsJsonObject();
      if (id(u) == id(me) || contains(me, "blocked_user_ids", id(u))) continue;
      for (JsonElement v : array(u, "videos")) {
        if (!"active".equals(str(v.getAsJsonObject(), "status"))) continue;
        JsonObject video = media(s, v.getAsJsonObject());
        video.add("user", publicUser(s, u, me));
        all.add(video);
      }
    }
    int page = Math.max(1, intQuery(req, "page", 1));
    int perPage = Math.max(1, intQuery(req, "per_page", 10));
    JsonArray videos = new JsonArray();
    for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) videos.add(all.get(i));
    JsonObject out = new JsonObject();
    out.add("videos", videos);
    if (page * perPage < all.size()) out.addProperty("next_page", page + 1);
    return Reply.ok(out);
  }

  /** Records {user_id, target_user_id, vote_type, screen}; vote_type is like, pass or hi (else 422). */
  static Reply vote(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    JsonObject target = s.user(Integer.parseInt(req.pathParam("target_user_id")));
    if (target == null) return Reply.error(404, "User not found");
    JsonObject body = req.json();
    String type = str(body, "vote_type");
    if (!List.of("like", "pass", "hi").contains(type)) return Reply.error(422, "Unknown vote type");
    JsonObject vote = new JsonObject();
    vote.addProperty("user_id", id(me));
    vote.addProperty("target_user_id", id(target));
    vote.addProperty("vote_type", type);
    if (body.has("screen")) vote.add("screen", body.get("screen"));
    list(s, "votes").add(vote);
    return Reply.ok(new JsonObject());
  }

  /** Adds the user to (or takes them from) the caller's blocked_user_ids. */
  static Reply block(StandInServer s, Req req, boolean block) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    int other = Integer.parseInt(req.pathParam("user_id"));
    if (s.user(other) == null) return Reply.error(404, "User not found");
    JsonArray blocked = new JsonArray();
    for (JsonElement e : array(me, "blocked_user_ids")) if (e.getAsInt() != other) blocked.add(e);
    if (block) blocked.add(other);
    me.add("blocked_user_ids", blocked);
    return Reply.ok(new JsonObject());
  }

  /** Records {user_id, flag_user_id, reason}; a reason is needed (422), once per user (409). */
  static Reply flag(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    int flagged = Integer.parseInt(req.pathParam("flag_user_id"));
    if (s.user(flagged) == null) return Reply.error(404, "User not found");
    String reason = str(req.json(), "reason");
    if (reason == null || reason.isEmpty()) return Reply.error(422, "A reason is needed");
    for (JsonElement e : list(s, "flags")) {
      JsonObject f = e.getAsJsonObject();
      if (f.get("user_id").getAsInt() == id(me) && f.get("flag_user_id").getAsInt() == flagged) {
        return Reply.error(409, "You have already reported this user");
      }
    }
    JsonObject f = new JsonObject();
    f.addProperty("user_id", id(me));
    f.addProperty("flag_user_id", flagged);
    f.addProperty("reason", reason);
    list(s, "flags").add(f);
    return Reply.ok(new JsonObject());
  }

  /** The public profiles of the users with the ids[] given (unknown ids left out). */
  static Reply usersByIds(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    JsonArray out = new JsonArray();
    for (String id : req.queries("ids")) {
      JsonObject u = s.user(Integer.parseInt(id));
      if (u != null) out.add(publicUser(s, u, me));
    }
    return Reply.ok(out);
  }

  /**
   * Adds a video (status "uploading") named file_name to the caller's videos; its file goes to
   * the media storage at [bucket]/videos/[user id]/[file_name].
   */
  static Reply createVideo(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    String fileName = str(req.json(), "file_name");
    if (fileName == null || fileName.isEmpty() || fileName.contains("/")) return Reply.error(422, "A file name is needed");
    int nextId = 1;
    for (JsonElement u : s.state().getAsJsonArray("users")) {
      for (JsonElement v : array(u.getAsJsonObject(), "videos")) nextId = Math.max(nextId, v.getAsJsonObject().get("id").getAsInt() + 1);
    }
    JsonObject video = new JsonObject();
    video.addProperty("id", nextId);
    video.addProperty("url", "/media/" + bucket(s) + "/videos/" + id(me) + "/" + fileName);
    video.addProperty("status", "uploading");
    if (!me.has("videos")) me.add("videos", new JsonArray());
    me.getAsJsonArray("videos").add(video);
    return Reply.ok(media(s, video));
  }

  /** The video's file must be in the media storage (else 409); it becomes active, and primary if the user has none. */
  static Reply videoUploaded(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    int videoId = Integer.parseInt(req.pathParam("video_id"));
    for (JsonElement v : array(me, "videos")) {
      JsonObject video = v.getAsJsonObject();
      if (video.get("id").getAsInt() != videoId) continue;
      String path = str(video, "url").substring("/media/".length());
      JsonObject stored = s.state().has("inbox_media") ? s.state().getAsJsonObject("inbox_media") : new JsonObject();
      if (!stored.has(path)) return Reply.error(409, "Video file not uploaded");
      video.addProperty("status", "active");
      if (!me.has("primary_video_id") || me.get("primary_video_id").getAsInt() == 0) me.addProperty("primary_video_id", videoId);
      return Reply.ok(new JsonObject());
    }
    return Reply.error(404, "Video not found");
  }

  // --- helpers

  /** What others see of the user; interaction_info says whether the viewer liked (primary) or said hi (secondary). */
  private static JsonObject publicUser(StandInServer s, JsonObject u, JsonObject viewer) {
    JsonObject out = new JsonObject();
    for (String key : new String[] {"id", "inbox_user_id", "name", "year_of_birth", "location", "is_verified",
        "primary_photo_id", "primary_video_id"}) {
      if (u.has(key)) out.add(key, u.get(key));
    }
    JsonArray photos = new JsonArray();
    for (JsonElement p : array(u, "photos")) {
      JsonObject photo = media(s, p.getAsJsonObject());
      photos.add(photo);
      if (u.has("primary_photo_id") && photo.get("id").getAsInt() == u.get("primary_photo_id").getAsInt()) out.add("primary_photo", photo);
    }
    out.add("photos", photos);
    JsonArray videos = new JsonArray();
    for (JsonElement v : array(u, "videos")) {
      if (!"active".equals(str(v.getAsJsonObject(), "status"))) continue;
      JsonObject video = media(s, v.getAsJsonObject());
      videos.add(video);
      if (u.has("primary_video_id") && video.get("id").getAsInt() == u.get("primary_video_id").getAsInt()) out.add("primary_video", video);
    }
    out.add("videos", videos);
    JsonObject interaction = new JsonObject();
    interaction.addProperty("primary", voted(s, viewer, u, "like"));
    interaction.addProperty("secondary", voted(s, viewer, u, "hi"));
    out.add("interaction_info", interaction);
    return out;
  }

  private static boolean voted(StandInServer s, JsonObject from, JsonObject to, String type) {
    for (JsonElement e : list(s, "votes")) {
      JsonObject v = e.getAsJsonObject();
      if (v.get("user_id").getAsInt() == id(from) && v.get("target_user_id").getAsInt() == id(to) && type.equals(str(v, "vote_type"))) return true;
    }
    return false;
  }

  /** A copy of the photo or video with its server-relative URLs made absolute. */
  private static JsonObject media(StandInServer s, JsonObject item) {
    JsonObject copy = item.deepCopy();
    for (String key : new String[] {"url", "thumbnail_url"}) {
      String url = str(copy, key);
      if (url != null && url.startsWith("/")) copy.add(key, new JsonPrimitive(s.url() + url));
    }
    return copy;
  }

  private static String bucket(StandInServer s) {
    return s.state().getAsJsonObject("inbox_storage").get("bucket").getAsString();
  }

  private static int id(JsonObject u) {
    return u.get("id").getAsInt();
  }

  private static String str(JsonObject o, String key) {
    return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
  }

  private static JsonArray array(JsonObject o, String key) {
    return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
  }

  private static boolean contains(JsonObject o, String key, int value) {
    for (JsonElement e : array(o, key)) if (e.getAsInt() == value) return true;
    return false;
  }

  private static JsonArray list(StandInServer s, String key) {
    if (!s.state().has(key)) s.state().add(key, new JsonArray());
    return s.state().getAsJsonArray(key);
  }

  private static int intQuery(Req req, String key, int fallback) {
    String value = req.query(key);
    return value == null ? fallback : Integer.parseInt(value);
  }
}
