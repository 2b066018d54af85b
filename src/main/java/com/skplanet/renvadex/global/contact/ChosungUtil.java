/*
 * Extracts the Hangul initial consonant of each syllable, folding tense consonants into plain
 * ones, and tests for compatibility consonant jamo.
 */
package com.skplanet.renvadex.global.contact;

/**
 * 기본적인 초성 추출
 */

public class ChosungUtil {
    
    // 기본적인 초성 추출
    public static String direct(String str) {
    	// null gives "", and characters without an initial are skipped, so the result can be
    	// shorter than the input.
    	if(str == null) return "";
    	
    	String rtnStr = "";
        for(int i=0; i<str.length(); i++) {
        	String chosung = direct(str.charAt(i));
        	if(chosung != null) {
        		rtnStr += chosung;
        	}
        }
 
        return rtnStr;
    }
    
    public static String direct(char chName) {
        // Each initial spans 21×28 = 588 syllables: '한' (U+D55C) gives 10588, and 10588 / 588 =
        // 18, ㅎ; 'A' gives a negative index and returns null.
        int uniVal = (chName - 0xAC00);
        int cho = ((((uniVal - (uniVal%28))/28)/21)); 
        
        switch (cho) {
            // Tense indices fold into plain ones, e.g. 1 (ㄲ) returns ㄱ.
            case 0 : case 1 :
            	return "ㄱ";
            case 2 :
            	return "ㄴ";
            case 3 : case 4 :
            	return "ㄷ";
            case 5 :
            	return "ㄹ";
            case 6 :
            	return "ㅁ";
            case 7 : case 8 :
            	return "ㅂ";
            case 9 : case 10 :
            	return "ㅅ";
            case 11:
            	return "ㅇ";
            case 12 : case 13 :
            	return "ㅈ";
            case 14 :
            	return "ㅊ";
            case 15 :
            	return "ㅋ";
            case 16 :
            	return "ㅌ";
            case 17 :
            	return "ㅍ";
            case 18 :
            	return "ㅎ";
        }
 
        return null;
    }
    
    /**
     * 초성을 표현하기 위한 호환용 유니코드 자모인지 확인한다.
     */
    public static boolean isCompatDirect(char chName) {
    	// U+3131 to U+314E runs from ㄱ to ㅎ and includes every value direct(char) returns.
    	return ('\u3131' <= chName && chName <= '\u314E');
    }
}
