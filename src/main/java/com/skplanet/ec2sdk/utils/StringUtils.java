/*
 * Provides string helpers: hashing, number parsing and normalising, reading Bundle values with
 * defaults, color parsing, and turning message text into styled spannable text.
 * getContentToSpannable converts a message through convertSpanned, which parses it with
 * TalkPlusHtmlParser and builds a Spanned through toHtml. If the raw message contains emoticon
 * text, it then adds image spans sized in dip. Resource text and emoticon handling depend on
 * Conf's main context being set.
 */
package com.skplanet.ec2sdk.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.bot.TalkPlusHtmlParser;
import com.skplanet.ec2sdk.manager.emoticon.EmoticonManager;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    private final static char[] INITIAL_SOUND = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
            0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c,
            0x314d, 0x314e};

    /**
     * Returns 32 lowercase hex characters, two per digest byte; the bytes come from the platform
     * default charset, so non-ASCII input can hash differently across charsets.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                if (h.length() == 1) {
                    // Pads single-digit bytes, e.g. 0x0a gives "a" and becomes "0a", which keeps
                    // the output at a fixed length.
                    h = String.format("0%s", h);
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Long getHexToDec(String hexValue) {
        // Parses base 16, e.g. "ff" gives 255; invalid text or null throws NumberFormatException.
        return Long.parseLong(hexValue, 16);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    //bundleParcelable를 가져오고 해당 parcelable의 체크까지 한다.
    public static Parcelable getBundleParcelable(Bundle _bundle, String _key, Parcelable _defParcel) {
        Parcelable d = _bundle.getParcelable(_key);
        if (d != null) {
            return d;
        }
        return _defParcel;
    }

    //bundle를 가져오고 해당 string의 체크까지 한다.
    public static String getBundleString(Bundle _bundle, String _key, String _defString) {
        // An empty string counts as missing, so "" stored under the key returns the default.
        String d = _bundle.getString(_key);
        if (!TextUtils.isEmpty(d)) {
            return d;
        }
        return _defString;
    }

    public static Serializable getBundleSerializable(Bundle _bundle, String _key, Serializable _defVal) {

        Serializable data = _bundle.getSerializable(_key);

        if (data != null)
            return data;

        return _defVal;
    }

    public static boolean isPositiveNum(String str) {
        try {
            // Long.parseLong throws NumberFormatException for null too, so null, "abc" and "0" all
            // give false, and "12" gives true.
            Long num = Long.parseLong(str);
            return (num > 0) ? true : false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String makePositiveNum(String value) {
        try {
            Long num = Long.parseLong(value);
            // Negates negatives, e.g. "-5" gives "5"; unparsable text is logged and gives "0".
            if (num < 0)
                num = num * -1;
            return String.valueOf(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static CharSequence convertSpanned(CharSequence cs) {
        CharSequence result = cs;
        TalkPlusHtmlParser parser = new TalkPlusHtmlParser();
        // If the parser reports failure, the original CharSequence is returned unconverted.
        boolean is = parser.parse(cs.toString());
        if (is) {
            result = toHtml(parser.getResult());
        }
        return result;
    }

    public static Spannable getContentToSpannable(String message, Paint.FontMetricsInt fontMetricsInt) {
        // Uses 25 dip for the emoticon size.
        return getContentToSpannable(message, 25.0f, fontMetricsInt);
    }

    public static Spannable getContentToSpannable(String message, float size,
                                                  Paint.FontMetricsInt fontMetricsInt) {
        Spannable spannable;
        if (TextUtils.isEmpty(message)) {
            spannable = new SpannableString("");
        } else {
            CharSequence contentText = StringUtils.convertSpanned(message);
            // The check runs on the raw message, while the spans are applied to the converted
            // text.
            if (EmoticonManager.getInstance(Conf.getMainContext()).isEmoticonText(message)) {
                int emotcSize = (int) DisplayUtils.dipToPixels(Conf.getMainContext(), size);
                spannable = EmoticonManager.getInstance(Conf.getMainContext())
                        .setEmoticonImageSpan(new SpannableString(contentText), emotcSize, fontMetricsInt);
            } else {
                spannable = new SpannableString(contentText);
            }
        }
        return spannable;
    }

    @SuppressWarnings("deprecation")
    public static Spanned toHtml(String textHtml) {
        Spanned result;
        // Android N and later take an explicit mode; older versions use the one-argument form,
        // which behaves like legacy mode.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(textHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(textHtml);
        }
        return result;
    }

    public static int convertColor(final String colorValue) throws NumberFormatException {
        int colorNum;
        // The "0x" form is read as hex and cut to int, so "0xFF0000FF" keeps its alpha, while
        // "0xFF0000" has an alpha byte of 0.
        if (colorValue.startsWith("0x")) {
            colorNum = (int) Long.parseLong(colorValue.substring(2), 16);
        } else {
            String colorText;
            // Adds "#" when it is missing, e.g. "ff0000" becomes "#ff0000", which Color.parseColor
            // reads as 0xFFFF0000; an unknown color makes parseColor throw
            // IllegalArgumentException.
            if (!colorValue.contains("#")) {
                colorText = String.format("#%s", colorValue);
            } else {
                colorText = colorValue;
            }
            colorNum = Color.parseColor(colorText);
        }
        return colorNum;
    }

    public static int convertInteger(String desc) {
        // Null or empty input gives 0; non-numeric text still throws NumberFormatException.
        if (TextUtils.isEmpty(desc) == false) {
            return Integer.parseInt(desc);
        }
        return 0;
    }

    public static int getDigitCount(String text) {
        if (text == null) return 0;
        int count = 0;
        char[] txtArray = text.toCharArray();
        for (char c : txtArray) {
            // Character.isDigit also counts non-ASCII digits; e.g. "a1b22" gives 3.
            if (Character.isDigit(c)) {
                count++;
            }
        }
        return count;
    }

    public static String getResourceString(int resId) {
        // Returns "" instead of throwing when the main context is not set yet.
        if (Conf.getMainContext() == null) return "";
        return Conf.getMainContext().getString(resId);
    }
}
