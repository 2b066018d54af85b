package com.skplanet.ec2sdk.view.PhotoViewer;

/**
 * Called when a background job (image load, crop) is done: its result code, its result and a tag.
 */
public interface TransactionListener {
    void onActionDone(int resultCode, Object result, Object tag);
}
