// Stand-in for the shop's product detail (with its gallery pictures, recommendation areas, tour departures and hotel rooms with their reservation), members' likes, share short links, photo review ratings, a member's saved addresses and mart stores, options with their coupon prices, reviews with their filters and reports, Q&A, cart, the order form, search listing, category navigation and pages, the tour main page and image search, computed from the catalogue.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.skplanet.renvadex.global.preferences.Defines;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class ProductHandlers {
    static final String API = "http://m.shop.example/MW/api/app/renvadex/product/";
    static final String IMAGE = "http://img.shop.example/ex_t/R/";
    static final int REVIEW_PAGE = 5;
    static final int SEARCH_PAGE = 20;
    static final String ORDER = "/MW/Order/orderForm.tmall";
    static final String PHOTO_REVIEW = "http://m.shop.example/MW/Review/";

    /** Cart lines (prdNo, optNo, quantity) by cart owner (the TMALL_AUTH cookie, or "guest"). */
    static final Map<String, JsonArray> CARTS = new ConcurrentHashMap<String, JsonArray>();

    static void register(ShopServer server) {
        final Catalogue catalogue = new Catalogue();
        final JsonObject data = ShopServer.data("shop/product.json").getAsJsonObject();
        server.on("/MW/api/app/renvadex/product/getProductDetail.tmall", r -> detail(catalogue, data, r));
        server.on("/MW/api/app/shop/product/getProductDetailLite.tmall", r -> detail(catalogue, data, r));
        LIKES.clear(); // a new server keeps no member's likes, review ratings or short links
        RATINGS.clear();
        SHORT_LINKS.clear();
        server.on("/MW/api/app/renvadex/product/addLike.tmall", r -> like(catalogue, data, r, true));
        server.on("/MW/api/app/renvadex/product/deleteLike.tmall", r -> like(catalogue, data, r, false));
        server.on("/MW/jsp/api/product/version1/getShotUrl.jsp", r -> shortLink(r));
        server.on("/s/*", r -> openShortLink(r));
        server.on("/MW/Review/photoReviewLike.tmall", r -> ratePhotoReview(catalogue, data, r));
        server.on("/MW/Product/Detail/martDeliveryStoreSearchAjax.tmall", r -> martStores(data, r));
        server.on("/MW/Product/Detail/setMartDeliveryStoreAjax.tmall", r -> setMartStore(data, r));
        server.on("/MW/api/app/renvadex/product/reportReview.tmall", r -> report(r));
        server.on("/MW/jsp/api/product/version1/getProductHeaderImg.jsp", r -> headerImages(r));
        server.on("/MW/api/app/renvadex/product/getRecommendList.tmall", r -> recommend(catalogue, data, r));
        server.on("/MW/Tour/seatList.tmall", r -> tourSeats(catalogue, data, r));
        server.on("/MW/Tour/reserve.tmall", r -> tourReservation(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/getProductOptionInfo.tmall", r -> options(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/getProductDetailSubOptionList.tmall", r -> subOptions(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/getProductDetailLastOptionList.tmall", r -> subOptions(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/getStockInfoByOptNos.tmall", r -> stock(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/getReviewList.tmall", r -> reviews(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/getQnaList.tmall", r -> qna(catalogue, data, r));
        server.on("/MW/api/app/renvadex/product/checkBuyJSON.tmall", r -> checkBuy(catalogue, r));
        server.on("/MW/api/app/shop/product/checkBuyJSON.tmall", r -> checkBuy(catalogue, r));
        server.on(ORDER, r -> orderForm(catalogue, data, r));
        server.on("/MW/api/app/store/product/insertBasketJSON.tmall", r -> cart(catalogue, r));
        server.on("/MW/api/app/store/product/insertBasketJSON.do", r -> cart(catalogue, r));
        server.on("/MW/api/app/shop/search/listing.tmall", r -> search(catalogue, r));
        server.on("/MW/api/app/renvadex/category/listing.tmall", r -> search(catalogue, r));
        server.on("/MW/api/app/shop/category/layer.tmall", r -> categoryNavi(catalogue, r));
        server.on("/MW/api/app/renvadex/category/subCategory.tmall", r -> subCategory(catalogue, r));
        server.on("/MW/Ctgr/PageDataAjax.tmall", r -> categoryPage(catalogue, r));
        server.on("/MW/api/app/shop/tour/main/getNewMainJSON.tmall", r -> tourMain(data));
        server.on("/MW/api/app/renvadex/imgSrch/uploadImage.tmall", r -> uploadImage(r));
        server.on("/MW/api/app/renvadex/imgSrch/getDetectRoiInfo.tmall", r -> detectRoi(data, r));
        server.on("/MW/api/app/renvadex/imgSrch/getSimilarPrdInfoV3.tmall", r -> similar(catalogue, data, r));
        server.on("/MW/Tour/roomList.tmall", r -> hotelRooms(data, r));
        server.on("/MW/Tour/roomDetail.tmall", r -> hotelRoomDetail(data, r));
        server.on("/MW/Tour/isPossibleHotelReservation.tmall", r -> hotelRoomLeft(data, r));
        server.on("/MW/Tour/hotelReservation.tmall", r -> hotelReservation(catalogue, data, r));
        server.on("/MW/Review/photoReviewGalleryJson.tmall", r -> photoGallery(catalogue, data, r));
        server.on("/MW/Review/photoReviewListJson.tmall", r -> photoPages(catalogue, data, r));
        server.on("/MW/Review/photoReviewInfoJson.tmall", r -> photoReviewInfo(catalogue, data, r));
        server.on("/MW/Product/productOptCupnPrcAjax.tmall", r -> optionCouponPrices(catalogue, data, r));
    }

    static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("d_message", message);
        JsonObject result = new JsonObject();
        result.add("status", status);
        return result;
    }

    static String won(int price) {
        return String.format("%,d", price);
    }

    /** The product's appDetail: gallery, prices, delivery, tabs with review and Q&A APIs, description images. */
    static Response detail(Catalogue catalogue, JsonObject data, Request request) {
        String prdNo = request.param("prdNo", "");
        JsonObject product = product(catalogue, data, prdNo);
        if (product == null) {
            return Response.json(status(404, "This product is not on sale."));
        }
        int sell = product.get("sellPrice").getAsInt();
        int fin = product.get("finalPrice").getAsInt();
        int stock = product.get("stock").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("prdNo", prdNo);
        d.addProperty("prdNm", product.get("prdNm").getAsString());
        d.addProperty("prdTypCd", "01");
        d.addProperty("selPrc", won(sell));
        d.addProperty("finalDscPrc", won(fin));
        d.addProperty("discountRate", String.valueOf(Catalogue.discountRate(product)));
        d.addProperty("dealPrdYn", "N");
        d.addProperty("minorSelCnYn", "Y");
        d.addProperty("prdImgViewYn", "Y");
        d.addProperty("prdDetailImgViewYn", "Y");
        d.addProperty("totStock", stock);
        d.addProperty("totPrdStckNo", prdNo + "-0");
        d.addProperty("quaviFenYN", "N");
        JsonObject quaviFen = new JsonObject();
        quaviFen.addProperty("serviceId", "shop");
        quaviFen.addProperty("basketId", "basket");
        quaviFen.addProperty("orderId", "order");
        // The order form, on the app's own domain, where the member's login cookie goes.
        quaviFen.addProperty("buyUrl", "https://" + Defines.getDomain() + ORDER);
        d.add("quaviFenId", quaviFen);
        d.addProperty("oneClickBuyUrl", "https://" + Defines.getDomain() + ORDER);
        d.addProperty("impdSoldoutYn", stock > 0 ? "N" : "Y");
        if (stock == 0) {
            d.addProperty("selStatStmt", "Sold out");
        }
        d.addProperty("reviewPostDispYN", "Y");
        d.addProperty("buyInfoLinkUrl", "http://m.shop.example/MW/Product/buyInfo.tmall?prdNo=" + prdNo);
        d.addProperty("selMemNo", data.getAsJsonObject("seller").get("selMemNo").getAsString());
        JsonObject price = new JsonObject();
        price.addProperty("selPrc", String.valueOf(sell));
        price.addProperty("finalDscPrc", String.valueOf(fin));
        price.addProperty("discountRate", String.valueOf(Catalogue.discountRate(product)));
        price.addProperty("unitTxt", "원");
        d.add("prdPrice", price);
        JsonObject img = new JsonObject();
        img.addProperty("headerImgUrl", IMAGE + "600x600" + product.get("img").getAsString());
        img.addProperty("imgUrl", product.get("img").getAsString());
        img.addProperty("imgSize", "600");
        d.add("prdImg", img);
        JsonObject delivery = data.getAsJsonObject("delivery");
        int fee = fin >= delivery.get("freeFrom").getAsInt() ? 0 : delivery.get("fee").getAsInt();
        JsonObject dlv = new JsonObject();
        dlv.addProperty("dlvCstPayTypCd", "01");
        JsonArray dlvTitle = new JsonArray();
        JsonObject title = new JsonObject();
        title.addProperty("text", fee == 0 ? "Free delivery" : "Delivery " + won(fee) + "원");
        title.addProperty("subText", "Free from " + won(delivery.get("freeFrom").getAsInt()) + "원, arrives in " + delivery.get("days").getAsInt() + " days");
        dlvTitle.add(title);
        dlv.add("dlvTitle", dlvTitle);
        memberAddresses(data, request, dlv);
        d.add("prdDelivery", dlv);
        JsonObject mart = new JsonObject();
        mart.addProperty("isMart", "N");
        d.add("martInfo", mart);
        JsonObject reviewPost = new JsonObject();
        reviewPost.addProperty("reviewPostListApiUrl", API + "getReviewList.tmall?prdNo=" + prdNo + "&page=1");
        reviewPost.addProperty("reviewPostApiUrl", API + "getReviewList.tmall?prdNo=" + prdNo + "&page=1");
        reviewPost.addProperty("totalCount", String.valueOf(reviewCount(product)));
        d.add("prdReviewPost", reviewPost);
        JsonObject post = new JsonObject();
        post.addProperty("postListApiUrl", API + "getReviewList.tmall?prdNo=" + prdNo + "&page=1&type=post");
        d.add("prdPost", post);
        JsonObject prdQna = new JsonObject();
        prdQna.addProperty("qnaApiUrl", API + "getQnaList.tmall?prdNo=" + prdNo + "&page=1");
        prdQna.addProperty("totalCount", String.valueOf(qnaCount(data, product)));
        d.add("prdQna", prdQna);
        JsonObject desc = new JsonObject();
        desc.addProperty("detailViewType", "image");
        JsonArray descImages = new JsonArray();
        for (int i = 0; i < 4; i++) {
            descImages.add(IMAGE + "720x480/desc/" + prdNo + "_" + i + ".png");
        }
        desc.add("images", descImages);
        d.add("prdDescImage", desc);
        JsonObject share = new JsonObject();
        share.addProperty("title", product.get("prdNm").getAsString());
        share.addProperty("linkUrl", HomeHandlers.PRODUCT_URL + prdNo);
        share.addProperty("imgUrl", IMAGE + "600x600" + product.get("img").getAsString());
        d.add("shareLink", share);
        JsonElement areas = data.getAsJsonObject("detailAreas").get(prdNo);
        if (areas != null) {
            for (Map.Entry<String, JsonElement> area : areas.getAsJsonObject().entrySet()) {
                d.add(area.getKey(), area.getValue().deepCopy());
            }
        }
        d.add("prdLike", prdLike(data, prdNo, request));
        if (d.has("tourInfo") && d.getAsJsonObject("tourInfo").has("hotelTypeOptionInfo")) {
            // A hotel's default stay, one night from tomorrow (yyyy/MM/dd, as the app reads it).
            JsonObject hotel = d.getAsJsonObject("tourInfo").getAsJsonObject("hotelTypeOptionInfo");
            hotel.addProperty("defaultCheckInTime", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
            hotel.addProperty("defaultCheckOutTime", LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        }
        if (d.has("tourInfo") && d.getAsJsonObject("tourInfo").has("tourTypeOptionInfo")) {
            // A tour's departure calendar: the next 30 days (yyyy/MM/dd), its departures on sale at the tour's price.
            JsonObject tour = d.getAsJsonObject("tourInfo").getAsJsonObject("tourTypeOptionInfo");
            DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd");
            List<LocalDate> departures = tourDepartures();
            tour.addProperty("defaultStartDy", departures.get(0).format(slash));
            tour.addProperty("prdSvcBgnDy", LocalDate.now().format(slash));
            tour.addProperty("prdSvcEndDy", LocalDate.now().plusDays(30).format(slash));
            JsonArray dealDates = new JsonArray();
            for (LocalDate day = LocalDate.now(); !day.isAfter(LocalDate.now().plusDays(30)); day = day.plusDays(1)) {
                JsonObject deal = new JsonObject();
                deal.addProperty("day", day.format(slash));
                deal.addProperty("startYn", departures.contains(day) ? "Y" : "N");
                deal.addProperty("price", departures.contains(day) ? won(fin) : "");
                dealDates.add(deal);
            }
            tour.add("dealDatesV2", dealDates);
        }
        JsonObject result = status(200, "");
        result.add("appDetail", d);
        return Response.json(result);
    }

    /**
     * A signed-in member's saved addresses (memberAddresses), some of them where the marts deliver
     * (martAddrYn), and whether one is (settedMartYn); a guest has none.
     */
    static void memberAddresses(JsonObject data, Request request, JsonObject dlv) {
        String token = request.cookie("TMALL_AUTH");
        if (token != null && SearchLoginHandlers.member(token) != null) {
            JsonArray addresses = data.getAsJsonArray("memberAddresses");
            dlv.add("dlvAddrList", addresses.deepCopy());
            String setted = "N";
            for (JsonElement address : addresses) {
                setted = "Y".equals(address.getAsJsonObject().get("martAddrYn").getAsString()) ? "Y" : setted;
            }
            dlv.addProperty("settedMartYn", setted);
        }
    }

    /** The stores of the mart (martNo, in marts) that deliver to the address (addrSeq, of memberAddresses). */
    static JsonArray storesFor(JsonObject data, String martNo, String addrSeq) {
        JsonArray stores = new JsonArray();
        JsonObject mart = data.getAsJsonObject("marts").getAsJsonObject(martNo);
        for (JsonElement store : mart == null ? new JsonArray() : mart.getAsJsonArray("stores")) {
            if (store.getAsJsonObject().getAsJsonArray("addrSeqs").contains(new com.google.gson.JsonPrimitive(addrSeq))) {
                JsonObject item = new JsonObject();
                item.addProperty("martNm", mart.get("martNm").getAsString());
                item.addProperty("strNm", store.getAsJsonObject().get("strNm").getAsString());
                item.addProperty("strNo", store.getAsJsonObject().get("strNo").getAsString());
                stores.add(item);
            }
        }
        return stores;
    }

    /** The mart's stores that deliver to the member's address (mdaList); none for a guest. */
    static Response martStores(JsonObject data, Request request) {
        String token = request.cookie("TMALL_AUTH");
        boolean member = token != null && SearchLoginHandlers.member(token) != null;
        JsonObject result = new JsonObject();
        result.add("mdaList", member ? storesFor(data, request.param("martNo", ""), request.param("addrSeq", "")) : new JsonArray());
        return Response.json(result);
    }

    /** Sets the mart store (strNo) for the address (addrSeq): SUCCESS when that store delivers there. */
    static Response setMartStore(JsonObject data, Request request) {
        boolean delivers = false;
        for (JsonElement store : storesFor(data, request.param("martNo", ""), request.param("addrSeq", ""))) {
            delivers |= store.getAsJsonObject().get("strNo").getAsString().equals(request.param("strNo", ""));
        }
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", delivers ? "SUCCESS" : "FAIL");
        result.addProperty("resultMsg", delivers ? "" : "This store does not deliver to the chosen address.");
        return Response.json(result);
    }

    /** The gallery's pictures: the header picture (imgUrl), then two more views of the product. */
    static Response headerImages(Request request) {
        String img = request.param("imgUrl", "");
        JsonArray images = new JsonArray();
        if (img.endsWith(".png")) {
            images.add(img);
            images.add(img.replace(".png", "_1.png"));
            images.add(img.replace(".png", "_2.png"));
        }
        JsonObject result = new JsonObject();
        result.add("images", images);
        return Response.json(result);
    }

    /**
     * A tour's departures: every Monday of the next four weeks (departBgnDy, yyyyMMdd, picks one),
     * two flights each, three days each, at the tour's price and with its stock as the seats left.
     */
    static Response tourSeats(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject tour = product(catalogue, data, request.param("prdNo", ""));
        if (tour == null) {
            return Response.notFound("no tour " + request.param("prdNo", ""));
        }
        String day = request.param("departBgnDy", "");
        java.time.format.DateTimeFormatter slash = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd");
        JsonArray items = new JsonArray();
        for (java.time.LocalDate start : tourDepartures()) {
            if (!day.isEmpty() && !day.equals(start.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE))) {
                continue;
            }
            for (String[] flight : FLIGHTS) {
                JsonObject item = new JsonObject();
                item.addProperty("dprtBgnYear", start.format(slash));
                item.addProperty("dprtBgnDy", start.format(slash));
                item.addProperty("dprtBgnWeekDay", "Mon");
                item.addProperty("dprtBgnTime", flight[0]);
                item.addProperty("dprtAirlineNmText", "Coast Air");
                item.addProperty("arrvEndYear", start.plusDays(2).format(slash));
                item.addProperty("arrvEndDy", start.plusDays(2).format(slash));
                item.addProperty("arrvEndWeekDay", "Wed");
                item.addProperty("arrvEndTime", flight[1]);
                item.addProperty("arrvAirlineNmText", "Coast Air");
                item.addProperty("tourDays", "3 days");
                item.addProperty("remainSeatqty", tour.get("stock").getAsInt());
                item.addProperty("selPrc", tour.get("sellPrice").getAsInt());
                item.addProperty("finalPrc", tour.get("finalPrice").getAsInt());
                item.addProperty("price", won(tour.get("finalPrice").getAsInt()));
                item.addProperty("prdDetailUrlMobile", "http://m.shop.example/MW/Tour/schedule.tmall?prdNo=" + tour.get("prdNo").getAsString() + "&day=" + start);
                item.addProperty("prdDescriptionURL", "http://m.shop.example/MW/Tour/description.tmall?prdNo=" + tour.get("prdNo").getAsString());
                item.addProperty("reservationUrl3", "http://m.shop.example/MW/Tour/reserve.tmall?prdNo=" + tour.get("prdNo").getAsString() + "&day=" + start + "&time=" + flight[0]);
                JsonObject entry = new JsonObject();
                entry.add("tourItem", item);
                items.add(entry);
            }
        }
        JsonObject result = status(200, "");
        result.add("tourItem", items);
        return Response.json(result);
    }

    /** A tour's flights each departure day: leaving time, arriving time. */
    static final String[][] FLIGHTS = {{"09:00", "18:00"}, {"15:30", "23:10"}};

    /** The reservation page of a tour's departure (day, yyyy-MM-dd) and flight (time). */
    static Response tourReservation(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject tour = product(catalogue, data, request.param("prdNo", ""));
        String day = request.param("day", ""), time = request.param("time", "");
        boolean flies = false;
        for (String[] flight : FLIGHTS) {
            flies |= flight[0].equals(time);
        }
        if (tour == null || !flies || !tourDepartures().stream().anyMatch(d -> d.toString().equals(day))) {
            return Response.notFound("no departure " + day + " " + time);
        }
        String html = "<html><body><h1>Reservation</h1><p>" + tour.get("prdNm").getAsString() + "</p><p>Departure " + day + " " + time
                + ", Coast Air</p><p>Total " + won(tour.get("finalPrice").getAsInt()) + "</p></body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A tour's departure days: every Monday of the next four weeks. */
    static List<LocalDate> tourDepartures() {
        List<LocalDate> days = new ArrayList<LocalDate>();
        LocalDate monday = LocalDate.now().with(java.time.temporal.TemporalAdjusters.next(java.time.DayOfWeek.MONDAY));
        for (int week = 0; week < 4; week++) {
            days.add(monday.plusWeeks(week));
        }
        return days;
    }

    /** Cards of the product's category (the product itself left out), best sellers first. */
    static JsonArray recommendItems(Catalogue catalogue, JsonObject product) {
        JsonArray items = new JsonArray();
        for (JsonObject other : catalogue.search(null, product.get("ctgrNo").getAsString(), "sold")) {
            if (!other.get("prdNo").equals(product.get("prdNo"))) {
                JsonObject item = new JsonObject();
                item.addProperty("prdNo", other.get("prdNo").getAsString());
                item.addProperty("prdNm", other.get("prdNm").getAsString());
                item.addProperty("imgUrl", IMAGE + "300x300" + other.get("img").getAsString());
                item.addProperty("imgPath", IMAGE + "300x300" + other.get("img").getAsString());
                item.addProperty("finalDscPrc", won(other.get("finalPrice").getAsInt()));
                item.addProperty("unitTxt", "원");
                item.addProperty("linkUrl", HomeHandlers.PRODUCT_URL + other.get("prdNo").getAsString());
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The product page's recommendation areas (type: now, hotClick, imageSearch, together, minimall,
     * recommend), each listing the same category's other products in the shape its cell reads.
     */
    static Response recommend(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        JsonArray items = recommendItems(catalogue, product);
        JsonObject result = status(200, "");
        String type = request.param("type", "");
        result.addProperty("title", "together".equals(type) ? "Viewed together" : "More from " + product.get("brand").getAsString());
        result.addProperty("helpText", "Picked from the same category");
        result.add("items", items);
        JsonObject together = new JsonObject();
        together.add("resultList", items);
        together.addProperty("totalCnt", items.size());
        result.add("response", together);
        JsonObject seller = data.getAsJsonObject("seller");
        JsonObject sellerInfo = new JsonObject();
        sellerInfo.addProperty("selMnbNckNmText", seller.get("nckNm").getAsString());
        sellerInfo.addProperty("psmScorStr", "4.5");
        sellerInfo.addProperty("bestSellerYN", "Y");
        sellerInfo.add("list", items);
        result.add("sellerInfo", sellerInfo);
        JsonObject list = new JsonObject();
        list.addProperty("recmTitle", "Best sellers in this category");
        list.addProperty("moreLandingUrl", HomeHandlers.CATEGORY_URL + product.get("ctgrNo").getAsString());
        list.add("recmDataList", items);
        JsonObject module = new JsonObject();
        // the module's look (viewType) as the product's data gives it (recommendViewTypes), else F
        JsonElement viewType = data.getAsJsonObject("recommendViewTypes").get(product.get("prdNo").getAsString());
        module.addProperty("viewType", viewType == null ? "F" : viewType.getAsString());
        module.add("recmData1", list);
        JsonArray recmList = new JsonArray();
        recmList.add(module);
        JsonObject recmData = new JsonObject();
        recmData.add("recmList", recmList);
        result.add("recmData", recmData);
        return Response.json(result);
    }

    /** A product of the catalogue, or a tour of the data file. */
    static JsonObject product(Catalogue catalogue, JsonObject data, String prdNo) {
        JsonObject product = catalogue.product(prdNo);
        for (JsonElement tour : data.getAsJsonArray("tours")) {
            if (product == null && tour.getAsJsonObject().get("prdNo").getAsString().equals(prdNo)) {
                product = tour.getAsJsonObject();
            }
        }
        return product;
    }

    static int reviewCount(JsonObject product) {
        return product.get("sold").getAsInt() % 13;
    }

    static JsonArray groups(JsonObject data, JsonObject product) {
        JsonElement groups = data.getAsJsonObject("optionGroups").get(product.get("ctgrNo").getAsString());
        return groups == null ? new JsonArray() : groups.getAsJsonArray();
    }

    /** Option number of value v in group g: group number, colon, value number, e.g. "2:3". */
    static String optNo(int group, int value) {
        return (group + 1) + ":" + (value + 1);
    }

    /** Stock of one option path: the product's stock less a share for each value's position. */
    static int stockOf(JsonObject product, List<Integer> values) {
        int stock = product.get("stock").getAsInt();
        for (int v : values) {
            stock -= v * 7;
        }
        return Math.max(0, stock);
    }

    static JsonArray items(JsonObject product, JsonArray groups, int group, List<Integer> chosen) {
        JsonObject g = groups.get(group).getAsJsonObject();
        JsonArray values = g.getAsJsonArray("values");
        JsonArray items = new JsonArray();
        for (int v = 0; v < values.size(); v++) {
            List<Integer> path = new ArrayList<Integer>(chosen);
            path.add(v);
            JsonObject item = new JsonObject();
            item.addProperty("optNo", optNo(group, v));
            item.addProperty("dtlOptNm", values.get(v).getAsString());
            // The drawer prices a combination by its last value alone, so each value's addPrc is that of the path up to it.
            int addPrc = 0;
            for (int p = 0; p < path.size(); p++) {
                addPrc += groups.get(p).getAsJsonObject().getAsJsonArray("addPrc").get(path.get(p)).getAsInt();
            }
            item.addProperty("addPrc", String.valueOf(addPrc));
            item.addProperty("stckQty", String.valueOf(stockOf(product, path)));
            if (group == groups.size() - 1) {
                item.addProperty("IS_LEAF", "Y");
            }
            items.add(item);
        }
        return items;
    }

    /** The option groups of the product's category; only the first group's values come at once. */
    static Response options(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        JsonArray groups = groups(data, product);
        JsonArray optList = new JsonArray();
        for (int g = 0; g < groups.size(); g++) {
            JsonObject group = new JsonObject();
            group.addProperty("optClfCd", "01");
            group.addProperty("optItemNm", groups.get(g).getAsJsonObject().get("name").getAsString());
            if (g == 0) {
                group.add("optItemList", items(product, groups, 0, new ArrayList<Integer>()));
            }
            optList.add(group);
        }
        JsonElement typed = data.getAsJsonObject("typedOptions").get(product.get("prdNo").getAsString());
        if (typed != null) {
            optList.addAll(typed.getAsJsonArray().deepCopy());
        }
        JsonArray addPrdList = new JsonArray();
        JsonElement adds = data.getAsJsonObject("addProducts").get(product.get("ctgrNo").getAsString());
        if (adds != null) {
            JsonObject group = new JsonObject();
            group.addProperty("addPrdGrpNo", "1");
            group.addProperty("addPrdGrpNm", "Add-on products");
            group.add("prdList", new JsonArray());
            addPrdList.add(group);
            int n = 0;
            for (JsonElement add : adds.getAsJsonArray()) {
                JsonObject a = add.getAsJsonObject().deepCopy();
                a.addProperty("prdNo", product.get("prdNo").getAsString());
                a.addProperty("prdCompNo", product.get("prdNo").getAsString() + "-" + (++n));
                a.addProperty("prdStckNo", "9" + n);
                a.addProperty("stckQty", 99);
                a.addProperty("addPrdGrpNo", "1");
                group.getAsJsonArray("prdList").add(a);
            }
        }
        JsonObject result = status(200, "");
        result.add("optList", optList);
        result.add("addPrdList", addPrdList);
        return Response.json(result);
    }

    /**
     * Coupon prices of the chosen lines (optionStckNo / optionStock lists, and calcOptionText for a
     * calculated option): each line priced from the data as in the order form, less the seller's
     * discount, the member coupon (capped) and a bonus coupon from a line amount up; a discount for
     * each unit past the first, and a free-delivery coupon from a line amount up (optionCoupons).
     */
    static Response optionCouponPrices(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        JsonObject c = data.getAsJsonObject("optionCoupons");
        List<String> stckNos = request.params.getOrDefault("optionStckNo", new ArrayList<String>());
        List<String> qtys = request.params.getOrDefault("optionStock", new ArrayList<String>());
        List<String> calcs = request.params.getOrDefault("calcOptionText", new ArrayList<String>());
        JsonElement typed = data.getAsJsonObject("typedOptions").get(product.get("prdNo").getAsString());
        JsonArray groups = groups(data, product);
        String prdNo = product.get("prdNo").getAsString();
        JsonArray result = new JsonArray();
        for (int i = 0; i < stckNos.size() && i < qtys.size(); i++) {
            String path = stckNos.get(i).startsWith(prdNo + "-") ? stckNos.get(i).substring(prdNo.length() + 1) : "0";
            List<Integer> chosen = chosen(path.replace("-", ","));
            long unit = product.get("finalPrice").getAsInt();
            for (int g = 0; g < chosen.size() && g < groups.size(); g++) {
                unit += groups.get(g).getAsJsonObject().getAsJsonArray("addPrc").get(chosen.get(g)).getAsInt();
            }
            // a calculated option: the area over its least, at its unit price, to the nearest 10
            for (JsonElement t : typed == null || i >= calcs.size() ? new JsonArray() : typed.getAsJsonArray()) {
                JsonObject info = t.getAsJsonObject().getAsJsonObject("calcOptInfo");
                if (info != null) {
                    String[] v = calcs.get(i).split("\\|");
                    JsonArray list = info.getAsJsonArray("list");
                    double least = list.get(0).getAsJsonObject().get("calcOptMinVal").getAsDouble() * list.get(1).getAsJsonObject().get("calcOptMinVal").getAsDouble();
                    double area = Double.parseDouble(v[0].split(":")[1]) * Double.parseDouble(v[1].split(":")[1]);
                    unit += Math.round((long) ((area - least) * info.get("calcOptUnitPrc").getAsDouble()) / 10.0) * 10;
                }
            }
            int qty = qtys.get(i).matches("\\d+") ? Integer.parseInt(qtys.get(i)) : 1;
            long amount = unit * qty;
            long seller = amount * c.get("sellerRate").getAsInt() / 1000 * 10;
            long member = Math.min(amount * c.get("memberRate").getAsInt() / 1000 * 10, c.get("memberMax").getAsLong());
            long bonus = amount >= c.get("bonusFrom").getAsLong() ? c.get("bonus").getAsLong() : 0;
            JsonObject line = new JsonObject();
            line.addProperty("STOCK_NO", stckNos.get(i));
            line.addProperty("SO_DSC_AMT", seller);
            line.addProperty("ADD_ISS_CUPN_NO", c.get("memberCoupon").getAsString());
            line.addProperty("ADD_DSC_AMT", member);
            line.addProperty("BONUS_ISS_CUPN_NO", bonus > 0 ? c.get("bonusCoupon").getAsString() : "");
            line.addProperty("BONUS_DSC_AMT", bonus);
            line.addProperty("DLV_ISS_CUPN_NO", amount >= c.get("dlvFrom").getAsLong() ? c.get("dlvCoupon").getAsString() : "0");
            line.addProperty("PLUS_DSC_AMT", qty >= c.get("plusFrom").getAsInt() ? (qty - 1) * c.get("plusEach").getAsLong() : 0);
            line.addProperty("TOTAL_AMT", amount - seller - member - bonus);
            result.add(line);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", 200);
        answer.add("result", result);
        return Response.json(answer);
    }

    /** The values of the group after the chosen ones (optNo: the chosen option numbers, comma separated). */
    static Response subOptions(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        JsonArray groups = groups(data, product);
        List<Integer> chosen = chosen(request.param("optNo", ""));
        if (chosen.isEmpty() || chosen.size() >= groups.size()) {
            return Response.json(status(400, "No further option."));
        }
        JsonObject result = status(200, "");
        result.add("optList", items(product, groups, chosen.size(), chosen));
        return Response.json(result);
    }

    static List<Integer> chosen(String optNos) {
        List<Integer> chosen = new ArrayList<Integer>();
        for (String no : optNos.split(",")) {
            if (no.trim().matches("\\d+:\\d+")) {
                chosen.add(Integer.parseInt(no.trim().split(":")[1]) - 1);
            }
        }
        return chosen;
    }

    /** Stock of the chosen option path (mixOptNo, or optNo). */
    static Response stock(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        String path = request.param("mixOptNo", request.param("optNo", ""));
        List<Integer> chosen = chosen(path);
        JsonObject info = new JsonObject();
        info.addProperty("prdStckNo", product.get("prdNo").getAsString() + "-" + path.replace(",", "-"));
        info.addProperty("stckQty", String.valueOf(stockOf(product, chosen)));
        JsonObject result = status(200, "");
        result.add("optInfo", info);
        return Response.json(result);
    }

    /** A review list URL with its filters: sort (best, new), pnt (a grade), photo (Y) and option (a first-group value). */
    static String reviewUrl(String prdNo, String sort, String pnt, String photo, String option, int page) throws Exception {
        return API + "getReviewList.tmall?prdNo=" + prdNo + "&page=" + page + (sort.isEmpty() ? "" : "&sort=" + sort)
                + (pnt.isEmpty() ? "" : "&pnt=" + pnt) + (photo.isEmpty() ? "" : "&photo=" + photo)
                + (option.isEmpty() ? "" : "&option=" + URLEncoder.encode(option, "UTF-8"));
    }

    static JsonObject choice(String name, String apiUrl, boolean selected) {
        JsonObject choice = new JsonObject();
        choice.addProperty("name", name);
        choice.addProperty("apiUrl", apiUrl);
        choice.addProperty("selectedYn", selected ? "Y" : "N");
        return choice;
    }

    /**
     * Reviews, REVIEW_PAGE a page, with the summary, photo reviews, sort and filters: reviewer,
     * grade, text and option picked in turn from the data pools, every third one with a photo;
     * sort, pnt, photo and option narrow or order the list.
     */
    static Response reviews(Catalogue catalogue, JsonObject data, Request request) throws Exception {
        JsonObject product = product(catalogue, data, request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        String prdNo = product.get("prdNo").getAsString();
        String sort = request.param("sort", "");
        String pnt = request.param("pnt", "");
        String photo = request.param("photo", "");
        String option = request.param("option", "");
        int total = reviewCount(product);
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray names = data.getAsJsonArray("reviewers");
        JsonArray texts = data.getAsJsonArray("reviewTexts");
        JsonArray groups = groups(data, product);
        JsonArray options = groups.size() == 0 ? new JsonArray() : groups.get(0).getAsJsonObject().getAsJsonArray("values");
        int seed = Integer.parseInt(prdNo) % 97;
        List<JsonObject> all = new ArrayList<JsonObject>();
        int[] grades = new int[6];
        int gradeSum = 0;
        JsonArray photos = new JsonArray();
        for (int i = 0; i < total; i++) {
            int grade = 5 - (seed + i) % 3;
            gradeSum += grade;
            grades[grade]++;
            JsonObject review = new JsonObject();
            review.addProperty("contMapNo", Long.parseLong(prdNo) * 100 + i);
            review.addProperty("contNo", String.valueOf(Long.parseLong(prdNo) * 100 + i));
            review.addProperty("contDclObjClfCd", "REVIEW");
            review.addProperty("contDclObjContCd", prdNo);
            review.addProperty("memId", names.get((seed + i) % names.size()).getAsString());
            review.addProperty("evlPnt", grade);
            review.addProperty("likeCnt", (seed + i) % 4);
            review.addProperty("subject", texts.get((seed + i) % texts.size()).getAsString());
            review.addProperty("createDt", String.format("2024.%02d.%02d", 1 + i % 12, 1 + (seed * 3 + i) % 28));
            if (options.size() > 0) {
                review.addProperty("optionNm", options.get(i % options.size()).getAsString());
            }
            if (i % 3 == 0) {
                JsonObject img = new JsonObject();
                img.addProperty("imgUrl", IMAGE + "300x300/review/" + prdNo + "_" + i + ".png");
                // the photo review screen, opened at this photo
                img.addProperty("linkUrl", "app://popupBrowser/open/" + URLEncoder.encode("{\"type\":\"NATIVE_TYPE_PHOTOREVIEW\",\"url\":\""
                        + PHOTO_REVIEW + "photoReviewListJson.tmall?isPhotoReviewYn=Y&prdNo=" + prdNo + "&contImgNo="
                        + review.get("contMapNo").getAsLong() * 10 + "\",\"title\":\"\",\"showTitle\":false,\"controls\":\"\"}", "UTF-8"));
                JsonArray imgList = new JsonArray();
                imgList.add(img);
                review.add("imgList", imgList);
                photos.add(img);
            }
            if ((pnt.isEmpty() || pnt.equals(String.valueOf(grade))) && (photo.isEmpty() || review.has("imgList"))
                    && (option.isEmpty() || review.has("optionNm") && option.equals(review.get("optionNm").getAsString()))) {
                all.add(review);
            }
        }
        if ("new".equals(sort)) {
            all.sort((a, b) -> b.get("createDt").getAsString().compareTo(a.get("createDt").getAsString()));
        } else {
            all.sort((a, b) -> Integer.compare(b.get("likeCnt").getAsInt(), a.get("likeCnt").getAsInt()));
        }
        JsonArray list = new JsonArray();
        for (JsonObject review : Catalogue.page(all, page, REVIEW_PAGE)) {
            list.add(review);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("totalCnt", total);
        summary.addProperty("avgGrade", total == 0 ? "0" : String.format("%.1f", (double) gradeSum / total));
        summary.addProperty("satisEvalStr", total == 0 ? "0.0" : String.format("%.1f", (double) gradeSum / total));
        summary.addProperty("dispType", total == 0 ? "none" : "list");
        JsonArray pntList = new JsonArray();
        for (int g = 5; g >= 1; g--) {
            JsonObject share = new JsonObject();
            share.addProperty("name", String.valueOf(g));
            share.addProperty("pntRate", (total == 0 ? 0 : grades[g] * 100 / total) + "%");
            pntList.add(share);
        }
        summary.add("pntList", pntList);
        JsonObject result = status(200, "");
        result.add("reviewSummary", summary);
        result.addProperty("reviewAreaApiUrl", total == 0 ? "" : reviewUrl(prdNo, "", "", "", "", 1));
        if (photos.size() > 0) {
            JsonObject photoReview = new JsonObject();
            photoReview.add("list", photos);
            photoReview.addProperty("count", photos.size());
            photoReview.addProperty("moreLinkUrl", reviewUrl(prdNo, sort, "", "Y", "", 1));
            result.add("photoReview", photoReview);
        }
        JsonObject review = new JsonObject();
        review.add("list", list);
        review.addProperty("nextYn", page * REVIEW_PAGE < all.size() ? "Y" : "N");
        review.addProperty("nexApiUrl", page * REVIEW_PAGE < all.size() ? reviewUrl(prdNo, sort, pnt, photo, option, page + 1) : "");
        result.add("review", review);
        boolean filtered = !pnt.isEmpty() || !photo.isEmpty() || !option.isEmpty();
        JsonObject top = new JsonObject();
        top.addProperty("totalCnt", all.size());
        top.addProperty("name", "Reviews");
        top.addProperty("filterNm", filtered ? "Filtered" : "All");
        result.add("reviewTopArea", top);
        JsonObject sorts = new JsonObject();
        sorts.addProperty("dispYn", "Y");
        JsonArray sortList = new JsonArray();
        sortList.add(choice("Best", reviewUrl(prdNo, "", pnt, photo, option, 1), !"new".equals(sort)));
        sortList.add(choice("Newest", reviewUrl(prdNo, "new", pnt, photo, option, 1), "new".equals(sort)));
        sorts.add("list", sortList);
        result.add("sort", sorts);
        JsonObject kinds = new JsonObject();
        kinds.addProperty("dispYn", "Y");
        kinds.addProperty("name", "Kind");
        JsonArray kindList = new JsonArray();
        kindList.add(choice("All", reviewUrl(prdNo, sort, pnt, "", option, 1), photo.isEmpty()));
        kindList.add(choice("Photo", reviewUrl(prdNo, sort, pnt, "Y", option, 1), !photo.isEmpty()));
        kinds.add("list", kindList);
        result.add("reviewTypeFilter", kinds);
        JsonObject pnts = new JsonObject();
        pnts.addProperty("dispYn", "Y");
        pnts.addProperty("name", "Rating");
        JsonArray pntChoices = new JsonArray();
        pntChoices.add(choice("All", reviewUrl(prdNo, sort, "", photo, option, 1), pnt.isEmpty()));
        for (int g = 5; g >= 1; g--) {
            pntChoices.add(choice(g + " stars", reviewUrl(prdNo, sort, String.valueOf(g), photo, option, 1), pnt.equals(String.valueOf(g))));
        }
        pnts.add("list", pntChoices);
        result.add("pntFilter", pnts);
        JsonObject optionFilter = new JsonObject();
        optionFilter.addProperty("dispYn", options.size() > 0 ? "Y" : "N");
        optionFilter.addProperty("name", option);
        optionFilter.addProperty("filteredYn", filtered ? "Y" : "N");
        optionFilter.addProperty("apiUrl", reviewUrl(prdNo, sort, pnt, photo, "", 1));
        JsonArray optionList = new JsonArray();
        optionList.add(choice("All options", reviewUrl(prdNo, sort, pnt, photo, "", 1), option.isEmpty()));
        for (JsonElement value : options) {
            optionList.add(choice(value.getAsString(), reviewUrl(prdNo, sort, pnt, photo, value.getAsString(), 1), option.equals(value.getAsString())));
        }
        optionFilter.add("list", optionList);
        result.add("optionFilter", optionFilter);
        JsonObject reportForm = new JsonObject();
        reportForm.addProperty("reportUrl", API + "reportReview.tmall");
        JsonArray reasons = new JsonArray();
        for (String[] reason : REPORT_REASONS) {
            JsonObject r = new JsonObject();
            r.addProperty("reportCode", reason[0]);
            r.addProperty("reportCodeNm", reason[1]);
            reasons.add(r);
        }
        reportForm.add("list", reasons);
        result.add("reportForm", reportForm);
        return Response.json(result);
    }

    static final String[][] REPORT_REASONS = {{"01", "Advertising"}, {"02", "Abusive language"}, {"03", "Personal information"}, {"04", "Not about this product"}};

    /** Takes a review report (contNo, contDclRsnCd, dclCont) from a signed-in user: resultCd "" when taken. */
    static Response report(Request request) {
        JsonObject result = new JsonObject();
        boolean known = false;
        for (String[] reason : REPORT_REASONS) {
            known |= reason[0].equals(request.param("contDclRsnCd", ""));
        }
        if (request.cookie("TMALL_AUTH") == null) {
            result.addProperty("resultCd", "LOGIN");
            result.addProperty("resultMessage", "Please log in to report a review.");
        } else if (request.param("contNo", "").isEmpty() || !known) {
            result.addProperty("resultCd", "INVALID");
            result.addProperty("resultMessage", "Choose a reason for the report.");
        } else {
            result.addProperty("resultCd", "");
            result.addProperty("resultMessage", "");
        }
        return Response.json(result);
    }

    static int qnaCount(JsonObject data, JsonObject product) {
        return product.get("sold").getAsInt() % (data.getAsJsonArray("questions").size() + 1);
    }

    /**
     * Questions with their answers; every other one is answered and every fourth one secret. The
     * filters: answered (Y, N) and secret=N (secret questions left out).
     */
    static Response qna(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = product(catalogue, data, request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        String prdNo = product.get("prdNo").getAsString();
        String answered = request.param("answered", "");
        String secret = request.param("secret", "");
        JsonArray questions = data.getAsJsonArray("questions");
        JsonArray answers = data.getAsJsonArray("answers");
        int total = qnaCount(data, product);
        JsonArray list = new JsonArray();
        for (int i = 0; i < total; i++) {
            JsonObject q = new JsonObject();
            q.addProperty("brdInfoNo", prdNo + i);
            q.addProperty("brdInfoSbjct", questions.get(i).getAsString());
            q.addProperty("memId", data.getAsJsonArray("reviewers").get(i).getAsString());
            q.addProperty("questionCreateDt", String.format("2024.05.%02d", 1 + i));
            q.addProperty("answerYn", i % 2 == 0 ? "Y" : "N");
            q.addProperty("secretYn", i % 4 == 3 ? "Y" : "N");
            if (i % 2 == 0) {
                q.addProperty("AnswerCont", answers.get(i).getAsString());
                q.addProperty("answerCreateDt", String.format("2024.05.%02d", 2 + i));
            }
            if ((answered.isEmpty() || answered.equals(q.get("answerYn").getAsString()))
                    && !("N".equals(secret) && i % 4 == 3)) {
                list.add(q);
            }
        }
        String base = API + "getQnaList.tmall?prdNo=" + prdNo + "&page=1";
        JsonObject qna = new JsonObject();
        qna.addProperty("totalCount", list.size());
        qna.add("list", list);
        qna.addProperty("nextYn", "N");
        qna.addProperty("nexApiUrl", "");
        JsonObject result = status(200, "");
        result.add("qna", qna);
        JsonObject filter = new JsonObject();
        filter.add("qaSecretFilter", choice("Hide secret questions", base + ("N".equals(secret) ? "" : "&secret=N") + (answered.isEmpty() ? "" : "&answered=" + answered), "N".equals(secret)));
        JsonObject mine = choice("My questions", base, false);
        mine.addProperty("myQnaFilterYn", "N");
        filter.add("qaWriterFilter", mine);
        JsonArray kinds = new JsonArray();
        String secretParam = secret.isEmpty() ? "" : "&secret=" + secret;
        kinds.add(choice("All", base + secretParam, answered.isEmpty()));
        kinds.add(choice("Answered", base + secretParam + "&answered=Y", "Y".equals(answered)));
        kinds.add(choice("Waiting", base + secretParam + "&answered=N", "N".equals(answered)));
        filter.add("qaKindFilter", kinds);
        result.add("qnaFilter", filter);
        return Response.json(result);
    }

    /** Stock of a stock number: prdNo-0 the whole product, prdNo-g:v-g:v one option path (see stock). */
    static int stockOfStckNo(JsonObject product, String stckNo) {
        String prdNo = product.get("prdNo").getAsString();
        if (!stckNo.startsWith(prdNo + "-")) {
            return 99;
        }
        String path = stckNo.substring(prdNo.length() + 1);
        return "0".equals(path) ? product.get("stock").getAsInt() : stockOf(product, chosen(path.replace("-", ",")));
    }

    /** Whether the chosen lines (optionStckNo / optionStock lists) can be bought: each within its stock. */
    static Response checkBuy(Catalogue catalogue, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        if (product == null) {
            return Response.json(status(404, "No such product."));
        }
        List<String> stckNos = request.params.get("optionStckNo");
        List<String> qtys = request.params.get("optionStock");
        if (stckNos == null || qtys == null || stckNos.size() != qtys.size()) {
            return Response.json(status(400, "Choose an option first."));
        }
        for (int i = 0; i < stckNos.size(); i++) {
            int qty = qtys.get(i).matches("\\d+") ? Integer.parseInt(qtys.get(i)) : 0;
            if (qty < 1 || qty > stockOfStckNo(product, stckNos.get(i))) {
                return Response.json(status(400, "Only " + stockOfStckNo(product, stckNos.get(i)) + " left in stock."));
            }
        }
        return Response.json(status(200, ""));
    }

    /** The order form of the sent lines (prdNo, optionStckNo / optionStock lists): each option path priced from the data, and the total. */
    static Response orderForm(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject product = catalogue.product(request.param("prdNo", ""));
        List<String> stckNos = request.params.get("optionStckNo");
        List<String> qtys = request.params.get("optionStock");
        if (product == null || stckNos == null || qtys == null || stckNos.size() != qtys.size()) {
            return Response.notFound("no order lines");
        }
        String prdNo = product.get("prdNo").getAsString();
        JsonArray groups = groups(data, product);
        StringBuilder html = new StringBuilder("<html><body><h1>Order</h1><p>" + product.get("prdNm").getAsString() + "</p><ul>");
        int total = 0;
        for (int i = 0; i < stckNos.size(); i++) {
            String path = stckNos.get(i).startsWith(prdNo + "-") ? stckNos.get(i).substring(prdNo.length() + 1) : "0";
            List<Integer> chosen = chosen(path.replace("-", ","));
            int price = product.get("finalPrice").getAsInt();
            String name = "";
            for (int g = 0; g < chosen.size() && g < groups.size(); g++) {
                JsonObject group = groups.get(g).getAsJsonObject();
                name += (g > 0 ? " / " : "") + group.getAsJsonArray("values").get(chosen.get(g)).getAsString();
                price += group.getAsJsonArray("addPrc").get(chosen.get(g)).getAsInt();
            }
            int qty = qtys.get(i).matches("\\d+") ? Integer.parseInt(qtys.get(i)) : 1;
            total += price * qty;
            html.append("<li>").append(name).append(" x ").append(qty).append(": ").append(won(price * qty)).append("</li>");
        }
        html.append("</ul><p>Total ").append(won(total)).append("</p></body></html>");
        return new Response(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Puts the sent option lines (prdNo, optionStckNo / optionStock lists) in the caller's cart; answers the cart size. */
    static Response cart(Catalogue catalogue, Request request) {
        String prdNo = request.param("prdNo", "");
        if (catalogue.product(prdNo) == null) {
            return Response.json(status(404, "No such product."));
        }
        String owner = request.cookie("TMALL_AUTH") == null ? "guest" : request.cookie("TMALL_AUTH");
        JsonArray cart = CARTS.computeIfAbsent(owner, k -> new JsonArray());
        List<String> stckNos = request.params.get("optionStckNo");
        List<String> qtys = request.params.get("optionStock");
        if (stckNos == null || qtys == null || stckNos.size() != qtys.size()) {
            return Response.json(status(400, "Choose an option first."));
        }
        synchronized (cart) {
            for (int i = 0; i < stckNos.size(); i++) {
                JsonObject line = new JsonObject();
                line.addProperty("prdNo", prdNo);
                line.addProperty("prdStckNo", stckNos.get(i));
                line.addProperty("qty", qtys.get(i).matches("\\d+") ? Integer.parseInt(qtys.get(i)) : 1);
                cart.add(line);
            }
        }
        JsonObject result = status(200, "Added to cart.");
        result.addProperty("cartCount", cart.size());
        return Response.json(result);
    }

    /** Search listing: keyword, category (dispCtgrNo) and sort filter the catalogue, SEARCH_PAGE a page. */
    static Response search(Catalogue catalogue, Request request) throws Exception {
        String keyword = request.param("searchKeyword", "");
        String ctgrNo = request.param("dispCtgrNo");
        String sort = request.param("sort");
        int page = Math.max(1, request.intParam("page", 1));
        List<JsonObject> found = catalogue.search(keyword, ctgrNo, sort);
        String base = "http://m.shop.example/MW/api/app/shop/search/listing.tmall?searchKeyword="
                + URLEncoder.encode(keyword, "UTF-8") + "&decSearchKeyword=" + URLEncoder.encode(keyword, "UTF-8");
        String current = base + (ctgrNo == null ? "" : "&dispCtgrNo=" + ctgrNo);
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", "200");
        result.addProperty("productCount", found.size());
        result.addProperty("page", page);
        int pageTotal = (found.size() + SEARCH_PAGE - 1) / SEARCH_PAGE;
        result.addProperty("pageTotal", pageTotal);
        result.addProperty("isMore", page < pageTotal ? "Y" : "N");
        result.addProperty("moreUrl", page < pageTotal ? current + (sort == null ? "" : "&sort=" + sort) + "&page=" + (page + 1) : "");
        result.addProperty("pageTitle", keyword);
        // the listing's rows as its cells read them: one product card a row, or the empty result
        result.add("data", listingRows(Catalogue.page(found, page, SEARCH_PAGE), found.isEmpty(), "GL_ProductGrid_Basic", "NoInformation",
                "No products found for \"" + keyword + "\"", "Check the spelling or try another word"));
        JsonObject meta = new JsonObject();
        JsonArray sorts = new JsonArray();
        for (String s : new String[]{"", "sold", "discount", "lowPrice", "highPrice"}) {
            JsonObject option = new JsonObject();
            option.addProperty("name", s.isEmpty() ? "accuracy" : s);
            option.addProperty("url", current + (s.isEmpty() ? "" : "&sort=" + s));
            option.addProperty("selectedYN", s.equals(sort == null ? "" : sort) ? "Y" : "N");
            sorts.add(option);
        }
        meta.add("sortList", sorts);
        // the right search menu's category tab: the keyword's categories, each running the search again in it
        JsonArray categories = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("name", "All categories");
        all.addProperty("url", "app://gosearch/" + URLEncoder.encode(base, "UTF-8"));
        all.addProperty("selectedYN", ctgrNo == null ? "Y" : "N");
        JsonArray hierarchy = new JsonArray();
        hierarchy.add(all);
        for (JsonElement element : catalogue.categories()) {
            JsonObject c = element.getAsJsonObject();
            int count = catalogue.search(keyword, c.get("ctgrNo").getAsString(), null).size();
            if (count > 0) {
                JsonObject option = new JsonObject();
                option.addProperty("name", c.get("name").getAsString());
                option.addProperty("code", c.get("ctgrNo").getAsString());
                option.addProperty("count", String.valueOf(count));
                option.addProperty("url", "app://gosearch/" + URLEncoder.encode(base + "&dispCtgrNo=" + c.get("ctgrNo").getAsString(), "UTF-8"));
                option.addProperty("selectedYN", c.get("ctgrNo").getAsString().equals(ctgrNo) ? "Y" : "N");
                categories.add(option);
            }
        }
        JsonObject category = new JsonObject();
        category.addProperty("title", "Category");
        category.add("hierarchy", hierarchy);
        category.add("items", categories);
        meta.add("category", category);
        meta.addProperty("searchTotalCount", String.valueOf(found.size()));
        result.add("searchMeta", meta);
        return Response.json(result);
    }

    /** The top categories, the one asked for (ctgrNo, else the first) selected, each with its sub-list URL. */
    static Response categoryNavi(Catalogue catalogue, Request request) {
        String selected = request.param("ctgrNo", catalogue.categories().get(0).getAsJsonObject().get("ctgrNo").getAsString());
        JsonArray items = new JsonArray();
        for (JsonElement element : catalogue.categories()) {
            JsonObject c = element.getAsJsonObject();
            JsonObject item = HomeHandlers.card(c.get("name").getAsString(), "http://img.shop.example/banner" + c.get("img").getAsString(),
                    HomeHandlers.CATEGORY_URL + c.get("ctgrNo").getAsString());
            item.addProperty("selectedYN", selected.equals(c.get("ctgrNo").getAsString()) ? "Y" : "N");
            item.addProperty("dataUrl", "http://m.shop.example/MW/api/app/renvadex/category/subCategory.tmall?ctgrNo=" + c.get("ctgrNo").getAsString());
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return Response.json(result);
    }

    /** One category's groups: its title, then its best sellers linking to their products. */
    static Response subCategory(Catalogue catalogue, Request request) {
        String ctgrNo = request.param("ctgrNo", "");
        JsonObject category = null;
        for (JsonElement element : catalogue.categories()) {
            if (element.getAsJsonObject().get("ctgrNo").getAsString().equals(ctgrNo)) {
                category = element.getAsJsonObject();
            }
        }
        if (category == null) {
            return Response.notFound("no category " + ctgrNo);
        }
        JsonArray groups = new JsonArray();
        JsonObject title = HomeHandlers.card(category.get("name").getAsString(), "", HomeHandlers.CATEGORY_URL + ctgrNo);
        title.addProperty("groupName", "title");
        title.add("items", new JsonArray());
        groups.add(title);
        JsonObject best = HomeHandlers.card("Best sellers", "", HomeHandlers.CATEGORY_URL + ctgrNo);
        best.addProperty("groupName", "list");
        JsonArray products = new JsonArray();
        for (JsonObject product : catalogue.search(null, ctgrNo, "sold")) {
            products.add(HomeHandlers.card(product.get("prdNm").getAsString(), "", HomeHandlers.PRODUCT_LINK + product.get("prdNo").getAsString()));
        }
        best.add("items", products);
        groups.add(best);
        JsonObject result = new JsonObject();
        result.add("items", groups);
        return Response.json(result);
    }

    /** A page of product rows: the first as a billboard, the rest as product banners. */
    static JsonObject productRows(String title, List<JsonObject> products) {
        JsonArray rows = new JsonArray();
        for (JsonObject product : products) {
            JsonObject row = new JsonObject();
            row.addProperty("groupName", rows.size() == 0 ? "billBoard" : "productBanner");
            row.addProperty("PRD_NO", product.get("prdNo").getAsString());
            row.addProperty("PRD_NM", product.get("prdNm").getAsString());
            row.addProperty("PRD_IMG", product.get("img").getAsString());
            row.addProperty("DSC_RT", String.valueOf(Catalogue.discountRate(product)));
            row.addProperty("FINAL_PRC", won(product.get("finalPrice").getAsInt()));
            row.addProperty("linkUrl", HomeHandlers.PRODUCT_LINK + product.get("prdNo").getAsString());
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("pageTitle", title);
        result.addProperty("isMore", "N");
        result.addProperty("page", 1);
        result.add("data", rows);
        return result;
    }

    /** One category's page (ctgrNo): its products, best sellers first. */
    static Response categoryPage(Catalogue catalogue, Request request) {
        String ctgrNo = request.param("ctgrNo", "");
        for (JsonElement element : catalogue.categories()) {
            if (element.getAsJsonObject().get("ctgrNo").getAsString().equals(ctgrNo)) {
                return Response.json(productRows(element.getAsJsonObject().get("name").getAsString(),
                        catalogue.search(null, ctgrNo, "sold")));
            }
        }
        return Response.notFound("no category " + ctgrNo);
    }

    /** The tour main page: the tours of the data file, cheapest first. */
    static Response tourMain(JsonObject data) {
        List<JsonObject> tours = new ArrayList<JsonObject>();
        for (JsonElement tour : data.getAsJsonArray("tours")) {
            tours.add(tour.getAsJsonObject());
        }
        tours.sort((a, b) -> Integer.compare(a.get("finalPrice").getAsInt(), b.get("finalPrice").getAsInt()));
        return Response.json(productRows("Tour", tours));
    }

    /** A hotel room of the data file (prdNo, roomNo), or null. */
    static JsonObject hotelRoom(JsonObject data, Request request) {
        JsonElement rooms = data.getAsJsonObject("hotelRooms").get(request.param("prdNo", ""));
        for (int i = 0; rooms != null && i < rooms.getAsJsonArray().size(); i++) {
            if (rooms.getAsJsonArray().get(i).getAsJsonObject().get("roomNo").getAsString().equals(request.param("roomNo", ""))) {
                return rooms.getAsJsonArray().get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** The nights between checkIn and checkOut (yyyyMMdd), or 0 when they are no stay. */
    static int nights(Request request) {
        try {
            LocalDate in = LocalDate.parse(request.param("checkIn", ""), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate out = LocalDate.parse(request.param("checkOut", ""), DateTimeFormatter.BASIC_ISO_DATE);
            return (int) Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(in, out));
        } catch (java.time.format.DateTimeParseException e) {
            return 0;
        }
    }

    /** The room's list price and its price after the room's discount, for the nights and rooms asked. */
    static int[] roomPrices(JsonObject room, int nights, int rooms) {
        int sell = room.get("nightPrice").getAsInt() * nights * rooms;
        return new int[]{sell, (int) ((long) sell * (100 - room.get("discountRate").getAsInt()) / 10000 * 100)};
    }

    /** The stay's parameters, as the room's other addresses carry them on. */
    static String stay(Request request, JsonObject room) {
        return "prdNo=" + request.param("prdNo", "") + "&roomNo=" + room.get("roomNo").getAsString()
                + "&checkIn=" + request.param("checkIn", "") + "&checkOut=" + request.param("checkOut", "");
    }

    /**
     * A hotel's rooms for a stay (checkIn, checkOut yyyyMMdd, roomCnt): each priced for its nights and
     * rooms, with its booking kind (roomStatInfo 01 on request, 02 confirmed) and its detail address.
     */
    static Response hotelRooms(JsonObject data, Request request) {
        JsonElement rooms = data.getAsJsonObject("hotelRooms").get(request.param("prdNo", ""));
        int nights = nights(request);
        int roomCnt = request.intParam("roomCnt", 1);
        JsonArray list = new JsonArray();
        for (int i = 0; rooms != null && nights > 0 && i < rooms.getAsJsonArray().size(); i++) {
            JsonObject room = rooms.getAsJsonArray().get(i).getAsJsonObject();
            int[] prices = roomPrices(room, nights, roomCnt);
            JsonObject item = new JsonObject();
            item.addProperty("roomNo", room.get("roomNo").getAsString());
            item.addProperty("title", room.get("title").getAsString());
            item.addProperty("baseAdultNumber", room.get("baseAdultNumber").getAsInt());
            item.addProperty("maxAdultNumber", room.get("maxAdultNumber").getAsInt());
            item.addProperty("selPrc", String.valueOf(prices[0]));
            item.addProperty("finalPrc", String.valueOf(prices[1]));
            item.addProperty("discountRate", String.valueOf(room.get("discountRate").getAsInt()));
            item.addProperty("roomStatInfo", room.get("roomStatInfo").getAsString());
            item.addProperty("taxServiceYn", room.get("taxServiceYn").getAsString());
            item.addProperty("roomDetailUrl", "http://m.shop.example/MW/Tour/roomDetail.tmall?" + stay(request, room) + "&roomCnt=" + roomCnt);
            JsonObject entry = new JsonObject();
            entry.add("roomItem", item);
            list.add(entry);
        }
        JsonObject result = status(200, "");
        result.add("data", list);
        return Response.json(result);
    }

    /**
     * A room's detail for the stay: its beds, dates and guests, its breakfast (an option a guest
     * and a morning), its price, how many are left, and the addresses that check and reserve it.
     */
    static Response hotelRoomDetail(JsonObject data, Request request) {
        JsonObject room = hotelRoom(data, request);
        int nights = nights(request);
        if (room == null || nights == 0) {
            return Response.notFound("no room " + request.param("roomNo", "") + " for this stay");
        }
        int roomCnt = request.intParam("roomCnt", 1);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy.MM.dd (EEE)", java.util.Locale.ENGLISH);
        LocalDate in = LocalDate.parse(request.param("checkIn"), DateTimeFormatter.BASIC_ISO_DATE);
        JsonArray groups = new JsonArray();
        JsonArray info = new JsonArray();
        info.add(hotelRow(room.get("title").getAsString(), room.get("beds").getAsString(),
                nights + (nights == 1 ? " night, " : " nights, ") + roomCnt + (roomCnt == 1 ? " room" : " rooms")));
        info.add(hotelRow("Stay", in.format(day) + " 15:00 - " + in.plusDays(nights).format(day) + " 11:00", ""));
        info.add(hotelRow("Guests", room.get("baseAdultNumber").getAsInt() + " standard, up to " + room.get("maxAdultNumber").getAsInt() + " a room", ""));
        groups.add(hotelGroup("roomInfo", info));
        JsonArray options = new JsonArray();
        if (room.get("breakfast").getAsInt() > 0) {
            JsonObject breakfast = new JsonObject();
            breakfast.addProperty("optionKey", "BF" + room.get("roomNo").getAsString());
            breakfast.addProperty("optionName", "Breakfast buffet, a guest a morning");
            breakfast.addProperty("optionValue", String.valueOf(room.get("breakfast").getAsInt()));
            breakfast.addProperty("optionMaxCount", String.valueOf(room.get("maxAdultNumber").getAsInt() * nights * roomCnt));
            options.add(breakfast);
        }
        groups.add(hotelGroup("optionList", options));
        JsonObject priceCal = new JsonObject();
        priceCal.addProperty("salePrice", String.valueOf(roomPrices(room, nights, roomCnt)[1]));
        groups.add(hotelGroup("priceCal", priceCal));
        int left = room.get("stock").getAsInt();
        JsonObject note = hotelGroup("roomList", null);
        note.addProperty("noteText", left == 0 ? "This room is sold out for these dates." : "Only " + left + (left == 1 ? " room" : " rooms") + " left at this price.");
        note.addProperty("noteHighlightText", left == 0 ? "sold out" : left + (left == 1 ? " room" : " rooms"));
        groups.add(note);
        String query = "?" + stay(request, room) + "&roomCnt={{roomCnt}}&selPrc={{selPrc}}&optionPrc={{optionPrc}}";
        JsonObject result = status(200, "");
        result.add("data", groups);
        result.addProperty("isPossibleHotelReservation", "http://m.shop.example/MW/Tour/isPossibleHotelReservation.tmall" + query);
        result.addProperty("reservationUrl2", "http://m.shop.example/MW/Tour/hotelReservation.tmall" + query);
        return Response.json(result);
    }

    static JsonObject hotelRow(String title, String content, String nightDays) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("content", content);
        row.addProperty("nightDays", nightDays);
        return row;
    }

    static JsonObject hotelGroup(String name, JsonElement content) {
        JsonObject group = new JsonObject();
        group.addProperty("groupName", name);
        if (content != null) {
            group.add(name, content);
        }
        return group;
    }

    /** Whether the rooms asked (roomCnt) are still left for the stay: isSucceed, or the reason in msg. */
    static Response hotelRoomLeft(JsonObject data, Request request) {
        JsonObject room = hotelRoom(data, request);
        int roomCnt = request.intParam("roomCnt", 1);
        JsonObject result = new JsonObject();
        int left = room == null || nights(request) == 0 ? 0 : room.get("stock").getAsInt();
        result.addProperty("isSucceed", roomCnt <= left);
        if (roomCnt > left) {
            result.addProperty("msg", left == 0 ? "This room is sold out for your dates. Please choose another room."
                    : "Only " + left + (left == 1 ? " room is" : " rooms are") + " left for your dates.");
        }
        return Response.json(result);
    }

    /** The reservation page of a room: the stay, the guests of each room (roomN_adultCnt, roomN_childCnt), the options, and the total priced from the data. */
    static Response hotelReservation(Catalogue catalogue, JsonObject data, Request request) {
        JsonObject room = hotelRoom(data, request);
        int nights = nights(request);
        if (room == null || nights == 0) {
            return Response.notFound("no room " + request.param("roomNo", "") + " for this stay");
        }
        int roomCnt = request.intParam("roomCnt", 1);
        JsonObject hotel = product(catalogue, data, request.param("prdNo", ""));
        int total = roomPrices(room, nights, roomCnt)[1];
        StringBuilder html = new StringBuilder("<html><body><h1>Reservation</h1><p>" + hotel.get("prdNm").getAsString() + ": "
                + room.get("title").getAsString() + "</p><p>" + request.param("checkIn") + " - " + request.param("checkOut") + ", "
                + nights + (nights == 1 ? " night, " : " nights, ") + roomCnt + (roomCnt == 1 ? " room" : " rooms") + ": " + won(total) + "</p><ul>");
        for (int i = 1; i <= roomCnt; i++) {
            html.append("<li>Room ").append(i).append(": ").append(request.intParam("room" + i + "_adultCnt", 0)).append(" adults, ")
                    .append(request.intParam("room" + i + "_childCnt", 0)).append(" children</li>");
        }
        List<String> keys = request.params.get("optionKey");
        List<String> qtys = request.params.get("optionQty");
        for (int i = 0; keys != null && qtys != null && i < keys.size() && i < qtys.size(); i++) {
            if (keys.get(i).equals("BF" + room.get("roomNo").getAsString())) {
                int qty = qtys.get(i).matches("\\d+") ? Integer.parseInt(qtys.get(i)) : 0;
                total += qty * room.get("breakfast").getAsInt();
                html.append("<li>Breakfast buffet x ").append(qty).append(": ").append(won(qty * room.get("breakfast").getAsInt())).append("</li>");
            }
        }
        html.append("</ul><p>Total ").append(won(total)).append("</p></body></html>");
        return new Response(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the uploaded picture's size as its path: the image search answers are computed from it. */
    static Response uploadImage(Request request) {
        JsonObject result = new JsonObject();
        if (request.body == null || request.body.length == 0) {
            result.addProperty("resultCode", 400);
            return Response.json(result);
        }
        result.addProperty("resultCode", 200);
        result.addProperty("imgPath", "/imgsrch/" + request.body.length + ".jpg");
        return Response.json(result);
    }

    /** The region of interest: the middle of the picture, its category picked by the picture's size. */
    static Response detectRoi(JsonObject data, Request request) {
        String imgPath = request.param("imgPath", "");
        JsonObject result = new JsonObject();
        if (!imgPath.matches("/imgsrch/\\d+\\.jpg")) {
            result.addProperty("resultCode", 404);
            return Response.json(result);
        }
        int size = Integer.parseInt(imgPath.replaceAll("\\D", ""));
        JsonArray categories = data.getAsJsonArray("roiCategories");
        JsonObject roi = new JsonObject();
        roi.addProperty("category", categories.get(size % categories.size()).getAsString());
        JsonArray rect = new JsonArray();
        rect.add(80);
        rect.add(60);
        rect.add(320);
        rect.add(360);
        roi.add("rect", rect);
        JsonArray rois = new JsonArray();
        rois.add(roi);
        JsonObject detect = new JsonObject();
        detect.addProperty("local_url", "http://img.shop.example/banner" + imgPath);
        detect.add("roi", rois);
        JsonArray imageSize = new JsonArray();
        imageSize.add(480);
        imageSize.add(480);
        detect.add("image_size", imageSize);
        result.addProperty("resultCode", 200);
        result.add("detectRoiData", detect);
        return Response.json(result);
    }

    /**
     * Products of the category that the detected (or chosen) image category stands for, one grid
     * cell a product as ImageSearchFragment reads them, or the no-data row.
     */
    static Response similar(Catalogue catalogue, JsonObject data, Request request) {
        String category = request.param("userCategory", request.param("imgCategory", ""));
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("/imgsrch/(\\d+)\\.jpg$").matcher(request.param("imgPath", ""));
        if ("none".equals(category) && size.find()) {
            // a crop box the user moved has no category: the picture's own, as detectRoi picks it
            JsonArray categories = data.getAsJsonArray("roiCategories");
            category = categories.get(Integer.parseInt(size.group(1)) % categories.size()).getAsString();
        }
        JsonElement ctgrNo = data.getAsJsonObject("roiCategoryCtgrNo").get(category);
        List<JsonObject> found = ctgrNo == null ? new ArrayList<JsonObject>() : catalogue.search(null, ctgrNo.getAsString(), "sold");
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", "200");
        result.addProperty("productCount", found.size());
        result.add("data", listingRows(found, found.isEmpty(), "imgSearchProductGrid", "noData",
                "No similar products for \"" + category + "\"", "Take the picture again or choose another category"));
        return Response.json(result);
    }

    /** A listing's rows as its cells read them: one product card a row under the cells' group, or, when nothing was found, the empty group's row. */
    static JsonArray listingRows(List<JsonObject> products, boolean nothingFound, String group, String emptyGroup, String title1, String title2) {
        JsonArray rows = HomeHandlers.productCards(products, 0);
        for (JsonElement row : rows) {
            row.getAsJsonObject().addProperty("groupName", group);
        }
        if (nothingFound) {
            JsonObject none = new JsonObject();
            none.addProperty("groupName", emptyGroup);
            JsonObject empty = new JsonObject();
            empty.addProperty("title1", title1);
            empty.addProperty("title2", title2);
            none.add("emptyResult", empty);
            rows.add(none);
        }
        return rows;
    }

    /**
     * The photos of a product's photo reviews, in gallery order: every third review (as the review list
     * has it) carries photosPerReview of them in turn, its first the picture the review list shows;
     * contImgNo is the review's contMapNo and the photo's place in it. contMapNo narrows them to one review.
     */
    static List<JsonObject> reviewPhotos(Catalogue catalogue, JsonObject data, String prdNo, long contMapNo) {
        List<JsonObject> photos = new ArrayList<JsonObject>();
        JsonObject product = product(catalogue, data, prdNo);
        if (product == null) {
            return photos;
        }
        JsonArray perReview = data.getAsJsonObject("photoReviews").getAsJsonArray("photosPerReview");
        for (int i = 0; i < reviewCount(product); i += 3) {
            long mapNo = Long.parseLong(prdNo) * 100 + i;
            for (int k = 0; k < perReview.get(i / 3 % perReview.size()).getAsInt(); k++) {
                JsonObject photo = new JsonObject();
                photo.addProperty("contImgTypCd", "01");
                photo.addProperty("contImgNo", mapNo * 10 + k);
                photo.addProperty("contMapNo", mapNo);
                photo.addProperty("contImgUrl", IMAGE + "300x300/review/" + prdNo + "_" + i + (k == 0 ? "" : "_" + k) + ".png");
                photo.addProperty("contMovieUrl", "");
                if (contMapNo == 0 || contMapNo == mapNo) {
                    photos.add(photo);
                }
            }
        }
        return photos;
    }

    /** The photo review gallery, galleryPage photos a page. */
    static Response photoGallery(Catalogue catalogue, JsonObject data, Request request) {
        String prdNo = request.param("prdNo", "");
        JsonArray list = new JsonArray();
        int size = data.getAsJsonObject("photoReviews").get("galleryPage").getAsInt();
        for (JsonObject photo : Catalogue.page(reviewPhotos(catalogue, data, prdNo, 0), Math.max(1, request.intParam("page", 1)), size)) {
            list.add(photo);
        }
        JsonObject result = status(200, "");
        result.addProperty("prdNo", prdNo);
        result.add("galleryImgList", list);
        return Response.json(result);
    }

    /**
     * The photo pager's rows (rowNum from 1, totCnt): around the tapped photo contImgNo (marked
     * isClickImg), or the rows before firstRow (direction=left) or after lastRow (direction=right);
     * isPhotoReviewYn=N keeps to the review contMapNo.
     */
    static Response photoPages(Catalogue catalogue, JsonObject data, Request request) {
        String prdNo = request.param("prdNo", "");
        long contMapNo = "N".equals(request.param("isPhotoReviewYn", "")) ? Long.parseLong(request.param("contMapNo", "0")) : 0;
        List<JsonObject> photos = reviewPhotos(catalogue, data, prdNo, contMapNo);
        int window = data.getAsJsonObject("photoReviews").get("window").getAsInt();
        String clicked = request.param("contImgNo", "");
        int from;
        int to;
        if ("left".equals(request.param("direction", ""))) {
            to = request.intParam("firstRow", 1) - 1;
            from = to - 2 * window;
        } else if ("right".equals(request.param("direction", ""))) {
            from = request.intParam("lastRow", photos.size()) + 1;
            to = from + 2 * window;
        } else {
            int row = 1;
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).get("contImgNo").getAsString().equals(clicked)) {
                    row = i + 1;
                }
            }
            from = row - window;
            to = row + window;
        }
        JsonArray list = new JsonArray();
        for (int row = Math.max(1, from); row <= Math.min(photos.size(), to); row++) {
            JsonObject photo = photos.get(row - 1).deepCopy();
            photo.addProperty("rowNum", row);
            photo.addProperty("totCnt", photos.size());
            photo.addProperty("isClickImg", photo.get("contImgNo").getAsString().equals(clicked) ? "Y" : "N");
            list.add(photo);
        }
        JsonObject result = status(200, "");
        result.addProperty("prdNo", prdNo);
        result.add("photoReviewImgList", list);
        return Response.json(result);
    }

    /** The review of a photo (contMapNo, as the review list numbers it): grade, member, option, text, likes. */
    static Response photoReviewInfo(Catalogue catalogue, JsonObject data, Request request) {
        long contMapNo = Long.parseLong(request.param("contMapNo", "0"));
        String prdNo = String.valueOf(contMapNo / 100);
        int i = (int) (contMapNo % 100);
        JsonObject product = product(catalogue, data, prdNo);
        if (product == null || i >= reviewCount(product)) {
            return Response.json(status(404, "No such review."));
        }
        int seed = Integer.parseInt(prdNo) % 97;
        JsonArray names = data.getAsJsonArray("reviewers");
        JsonArray texts = data.getAsJsonArray("reviewTexts");
        JsonArray grades = data.getAsJsonObject("photoReviews").getAsJsonArray("memberGrades");
        JsonArray groups = groups(data, product);
        JsonObject info = new JsonObject();
        info.addProperty("prdEvlPnt", 5 - (seed + i) % 3);
        info.addProperty("memGrade", grades.get((seed + i) % grades.size()).getAsString());
        info.addProperty("memId", names.get((seed + i) % names.size()).getAsString());
        info.addProperty("createDt", String.format("2024.%02d.%02d", 1 + i % 12, 1 + (seed * 3 + i) % 28));
        if (groups.size() > 0) {
            JsonArray options = groups.get(0).getAsJsonObject().getAsJsonArray("values");
            info.addProperty("slctPrdOptNm", groups.get(0).getAsJsonObject().get("name").getAsString() + ": " + options.get(i % options.size()).getAsString());
        }
        info.addProperty("content", texts.get((seed + i) % texts.size()).getAsString());
        info.addProperty("likeCnt", (seed + i) % 4 + ratings(contMapNo, "Y"));
        info.addProperty("dislikeCnt", (seed + i) % 2 + ratings(contMapNo, "N"));
        info.addProperty("likeUrl", PHOTO_REVIEW + "photoReviewLike.tmall?contMapNo=" + contMapNo + "&like=Y");
        info.addProperty("disLikeUrl", PHOTO_REVIEW + "photoReviewLike.tmall?contMapNo=" + contMapNo + "&like=N");
        info.addProperty("likeStr", data.getAsJsonObject("photoReviews").get("likeStr").getAsString());
        JsonObject result = status(200, "");
        result.add("reviewInfo", info);
        return Response.json(result);
    }

    /** Members' likes of products ("memberNo/prdNo"), kept while the server runs. */
    static final java.util.Set<String> LIKES = ConcurrentHashMap.newKeySet();
    /** Members' ratings of photo reviews: "memberNo/contMapNo" to Y (helpful) or N (not). */
    static final Map<String, String> RATINGS = new ConcurrentHashMap<String, String>();
    /** The full URLs that the short links (their codes) stand for. */
    static final Map<String, String> SHORT_LINKS = new ConcurrentHashMap<String, String>();

    /** The member number of the signed-in caller (the login's token, TMALL_AUTH), or null for a guest. */
    static String memberNo(Request request) {
        String token = request.cookie("TMALL_AUTH");
        String[] member = token == null ? null : SearchLoginHandlers.member(token);
        return member == null ? null : member[0];
    }

    /** The product's likes: the count from shoppers elsewhere (prdLike of its detailAreas in the data), plus the members' likes here. */
    static int likeCount(JsonObject data, String prdNo) {
        JsonElement areas = data.getAsJsonObject("detailAreas").get(prdNo);
        int count = areas != null && areas.getAsJsonObject().has("prdLike")
                ? areas.getAsJsonObject().getAsJsonObject("prdLike").get("likeCnt").getAsInt() : 0;
        for (String like : LIKES) {
            count += like.endsWith("/" + prdNo) ? 1 : 0;
        }
        return count;
    }

    /** The detail's prdLike for the caller: whether the member likes the product (likeYn), and its likes (likeCnt). */
    static JsonObject prdLike(JsonObject data, String prdNo, Request request) {
        JsonObject like = new JsonObject();
        like.addProperty("likeYn", LIKES.contains(memberNo(request) + "/" + prdNo) ? "Y" : "N");
        like.addProperty("likeCnt", won(likeCount(data, prdNo)));
        return like;
    }

    /** addLike (add) or deleteLike: the member's like of prdNo, answering the product's likes (likeCntStr); a guest gets code 401. */
    static Response like(Catalogue catalogue, JsonObject data, Request request, boolean add) {
        String prdNo = request.param("prdNo", "");
        String member = memberNo(request);
        if (member == null) {
            return Response.json(status(401, "Please log in to like a product."));
        }
        if (product(catalogue, data, prdNo) == null) {
            return Response.json(status(404, "No such product."));
        }
        if (add) {
            LIKES.add(member + "/" + prdNo);
        } else {
            LIKES.remove(member + "/" + prdNo);
        }
        JsonObject likes = new JsonObject();
        likes.addProperty("likeCntStr", won(likeCount(data, prdNo)));
        JsonObject result = status(200, "");
        result.add("response", likes);
        return Response.json(result);
    }

    /** A short link (on the asking host, /s/code) for the full URL snsFullURL; the same URL keeps its link. */
    static Response shortLink(Request request) {
        String full = request.param("snsFullURL", "");
        JsonObject result = new JsonObject();
        if (!full.startsWith("http")) {
            result.addProperty("shortUrl", "");
            return Response.json(result);
        }
        String code = null;
        synchronized (SHORT_LINKS) {
            for (Map.Entry<String, String> link : SHORT_LINKS.entrySet()) {
                code = link.getValue().equals(full) ? link.getKey() : code;
            }
            if (code == null) {
                code = Integer.toString(SHORT_LINKS.size() + 1, 36);
                SHORT_LINKS.put(code, full);
            }
        }
        result.addProperty("shortUrl", "http://" + request.host + "/s/" + code);
        return Response.json(result);
    }

    /** A short link leads to the full URL it was made for. */
    static Response openShortLink(Request request) {
        String full = SHORT_LINKS.get(request.path.substring("/s/".length()));
        if (full == null) {
            return Response.notFound("no short link " + request.path);
        }
        return new Response(302, "text/html;charset=UTF-8", new byte[0]).header("Location", full);
    }

    /** The members' ratings of the photo review contMapNo that are like (Y or N). */
    static int ratings(long contMapNo, String like) {
        int count = 0;
        for (Map.Entry<String, String> rating : RATINGS.entrySet()) {
            count += rating.getKey().endsWith("/" + contMapNo) && rating.getValue().equals(like) ? 1 : 0;
        }
        return count;
    }

    /**
     * A member rates the photo review contMapNo helpful (like=Y) or not (N), once: resultCd success, already
     * for a second rating, login for a guest, error for a review there is not.
     */
    static Response ratePhotoReview(Catalogue catalogue, JsonObject data, Request request) {
        String contMapNo = request.param("contMapNo", "");
        JsonObject product = contMapNo.matches("\\d{3,18}") ? product(catalogue, data, contMapNo.substring(0, contMapNo.length() - 2)) : null;
        String member = memberNo(request);
        JsonObject result = new JsonObject();
        if (member == null) {
            result.addProperty("resultCd", "login");
        } else if (product == null || Integer.parseInt(contMapNo.substring(contMapNo.length() - 2)) >= reviewCount(product)) {
            result.addProperty("resultCd", "error");
        } else {
            boolean first = RATINGS.putIfAbsent(member + "/" + contMapNo, "Y".equals(request.param("like", "")) ? "Y" : "N") == null;
            result.addProperty("resultCd", first ? "success" : "already");
        }
        return Response.json(result);
    }
}
