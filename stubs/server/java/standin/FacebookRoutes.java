// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import javax.imageio.ImageIO;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Facebook's Graph API as the app reads it, under /graph: the albums and photos of the user whose
 * access token state.facebook.tokens issued, in pages of state.facebook.page_size with paging.next
 * links back here while more follow, and each photo's image.
 */
public final class FacebookRoutes {
  private FacebookRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/graph/me/albums", req -> albums(s, req));
    s.route("GET", "/graph/{album_id}/photos", req -> photos(s, req));
    s.route("GET", "/graph/{photo_id}/picture", req -> picture(s, req));
  }

  static JsonObject facebook(StandInServer s) {
    return s.state().getAsJsonObject("facebook");
  }

  /** The user id the token was issued for, or null. */
  static Integer tokenUser(StandInServer s, Req req) {
    String token = req.query("access_token");
    JsonObject tokens = facebook(s).getAsJsonObject("tokens");
    return token != null && tokens.has(token) ? tokens.get(token).getAsInt() : null;
  }

  static Reply albums(StandInServer s, Req req) {
    Integer userId = tokenUser(s, req);
    if (userId == null) return Reply.error(400, "Invalid OAuth access token");
    JsonArray mine = new JsonArray();
    for (JsonElement e : facebook(s).getAsJsonArray("albums")) {
      JsonObject album = e.getAsJsonObject();
      if (album.get("user_id").getAsInt() != userId) continue;
      JsonObject out = new JsonObject();
      out.add("id", album.get("id"));
      out.add("name", album.get("name"));
      mine.add(out);
    }
    return Reply.ok(page(s, req, "/graph/me/albums", mine));
  }

  static Reply photos(StandInServer s, Req req) {
    Integer userId = tokenUser(s, req);
    if (userId == null) return Reply.error(400, "Invalid OAuth access token");
    JsonObject album = find(facebook(s).getAsJsonArray("albums"), req.pathParam("album_id"));
    if (album == null || album.get("user_id").getAsInt() != userId) return Reply.error(404, "Unknown album");
    JsonArray photos = new JsonArray();
    for (JsonElement e : album.getAsJsonArray("photos")) {
      String id = e.getAsJsonObject().get("id").getAsString();
      JsonObject out = new JsonObject();
      out.addProperty("id", id);
      out.addProperty("picture", s.url() + "/graph/" + id + "/picture");
      photos.add(out);
    }
    return Reply.ok(page(s, req, "/graph/" + req.pathParam("album_id") + "/photos", photos));
  }

  /** The photo's image: a PNG of its colour. */
  static Reply picture(StandInServer s, Req req) throws Exception {
    JsonObject photo = null;
    for (JsonElement album : facebook(s).getAsJsonArray("albums")) {
      if (photo == null) photo = find(album.getAsJsonObject().getAsJsonArray("photos"), req.pathParam("photo_id"));
    }
    if (photo == null) return Reply.error(404, "Unknown photo");
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.decode(photo.get("color").getAsString()));
    g.fillRect(0, 0, 8, 8);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return Reply.bytes(200, "image/png", png.toByteArray());
  }

  static JsonObject find(JsonArray items, String id) {
    for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    return null;
  }

  /** The items from ?after (an index) on, a page of them; paging has next only while more follow. */
  static JsonObject page(StandInServer s, Req req, String path, JsonArray items) {
    int limit = facebook(s).get("page_size").getAsInt();
    int after = req.query("after") != null ? Integer.parseInt(req.query("after")) : 0;
    int end = Math.min(items.size(), after + limit);
    JsonArray data = new JsonArray();
    for (int i = after; i < end; i++) data.add(items.get(i));
    JsonObject paging = new JsonObject();
    if (end < items.size()) {
      paging.addProperty("next", s.url() + path + "?access_token=" + URLEncoder.encode(req.query("access_token"), UTF_8)
          + "&after=" + end);
    }
    JsonObject out = new JsonObject();
    out.add("data", data);
    out.add("paging", paging);
    return out;
  }
}
