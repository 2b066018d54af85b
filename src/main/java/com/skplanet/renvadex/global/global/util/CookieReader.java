/*
 * Reads cookies that the WebView CookieManager holds for a domain, either pulling out one named
 * value or building a CookieUserInfo from several known cookies. Both methods fetch the domain's
 * cookie header, split it on semicolons and match each trimmed entry by its name prefix. The TT
 * and MT cookies are URL-decoded and split on '#' into 'key|value' pairs that go into maps. Three
 * TT keys are also turned into the age, sex and member number fields through the static lookup
 * tables.
 */
package com.skplanet.renvadex.global.global.util;

import android.webkit.CookieManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.util.Trace;

/**
 *
 * 쿠키 정보를 읽는 유틸 클래스
 *
 */
public class CookieReader {
    /** 성별정보 Key 배열 **/
    private static final String[] SEX_KEY = { "10", "20" };
    /** 성별정보 Value 배열 **/
    private static final String[] SEX_VALUE = { "M", "F" };

    /** 연령첫째자리 숫자값 Key 배열 **/
    private static final String[] AGE_FIRST_KEY = { "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /** 연령첫째자리 숫자값 Value 배열 **/
    private static final int[] AGE_FIRST_VALUE = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110 };

    /** 연령두째자리 숫자값 Key 배열 **/
    private static final String[] AGE_SECOND_KEY = { "O", "A", "B", "C", "D", "E", "F", "G", "H", "I" };
    /** 연령두째자리 숫자값 Value 배열 **/
    private static final int[] AGE_SECOND_VALUE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    /** 메모리 구조에서 특정 쿠키값 읽기 */
    public static String getCookieValue(String domain, String key) {
        String value = null;
        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie gives null when the domain has no cookies, and the method then returns null.
        String cookieString = cookieManager.getCookie(domain);
        if (cookieString != null) {
            String[] cookieStringArray = cookieString.split(";");
            for (String kv : cookieStringArray) {
                // The entry must start with the exact key followed by '=', so key "ID" does not
                // match "PCID=x". The first match wins, and the result stays null if no entry
                // matches.
                if (kv.trim().startsWith(key + "=")) {
                    value = kv.trim().replace(key + "=", "");
                    break;
                }
            }
        } else {
            return null;
        }
        return value;
    }

    /** 메모리 구조에서 사용자 정보 읽기*/
    public static CookieUserInfo getUserInfoFromCookie(String domain) {
        // Fields with no matching cookie keep their defaults: null strings, age 0 and empty maps.
        CookieUserInfo cookieUserInfo = new CookieUserInfo();
        String value = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(domain);
        if (cookieString != null) {
            String[] cookieStringArray = cookieString.split(";");
            for (String kv : cookieStringArray) {
                // Each entry is checked against the known names and any other cookie is ignored. A
                // repeated name overwrites what the earlier entry set.
                if (kv.trim().startsWith("TMALL_MNC=")) {
                    value = kv.trim().replace("TMALL_MNC=", "");
                    cookieUserInfo.memberNoEnc = value;
                } else if (kv.trim().startsWith("PCID=")) {
                    value = kv.trim().replace("PCID=", "");
                    cookieUserInfo.pcid = value;
                } else if (kv.trim().startsWith("TT=")) {
                    value = kv.trim().replace("TT=", "");
                    try {
                        // If decoding fails, the exception is logged and the raw text is parsed as
                        // it is.
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Trace.e(e);
                    }
                    String [] ttArray = value.split("#");

                    for (String ttKeyValueString : ttArray) {
                        // Pieces without '|' are skipped. The map key is the trimmed text before
                        // the first '|', and the value is everything after it, untrimmed. A
                        // repeated key replaces the earlier value.
                        if (ttKeyValueString.indexOf("|") != -1 ) {
                            String sValue = ttKeyValueString.substring(ttKeyValueString.indexOf("|") + 1);
                            cookieUserInfo.ttKeyValue.put(ttKeyValueString.trim().substring(0, ttKeyValueString.trim().indexOf("|")), sValue);
                            if (ttKeyValueString.trim().startsWith("HOD|") ) {
                                int age = 0;
                                int pos = 0;
                                // Age is built from up to two letters. The first maps through the
                                // AGE_FIRST tables to tens, and the second maps through AGE_SECOND
                                // to units, so "RC" gives 30 + 3 = 33. If the first letter is not
                                // in AGE_FIRST_KEY, pos stays 0 and the second loop tries that
                                // same letter as a units digit, so "C" alone gives 3. An empty
                                // value gives 0, and characters past the second are ignored.
                                for (int i = 0; i < AGE_FIRST_KEY.length ; i++) {
                                    if (pos < sValue.length() && AGE_FIRST_KEY[i].charAt(0) == sValue.charAt(pos)) {
                                        age = age + AGE_FIRST_VALUE[i];
                                        pos++;
                                        break;
                                    }
                                }
                                for (int i = 0; i < AGE_SECOND_KEY.length ; i++) {
                                    if (pos < sValue.length() && AGE_SECOND_KEY[i].charAt(0) == sValue.charAt(pos)) {
                                        age = age + AGE_SECOND_VALUE[i];
                                        pos++;
                                        break;
                                    }
                                }
                                cookieUserInfo.age = age;
                            } else if (ttKeyValueString.trim().startsWith("GND|")) {
                                String sex = null;
                                // Only the exact values "10" and "20" map to "M" and "F". Any
                                // other value sets sex to null.
                                for (int i = 0; i < SEX_KEY.length ; i++) {
                                    if (SEX_KEY[i].equals(sValue) ) {
                                        sex = SEX_VALUE[i];
                                        break;
                                    }
                                }
                                cookieUserInfo.sex = sex;
                            } else if (ttKeyValueString.trim().startsWith("M_N|")) {
                                cookieUserInfo.memberNo = sValue;
                            }
                        }
                    }
                } else if (kv.trim().startsWith("MT=")) {
                    value = kv.trim().replace("MT=", "");
                    try {
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Trace.e(e);
                    }
                    String [] mtArray = value.split("#");

                    // MT pairs are only stored in the map; no fields are derived from them.
                    for (String mtKeyValueString : mtArray) {
                        if (mtKeyValueString.indexOf("|") != -1 ) {
                            String sValue = mtKeyValueString.substring(mtKeyValueString.indexOf("|") + 1);
                            cookieUserInfo.mtKeyValue.put(mtKeyValueString.trim().substring(0, mtKeyValueString.trim().indexOf("|")), sValue);
                        }
                    }
                }
            }
        }
        return cookieUserInfo;
    }


    /**
     * 현재 단말에 설정된 쿠키에서 로그인한 사용자 정보
     *
     */
    public static class CookieUserInfo {
        /** pcid  : MAB 전송용 마스킹 **/
        public String pcidMd5ForMab;
        /** pcid **/
        public String pcid;
        /** 회원번호 **/
        public String memberNo = null;
        /** 회원번호 엔크립션 **/
        public String memberNoEnc = null;
        /** 연령대 **/
        public int age;
        /** 성별 **/
        public String sex = null;
        /** TT, MT 값의 정보 Map**/
        public Map<String, String> ttKeyValue = new HashMap<String, String>();
        public Map<String, String> mtKeyValue = new HashMap<String, String>();
    }



}
