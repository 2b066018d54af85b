/*
 * Builds one chat row view and the holder that drives it. The base layout and holder come from two
 * checks: a system message type (read from item.type) always gets the system layout, and otherwise
 * the viewType argument picks the send or receive side. The holder is then wrapped in at most one
 * content decorator chosen from the message type. The outermost holder is initialised with the
 * view and item and stored on the view as its tag. A type with no matching branch keeps the bare
 * base holder.
 */
package com.skplanet.ec2sdk.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.ReceiveMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.SendMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.SystemMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.dual.CouponDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.dual.OrderDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.dual.ProductDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.dual.ShareDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.DateDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.ImageDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.InviteDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.StructuredMsgDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.StructuredMsgEncryptDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.SystemContentDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.TextDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.TypingDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.WelcomeDecorator;
import com.skplanet.ec2sdk.viewholder.message.content.single.WelcomeOffTimeDecorator;

public class MessageFactory {

    public static View createViewHolder(Context context, ChatContentsAdapter.ViewHolderEventCallback callback, Chat item, int viewType) {
        IMessageViewHolder viewHolder;
        View view;

        // System status comes from the chat item's own type, while the send/receive choice below
        // uses the adapter's viewType argument, so the two checks can read different values.
        if (MessageType.isSystem(item.type)) {
            // Inflating with a null root means no parent layout params are applied here; the
            // caller attaches the returned view later.
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_chat_item_system, null);
            viewHolder = new SystemMessageViewHolder();
        } else {
            if (MessageType.isRight(viewType)) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_chat_item_send, null);
                viewHolder = new SendMessageViewHolder(callback);
            } else {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_chat_item_receive, null);
                viewHolder = new ReceiveMessageViewHolder(callback);
            }
        }

        // The branches are tried top to bottom and the first match wins, so each type gets exactly
        // one decorator wrapped around the base holder.
        if (MessageType.from(item.type).equals(MessageType.TEXT)) {
            viewHolder = new TextDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.IMAGE)) {
            viewHolder = new ImageDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.PRODUCT)) {
            viewHolder = new ProductDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.DATE)) {
            // Date, invite/exit, system and the structured decorators get no callback, so rows
            // built by them are not given the adapter's event callback here.
            viewHolder = new DateDecorator(viewHolder);
        } else if (MessageType.from(item.type).equals(MessageType.RECOM_PRODUCT)) {
            // Recommended products reuse the plain product decorator, so both types render through
            // the same content code.
            viewHolder = new ProductDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.COUPON)) {
            viewHolder = new CouponDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.ORDER)) {
            viewHolder = new OrderDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.SHARE)) {
            viewHolder = new ShareDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.INVITE) ||
                MessageType.from(item.type).equals(MessageType.EXIT))  {
            // Invite and exit notices share a single decorator.
            viewHolder = new InviteDecorator(viewHolder);
        } else if (MessageType.from(item.type).equals(MessageType.SYSTEM)) {
            viewHolder = new SystemContentDecorator(viewHolder);
        } else if (MessageType.from(item.type).equals(MessageType.STRUCTURED_TEMPLATE) ||
                MessageType.from(item.type).equals(MessageType.STRUCTURE_LOCAL) ||
                MessageType.from(item.type).equals(MessageType.STRUCTURED_TEMPLATE_END) ||
                MessageType.from(item.type).equals(MessageType.STRUCTURED_TEMPLATE_NOT_PUSH)) {
            // This check uses the template's item.viewType, not the adapter viewType. A structured
            // template that has a postback is shown as a text row; one without goes to the
            // structured-message decorator.
            if (StructuredViewTemplate.hasPostBack(item.viewType))
                viewHolder = new TextDecorator(viewHolder, callback);
            else
                viewHolder = new StructuredMsgDecorator(viewHolder);
        } else if (MessageType.from(item.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
            // Encrypted structured templates use their own decorator and never take the postback
            // branch above.
            viewHolder = new StructuredMsgEncryptDecorator(viewHolder);
        } else if (MessageType.from(item.type).equals(MessageType.WELCOME)) {
            viewHolder = new WelcomeDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.WELCOME_OFFTIME)) {
            viewHolder = new WelcomeOffTimeDecorator(viewHolder, callback);
        } else if (MessageType.from(item.type).equals(MessageType.TYPING)) {
            viewHolder = new TypingDecorator(viewHolder, callback);
        }

        // Initialisation runs only after wrapping, so it goes to the outermost decorator, which
        // receives the inflated view, the item and the viewType.
        viewHolder.initMessageViewHolder(view, item, viewType);
        // Storing the holder as the tag lets later code fetch it from the view without rebuilding
        // the decorator chain.
        view.setTag(viewHolder);
        return view;
    }
}
