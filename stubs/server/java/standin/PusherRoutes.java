// Stand-in backend for the app's server: a small working replacement run here, not the real service.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** Real-time routes: publishing to the Pusher stand-in (as Pusher's HTTP API does) and the app's channel settings. */
public final class PusherRoutes {
  private PusherRoutes() {}

  public static void register(StandInServer s) {
    s.route("POST", "/apps/{app_id}/events", req -> publish(s, req));
    s.route("GET", "/v5/channels/{app_name}", req -> channelSettings(s, req));
  }

  private static boolean knownApp(StandInServer s, Req req) {
    JsonObject pusher = s.state().getAsJsonObject("pusher");
    return pusher != null && pusher.get("app_id").getAsString().equals(req.pathParam("app_id"));
  }

  /** Body {"name": event, "channel": channel, "data": JSON text or a JSON value}; answers {"delivered": subscribers reached}. */
  static Reply publish(StandInServer s, Req req) {
    // No auth signature is checked here, unlike Pusher's HTTP API, which also answers {}, not a
    // count.
    if (!knownApp(s, req)) return Reply.error(404, "Unknown app");
    JsonObject body = req.json();
    if (!body.has("name") || !body.has("channel") || !body.has("data")) return Reply.error(400, "name, channel and data are required");
    JsonElement data = body.get("data");
    String text = data.isJsonPrimitive() ? data.getAsString() : data.toString();
    JsonObject out = new JsonObject();
    out.addProperty("delivered", s.pusher().publish(body.get("channel").getAsString(), body.get("name").getAsString(), text));
    return Reply.ok(out);
  }

  static Reply channelSettings(StandInServer s, Req req) {
    JsonObject channels = s.state().getAsJsonObject("channels");
    String name = req.pathParam("app_name");
    return channels != null && channels.has(name) ? Reply.ok(channels.get(name)) : Reply.error(404, "Unknown channel: " + name);
  }
}
