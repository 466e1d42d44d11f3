// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** The user's location and the feed the app reloads after it. */
public final class LocationRoutes {
  private LocationRoutes() {}

  public static void register(StandInServer s) {
    s.route("PUT", "/v5/users/{user_id}/update_location", req -> updateLocation(s, req));
    s.route("GET", "/v5/feeds", req -> feeds(s, req));
  }

  /** Stores the posted location on the user (its location_name as the user's location). */
  static Reply updateLocation(StandInServer s, Req req) {
    JsonObject u = s.authUser(req, Integer.parseInt(req.pathParam("user_id")));
    if (u == null) return Reply.error(401, "Invalid auth token");
    req.json().entrySet().forEach(e -> u.add(e.getKey().equals("location_name") ? "location" : e.getKey(), e.getValue()));
    return Reply.ok(new JsonObject());
  }

  /** The other users (x-uid is the caller) whose country is one the caller looks for; all countries when none is set. */
  static Reply feeds(StandInServer s, Req req) {
    String uid = req.header("x-uid");
    JsonObject me = uid == null ? null : s.authUser(req, Integer.parseInt(uid));
    if (me == null) return Reply.error(401, "Invalid auth token");
    JsonArray countries = me.has("looking_for_countries") && me.get("looking_for_countries").isJsonArray()
        ? me.getAsJsonArray("looking_for_countries") : new JsonArray();
    JsonArray out = new JsonArray();
    for (JsonElement e : s.state().getAsJsonArray("users")) {
      JsonObject u = e.getAsJsonObject();
      if (u == me) continue;
      if (!countries.isEmpty() && !(u.has("country_code") && countries.contains(u.get("country_code")))) continue;
      JsonObject feedUser = u.deepCopy();
      feedUser.remove("auth_token");
      out.add(feedUser);
    }
    return Reply.ok(out);
  }
}
