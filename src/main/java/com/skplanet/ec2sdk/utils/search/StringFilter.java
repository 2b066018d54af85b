package com.skplanet.ec2sdk.utils.search;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Korean String Filter
 */
public class StringFilter {

    /**
     * The 19 initial consonants in Hangul syllable composition order, as compatibility jamo.
     * toInitial indexes this table.
     */
    public static final char[] INITIAL_SOUND = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141,
            0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e};

    /**
     * 초성이면 true를 아니면 false를 리턴
     */
    public static boolean isInitial(char c) {

        // The range is inclusive and covers every compatibility consonant from 0x3131 to 0x314E,
        // not only the 19 in INITIAL_SOUND.
        if (0x3131 <= c && c <= 0x314e) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 한글 문자의 초성을 추출한다.
     */
    public static char toInitial(char c) {

        // Characters outside the precomposed syllable block are returned unchanged.
        if (0xAC00 <= c && c <= 0xD7A3) {

            int tmp = c - 0xAC00;
            // Each initial spans 21 medials times 28 finals, which is 588 syllables. Offsets 588
            // and 1175 both give index 1.
            int index = tmp / (21 * 28);
            c = INITIAL_SOUND[index];
        }

        return c;
    }

    /**
     * 초성 검색을 지원하는 IndexOf
     *
     * @param content   검색 대상 텍스트
     * @param keyword   검색 키워드 텍스트
     * @param ignoreCase 대소문자 구분 무시 여부
     * @return 검색결과 위치
     */
    static int findWidthInitials(String content, String keyword, boolean ignoreCase) {

        if (ignoreCase) {
            content = content.toLowerCase();
            keyword = keyword.toLowerCase();
        }

        // 음성 기호 제거 String 구현
        String tmp = content;

        try {
            // If normalization throws, tmp stays the original content, and the fallback comparison
            // below repeats the primary one.
            tmp = deAccent(content);

        } catch (Exception e) {
            e.printStackTrace();
        }

        tmp = tmp.replace(",", " ");

        // A keyword longer than the content runs no iterations and returns -1. An empty keyword
        // returns 0.
        for (int offset = 0, len = keyword.length(), last = content.length() - len; offset <= last; offset++) {

            int i = 0;
            for (; i < len; i++) {

                char c1 = content.charAt(offset + i);
                char c2 = keyword.charAt(i);

                char t2 = c1;
                try {
                    // tmp can differ in length from content. An index past its end keeps the
                    // original character.
                    t2 = tmp.charAt(offset + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isMatched = false;

                /**
                 * 초성 비교
                 */
                if (isInitial(c2)) {
                    isMatched = (toInitial(c1) == c2);

                }

                /**
                 * 일반(영문, 숫자) 검색
                 */
                else {
                    isMatched = (c1 == c2);
                }

                // The accent-stripped character is a second chance. It applies only when
                // stripping changed the content.
                if (!(isMatched || content.equals(tmp))) {
                    if (isInitial(c2)) {
                        isMatched = (toInitial(t2) == c2);
                    } else {
                        isMatched = (t2 == c2);
                    }
                }

                // 글자가 틀릴경우 더이상 비교 안함.
                if (!isMatched) {
                    break;
                }
            }

            // 검색 성공시
            if (i == len) {
                return offset;
            }
        }

        // 검색 실패시
        return -1;
    }

    /**
     * 음성기호 자모분해.
     *
     * @param text 텍스트.
     * @return String
     */
    public static String deAccent(String text) {
        // Decomposes to NFD, then deletes the U+0300 to U+036F marks, so "é" becomes "e". NFC then
        // recomposes Hangul, so each character stays at its index in the text.
        String nfdNormalizedString = Normalizer.normalize(text, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return Normalizer.normalize(pattern.matcher(nfdNormalizedString).replaceAll(""), Normalizer.Form.NFC);
    }

}
