/*
 * Builds the URLs of the payment web pages. getBaseUrl takes a preset static base URL when one is
 * set and otherwise chooses a host from the SettingStore level. getPageUrl appends a fixed path
 * for each page type. An unknown level or page type throws RuntimeException.
 */
package com.skplanet.payment.elevenpay.data;

import android.text.TextUtils;

import com.skplanet.payment.elevenpay.setting.SettingStore;

public class ServiceUrl {
    private static String baseUrl;

    public static String getBaseUrl() {
        String baseUrl = null;
        if (!TextUtils.isEmpty(ServiceUrl.baseUrl)) {
            // A preset base URL takes precedence over the level.
            baseUrl = ServiceUrl.baseUrl;
        } else {
            switch (SettingStore.getLevel()) {
                case 0:
                    baseUrl = "https://{prefix}.example".replace("{prefix}", "devpay.paysite");
                    break;
                case 1:
                    baseUrl = "https://{prefix}.example".replace("{prefix}", "devqapay.paysite");
                    break;
                case 2:
                    baseUrl = "https://{prefix}.example".replace("{prefix}", "pay.shopmall");
                    break;
                case 3:
                    baseUrl = "https://{prefix}.example".replace("{prefix}", "stgpay.paysite");
                    break;
                default:
                    throw new RuntimeException("Not found url type.");
            }
        }
        return baseUrl;
    }

    public static String getPageUrl(int type) {
        String url = null;
        String baseUrl = getBaseUrl();
        switch (type) {
            case 0:
                url = baseUrl + "/pages/users/signup";
                break;

            case 1:
                url = baseUrl + "/pages/index";
                break;

            case 2:
                url = baseUrl + "/pages/index?type=s";
                break;

            case 3:
                url = baseUrl + "/pages/index?type=login";
                break;

            case 4:
                url = baseUrl + "/pages/index?type=subsc";
                break;

            case 5:
                url = baseUrl + "/pages/index?type=b";
                break;

            default:
                throw new RuntimeException("Not found url type.");
        }
        return url;
    }
}
