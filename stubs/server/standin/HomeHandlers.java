// Stand-in for the shop's main tab data (home, best, deals) built from the catalogue as PUI carriers, and for its images (plain solid PNGs).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

/**
 * Answers two kinds of request for a ShopServer: tab builds the JSON of one main tab from a shared
 * Catalogue, and image draws a solid-colour PNG for picture paths. tab picks and pages products
 * through Catalogue.search and Catalogue.page, turns them into cards with card and productCards,
 * and wraps each list in a carrier of one block. image takes size and colour from the path and
 * hands them to png, which writes the signature and the IHDR, IDAT and IEND chunks through chunk.
 */
class HomeHandlers {
    /**
     * Items per page for every tab; it is also the step of isMore and of the rank offset on RANK.
     */
    static final int PAGE_SIZE = 30;
    /**
     * Prefixed only to billboard and line banner images; category and product images are used as
     * the catalogue gives them.
     */
    static final String IMAGE_HOST = "http://img.shop.example";
    static final String PRODUCT_URL = "http://m.shop.example/MW/Product/productBasicInfo.tmall?prdNo=";
    /** The native product screen of a prdNo, linked as the app's own code links it (app://goproduct/). */
    static final String PRODUCT_LINK = "app://goproduct/"
            + "http%3A%2F%2Fm.shop.example%2FMW%2Fapi%2Fapp%2Frenvadex%2Fproduct%2FgetProductDetail.tmall%3FprdNo%3D";
    /** The native category screen of a ctgrNo (app://gocategory/ with the category page's URL). */
    static final String CATEGORY_URL = "app://gocategory/"
            + "http%3A%2F%2Fm.shop.example%2FMW%2FCtgr%2FPageDataAjax.tmall%3FctgrGroup%3DCtgr%26ctgrNo%3D";

    static void register(ShopServer server) {
        // One Catalogue reads its JSON here and is shared by every tab request, so a change to
        // that file is seen only after register runs again.
        final Catalogue catalogue = new Catalogue();
        server.on("/MW/api/app/shop/tab/data.tmall", request -> tab(catalogue, request));
        ShopServer.Handler image = HomeHandlers::image;
        server.on("/ex_t/R/*", image);
        server.on("/banner/*", image);
        server.on("/p/*", image); // the chat's product pictures (image.shop.example/p/<id>.png)
    }

