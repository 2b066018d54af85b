// Stand-in for the A/B test server (apis.abservice.example): serves each project's scheme from stubs/data/shop/abtest.json and takes tracking events.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

public class ABTestHandlers {

    /** Every event the server has taken, in arrival order. */
    public static final List<JsonObject> TRACKED = new CopyOnWriteArrayList<JsonObject>();

    static void register(ShopServer server) {
        final JsonObject projects = ShopServer.data("shop/abtest.json").getAsJsonObject().getAsJsonObject("projects");
        ShopServer.Handler project = request -> project(projects, request);
        ShopServer.Handler track = ABTestHandlers::track;
        server.on("/plab/v1/project/*", project);
        server.on("/plab/v1/track", track);
    }

    /** The scheme of the project named in the path; an app without its key gets 401. */
    static Response project(JsonObject projects, Request request) {
        if (request.headers.get("appkey") == null) {
            return new Response(401, "text/plain", "no app key".getBytes(StandardCharsets.UTF_8));
        }
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonElement scheme = projects.get(name);
        return scheme == null ? Response.notFound("no project " + name) : Response.json(scheme);
    }

    /** A batch of events (a JSON array): each needs its event name and test cases. */
    static Response track(Request request) {
        if (!"POST".equals(request.method)) {
            return Response.notFound("POST only");
        }
        JsonArray events = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            if (!event.has("e") || !event.has("tcs")) {
                return new Response(400, "text/plain", "event without e or tcs".getBytes(StandardCharsets.UTF_8));
            }
        }
        for (JsonElement element : events) {
            TRACKED.add(element.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("accepted", events.size());
        return Response.json(answer);
    }
}
