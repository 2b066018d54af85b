/*
 * Shows the wait status of a Quavifen queue in one dialog that is reused while callers pass the
 * same Context object. A different Context makes getInstance dismiss the old dialog and build a
 * new one. Queue events arrive through quavifenMessage, which stores the Quavifen and posts the
 * event code and object to a Handler created in onCreate. That Handler updates the wait-count and
 * remaining-time views on continue events and stops the stored queue on success events.
 * quavifenMessage relies on onCreate having run first; an earlier call fails inside its try and is
 * only logged.
 */
package com.skplanet.renvadex.global.netf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavifen.api.ContinueData;
import com.quavifen.api.Quavifen;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.text.DecimalFormat;

import skt.tmall.mobile.util.Trace;

/**
 * Shows the wait status of a Quavifen queue, one shared dialog per Context, and receives queue
 * events as its listener.
 */
public class QuavifenDialog extends Dialog implements Quavifen.Listener
{
  /**
   * The shared dialog, kept together with the Context it was built for in context_.
   */
  private static QuavifenDialog instance_ = null;
  private static Context context_ = null;

  private LinearLayout mLoQuavifenMain_ = null;
  private TextView     mBtnQuavifenStop_ = null;

  private Handler   quavifen_handler_ = null;
  private Quavifen quavifen_         = null;

  public static QuavifenDialog getInstance(Context context)
  {
    QuavifenDialog   result = null; 

    if( context != null )
    {
      // Contexts are compared by reference, so only the identical object reuses the current
      // dialog.
      if( context_ != context )
      {
        QuavifenDialog.Dismiss(instance_);
        // old object destroyed: instance_ -> null; 
        instance_ = null;
      }

      if( instance_ == null )
      {
        instance_ = new QuavifenDialog(context);
        context_ = context;
      }

      result = instance_;
    }

    return result;
  }

  /**
   * Clearing instance_ makes the next getInstance build a fresh dialog even for the same Context.
   */
  public static void Close()
  {
    QuavifenDialog.Dismiss(instance_);
    instance_ = null;
  }

  /**
   * A null context makes getInstance return null, so callers must pass a non-null one.
   */
  public static QuavifenDialog Show(Context context)
  {
    QuavifenDialog dialog = QuavifenDialog.getInstance(context);
    dialog.show();

    return dialog;
  }

  /**
   * Any exception from dismiss is logged rather than thrown, so getInstance and Close still go on
   * to replace or clear the instance.
   */
  public static void Dismiss(QuavifenDialog dialog)
  {
    if( dialog != null )
    {
      try {
        dialog.dismiss();
      } catch( Exception ex ) {
        Trace.e(ex);
      }
    }
  }

  public QuavifenDialog(Context context)
  {
    super(context, R.style.SmallPopup);
    setCancelable(true);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_quavifen);

    // Overrides the cancelable flag set in the constructor; with onBackPressed empty and outside
    // touches ignored, only the stop button closes the dialog.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    mBtnQuavifenStop_ = (TextView) findViewById(R.id.mBtnQuavifenStop);

    mLoQuavifenMain_ = (LinearLayout) findViewById(R.id.mLoQuavifenMain);
    // Kept hidden until a continue event arrives with the notice flag set to 1.
    mLoQuavifenMain_.setVisibility(View.INVISIBLE);

    final QuavifenDialog dialog = this;

