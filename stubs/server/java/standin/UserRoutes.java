// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** Saving the signed-in user's own profile and settings. */
public final class UserRoutes {
  private UserRoutes() {}

  public static void register(StandInServer s) {
    s.route("PUT", "/v5/users/{user_id}", req -> updateUser(s, req));
  }

  /** The posted user's fields replace the stored ones, except id and auth_token; answers the stored user. */
  static Reply updateUser(StandInServer s, Req req) {
    JsonObject u = s.authUser(req, Integer.parseInt(req.pathParam("user_id")));
    if (u == null) return Reply.error(401, "Invalid auth token");
    for (Map.Entry<String, JsonElement> field : req.json().entrySet()) {
      if (!field.getKey().equals("id") && !field.getKey().equals("auth_token")) u.add(field.getKey(), field.getValue());
    }
    return Reply.ok(u);
  }
}