    /**
     * One main tab (id), page by page: HOME has the billboard, categories, a line banner, the
     * deepest deals and the products (of dispCtgrNo when given); RANK the products by sales with
     * their rank; DEAL the discounted products, deepest first. Other ids get 404.
     */
    static Response tab(Catalogue catalogue, Request request) {
        // A missing id becomes "", which matches no tab and gets 404.
        String id = request.param("id", "");
        // May be null; search then skips the category filter.
        String ctgrNo = request.param("dispCtgrNo");
        // Page 0, a negative page or a missing page becomes 1, so (page - 1) * PAGE_SIZE is never
        // negative.
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray carriers = new JsonArray();
        List<JsonObject> products;
        JsonArray layerData = null;
        if ("HOME".equals(id)) {
            products = catalogue.search(null, ctgrNo, null);
            // Only the first page carries the billboard, categories, line banner, deals and
            // layerData; later pages add just the next Recommended products.
            if (page == 1) {
                JsonArray billboard = new JsonArray();
                for (JsonElement element : catalogue.list("billboard")) {
                    JsonObject banner = element.getAsJsonObject();
                    billboard.add(card(banner.get("title").getAsString(), IMAGE_HOST + banner.get("img").getAsString(),
                            banner.get("link").getAsString(), "text", banner.get("text").getAsString()));
                }
                carriers.add(carrier("BlankCarrier", null, "BillBoard", billboard));
                // the home's layer: its bill banners one a row for the full-screen list, no floating banner
                JsonArray billGroupBanners = new JsonArray();
                // Each billboard card gets a row of its own; the same card objects also sit in the
                // BillBoard block.
                for (JsonElement banner : billboard) {
                    JsonObject row = new JsonObject();
                    row.addProperty("groupName", "BillBoard");
                    JsonArray list = new JsonArray();
                    list.add(banner);
                    row.add("list", list);
                    billGroupBanners.add(row);
                }
                JsonObject billGroup = new JsonObject();
                billGroup.add("billGroupBannerList", billGroupBanners);
                layerData = new JsonArray();
                layerData.add(billGroup);
                layerData.add(new JsonObject());
                JsonArray categories = new JsonArray();
                for (JsonElement element : catalogue.categories()) {
                    JsonObject category = element.getAsJsonObject();
                    // Category images go out as given, without IMAGE_HOST.
                    categories.add(card(category.get("name").getAsString(), category.get("img").getAsString(),
                            CATEGORY_URL + category.get("ctgrNo").getAsString()));
                }
                carriers.add(carrier("CaptionCarrier", "Categories", "GridList_ImgText_Col4", categories));
                JsonArray lineBanners = new JsonArray();
                for (JsonElement element : catalogue.list("lineBanners")) {
                    JsonObject banner = element.getAsJsonObject();
                    lineBanners.add(card(banner.get("title").getAsString(), IMAGE_HOST + banner.get("img").getAsString(),
                            banner.get("link").getAsString(), "bgColor", banner.get("bgColor").getAsString()));
                }
                carriers.add(carrier("BlankCarrier", null, "GL_LineBanner", lineBanners));
                // The first ten of the discount search, so at most ten deals, ranked from 1.
                JsonObject deals = carrier("CaptionCarrier", "Today's deals", "GL_ProductScroll_Basic",
                        productCards(Catalogue.page(catalogue.search(null, ctgrNo, "discount"), 1, 10), 0));
                deals.addProperty("moreLink", "app://gopage/DEAL");     // its caption leads to the deals tab
                carriers.add(deals);
            }
            carriers.add(carrier("CaptionCarrier", "Recommended", "GL_ProductGrid_Basic",
                    productCards(Catalogue.page(products, page, PAGE_SIZE), 0)));
        } else if ("RANK".equals(id)) {
            products = catalogue.search(null, ctgrNo, "sold");
            // Ranks run on across pages: page 2 starts from 30, so its first card is rank 31.
            carriers.add(carrier("CaptionCarrier", "Best sellers", "GL_ProductGrid_Ranking",
                    productCards(Catalogue.page(products, page, PAGE_SIZE), (page - 1) * PAGE_SIZE)));
        } else if ("DEAL".equals(id)) {
            products = catalogue.search(null, ctgrNo, "discount");
            carriers.add(carrier("CaptionCarrier", "Deals", "GL_ProductDeal_Shocking",
                    productCards(Catalogue.page(products, page, PAGE_SIZE), 0)));
        } else {
            return Response.notFound("no tab " + id);
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        // isMore follows the tab's main list only: with 65 products, page 2 gives 60 < 65, "Y",
        // and page 3 gives 90, "N"; the HOME deals never count.
        result.addProperty("isMore", page * PAGE_SIZE < products.size() ? "Y" : "N");
        result.add("data", carriers);
        // Only the first HOME page sets layerData.
        if (layerData != null) {
            result.add("layerData", layerData);
        }
        return Response.json(result);
    }

    /** A carrier holding one block of the given type; a caption carrier shows its title. */
    static JsonObject carrier(String type, String title, String blockType, JsonArray cards) {
        JsonObject block = new JsonObject();
        block.addProperty("type", blockType);
        block.add("list", cards);
        JsonArray blocks = new JsonArray();
        blocks.add(block);
        JsonObject carrier = new JsonObject();
        carrier.addProperty("type", type);
        // carrSn is the block type, so it stays distinct only while a tab uses each block type
        // once, as tab does.
        carrier.addProperty("carrSn", blockType);
        // BlankCarrier callers pass null, so their carriers have no title key.
        if (title != null) {
            carrier.addProperty("title", title);
        }
        carrier.add("blockList", blocks);
        return carrier;
    }

    /** A banner-like card: title1, imageUrl1 and linkUrl1, plus any extra name/value pairs. */
    static JsonObject card(String title, String image, String link, String... extra) {
        JsonObject card = new JsonObject();
        card.addProperty("title1", title);
        card.addProperty("imageUrl1", image);
        card.addProperty("linkUrl1", link);
        // Extras are read as name/value pairs; an odd last one is dropped, so three extras set
        // just one property.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            card.addProperty(extra[i], extra[i + 1]);
        }
        return card;
    }

