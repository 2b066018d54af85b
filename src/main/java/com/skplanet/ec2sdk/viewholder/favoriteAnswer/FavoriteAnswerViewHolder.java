/*
 * Contract for favorite-answer row holders: initViewHolder wires views and a click listener once,
 * then setViewHolder binds each item.
 */
package com.skplanet.ec2sdk.viewholder.favoriteAnswer;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;

public abstract class FavoriteAnswerViewHolder {
    public abstract void initViewHolder(View v, View.OnClickListener clickListener);
    public abstract void setViewHolder(FavoriteAnswer item);
}
