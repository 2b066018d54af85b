// Stand-in for the shop's side menus (left menu header and category page, order/coupon badges, the product drawer) and the cart count of the top bar, computed from the catalogue and the caller's cookies.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class NavHandlers {
    static final int DRAWER_PAGE = 10;

    static void register(ShopServer server) {
        final Catalogue catalogue = new Catalogue();
        server.on("/MW/api/app/shop/menu/leftSideMenu.tmall", NavHandlers::leftSideMenu);
        server.on("/MW/api/app/shop/menu/orderAndCouponCount.tmall", NavHandlers::orderAndCouponCount);
        server.on("/MW/Common/sideMenu.tmall", request -> sideMenu(catalogue));
        server.on("/MW/Common/getAllCartCnt.tmall", NavHandlers::cartCount);
        server.on("/MW/api/app/renvadex/product/drawerNaviProductList.tmall", request -> drawer(catalogue, request));
        server.on(BLOCKS_PATH, request -> blocks(catalogue));
    }

    static final String BLOCKS_PATH = "/MW/api/app/shop/pui/blocks.tmall";

    /** Every block type the app draws, each in a carrier of its own, filled with catalogue products. */
    static final String[] BLOCK_TYPES = {"NoInformation", "List_Row_D_03", "List_Slide_4col_A_01", "List_Img_B_02_COL4",
            "List_Img_B_01_COL5", "GL_GridList_ImgText_Col5", "Tabs_RoundBtn_Scroll", "GridList_Text_Col2", "Tabs_BoxBtn_Col3",
            "GL_ProductGrid_Ranking", "Tabs_ImgText_Col2", "BillBoard", "GL_GridList_Img_Col3", "GL_LineBanner",
            "Tabs_ImgText_Scroll_Brown", "ProductGrid_Ranking_Brand", "List_Row_A_01", "GridList_ImgText_Col4",
            "GridList_ImgText_Col2", "GridScroll_Keyword", "ContentsScroll_ThemeCategory", "ContentsGrid_Col3",
            "GL_ProductScroll_Basic", "GL_ProductDeal_Shocking", "Tabs_ImgText_Col2_Left", "GridList_ImgTextBadge_Col4_Brown",
            "GridList_ImgText_Col4_Open", "GridScroll_RoundBoxImgTxt", "Tabs_BoxBtn_Col3_UnderLine", "GridList_TextNewIc_Col2",
            "Tabs_ImgText_Col3_Nobg", "LineBanner_Pagination", "GridList_ImgText_Col3", "FlatBtn_Text_Col2",
            "ProductScroll_HomeShopping", "ProductGrid_Ranking_Logo", "GL_ProductGrid_Basic", "BannerContents_NowDeliverySearch",
            "GridList_ImgTextCard_Col4", "ProductScroll_NowDelivery", "FlatButtonRight_More", "GL_ContentsGrid_ImgText_Col2",
            "ProductGrid_NowDelivery_Col3", "Tabs_ImgTextCircle_Scroll", "TitleLeft_Blue", "BannerContents_NowDelivery",
            "Tabs_Text_Col2", "ProductGrid_NowDelivery_Pagination", "LineText", "ProductGrid_Ranking_RealTime",
            "ProductGrid_Rising", "Tabs_RedBoxBtn_Col3", "ProductGrid_StoreRanking", "GL_ExhibitionBannerA",
            "GL_Caption_Shocking", "GL_BillBoard_All", "GL_ProductList_Basic"};

    static Response blocks(Catalogue catalogue) {
        JsonArray carriers = new JsonArray();
        List<JsonObject> products = Catalogue.page(catalogue.search(null, null, null), 1, 8);
        for (String type : BLOCK_TYPES) {
            JsonArray cards = HomeHandlers.productCards(products, 0);
            for (JsonElement card : cards) {
                JsonObject c = card.getAsJsonObject();
                c.addProperty("text", c.get("title1").getAsString());
                c.addProperty("imageUrl1", HomeHandlers.IMAGE_HOST + "/ex_t/R/300x300" + c.get("imageUrl1").getAsString());
                if (type.equals("ProductGrid_StoreRanking")) {
                    JsonArray items = HomeHandlers.productCards(products.subList(0, 3), 0);
                    for (JsonElement item : items) {
                        item.getAsJsonObject().addProperty("imageUrl1", HomeHandlers.IMAGE_HOST + "/ex_t/R/300x300" + item.getAsJsonObject().get("imageUrl1").getAsString());
                    }
                    c.add("items", items);
                }
            }
            JsonObject carrier = HomeHandlers.carrier("CaptionCarrier", type, type, type.equals("NoInformation") ? new JsonArray() : cards);
            if (type.equals("NoInformation")) {
                JsonObject empty = new JsonObject();
                empty.addProperty("title1", "No products yet");
                empty.addProperty("title2", "Please come back later");
                carrier.getAsJsonArray("blockList").get(0).getAsJsonObject().add("emptyResult", empty);
            }
            carriers.add(carrier);
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", 1);
        result.addProperty("isMore", "N");
        result.add("data", carriers);
        return Response.json(result);
    }

    /** The member number the login's cookie carries, or null for a guest. */
    static String member(Request request) {
        return request.cookie("TMALL_MNC");
    }

    /** The left menu's header: a guest gets the login button, a member the name and grade. */
    static Response leftSideMenu(Request request) {
        String member = member(request);
        JsonObject loginArea = new JsonObject();
        loginArea.addProperty("loginYN", member == null ? "N" : "Y");
        loginArea.addProperty("link", "http://m.shop.example/MW/Login/login.tmall");
        JsonObject result = new JsonObject();
        if (member != null) {
            loginArea.addProperty("userName", "Member " + member);
            result.addProperty("gradeArea", "NEW");
        }
        result.add("loginArea", loginArea);
        return Response.json(result);
    }

    /** The member's open orders (the cart lines) and coupons (none); a guest gets code 401. */
    static Response orderAndCouponCount(Request request) {
        JsonObject result = new JsonObject();
        if (member(request) == null) {
            result.addProperty("code", "401");
            return Response.json(result);
        }
        result.addProperty("code", "200");
        result.addProperty("orderCount", String.valueOf(cartSize(request)));
        result.addProperty("couponCount", "0");
        return Response.json(result);
    }

    static int cartSize(Request request) {
        String owner = request.cookie("TMALL_AUTH") == null ? "guest" : request.cookie("TMALL_AUTH");
        JsonArray cart = ProductHandlers.CARTS.get(owner);
        return cart == null ? 0 : cart.size();
    }

    /** The top bar's cart badge: the lines in the caller's cart. */
    static Response cartCount(Request request) {
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(cartSize(request)));
        return Response.json(result);
    }

    /** The left menu's page: one link a category, to that category's listing. */
    static Response sideMenu(Catalogue catalogue) {
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (JsonElement element : catalogue.categories()) {
            JsonObject category = element.getAsJsonObject();
            html.append("<li><a href=\"").append(HomeHandlers.CATEGORY_URL).append(category.get("ctgrNo").getAsString())
                    .append("\">").append(category.get("name").getAsString()).append("</a></li>");
        }
        try {
            html.append("<li><a href=\"app://gopui/").append(java.net.URLEncoder.encode("http://m.shop.example" + BLOCKS_PATH, "UTF-8"))
                    .append("\">All blocks</a></li>");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        html.append("</ul></body></html>");
        return new Response(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The product drawer: the products of the category (or the product's own), a page at a time. */
    static Response drawer(Catalogue catalogue, Request request) {
        String ctgrNo = request.param("dispCtgrNo");
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (ctgrNo == null && product != null) {
            ctgrNo = product.get("ctgrNo").getAsString();
        }
        String keyword = request.param("decSearchKeyword");
        int page = Math.max(1, request.intParam("pageNo", 1));
        List<JsonObject> found = Catalogue.page(catalogue.search(keyword, ctgrNo, null), page, DRAWER_PAGE);
        JsonArray listing = new JsonArray();
        for (JsonObject item : found) {
            JsonObject row = new JsonObject();
            row.addProperty("prdNo", item.get("prdNo").getAsString());
            row.addProperty("prdNm", item.get("prdNm").getAsString());
            row.addProperty("prdPrice", String.format("%,d", item.get("finalPrice").getAsInt()));
            row.addProperty("unitTxt", "원");
            row.addProperty("imgUrl", HomeHandlers.IMAGE_HOST + "/ex_t/R/100x100" + item.get("img").getAsString());
            row.addProperty("prdUrl", HomeHandlers.PRODUCT_LINK + item.get("prdNo").getAsString());
            row.addProperty("adultPrdYn", "N");
            listing.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("listing", listing);
        return Response.json(result);
    }
}
