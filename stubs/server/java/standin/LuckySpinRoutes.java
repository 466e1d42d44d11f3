// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import javax.imageio.ImageIO;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * The lucky-spin wheel: settings (wheel image and slot labels) from the seed's lucky_spin, the
 * reward the server picks for a user whose spin time has come (kept in state.lucky_spins with its
 * slot index and spin id), and its claim, which pays the reward, sets the next spin time a day on and
 * tells the phone both through Pusher.
 */
public final class LuckySpinRoutes {
  private LuckySpinRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/v5/lucky_spin_settings", req -> settings(s, req));
    s.route("GET", "/images/lucky_spin_wheel.png", req -> wheelImage(s));
    s.route("POST", "/v5/lucky_spin_rewards", req -> reward(s, req));
    s.route("POST", "/v5/lucky_spin_rewards/{id}/claim", req -> claim(s, req));
  }


  private static JsonObject luckySpin(StandInServer s) { return s.state().getAsJsonObject("lucky_spin"); }

  private static JsonArray spins(StandInServer s) {
    if (!s.state().has("lucky_spins")) s.state().add("lucky_spins", new JsonArray());
    return s.state().getAsJsonArray("lucky_spins");
  }

  /** The wheel image's URL is on this server, as the caller reached it. */
  static Reply settings(StandInServer s, Req req) {
    JsonObject out = new JsonObject();
    out.addProperty("image_url", "http://" + req.header("Host") + "/images/lucky_spin_wheel.png");
    JsonArray labels = new JsonArray();
    for (JsonElement r : luckySpin(s).getAsJsonArray("rewards")) labels.add(r.getAsJsonObject().get("reward_name"));
    out.add("result_strings", labels);
    return Reply.ok(out);
  }

  /** One slice per reward; slice i is centred i slots clockwise from the top (as the app's wheel reads it). */
  static Reply wheelImage(StandInServer s) {
    JsonArray colors = luckySpin(s).getAsJsonArray("colors");
    int count = luckySpin(s).getAsJsonArray("rewards").size(), size = 400;
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    double slot = 360.0 / count;
    for (int i = 0; i < count; i++) {
      g.setColor(Color.decode(colors.get(i % colors.size()).getAsString()));
      g.fillArc(0, 0, size, size, (int) Math.round(90 - i * slot - slot / 2), (int) Math.ceil(slot));
    }
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    try { ImageIO.write(image, "png", png); } catch (IOException e) { throw new UncheckedIOException(e); }
    return Reply.bytes(200, "image/png", png.toByteArray());
  }

  /** The user's unclaimed spin, else a new one: the reward at (user id + spins so far) mod slots. */
  static Reply reward(StandInServer s, Req req) {
    JsonObject user = s.caller(req);
    if (user == null) return Reply.error(401, "Invalid auth token");
    if (user.has("next_lucky_spin_time_utc")
        && Instant.parse(user.get("next_lucky_spin_time_utc").getAsString()).isAfter(Instant.now())) {
      return Reply.error(422, "Your next lucky spin is not ready yet");
    }
    int userId = user.get("id").getAsInt(), used = 0;
    for (JsonElement e : spins(s)) {
      JsonObject spin = e.getAsJsonObject();
      if (spin.get("user_id").getAsInt() != userId) continue;
      if (!spin.get("claimed").getAsBoolean()) return Reply.ok(answer(s, spin));
      used++;
    }
    JsonObject spin = new JsonObject();
    spin.addProperty("spin_id", "spin-" + (spins(s).size() + 1));
    spin.addProperty("user_id", userId);
    spin.addProperty("index", (userId + used) % luckySpin(s).getAsJsonArray("rewards").size());
    spin.addProperty("claimed", false);
    spins(s).add(spin);
    return Reply.ok(answer(s, spin));
  }

  private static JsonObject answer(StandInServer s, JsonObject spin) {
    JsonObject out = luckySpin(s).getAsJsonArray("rewards").get(spin.get("index").getAsInt()).getAsJsonObject().deepCopy();
    out.addProperty("spin_id", spin.get("spin_id").getAsString());
    out.addProperty("index", spin.get("index").getAsInt());
    return out;
  }

  /** A spin is claimed once: the reward goes to the user and the next spin time is a day on. */
  static Reply claim(StandInServer s, Req req) {
    JsonObject user = s.caller(req);
    if (user == null) return Reply.error(401, "Invalid auth token");
    JsonObject spin = null;
    for (JsonElement e : spins(s)) {
      JsonObject candidate = e.getAsJsonObject();
      if (candidate.get("spin_id").getAsString().equals(req.pathParam("id"))
          && candidate.get("user_id").getAsInt() == user.get("id").getAsInt()) spin = candidate;
    }
    if (spin == null) return Reply.error(404, "No such lucky spin");
    if (spin.get("claimed").getAsBoolean()) return Reply.error(422, "This lucky spin has already been claimed");
    JsonObject reward = answer(s, spin);
    String field = "lucky_point".equals(reward.get("reward_type").getAsString()) ? "lucky_point" : "credits";
    user.addProperty(field, (user.has(field) ? user.get(field).getAsInt() : 0) + reward.get("reward_amount").getAsInt());
    String next = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
    user.addProperty("next_lucky_spin_time_utc", next);
    spin.addProperty("claimed", true);
    tellPhone(s, user, field, next, reward.get("reward_name").getAsString());
    JsonObject out = new JsonObject();
    out.addProperty("next_spin_time", next);
    return Reply.ok(out);
  }

  /** As the server tells the phone: a silent system_user_notification to user_<id> with the next spin time and points (and credits). */
  private static void tellPhone(StandInServer s, JsonObject user, String field, String next, String message) {
    JsonObject info = new JsonObject();
    info.addProperty("next_lucky_spin_time_utc", next);
    info.addProperty("lucky_point", user.has("lucky_point") ? user.get("lucky_point").getAsInt() : 0);
    if ("credits".equals(field)) {
      info.addProperty("type", "credit");
      info.addProperty("credits", user.get("credits").getAsInt());
    }
    JsonObject push = new JsonObject();
    push.addProperty("message", message);
    push.addProperty("silent_notification", "true");
    push.add("extra_info", info);
    s.pusher().publish("user_" + user.get("id").getAsInt(), "system_user_notification", push.toString());
  }
}
