/*
 * Checks the log line that LogClientSentinelShuttle's chained setters build. The line has
 * tab-ended header columns in a fixed order, followed by a JSON body holding the fields that were
 * set.
 */
package com.skplanet.pdp.sentinel.shuttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class LogClientSentinelShuttleTest {

    @Test
    public void buildsHeaderColumnsAndEscapedBodyFromTheFieldsSet() throws Exception {
        String line = new LogClientSentinelShuttle()
                .poc_clf("app").page_id(null).action_id("click")
                .product_no(1234L).content_name("summer\tsale\nnow").search_keyword(null)
                .toHBString();

        // One line: the header columns, each closed by a tab, then the JSON body.
        assertFalse(line.contains("\n"));
        // The -1 limit keeps empty columns, including those left by null fields, so the column
        // count stays fixed.
        String[] columns = line.split("\t", -1);
        // 74 header columns plus the body, which sits at index 74.
        assertEquals(75, columns.length);
        assertEquals("app", columns[0]);
        // page_id set to null gives an empty header column.
        assertEquals("", columns[1]);
        assertEquals("click", columns[2]);

        JSONObject body = new JSONObject(columns[74]);
        assertEquals(1234L, body.getLong("product_no"));
        // A tab or newline inside a value comes out as backslash-t or backslash-n, so the line
        // stays whole.
        assertEquals("summer\\tsale\\nnow", body.getString("content_name"));
        // A field set to null is left out of the body.
        assertFalse(body.has("search_keyword"));
    }
}
