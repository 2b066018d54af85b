/*
 * Checks that URL.make produces the expected string, and that Client's GET and static POST calls
 * reach the ShopServerRule class rule and return JSON bodies that parse.
 */
package com.quavifen.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavifen.api.Property;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.ShopServerRule;

public class ClientTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @Test
    public void getAndPostReachTheServerTheUrlNames() throws Exception {
        Property property = new Property();
        property.setProtocol("http");
        property.setHost("m.shop.example");
        property.setPort(80);
        property.setQuery("MW/api/app/version/getAppVersionInfo.tmall");
        // With http on port 80, the expected string carries no port.
        URL url = URL.make(property);
        assertEquals("http://m.shop.example/MW/api/app/version/getAppVersionInfo.tmall", url.toString());

        // GET carries the parameters in the query.
        Client client = new Client();
        client.setURL(url);
        client.setTimeout(5);
        // The same parameter name is added twice, and the reply expected for this query has
        // updateYn Y.
        client.addParam("appVCA", "2");
        client.addParam("appVCA", "0");
        String version = client.execute();
        assertEquals("Y", new JSONObject(version).getJSONObject("versionInfo").getString("updateYn"));

        // POST carries them as a form.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mode", "update"));
        params.add(new BasicNameValuePair("deviceId", "d-1"));
        params.add(new BasicNameValuePair("pushKey", "k-1"));
        // The static execute takes the URL string, the method, a null third argument, the form
        // pairs and a timeout of 5.
        String answer = Client.execute(URL.make("https", "m.shop.example", 443, "MW/App/key.tmall").toString(),
                Method.POST, null, params, 5);
        assertEquals("0", new JSONObject(answer).getString("errCode"));
        // The one-argument form returns the raw body, which is checked by substring for errCode -1
        // rather than parsed.
        assertTrue(Client.execute("http://m.shop.example/MW/App/key.tmall?mode=other").contains("\"errCode\":\"-1\""));
    }
}
