package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The edit box of the bot's structured views: an EditText that can drop every text watcher added to it, so that
 * a rebound view does not report to the watchers of its former value.
 */
public class TalkPlusEditText extends EditText {
    private final ArrayList<TextWatcher> mWatchers = new ArrayList<TextWatcher>();

    public TalkPlusEditText(Context context) {
        super(context);
    }

    public TalkPlusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        if (mWatchers != null) mWatchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (mWatchers != null) mWatchers.remove(watcher);
    }

    public void clearTextChangedListeners() {
        for (TextWatcher watcher : new ArrayList<TextWatcher>(mWatchers)) {
            removeTextChangedListener(watcher);
        }
    }
}
