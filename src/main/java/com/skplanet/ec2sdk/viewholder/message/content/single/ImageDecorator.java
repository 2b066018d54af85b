/*
 * Shows an image message inside a wrapped view holder, with upload progress and click forwarding.
 * setMessageViewHolder loads a saved thumbnail file when one exists. Otherwise Picasso fetches the
 * remote thumbnail into target, whose callback saves a JPEG copy on a worker thread and posts the
 * result to mHandler, which puts it in the view. A per-uuid listener keeps the progress bar in
 * step with ChatProgressManager, and init must run before set.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ImgInfo;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.fileManager.ChatProgressManager;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이미지에 사용하는 기능을 담당하는 클래스다.
 */
public class ImageDecorator extends MessageDecorator implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Message code for the handler. It carries the path of a freshly saved thumbnail file, or the
     * loaded bitmap itself when the thumbnail could not be saved.
     */
    private final int LOAD_IMAGE = 0;
    IMessageViewHolder mViewHolder;
    private ImageView mContentImageView;
    private ImageButton mCancelButton;
    private LinearLayout mProgressBarLayout;
    private ProgressBar mProgressBar;
    /**
     * Registered with ChatProgressManager under the current mUUid; it updates the bar below 100
     * and hides the progress layout when the transfer completes.
     */
    private ChatProgressManager.ProgressListener mListener;
    /**
     * Built with the no-argument constructor, so its messages are handled on the looper of the
     * thread that created this decorator, while the thumbnail save runs on a worker thread.
     */
    private Handler mHandler;
    private String mUUid;
    private ChatContentsAdapter.ViewHolderEventCallback mCallback;
    private String mImageUrl;

    public ImageDecorator(IMessageViewHolder viewHolder, ChatContentsAdapter.ViewHolderEventCallback callback) {
        mViewHolder = viewHolder;
        mCallback = callback;
        mListener = new ChatProgressManager.ProgressListener() {

            @Override
            public void onProgress(int progress) {
                if (mProgressBar != null && progress < 100)
                    mProgressBar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                mProgressBarLayout.setVisibility(View.GONE);
            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A Bitmap payload means saving failed and is shown directly; a String payload is
                // a saved file path that is loaded through Picasso.
                if (msg.what == LOAD_IMAGE && msg.obj instanceof Bitmap) {
                    mContentImageView.setImageBitmap((Bitmap) msg.obj);
                } else if (msg.what == LOAD_IMAGE) {
                    String saveFilePath = (String) msg.obj;
                    Picasso.with(mContentImageView.getContext()).load(String.format("file:///%s", saveFilePath)).resize(500, 500).centerInside().placeholder(R.drawable.icon_thumbnail_default_photo).into(mContentImageView);
                }
            }
        };
    }

    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {

        mViewHolder.initMessageViewHolder(root, chat, position);
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.image_viewstub);
        View rootSub = viewStub.inflate();

        mContentImageView = (ImageView) rootSub.findViewById(R.id.content_imageview);
        mProgressBarLayout = (LinearLayout) rootSub.findViewById(R.id.message_progressbar_layout);
        mProgressBar = (ProgressBar) rootSub.findViewById(R.id.message_progressbar);
        mCancelButton = (ImageButton) rootSub.findViewById(R.id.message_cencel_btn);
        mContentImageView.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mContentImageView.setOnLongClickListener(this);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        // On rebinding to a different chat, the old uuid's listener is dropped and the bar starts
        // from the new chat's stored progress.
        if (!TextUtils.isEmpty(mUUid) && !mUUid.equals(chat.uuid)) {
            ChatProgressManager.getInstance().removeOnProgressListener(mUUid);
            mProgressBar.setProgress(ChatProgressManager.getInstance().getProgressData(chat.uuid));
        }
        mViewHolder.setMessageViewHolder(chat, base, position);
        mCancelButton.setTag(chat);
        mContentImageView.setTag(chat);


        ImgInfo imgInfo = createImageInfo(chat);

        // The image is reset and reloaded only when the uuid is new or unset, so rebinding the
        // same chat keeps the picture already shown.
        if (TextUtils.isEmpty(mUUid) || !mUUid.equals(chat.uuid)) {
            mUUid = chat.uuid;
            ChatProgressManager.getInstance().addOnOnProgressListener(mUUid, mListener);

            mContentImageView.setImageResource(R.drawable.icon_thumbnail_default_photo);
            if (imgInfo.getWidth() > 0 && imgInfo.getHeight() > 0) {
                ViewGroup.LayoutParams lp = mContentImageView.getLayoutParams();
                lp.width = imgInfo.getWidth();
                lp.height = imgInfo.getHeight();
                mContentImageView.setLayoutParams(lp);
            }

            //set the Image content
            mImageUrl = imgInfo.getUrl();

            String thumbCachePath = FileUtils.getThumbCacheDir(imgInfo.getLocalPath());
            File f = new File(thumbCachePath);
            // A saved thumbnail goes straight into the view; the request still pending on target
            // is cancelled first so it does not finish after this load.
            if (f.exists()) {
                Picasso.with(mContentImageView.getContext()).cancelRequest(target);
                Picasso.with(mContentImageView.getContext()).load(String.format("file:///%s", thumbCachePath)).placeholder(R.drawable.icon_thumbnail_default_photo).into(mContentImageView);
            } else {

                String imageCachePath;
                if (HttpUtils.isUrlType(imgInfo.getUrl())) {
                    imageCachePath = imgInfo.getUrl();
                } else {
                    imageCachePath = Conf.getDownloadThumbUrl(imgInfo.getUrl());
                }
                Picasso.with(mContentImageView.getContext()).load(imageCachePath).placeholder(R.drawable.icon_thumbnail_default_photo).into(target);
            }
        }

        // The progress layout shows only for the user's own message that is still sending below
        // 100 percent; every other case hides it.
        if (chat.writer.equals(Conf.getUserID()) && Chat.STATE_SENDING.equals(chat.send) && ChatProgressManager.getInstance().getProgressData(chat.uuid) < 100) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Writes the bitmap as an 80-quality JPEG to the thumbnail cache dir under the hash of
     * mImageUrl, replacing any existing file, then stores that name on the chat row for mUUid.
     * Both fields are read when it runs, so they follow the chat bound at that moment. Returns the
     * full path, or null on any exception; synchronized so saves from several worker threads do
     * not interleave.
     */
    private synchronized String saveImageThumbNail(Bitmap bitmap) {
        String thumbnailCachePath = FileUtils.getThumbCacheDir("");
        String newFileName = FileUtils.makeFileHash(mImageUrl);
        thumbnailCachePath += newFileName;
        File f = new File(thumbnailCachePath);
        FileOutputStream out = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            } else {
                f.delete();
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

            DBManager.getInstance(Conf.getMainContext()).updateChatFilePath(mUUid,newFileName);

        } catch (Exception e) {
            e.printStackTrace();
            thumbnailCachePath = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return thumbnailCachePath;
    }

    @Override
    public boolean onLongClick(View view) {
        mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.LONG_CLICK, view);
        return false;
    }

    @Override
    public void onClick(View view) {
        mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.CLICK, view);
    }

    /**
     * Builds the thumbnail URL, cache name and display size of a chat. Sizes come from chat.width
     * and chat.height when etc is empty; otherwise they come from the etc JSON, where a missing
     * width or height defaults to 240 dp in pixels. A parse error leaves them at 0.
     */
    private ImgInfo createImageInfo(Chat chat) {

        int IMAGE_MAX_WIDTH_SIZE = ViewUtil.dp2px(240);

        ImgInfo imgInfo = new ImgInfo();
        String thumbUrl = null;
        String fileName = null;
        Integer width = 0;
        Integer height = 0;
        try {

            if (TextUtils.isEmpty(chat.etc)) {
                width = chat.width;
                height = chat.height;
            } else {
                JSONObject etcData = new JSONObject(chat.etc);

                thumbUrl = etcData.has("thumb") ? etcData.getString("thumb") : null;

                width = etcData.has("width") ? etcData.getInt("width") : IMAGE_MAX_WIDTH_SIZE;
                height = etcData.has("height") ? etcData.getInt("height") : IMAGE_MAX_WIDTH_SIZE;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any positive width other than the target is scaled to 240 dp keeping the aspect ratio,
        // so small images grow too. With a 480 px target, 1000 by 750 gives height 750*480/1000 =
        // 360 and width 480, and 240 by 100 gives 480 by 200.
        if (width != IMAGE_MAX_WIDTH_SIZE && width > 0) {
            //resize image
            height = height * IMAGE_MAX_WIDTH_SIZE / width;
            width = IMAGE_MAX_WIDTH_SIZE;
        }

        // Without a thumb URL the content itself is the URL, and the cache name is the file path
        // or content with slashes made underscores and colons removed, so a:/b/c.jpg becomes
        // a_b_c.jpg.
        if (TextUtils.isEmpty(thumbUrl)) {
            thumbUrl = chat.content;
            fileName = !TextUtils.isEmpty(chat.filepath) ? chat.filepath : chat.content;
            fileName = fileName.replace("/","_");
            fileName = fileName.replace(":","");

        } else {
            // With a thumb URL the cache name is its hash, the same hash saveImageThumbNail uses
            // for the file it writes.
            fileName = FileUtils.makeFileHash(thumbUrl);
        }

        imgInfo.setLocalPath(fileName);
        imgInfo.setUrl(thumbUrl);
        imgInfo.setWidth(width);
        imgInfo.setHeight(height);

        return imgInfo;
    }

    /**
     * Receives the remote thumbnail; the failure and prepare callbacks do nothing, so a failed
     * load leaves the default image set during bind.
     */
    private Target target = new Target() {

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        int imageWidth = bitmap.getWidth();
                        int imageHeight = bitmap.getHeight();
                        // Scaling to the same size makes a copy or may return the source itself,
                        // which is why the copy is recycled only when it is a different object.
                        Bitmap thumbNail = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                        String saveFilePath = saveImageThumbNail(thumbNail);
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_IMAGE;
                        // The saved path is preferred, so the handler reloads it at most 500 by
                        // 500; if saving failed the original bitmap is sent, never the recycled
                        // copy.
                        msg.obj = saveFilePath != null ? saveFilePath : bitmap;
                        if (bitmap != thumbNail) {
                            thumbNail.recycle();
                        }
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

}
