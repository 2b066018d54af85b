package com.skplanet.renvadex.global.search;

/**
 * 검색 타입
 */
public enum SearchType {
    /** 입력어 */
    TEXT("TEXT"),
    /** 바코드 */
    BARCODE("BARCODE"),
    /** QR코드 */
    QRCODE("QRCODE"),
    /** 음성인식 */
    VOICE("VOICE");

    /** string value */
    private String value;

    /**
     * Value 리턴
     */
    public String getValue() {
        // Each value equals its constant's name.
        return value;
    }

    /**
     * 생성자
     */
    private SearchType(String value) {
        this.value = value;
    }
}
