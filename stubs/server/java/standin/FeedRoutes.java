// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** The feed of users the signed-in user (x-uid with its Auth-Token) is looking for. */
public final class FeedRoutes {
  private FeedRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/v5/feeds", req -> feeds(s, req));
  }

  /** The other users, of the gender the user looks for ("both" or none: all); public fields only. */
  static Reply feeds(StandInServer s, Req req) {
    JsonObject me = s.caller(req);
    if (me == null) return Reply.error(401, "Invalid auth token");
    String lookingFor = me.has("looking_for") ? me.get("looking_for").getAsString() : "both";
    JsonArray out = new JsonArray();
    for (JsonElement e : s.state().getAsJsonArray("users")) {
      JsonObject u = e.getAsJsonObject();
      if (u.get("id").getAsInt() == me.get("id").getAsInt()) continue;
      if (!lookingFor.equals("both") && !(u.has("gender") && lookingFor.equals(u.get("gender").getAsString()))) continue;
      JsonObject feedUser = new JsonObject();
      for (String key : new String[] {"id", "name", "gender", "age", "country_code"}) if (u.has(key)) feedUser.add(key, u.get(key));
      out.add(feedUser);
    }
    return Reply.ok(out);
  }
}
