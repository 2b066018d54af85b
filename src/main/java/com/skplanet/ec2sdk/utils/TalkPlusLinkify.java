package com.skplanet.ec2sdk.utils;

import android.text.Spannable;
import android.text.util.Linkify;

/**
 * Links in chat text: the platform's links of the given kinds; the text's other spans (emoticons) stay.
 */
public class TalkPlusLinkify {

    public static boolean addLinks(Spannable text, int mask) {
        return Linkify.addLinks(text, mask);
    }
}
