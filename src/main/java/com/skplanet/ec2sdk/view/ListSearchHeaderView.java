/*
 * A search header built around an inflated layout rather than a View subclass: callers add
 * getView() to their hierarchy and receive user actions through one SearchEventListener. The
 * layout switches between a collapsed state with a search-on button and an expanded state with the
 * edit field. Tapping search-on expands it, and setInitState collapses and clears it. Typing, the
 * search button, the keyboard search action and the delete button each report a SEARCH_VIEW_ACTION
 * with the current text, and initBanner sizes and loads an optional banner.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

public class ListSearchHeaderView implements View.OnClickListener {

    /**
     * e_search means submit, e_delete_edit means the field was cleared by the delete button,
     * e_typing fires on every text change, and e_search_on means the header was expanded.
     */
    public enum SEARCH_VIEW_ACTION {
        e_search,
        e_delete_edit,
        e_typing,
        e_search_on
    }

    public interface SearchEventListener {

        public void onSearchViewEvent(SEARCH_VIEW_ACTION action, String keyword);

    }


    private View mView;
    private EditText mSearchEdit;
    private ImageView mDeleteSearchBtn;
    private LinearLayout mSearchBtn;
    private SearchEventListener mSearchEventListener;
    private ImageView mBannerView;
    private LinearLayout mSearchOnBtnLayout;
    private LinearLayout mSearchOnLayout;

    private String mHintText = null;
    /**
     * Gates the search-on button; it starts out true.
     */
    private boolean mSearchEnable = true;


    /**
     * The layout is inflated with a null root, so its root layout_ attributes are ignored and the
     * parent the caller adds it to supplies the layout params.
     */
    public ListSearchHeaderView(Context context, String mHintText) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.fragment_search_view, null);

        this.mHintText = mHintText;

        initControl();
    }

    /**
     * setSearchViewEventListener must be called before any user input, because this and the other
     * callbacks call the listener directly.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.search_btn) {
            String keyword = mSearchEdit.getText().toString();
            mSearchEventListener.onSearchViewEvent(SEARCH_VIEW_ACTION.e_search, keyword);

        } else if (v.getId() == R.id.delete_search_btn) {
            // setText fires the TextWatcher first, so the listener receives e_typing with empty
            // text before e_delete_edit.
            mSearchEdit.setText("");
            mSearchEventListener.onSearchViewEvent(SEARCH_VIEW_ACTION.e_delete_edit, "");

        }
    }

    public void setVisibleSearchBtn(int visibility) {
        mSearchBtn.setVisibility(visibility);
    }

    public void initControl() {

        LinearLayout searchOnBtn = (LinearLayout) mView.findViewById(R.id.search_on_btn);

        TextView hintTextView = (TextView) mView.findViewById(R.id.hint_textview);

        mSearchBtn = (LinearLayout) mView.findViewById(R.id.search_btn);

        mSearchOnBtnLayout = (LinearLayout) mView.findViewById(R.id.search_on_btn_layout);
        mSearchOnLayout = (LinearLayout) mView.findViewById(R.id.search_on_layout);

        mDeleteSearchBtn = (ImageView) mView.findViewById(R.id.delete_search_btn);
        mSearchEdit = (EditText) mView.findViewById(R.id.search_edit);

        mBannerView = (ImageView) mView.findViewById(R.id.banner_view);
        mBannerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Banner data is checked at tap time, so a tap after the data is cleared does
                // nothing.
                if (Conf.BANNER_DATA != null) {
                    TocManager.getInstance().showUrlWebView(Conf.getMainContext(), Conf.BANNER_DATA.linkUrl);
                }
            }
        });

        mSearchBtn.setOnClickListener(this);
        mDeleteSearchBtn.setOnClickListener(this);
        // With no hint given, the hints defined in the layout stay.
        if (!TextUtils.isEmpty(mHintText)) {
            mSearchEdit.setHint(mHintText);
            hintTextView.setText(mHintText);
        }

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed. Other actions return false, so the editor
                // handles them.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        mSearchEventListener.onSearchViewEvent(SEARCH_VIEW_ACTION.e_search, mSearchEdit.getText().toString());
                        closeKeyboard();
                        return true;
                }
                return false;
            }
        });

        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, not only on down. Returning false lets the EditText
                // still take focus and place the cursor.
                DisplayUtils.showKeyboard(mSearchEdit, mSearchEdit.getContext());
                return false;
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The delete button shows only while the field has text.
                setVisibleDeleteBtn(s.length() > 0);
                mSearchEventListener.onSearchViewEvent(SEARCH_VIEW_ACTION.e_typing, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchOnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the collapsed layout, shows the edit layout, then opens the keyboard on
                // the field.
                if (mSearchEnable) {
                    mSearchOnBtnLayout.setVisibility(View.GONE);
                    mSearchOnLayout.setVisibility(View.VISIBLE);
                    DisplayUtils.showKeyboard(mSearchEdit, mSearchEdit.getContext());
                    mSearchEventListener.onSearchViewEvent(SEARCH_VIEW_ACTION.e_search_on, "");
                }
            }
        });
    }

    private void setVisibleDeleteBtn(boolean value) {
        mDeleteSearchBtn.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    /**
     * Does nothing without banner data. Otherwise the banner takes the full screen width and the
     * height DisplayUtils.getBannerHeight gives for that width, and shows a placeholder until
     * Picasso loads the image.
     */
    public void initBanner() {
        if (Conf.BANNER_DATA != null) {


            ViewGroup.LayoutParams param = mBannerView.getLayoutParams();
            int screenWidth = DisplayUtils.getScreenWidth(Conf.getMainContext());
            int height = DisplayUtils.getBannerHeight(screenWidth);

            param.width = screenWidth;
            param.height = height;
            mBannerView.setLayoutParams(param);

            Picasso.with(mBannerView.getContext().getApplicationContext())
                    .load(Conf.BANNER_DATA.imageUrl)
                    .placeholder(R.drawable.default_banner)
                    .into(mBannerView);

            mBannerView.setVisibility(View.VISIBLE);

        }

    }

    public void setSearchViewEventListener(SearchEventListener listener) {
        mSearchEventListener = listener;
    }

    /**
     * Clearing the text here also sends an e_typing event with empty text to the listener.
     */
    public void setInitState() {
        mSearchOnBtnLayout.setVisibility(View.VISIBLE);
        mSearchOnLayout.setVisibility(View.GONE);
        mSearchEdit.setText("");
        DisplayUtils.closeKeyboard(mSearchEdit);
    }

    public void closeKeyboard() {
        DisplayUtils.closeKeyboard(mSearchEdit);
    }

    public View getView() {
        return mView;
    }

    /**
     * Only the edit field's hint changes, not hint_textview, which keeps the hint set at
     * construction.
     */
    public void setHint(String value) {
        mSearchEdit.setHint(value);
        mSearchEdit.invalidate();
    }

    public String getSearchKeyword() {
        return mSearchEdit.getText().toString();
    }

}
