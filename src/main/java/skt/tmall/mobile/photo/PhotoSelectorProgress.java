/*
 * A title-less dialog with a progress bar and a cancel button, shown during photo uploads; its
 * owner sets progress values through updateProgres and closes it with dismiss.
 */
package skt.tmall.mobile.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.renvadex.R;

import skt.tmall.mobile.util.Trace;

/**
 * 이미지 등록중 프로그레시브 다이얼로그
 */
public class PhotoSelectorProgress extends Dialog
{

    /**
     * 생성자
     * 
     * @param onCancelListener
     *            취소시 로직 처리
     */
    public PhotoSelectorProgress(Context context, DialogInterface.OnCancelListener onCancelListener)
    {
        // Passes cancelable as false, so the back key does not cancel the dialog; the listener
        // still runs when cancel() is called.
        super(context, false, onCancelListener);

        try
        {
            // Must come before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.photo_review_progress_layout);


            // Without a listener the button is hidden, but its click handler is still attached.
            if (onCancelListener == null)
            {
                findViewById(R.id.review_progress_cancel).setVisibility(View.GONE);
            }
            findViewById(R.id.review_progress_cancel).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });
        }
        catch (Exception e)
        {
            Trace.e("PhotoReviewProgressDialog", e);
        }
    }

    /**
     * 프로그래스의 진행 수치를 업데이트 하는 함수
     * 
     * @param progress 진행 수치
     */
    public void updateProgres(int progress)
    {
        try
        {
            // The bar is looked up on every call; any failure, such as the view not being found,
            // is logged and the update is skipped.
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.review_progress_bar);
            progressBar.setProgress(progress);
        }
        catch (Exception e)
        {
            Trace.e("PhotoReviewProgressDialog", e);
        }
    }
}
