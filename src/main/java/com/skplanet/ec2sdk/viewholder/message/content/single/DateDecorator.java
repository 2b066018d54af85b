/*
 * Adds a date label to a wrapped message view holder: initMessageViewHolder inflates the text stub
 * and finds the date view, then setMessageViewHolder fills it from the chat's creation time. Both
 * calls first forward to the wrapped holder, and init must run before set because set writes to
 * the view found in init.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;

/**
 * 날짜 기능을 부가하는 데코레이터 클래스다.
 */
public class DateDecorator extends MessageDecorator {

    IMessageViewHolder mViewHolder;
    TextView mDateTextView;

    public DateDecorator(IMessageViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {
        mViewHolder.initMessageViewHolder(root, chat, position);
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.text_viewstub);
        View rootSub = viewStub.inflate();
        mDateTextView = (TextView) rootSub.findViewById(R.id.date_textview);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        mViewHolder.setMessageViewHolder(chat, base, position);

        // createTime goes through unixTimeToDate and back to epoch milliseconds, which is the long
        // value the DateUtils year, month, day and weekday getters take here.
        long time = DateUtils.unixTimeToDate(chat.createTime).getTime();
        String dateTitle = String.format(StringUtils.getResourceString(R.string.tp_date_msg_format), DateUtils.getYear(time), DateUtils.getMonth(time), DateUtils.getDay(time), DateUtils.getDayOfWeekFullName(time));
        mDateTextView.setText(dateTitle);

    }
}
