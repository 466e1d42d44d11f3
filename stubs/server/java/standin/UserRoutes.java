// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** The signed-in user's own record. */
public final class UserRoutes {
  private UserRoutes() {}

  public static void register(StandInServer s) {
    s.route("PUT", "/v5/users/{user_id}", req -> updateUser(s, req));
  }

  /** Merges the posted user's fields into the stored user and returns the stored user. */
  static Reply updateUser(StandInServer s, Req req) {
    JsonObject u = s.authUser(req, Integer.parseInt(req.pathParam("user_id")));
    if (u == null) return Reply.error(401, "Invalid auth token");
    req.json().entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
    return Reply.ok(u);
  }
}