    mBtnQuavifenStop_.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GAOnClickListener.onClick(v);
        try {
          // Stop and dismiss share one try, so if stopping throws, the dialog stays open.
          quavifen_.StopContinue(); //돌고 있는 넷퍼넬 종료.
          dialog.dismiss();
        } catch (Exception ex) {
          Trace.e(ex);
        }
      }
    });

    // Bound to the looper of the thread running onCreate, so views are only touched there,
    // whichever thread calls quavifenMessage.
    quavifen_handler_ = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          msg.getData();
          // Reverses event_code.value(), which quavifenMessage put into msg.what.
          Quavifen.EvnetCode event_code = Quavifen.EvnetCode.toEnum(msg.what);
          Quavifen quavifen = (Quavifen)msg.obj; 

          if( event_code.isContinue() )
          {
            ContinueData continue_data = quavifen.getContinueData(); 
            // The line width for the notice texts is the container width less 70 pixels, e.g. 500
            // wide gives 430.
            int frame_width = ((LinearLayout)findViewById(R.id.mLoRemainTimeAndClient)).getWidth() - 70;
            if( continue_data.getAcountNotice() == 1 )
            {
              mLoQuavifenMain_.setVisibility(View.VISIBLE);

              applyNewLineCharacter((TextView)findViewById(R.id.mTxtQuavifenNotice),    frame_width);
              applyNewLineCharacter((TextView)findViewById(R.id.mLblQuavifenNotice2), frame_width);
            }

            // ContinueInterval events skip the refresh; other continue events rewrite the
            // counters.
            if( event_code != Quavifen.EvnetCode.ContinueInterval )
            {
              new DecimalFormat("#,##0"); 
              int remain_count = continue_data.getCurrentWaitCount(); 
              // The cast drops any fraction; 125 seconds shows as 2 minutes and 5 seconds.
              int remain_time = (int) continue_data.getCurrentWaitTimeSecond(); //남은타임.
              ((TextView)findViewById(R.id.mTxtQuavifenMinute)).setText(Integer.toString(remain_time / 60));
              ((TextView)findViewById(R.id.mTxtQuavifenSecond)).setText(Integer.toString(remain_time % 60));
              ((TextView)findViewById(R.id.mTxtQuavifenClientCount)).setText(Integer.toString(remain_count));
            }
          }

          else if( event_code.isSuccess() )
          {
            // Stops the Quavifen stored by quavifenMessage, not the one carried in msg.obj.
            quavifen_.StopContinue(); 

            if( event_code == Quavifen.EvnetCode.Success ||
                event_code == Quavifen.EvnetCode.NotUsed ||
                event_code == Quavifen.EvnetCode.Bypass || 
                event_code == Quavifen.EvnetCode.ErrorBypass )
            {
            }
            else if( event_code == Quavifen.EvnetCode.ExpressNumber )
            {
            } else {
            }
          }

          else if( event_code.isBlocking() )
          {
            if( event_code == Quavifen.EvnetCode.Block )
            {
            } else if( event_code == Quavifen.EvnetCode.IpBlock ) {
            }
          }

          else if( event_code.isStop() )
          {
          }

          else if( event_code == Quavifen.EvnetCode.ErrorService )
          {
          }

          else if( event_code == Quavifen.EvnetCode.ErrorSystem )
          {
          }
        } catch( Exception ex ) {
          Trace.e(ex);
        }
      }
    };
  }
  // Inserts line breaks so that each line fits within the given width
  private void applyNewLineCharacter( TextView rId, int mWidth )
  {
    // Splits the text into chunks that each fit mWidth, e.g. 25 characters with 10 fitting per
    // line become lines of 10, 10 and 5.
    int index = 0;
    Paint paint = rId.getPaint();
    String message = "" + rId.getText(); 
    // breakText counts how many leading characters fit within mWidth; Math.max(1, ...) forces at
    // least one character so a very narrow width still makes progress.
    int nextPos = Math.min(message.length(), Math.max(1, paint.breakText(message, true, mWidth, null)));
    String newStr = message.substring(index, nextPos);
    index = nextPos;
    while( true )
    {
      // Drops the characters already placed, leaving the rest to break.
      message = message.substring(index);
      if( message.length() == 0 ) {
        break;
      }
      // The same one-character minimum keeps the loop ending once the text is used up.
      nextPos = Math.max(1, paint.breakText(message, true, mWidth, null));
      newStr += ("\n" + message.substring(0, nextPos));
      index = nextPos;
    }
    rId.setText(newStr);
  }
  public void onBackPressed() {}

  public void quavifenMessage(Quavifen quavifen, Quavifen.EvnetCode event_code)
  {
    try {
      // The latest Quavifen is kept so the stop button and success handling stop that one.
      quavifen_                     = quavifen; // keep quavifen object;
      // msg.what carries the event code and msg.obj the Quavifen, so handleMessage can rebuild
      // both on the Handler's thread.
      Message msg                    = quavifen_handler_.obtainMessage(); 
      msg.what                       = event_code.value(); 
      msg.obj                        = quavifen; 
     
      quavifen_handler_.sendMessage(msg); 

    } catch( Exception ex ) {
      Trace.e(ex);
    }
  }
}
