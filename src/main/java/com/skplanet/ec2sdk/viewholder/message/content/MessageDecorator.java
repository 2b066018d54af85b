/*
 * Empty abstract base for content decorators that implement the message holder contract.
 */
package com.skplanet.ec2sdk.viewholder.message.content;

import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;

public abstract class MessageDecorator implements IMessageViewHolder {

}