    /** Product cards, as the PUI product cells read them; their ranks count on from rankFrom + 1. */
    static JsonArray productCards(List<JsonObject> products, int rankFrom) {
        JsonArray cards = new JsonArray();
        // Pre-incremented below, so the first card gets rankFrom + 1.
        int rank = rankFrom;
        for (JsonObject product : products) {
            String prdNo = product.get("prdNo").getAsString();
            JsonObject card = card(product.get("prdNm").getAsString(), product.get("img").getAsString(), PRODUCT_LINK + prdNo);
            card.addProperty("prdNo", prdNo);
            card.addProperty("prdNm", product.get("prdNm").getAsString());
            card.addProperty("brandNm", product.get("brand").getAsString());
            // Prices and counts go out as JSON strings, as getAsString gives them.
            card.addProperty("sellPrice", product.get("sellPrice").getAsString());
            card.addProperty("finalDscPrice", product.get("finalPrice").getAsString());
            // For example, sellPrice 20000 and finalPrice 15000 give 25; dealPrdYn is "Y" whenever
            // this rate is above 0.
            card.addProperty("discountRate", String.valueOf(Catalogue.discountRate(product)));
            card.addProperty("unitTxt", "원");
            card.addProperty("selQty", product.get("sold").getAsString());
            // A stock of 0 or less marks the product sold out.
            card.addProperty("soldOutYn", product.get("stock").getAsInt() > 0 ? "N" : "Y");
            card.addProperty("dealPrdYn", Catalogue.discountRate(product) > 0 ? "Y" : "N");
            card.addProperty("rank", String.valueOf(++rank));
            cards.add(card);
        }
        return cards;
    }

    /**
     * Groups: width, height, and the rest of the path from its slash on.
     */
    private static final Pattern SIZE = Pattern.compile("^/ex_t/R/(\\d+)x(\\d+)(/.*)$");

    /**
     * A plain solid PNG: /ex_t/R/WxH/path is W by H (at most 1000 each), anything else 360x150; its
     * colour comes from the rest of the path, so each picture keeps its own colour.
     */
    static Response image(Request request) throws IOException {
        int width = 360;
        int height = 150;
        String name = request.path;
        Matcher sized = SIZE.matcher(request.path);
        if (sized.matches()) {
            // Sizes are clamped to 1..1000, so a huge request cannot build an oversized picture.
            width = Math.max(1, Math.min(1000, Integer.parseInt(sized.group(1))));
            height = Math.max(1, Math.min(1000, Integer.parseInt(sized.group(2))));
            // Only the rest of the path sets the colour, so /ex_t/R/200x100/a.png and
            // /ex_t/R/50x50/a.png share one colour.
            name = sized.group(3);
        }
        int hash = name.hashCode();
        // Mid-range channels keep text drawn over the picture readable.
        int red = 96 + (hash & 0x7f);
        // Seven bits per channel, taken from the hash's low three bytes, give 96 to 223; & 0x7f
        // also keeps a negative hash from going below 96.
        int green = 96 + ((hash >> 8) & 0x7f);
        int blue = 96 + ((hash >> 16) & 0x7f);
        return new Response(200, "image/png", png(width, height, red, green, blue));
    }

    static byte[] png(int width, int height, int red, int green, int blue) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib-wrapped data, the form IDAT needs; closing it at the
        // end of the try finishes the stream before pixels is read.
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            // Each scanline starts with filter byte 0 (none), left zero by the new array, then
            // width RGB triplets; one row serves every line because the picture is a single
            // colour.
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) red;
                row[2 + x * 3] = (byte) green;
                row[3 + x * 3] = (byte) blue;
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature must come before the first chunk.
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(width);
        headerData.writeInt(height);
        headerData.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
        // PNG readers expect IHDR first, then the image data, then IEND last.
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        // The length counts the data only; the CRC covers type and data but not the length, and
        // writeInt writes both big-endian as PNG requires, so an empty IEND takes 12 bytes.
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The cast keeps the low 32 bits, which are all a CRC-32 has.
        out.writeInt((int) crc.getValue());
    }
}
