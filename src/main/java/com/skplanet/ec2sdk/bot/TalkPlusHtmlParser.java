/*
 * Turns chat HTML into text in which only font and strong tags survive and everything else is
 * escaped. parse walks the string from each '<' to the end of the next closing tag. It keeps
 * elements whose tags isPermitTag accepts, escapes the rest through withinStyle, and leaves text
 * between elements as it is; getResult returns the output. removeTag uses the same element scan
 * but strips the permitted tags out instead. Both rely on mTags, which the constructor fills once.
 */
package com.skplanet.ec2sdk.bot;

import android.text.TextUtils;

import java.util.ArrayList;

public class TalkPlusHtmlParser {
    /**
     * Null until parse has run.
     */
    private String mResult;
    private ArrayList<String> mTags = new ArrayList<>();

    public TalkPlusHtmlParser() {
        initTags();
    }

    /**
     * Replacements are made on a copy while the scan moves through html; String.replace removes
     * every occurrence of a tag's text, not just the one found.
     */
    public String removeTag(String html) {
        String result = html;
        while (true) {
            int start = findOpenTag(html);
            if (start < 0) {
                break;
            }
            // An element runs from '<' through the '>' that ends the first "</" tag, or through
            // the first '>' when there is no "</".
            int end = Math.max(findCloseTag(html), start - 1);
            String element = html.substring(start, end + 1);
            Boolean isPermit = isPermitTag(element);
            if (isPermit) {
                String startTag = getStartTag(element);
                String endTag = getEndTag(element);
                if (!TextUtils.isEmpty(startTag))
                    result = result.replace(startTag, "");
                if (!TextUtils.isEmpty(endTag))
                    result = result.replace(endTag, "");
            }
            html = html.substring(end + 1);
        }
        return result;
    }
    /**
     * Text from the start through the first '>', e.g. "<font color=x>" from "<font
     * color=x>a</font>".
     */
    private String getStartTag(String element) {
        int start = 0;
        int end = element.indexOf(">") + 1;
        return element.substring(start, end);
    }
    /**
     * Text from the last "</" to the end, e.g. "</font>".
     */
    private  String getEndTag(String element) {
        int end = element.length();
        int start = element.lastIndexOf("</");
        return element.substring(start, end);
    }

    private void initTags() {
        // Only font and strong are permitted: every tag of the element must be one of their
        // start or end tags.
        mTags.add("</font>");
        mTags.add("</strong>");
    }
    private boolean isPermitTag(String tag) {
        boolean result = false;
        if (mTags != null) {
            // "<font color=x><strong>a</strong>" and a lone "</font>" pass; "<b>a</font>" does not.
            for (int start = tag.indexOf("<"); start >= 0; start = tag.indexOf("<", start + 1)) {
                int end = tag.indexOf(">", start);
                String one = tag.substring(start, end < 0 ? tag.length() : end + 1);
                boolean permitted = false;
                for (String item : mTags) {
                    // Builds the opening prefix from the end tag, e.g. "</font>" gives "<font".
                    String open = "<" + item.substring(2, item.length() - 1);
                    if (one.equals(item) || (end >= 0 && one.startsWith(open) && one.indexOf("<", 1) < 0
                            && (one.charAt(open.length()) == '>' || Character.isWhitespace(one.charAt(open.length()))))) {
                        permitted = true;
                    }
                }
                if (!permitted) {
                    return false;
                }
                result = true;
            }
        }
        // A string with no '<' gives false.
        return result;
    }
    private int findOpenTag(String html) {
        return html.indexOf("<");
    }
    /**
     * indexOf with a start of -1 searches from 0, so with no "</" the first '>' is taken; with no
     * '>' the element runs to the last character.
     */
    private int findCloseTag(String html) {
        int start = html.indexOf("</");
        int end = html.indexOf(">", start);
        if (end < 0)
            end = html.length() - 1;
        return end;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * For "hi <b>x</b> y" the element is "<b>x</b>", which is not permitted, so the result is "hi
     * &lt;b&gt;x&lt;/b&gt; y" and false is returned. The method returns true when at least one
     * element was permitted.
     */
    public Boolean parse(String html) {
        Boolean success = false;
        StringBuilder resultString = new StringBuilder();
        while (true) {
            int start = findOpenTag(html);
            if (start < 0)
                break;
            int tempEnd = findCloseTag(html);
            // a '>' found before the open tag must not move back before it
            int end = tempEnd + 1 < start ? start : ++tempEnd;
            String element = html.substring(start, end);
            // save non-tag value
            if (start > 0) {
                String beforeElement = html.substring(0, start);
                resultString.append(beforeElement);
            }
            Boolean isPermit = isPermitTag(element);
            if (!isPermit) {
                element = escapeHtml(element);
            }
            // Text before the '<' was appended unescaped above.
            resultString.append(element);
            html = html.substring(end);
            success |= isPermit;
        }
        // Text after the last element is added without escaping.
        mResult = resultString.length() > 0 ? resultString.toString() + html : html;
        return success;
    }

    private String escapeHtml(CharSequence text) {
        StringBuilder out = new StringBuilder();
        withinStyle(out, text, 0, text.length());
        return out.toString();
    }

    private void withinStyle(StringBuilder out, CharSequence text,
                             int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);

            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c >= 0xD800 && c <= 0xDFFF) {
				/* Escape surrogate pairs as a single code point; lone surrogates are dropped. */
                if (c < 0xDC00 && i + 1 < end) {
                    char d = text.charAt(i + 1);
                    if (d >= 0xDC00 && d <= 0xDFFF) {
                        i++;
                        // The shifted high offset and the low offset are added. D83D DE00
                        // gives 0x10000+0xF400+0x200 = 0x1F600, written "&#128512;".
                        int codepoint = 0x010000 + ((int) c - 0xD800 << 10)
                                + ((int) d - 0xDC00);
                        out.append("&#").append(codepoint).append(";");
                    }
                }
            } else if (c > 0x7E || c < ' ') {
                // Control and non-ASCII chars become numeric references, e.g. 0xE9 gives "&#233;".
                out.append("&#").append((int) c).append(";");
            } else if (c == ' ') {
                // In a run of spaces, all but the last become &nbsp;, so three spaces give
                // "&nbsp;&nbsp; ".
                while (i + 1 < end && text.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            } else {
                // Printable ASCII other than '<', '>', '&' and space is copied unchanged.
                out.append(c);
            }
        }
    }
}
