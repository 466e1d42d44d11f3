// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** The user's location. */
public final class LocationRoutes {
  private LocationRoutes() {}

  public static void register(StandInServer s) {
    s.route("PUT", "/v5/users/{user_id}/update_location", req -> updateLocation(s, req));
  }

  /** Stores the posted location on the user (its location_name as the user's location). */
  static Reply updateLocation(StandInServer s, Req req) {
    JsonObject u = s.authUser(req, Integer.parseInt(req.pathParam("user_id")));
    if (u == null) return Reply.error(401, "Invalid auth token");
    req.json().entrySet().forEach(e -> u.add(e.getKey().equals("location_name") ? "location" : e.getKey(), e.getValue()));
    return Reply.ok(new JsonObject());
  }
}
