// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** Coin packages for sale and purchase verification (which always refuses: no payment is real here). */
public final class CoinRoutes {
  private CoinRoutes() {}

  public static void register(StandInServer s) {
    s.route("GET", "/v5/channels/{app_name}/rich_packages", req -> richPackages(s, req));
    s.route("POST", "/v5/transactions/verify", req -> verifyTransaction(s, req));
  }


  /** The seed's packages of the asked type (country_code, type queries) for that country. */
  static Reply richPackages(StandInServer s, Req req) {
    if (s.caller(req) == null) return Reply.error(401, "Invalid auth token");
    String country = req.query("country_code"), type = req.query("type");
    JsonArray out = new JsonArray();
    JsonArray all = s.state().has("rich_packages") ? s.state().getAsJsonArray("rich_packages") : new JsonArray();
    for (JsonElement e : all) {
      JsonObject p = e.getAsJsonObject();
      if (p.get("country_code").getAsString().equalsIgnoreCase(String.valueOf(country))
          && (type == null || p.get("type").getAsString().equals(type))) out.add(p);
    }
    return Reply.ok(out);
  }

  /** Records the attempt in state.transactions and refuses it. */
  static Reply verifyTransaction(StandInServer s, Req req) {
    JsonObject user = s.caller(req);
    if (user == null) return Reply.error(401, "Invalid auth token");
    JsonObject attempt = req.json();
    attempt.addProperty("user_id", user.get("id").getAsInt());
    attempt.addProperty("status", "refused");
    if (!s.state().has("transactions")) s.state().add("transactions", new JsonArray());
    s.state().getAsJsonArray("transactions").add(attempt);
    return Reply.error(422, "The purchase could not be verified");
  }
}
