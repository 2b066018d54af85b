/*
 * Checks the server run by ShopServerRule as client code sees it: plain HttpURLConnection and a
 * default OkHttpClient, with no client set-up. The preload JSON leads to a tab URL template. The
 * RANK and DEAL tabs are ordered by sales and by discount rate, and the version endpoint answers
 * by appVCA. Hosts outside the served ones get 404 over http and a failed tunnel over https.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The shop stand-in as the app's HTTP stacks reach it: through the JVM's proxy and trust settings. */
public class ShopServerTest {
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Fails with the URL as message unless the status is 200. The \A delimiter makes Scanner
     * return the whole body as one token, parsed as a JSON object.
     */
    private static JsonObject get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /**
     * Follows data[0].blockList[0].list; a missing level throws.
     */
    private static JsonArray cards(JsonObject tab) {
        return tab.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("blockList")
                .get(0).getAsJsonObject().getAsJsonArray("list");
    }

    @Test
    public void preloadOverHttpsListsTheMainTabs() throws Exception {
        JsonObject preload = get("https://global.m.mall.example/MW/App/getPreloadJson.tmall?appVCA=1&appType=gappmw");
        JsonArray tabs = preload.getAsJsonArray("mainTabData");
        assertEquals("HOME", tabs.get(0).getAsJsonObject().get("tabId").getAsString());
        String appUrl = tabs.get(0).getAsJsonObject().getAsJsonArray("versionInfo").get(0).getAsJsonObject()
                .get("appUrl").getAsString();
        // Fills the {{tabId}} and {{version}} placeholders of the HOME tab's appUrl to get its
        // data URL for version 1.
        String homeUrl = appUrl.replace("{{tabId}}", "HOME").replace("{{version}}", "1");
        assertEquals("BlankCarrier", get(homeUrl).getAsJsonArray("data").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void bestTabFiltersByCategoryAndRanksBySales() throws Exception {
        // dispCtgrNo=1003 must leave exactly 3 cards, each from category 1003.
        JsonArray cards = cards(get("http://m.shop.example/MW/api/app/shop/tab/data.tmall?id=RANK&dispCtgrNo=1003"));
        assertEquals(3, cards.size());
        // Starts at MAX_VALUE so the first card always passes; after that, sales may not rise from
        // card to card.
        int lastSold = Integer.MAX_VALUE;
        for (int i = 0; i < cards.size(); i++) {
            JsonObject card = cards.get(i).getAsJsonObject();
            // Catalogue's product entry gives the category and sales each card is checked against.
            JsonObject product = new Catalogue().product(card.get("prdNo").getAsString());
            assertEquals("1003", product.get("ctgrNo").getAsString());
            assertTrue(product.get("sold").getAsInt() <= lastSold);
            lastSold = product.get("sold").getAsInt();
            // Ranks are 1-based strings in card order: "1", "2", "3".
            assertEquals(String.valueOf(i + 1), card.get("rank").getAsString());
        }
    }

    @Test
    public void dealTabHoldsOnlyDiscountsDeepestFirst() throws Exception {
        JsonArray cards = cards(get("http://m.shop.example/MW/api/app/shop/tab/data.tmall?id=DEAL"));
        // Starting at 100 caps every rate at 100. Each rate must be above 0 and no higher than the
        // one before, so 30, 30, 10 passes and 0 or 40 after 30 fails.
        int lastRate = 100;
        for (JsonElement element : cards) {
            int rate = element.getAsJsonObject().get("discountRate").getAsInt();
            assertTrue(rate > 0 && rate <= lastRate);
            lastRate = rate;
        }
    }

    @Test
    public void versionAsksOlderAppsToUpdate() throws Exception {
        String url = "https://global.m.mall.example/MW/api/app/version/getAppVersionInfo.tmall?appVCA=";
        // appVCA=0 is asked to update, appVCA=1 is not.
        assertEquals("Y", get(url + "0").getAsJsonObject("versionInfo").get("updateYn").getAsString());
        assertEquals("N", get(url + "1").getAsJsonObject("versionInfo").get("updateYn").getAsString());
    }

    @Test
    public void okHttpReachesItOverHttps() throws Exception {
        okhttp3.Response response = new OkHttpClient().newCall(
                new Request.Builder().url("https://global.m.mall.example/MW/notice.json").build()).execute();
        assertEquals("Y", JsonParser.parseString(response.body().string()).getAsJsonObject().get("serverStatus").getAsString());
    }

    @Test
    public void otherHostsAreRefused() throws Exception {
        // Plain http to another host gets an HTTP 404 answer rather than a connection error.
        assertEquals(404, ((HttpURLConnection) new URL("http://www.example.com/").openConnection()).getResponseCode());
        try {
            // https to another host must fail while opening the tunnel, with an IOException whose
            // message contains 404.
            new URL("https://www.example.com/").openConnection().getInputStream();
            fail("tunnel to a host outside .example");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }
    }
}
