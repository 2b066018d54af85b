/*
 * Turns emoticon text tokens into inline images and helps compose messages that contain them;
 * tokens are parenthesized runs matched by EmoticonResource.EMOTICON_PATTERN. Lookups go through
 * an in-memory map keyed by content text and fall back to EmoticonResource, with results cached,
 * misses included. The span methods scan a Spannable and lay a sized drawable span over each known
 * token, and splitMessage cuts long text into chunks without splitting a token at a chunk
 * boundary. insertEmoticonToEditText writes a token at the cursor and covers it with an image
 * span.
 */
package com.skplanet.ec2sdk.manager.emoticon;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.style.TalkPlusDrawableSpan;
import com.skplanet.ec2sdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class EmoticonManager {
    private Context mContext = null;
    /**
     * Stays null when the constructor gets a null context, so the lookup and span methods need an
     * instance built with a context.
     */
    private HashMap<String, Emoticon> mEmoticonCache = null;
    private int mEmoticonSizeInInputBar;
    private int mEmoticonInStickerPanel, mEmoticonInChatRoom;
    private int mPopupEmoticonSize;

    public class EmoticonPosition {
        public int startPos;
        public int endPos;
    }

    private volatile static EmoticonManager mSingleton;

    private static EmoticonManager createInstance(final Context context) {
        return new EmoticonManager(context);
    }

    public EmoticonManager(Context context) {
        if (context != null) {
            mEmoticonCache = new HashMap<String, Emoticon>();
            mContext = context;
            // Pixel sizes are computed once from dp values: 25 dp for the input bar, 28 dp for the
            // sticker panel and chat room, and 19 dp for popups.
            mEmoticonSizeInInputBar = ViewUtil.dip2px(mContext, 25);
            mEmoticonInStickerPanel = ViewUtil.dip2px(mContext, 19 + 9);
            mEmoticonInChatRoom = ViewUtil.dip2px(mContext, 19 + 9);
            mPopupEmoticonSize = ViewUtil.dip2px(mContext, 19);
        }
    }

    /**
     * Double-checked locking on the volatile field yields one shared instance; only the first
     * call's context is used, and later calls get that instance whatever context they pass.
     */
    public static EmoticonManager getInstance(final Context context) {
        if (mSingleton == null) {
            synchronized (EmoticonManager.class) {
                if (mSingleton == null) {
                    mSingleton = EmoticonManager.createInstance(context);
                }
            }
        }
        return mSingleton;
    }

    public List<Emoticon> getAllEmoticon() {
        List<Emoticon> emoticons = EmoticonResource.getInstance(mContext).selectAll();
        List<Emoticon> ret = new ArrayList<Emoticon>(emoticons.size());
        for (Emoticon each : emoticons) {
            // An already cached Emoticon is returned in place of the fresh one, so callers see the
            // same object for a given content across calls.
            if (mEmoticonCache.containsKey(each.getContent()))
                ret.add(mEmoticonCache.get(each.getContent()));
            else {
                mEmoticonCache.put(each.getContent(), each);
                ret.add(each);
            }
        }

        emoticons.clear();
        return ret;
    }

    public Emoticon getEmoticon(String content) {
        Emoticon emoticon;

        if (mEmoticonCache.containsKey(content))
            emoticon = mEmoticonCache.get(content);
        else {
            emoticon = EmoticonResource.getInstance(mContext).selectByContent(content);
            // A miss stores null under the content, so later lookups of the same text return null
            // without asking EmoticonResource again.
            mEmoticonCache.put(content, emoticon);
        }

        return emoticon;
    }

    private ImageSpan getEmoticonImageSpanInInputbar(Emoticon emoticon) {
        Drawable drawable = emoticon.getDrawable(mContext);
        // Bounds go on the drawable before wrapping because ImageSpan draws it at those bounds.
        drawable.setBounds(0, 0, mEmoticonSizeInInputBar, mEmoticonSizeInInputBar);

        return new ImageSpan(drawable);
    }

    public Spannable setEmoticonImageSpan(Spannable edit, int size, Paint.FontMetricsInt fontMerics) {
        String content;
        int start, end;
        Emoticon emo = null;
        Drawable d;

        // Match offsets on the string form are used directly as span positions in the same
        // Spannable; text with no known emoticon is returned unchanged.
        Matcher matcher = EmoticonResource.EMOTICON_PATTERN.matcher(edit.toString());
        while (matcher.find()) {
            content = matcher.group();
            start = matcher.start();
            end = matcher.end();
            emo = this.getEmoticon(content);

            if (emo != null) {
                d = emo.getDrawable(mContext);
                d.setBounds(0, 0, size, size);
                // Unlike the two-argument overload, this one passes the given font metrics to
                // TalkPlusDrawableSpan along with the size.
                TalkPlusDrawableSpan imageSpan = new TalkPlusDrawableSpan(d, 0, size, fontMerics);
                edit.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return edit;
    }

    public Spannable setEmoticonImageSpan(Spannable edit, int size) {
        String content;
        int start, end;
        Emoticon emo = null;
        Drawable d;

        Matcher matcher = EmoticonResource.EMOTICON_PATTERN.matcher(edit.toString());
        while (matcher.find()) {
            content = matcher.group();
            start = matcher.start();
            end = matcher.end();
            emo = this.getEmoticon(content);

            if (emo != null) {
                d = emo.getDrawable(mContext);
                d.setBounds(0, 0, size, size);
                edit.setSpan(new ImageSpan(d), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return edit;
    }

    public List<String> splitMessage(String message, int maxCount) {
        List<String> messageList = new ArrayList<String>();

        // message must be non-null; text no longer than maxCount comes back as a single chunk.
        if (message.length() <= maxCount)
            messageList.add(message);
        else {
            List<EmoticonPosition> emoticonPosList = new ArrayList<EmoticonPosition>();
            Matcher emoticonMatcher = EmoticonResource.EMOTICON_PATTERN.matcher(message);
            while (emoticonMatcher.find()) {
                EmoticonPosition position = new EmoticonPosition();
                position.startPos = emoticonMatcher.start();
                position.endPos = emoticonMatcher.end();

                // An emoticon is recorded only if the last multiple of maxCount not above its end
                // falls inside it; for example, maxCount 10 and an emoticon at 8..13 give
                // dividePos 10, so it is kept.
                int dividePos = (position.endPos / maxCount) * maxCount;
                if (dividePos >= position.startPos && dividePos < position.endPos) {
                    emoticonPosList.add(position);
                }
            }

            int start = 0;
            while (start < message.length()) {
                String subMessage = message.substring(start, start + Math.min(message.length() - (start), maxCount));
                int endPos = start + maxCount;

                for (EmoticonPosition emoticonPosition : emoticonPosList) {
                    // When a chunk end would cut a recorded emoticon, the chunk is stretched to
                    // the emoticon's end, and start is set so that the += maxCount below resumes
                    // right after it. For example, length 25 with maxCount 10 and an emoticon at
                    // 8..13 gives the chunks 0..13, 13..23 and 23..25.
                    if (endPos > emoticonPosition.startPos && endPos < emoticonPosition.endPos) {
                        subMessage = message.substring(start, emoticonPosition.endPos);
                        start = emoticonPosition.endPos - maxCount;
                        break;
                    }
                }

                messageList.add(subMessage);
                start += maxCount;
            }

        }

        return messageList;
    }

    /**
     * 해당 텍스트에 이모티콘 텍스트가 하나라도 포함되어 있으면 true임.
     */
    public boolean isEmoticonText(String source) {
        return !TextUtils.isEmpty(source) && EmoticonResource.getInstance(mContext).isEmoticonText(source);
    }

    public void insertEmoticonToEditText(EditText editText, Emoticon emoticon) {
        String emoticonString = emoticon.getContent();
        Editable edit = editText.getText();
        int sel_start = editText.getSelectionStart();
        int sel_end = editText.getSelectionEnd();
        // The insertion point is the later selection end, clamped to 0..length, so a reversed
        // selection or -1 still gives a valid index; selected text is not replaced.
        int sel_new = sel_start > sel_end ? sel_start : sel_end;
        sel_new = sel_new > 0 ? sel_new : 0;
        sel_new = sel_new < edit.length() ? sel_new : edit.length();
        EmoticonManager emoticonManager = EmoticonManager.getInstance(mContext);
        ImageSpan imageSpan = emoticonManager.getEmoticonImageSpanInInputbar(emoticon);
        // The text is inserted before the span is set because the span must cover the token's new
        // range.
        edit.insert(sel_new, emoticonString);
        edit.setSpan(imageSpan, sel_new, sel_new + emoticonString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public List<Integer> getRemovedEmoticon() {
        return EmoticonResource.getInstance(mContext).getRemovedEmoticon();
    }
}
