/*
 * Binds a FavoriteAnswer to an editable row. Typing writes straight into the bound object, and the
 * complete button hands that same object to the listener through the clicked view's tag.
 * setViewHolder fills the text, focuses the field and shows the keyboard shortly after.
 */
package com.skplanet.ec2sdk.viewholder.favoriteAnswer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;
import com.skplanet.ec2sdk.utils.DisplayUtils;

public class EditAnswerViewHolder extends  FavoriteAnswerViewHolder {
    private EditText mContentEdit;
    private FavoriteAnswer mData;

    @Override
    public void initViewHolder(View v, final View.OnClickListener listener) {
        mContentEdit = (EditText) v.findViewById(R.id.edittext_content);
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change copies the text into the bound item in place, so the complete click
                // delivers the edited content without a separate save step.
                mData.content = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button completeButton = (Button)v.findViewById(R.id.button_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set at click time, so it always carries the item from the latest
                // setViewHolder call.
                v.setTag(mData);
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setViewHolder(FavoriteAnswer data) {
        // mData must be assigned before setText, because setText fires the text watcher, which
        // writes into mData.
        mData = data;
        mContentEdit.setText(data.content);

        mContentEdit.requestFocus();
        // The keyboard is shown 100 ms later on the UI thread, after the focus request above.
        mContentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(mContentEdit, Conf.getMainContext());
            }
        }, 100);
    }
}
