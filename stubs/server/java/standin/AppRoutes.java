// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** The app's routes: add one route() line here plus a handler method below. */
public final class AppRoutes {
  private AppRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/action_token_settings", req -> actionTokenSettings(s));
    s.route("GET", "/v5/users/{user_id}/current_user_info", req -> currentUserInfo(s, req));
  }

  static Reply actionTokenSettings(StandInServer s) {
    JsonObject out = new JsonObject();
    JsonObject st = s.state();
    out.add("action_token_settings", st.has("action_token_settings") ? st.get("action_token_settings") : new JsonArray());
    return Reply.ok(out);
  }

  static Reply currentUserInfo(StandInServer s, Req req) {
    JsonObject u = s.authUser(req, Integer.parseInt(req.pathParam("user_id")));
    return u == null ? Reply.error(401, "Invalid auth token") : Reply.ok(u);
  }
}
