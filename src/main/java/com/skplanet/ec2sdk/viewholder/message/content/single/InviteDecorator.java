/*
 * Shows the text of invite and exit system messages after initialising the wrapped holder.
 * setMessageViewHolder resolves the writer's display name. For INVITE it builds a sentence from
 * the invited names in the etc JSON, for EXIT from the writer name alone, and other types leave
 * the text as it was. A JSON error hides the text view, and the next successful bind shows it
 * again.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 초대 및 퇴장 메시지를 표시하는 클래스다.
 */
public class InviteDecorator extends MessageDecorator {

    IMessageViewHolder mViewHolder;
    TextView mInviteTextView;

    public InviteDecorator(IMessageViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {
        mViewHolder.initMessageViewHolder(root, chat, position);

        ViewStub viewStub = (ViewStub) root.findViewById(R.id.system_viewstub);
        View rootSub = viewStub.inflate();
        mInviteTextView = (TextView) rootSub.findViewById(R.id.textview_system);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        try {

            String writerName = null;
            ArrayList<String> arrMemberData = new ArrayList<String>();


            // The user's own name comes from AccountManager; anyone else's is looked up as a room
            // member in the database and stays null if not found.
            if (chat.writer.equals(Conf.getUserID())) {

                new PrefUtils(Conf.getMainContext());
                writerName = AccountManager.getInstance().getName();
            } else {
                Member member = DBManager.getInstance(Conf.getMainContext()).getMember(chat.roomId, chat.writer);
                if (member != null)
                    writerName = member.name;
            }


            if (MessageType.from(chat.type).equals(MessageType.INVITE)) {

                // etc holds a list array whose entries each carry a buddy_name.
                JSONObject etcData = new JSONObject(chat.etc);
                JSONArray membersData = etcData.getJSONArray("list");

                for (int i = 0; i < membersData.length(); i++) {
                    JSONObject memberData = membersData.getJSONObject(i);
                    String buddyName = memberData.getString("buddy_name");
                    arrMemberData.add(buddyName);
                }

                // With no names the method returns before touching the view, so it keeps the text
                // and visibility of its previous bind.
                if (arrMemberData.size() == 0)
                    return;

                // Names are joined after the first format: for writer W and names A, B, C the
                // result is format1 with W and A, then ", B", then ", C", then format2.
                String strInviteMessage = String.format(StringUtils.getResourceString(R.string.tp_invite_format1), writerName, arrMemberData.get(0));
                for (int i = 1; i < arrMemberData.size(); i++) {
                    strInviteMessage += String.format(", %s", arrMemberData.get(i));
                }
                strInviteMessage += StringUtils.getResourceString(R.string.tp_invite_format2);

                mInviteTextView.setText(strInviteMessage);

            } else if (MessageType.from(chat.type).equals(MessageType.EXIT)) {
                String exitMessage = String.format(StringUtils.getResourceString(R.string.tp_exit_format), writerName);
                mInviteTextView.setText(exitMessage);
            }

            // Restores visibility hidden by an earlier JSON failure on this recycled view.
            if (mInviteTextView.getVisibility() == View.GONE) {
                mInviteTextView.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mInviteTextView.setVisibility(View.GONE);
        }

    }
}
