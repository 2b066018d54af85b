/*
 * Routes the user into the chat screen (CommMainActivity) by building TocData objects and
 * launching them, using one shared instance. Most entry points first send a cookie-carrying Volley
 * request. One endpoint reports whether chat is agreed to and whether login is needed; a
 * login-info endpoint confirms the member before launch. A product chat runs as a chain:
 * check11TocEnabledChat takes a two-second lock, TocPushAlaramChecker reads the push setting, a
 * consent dialog may be shown, then check11TocEnabledChatPost and call11TocChat follow. The last
 * TocData launched is kept so backToToc11Activity can return to it, and login detours go through
 * Intro.instance with request code 79.
 */
package com.skplanet.renvadex.global.toc11;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;
import com.skplanet.ec2sdk.ToastManager;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.InteractionData.TocData;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.baidu.BaiduRegister;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.push.PushAPIUtil;
import skt.tmall.mobile.push.domain.DataType;
import skt.tmall.mobile.push.domain.PushGroupData;
import skt.tmall.mobile.push.domain.PushItemData;
import skt.tmall.mobile.push.domain.PushSettingRootData;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class Toc11Manager {

  /**
   * Created eagerly when the class loads, so the constructor's TocManager callback registration
   * happens once, before any caller can use the manager.
   */
  private static Toc11Manager ourInstance = new Toc11Manager();

  /**
   * Filled by defineAppScheme in the constructor and passed into every AppSchemeData built here,
   * so each launched chat screen receives the same action-to-scheme table.
   */
  private HashMap<String, String> mapAppScheme;

  /**
   * Passed into the side-menu TocData by getSideMenuCallData; it stays 0 until setiUnreadTocCount
   * is called.
   */
  private int iUnreadTocCount = 0;

  static String senderString = null;

  /**
   * selMemNo through price hold a product for call11TocChatAfterLogin. setCurrentRoomInfo writes
   * all five, check11TocEnabledChatPost overwrites prdNo, prdNm, thumbUrl and price, and
   * check11TocEnabledRoom sets prdNo to null.
   */
  private String selMemNo;
  private String sellerNo;
  private String prdNo;
  private String prdNm;
  private String thumbUrl;
  private String price;


  /**
   * Set just before startActivity in call11TocRoom, call11TocChat and call11TocPushChat. The
   * static promotion and concierge launchers do not touch it, and it is null until one of those
   * three has launched.
   */
  TocData lastTocData = null;

  public TocData getLastTocData() {
    return lastTocData;
  }

  public static Toc11Manager getInstance() {
    return ourInstance;
  }

  /**
   * Registers three callbacks on the TocManager singleton; the GA one forwards the chat module's
   * screen views and click events to GATracker, so chat screens report through the app's tracker.
   */
  private Toc11Manager() {
    defineAppScheme();
    TocManager.getInstance().setMdnCompleteCallback(new TocManager.TocMdnCompleteCallback() {
    });
    TocManager.getInstance().setTocAlarmCallback(new TocManager.TocAlarmCallback() {
    });
    TocManager.getInstance().setToc11GACallback(new TocManager.Toc11GACallback() {
      @Override
      public void onSendScreen(String screenName) {
        GATracker.sendScreenView(screenName);

      }

      @Override
      public void onSendEvent(String category, String action, String label) {
        GATracker.sendClickEvent(category, action, label);
      }
    });
  }


  /**
   * App scheme 정의<br>
   * <b>Map<String,String>  객채 : {action_xxx:screen_url}</b><br>
   * 상품상세, 웹페이지, 알림 설정 화면으로 전환할 때 사용함.
   */
  private void defineAppScheme() {
    // The three URL-loading actions share one prefix ending in "url=", so the chat side must
    // append the target URL to it; action_push_setting takes no parameter.
    mapAppScheme = new HashMap<>();
    mapAppScheme.put("action_detail", "gelevenst://loadurlFrom11Toc?url=");
    mapAppScheme.put("action_webview", "gelevenst://loadurlFrom11Toc?url=");
    mapAppScheme.put("action_push_setting", "gelevenst://settingNotification");
    mapAppScheme.put("action_load_url", "gelevenst://loadurlFrom11Toc?url=");
  }

  public void setiUnreadTocCount(int iUnreadTocCount) {
    this.iUnreadTocCount = iUnreadTocCount;
  }

  public HashMap<String, String> getMapAppScheme() {
    return mapAppScheme;
  }


  /**
   * 상품 상세 채팅방 호출 데이터 생성<br>
   * 판매자 번호나 상품 번호가 없으면 null.
   */
  public TocData getProductDetailCallData(Context context,String sellerNo,String userNo,String prdNo,String prdNm,String thumbUrl,String price) {
    // Returns null when sellerNo or prdNo is null, and call11TocChat then skips launching; the
    // name, thumbnail and price are copied into ProductData as given, even when null.
    TocData data = null;
    if (sellerNo == null || prdNo == null) {
      return data;
    }
    ProductData prodData = new ProductData();
    prodData.prodNo = prdNo;
    prodData.name = prdNm;
    prodData.thumbUrl = thumbUrl;
    prodData.price = price;
    data = new AppSchemeData("chat", "11", userNo, sellerNo, mapAppScheme, prodData);
    return data;
  }

  /**
   * 사이드 메뉴에서 이동
   */
  public TocData getSideMenuCallData(Context context,String userNo) {
    // Returns null when userNo is null; otherwise the data is built with the "room" argument and
    // the current iUnreadTocCount.
    TocData data = null;
    if (userNo == null) {
      return data;
    }
    data =
        new AppSchemeData("", "room", "11", userNo, mapAppScheme, iUnreadTocCount);
    return data;
  }




  /**
   * 11톡 사용 가능 여부 확인 후 방에 입장
   * 로그인이 필요하면 로그인 후 다시 확인함.
   *
   * @param context
   */
  public void check11TocEnabledRoom(final Context context) {
    // Asks the agreement endpoint. errCode "-101", or errCode "0" with needLogin, sends the user
    // to AppLoginActivity and re-runs this check after a successful login. errCode "0" without
    // needLogin opens the room through call11TocRoom, and any other errCode shows the server's
    // errMsg. Only the first item of the first group is read.
    String url =  "https://m.shop.example/MW/App/getTocAgree.tmall";

    // Sets sellerNo and prdNo to null, so call11TocChatAfterLogin will replay a null prdNo unless
    // setCurrentRoomInfo is called again.
    sellerNo = null;
    prdNo = null;
    StringRequestWithCookie srwc =
        new StringRequestWithCookie(context, url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // A null or empty body is handled like a network failure and shows the generic error
            // toast.
            if(response != null && response.length()>=1) {
              Trace.d("Toc11Manager", "check11TocEnabledRoom] onResponse\n" + response);

              try {
                JSONObject root = new JSONObject(response);


                String errCode = root.optString("errCode");
                // The login callback is registered on Intro before startActivityForResult, so it
                // is in place when the login result returns. If the user logs in, this check
                // restarts from the beginning; otherwise nothing more happens.
                if("-101".equals(errCode)) {

                  //로그인 처리 해야함.
                  String urlLogin = PreloadData.getInstance().getUrl("login");
                  Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  intent.putExtra("URL", urlLogin);
                  Intro.instance.setLoginCallback(new Intro.LoginCallback() {
                    @Override
                    public void onLogin(boolean isLogin) {
                      if (isLogin) {
                        check11TocEnabledRoom(context);// 로그인 후 다시 확인
                      }
                    }
                  });
                  Intro.instance.startActivityForResult(intent, 79);

                } else if(!"0".equals(errCode)) {
                  String errMsg = root.optString("errMsg");
                  showErrorToast(context,errMsg);
                }  else {
                  //정상 처리
                  JSONArray groups = root.optJSONArray("groups");
                  // A missing groups array shows the generic toast. A present array with no first
                  // group, no items or no first item ends without a toast and without navigation.
                  if(groups == null) {
                    //예외처리
                    showErrorToast(context,null);
                  }  else {
                    JSONObject group = groups.optJSONObject(0);
                    if(group!=null) {
                      JSONArray items = group.optJSONArray("items");
                      if(items!=null) {
                        JSONObject itemObj = items.optJSONObject(0);
                        if(itemObj!=null) {
                          // optBoolean yields false when the key is absent, so an item without
                          // needLogin goes straight to call11TocRoom.
                          boolean needLogin = itemObj.optBoolean("needLogin");
                          if(needLogin) {
                            String urlLogin = PreloadData.getInstance().getUrl("login");
                            Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("URL", urlLogin);
                            Intro.instance.setLoginCallback(new Intro.LoginCallback() {
                              @Override
                              public void onLogin(boolean isLogin) {
                                if (isLogin) {
                                  check11TocEnabledRoom(context);// 로그인 후 다시 확인
                                }
                              }
                            });
                            Intro.instance.startActivityForResult(intent, 79);
                          } else {
                            call11TocRoom(context);
                          }
                        }
                      }
                    }
                  }
                }
              } catch (Exception e) {
                // Parse failures are only logged; the user sees no toast in that case.
                Trace.e("Toc11Manager", e);
              }

            } else {
              showErrorToast(context,null);
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            showErrorToast(context,null);
          }
        });
    // The request runs asynchronously; this method returns at once, and every outcome arrives on
    // the listeners above.
    VolleyInstance.getInstance().getRequestQueue().add(srwc);
  }

  /**
   * 11톡 상품 채팅방 입장
   * 알림 수신 설정을 확인한 뒤 진행하며, 중복 실행은 잠금으로 막음.
   *
   * @param context
   */
  public void check11TocEnabledChat(final Context context,String sellerNo,String prdNo,String prdNm,String thumbUrl,String price) {
    // Copies the product arguments into a fresh TocPushContext, so each chain carries its own
    // values through the background task, the dialog and the agreement request.
    TocPushContext tocPushContext = new TocPushContext();
    tocPushContext.context = context;
    tocPushContext.sellerNo = sellerNo;
    tocPushContext.prdNo = prdNo;
    tocPushContext.prdNm = prdNm;
    tocPushContext.thumbUrl = thumbUrl;
    tocPushContext.price = price;
    // Example: two taps 500 ms apart leave the second logged and dropped. A tap after 2000 ms
    // proceeds even if the first chain is still waiting on the network, because the timer has
    // already cleared the lock.
    if(isLockExecute==false) {
      setLockExecute(true);
      TocPushAlaramChecker tocPushAlaramChecker = new TocPushAlaramChecker(tocPushContext);
      tocPushAlaramChecker.execute();
    } else {
      Trace.e("Toc11Manager","Can't execute 11Toc lock(true)");
    }
  }

  /**
   * True while a product chat chain is in progress. It is cleared by setLockExecute(false) from
   * call11TocChat's outcomes or from a failure in the checker's onPostExecute, or by
   * unlockExecuteRunnable 2000 ms after being set.
   */
  private boolean isLockExecute = false;
  /**
   * Created without a Looper argument, so it binds to the looper of the thread that first touches
   * the singleton; the unlock runnable runs on that thread.
   */
  private Handler lockHandler = new Handler();

  Runnable unlockExecuteRunnable = new Runnable() {
    @Override
    public void run() {
      isLockExecute = false;
    }
  };
  /**
   * Any pending unlock is removed first, so re-locking restarts the 2000 ms timer and an older
   * timer cannot clear a newer lock. Passing false removes the timer and clears the lock at once.
   */
  private void setLockExecute(boolean isLockExecute) {
    try {
      this.lockHandler.removeCallbacks(this.unlockExecuteRunnable);
      this.isLockExecute = isLockExecute;
      if (this.isLockExecute)
        this.lockHandler.postDelayed(this.unlockExecuteRunnable, 2000l);// 2초

    } catch (Exception e) {
      Trace.e("Toc11Manager",e);
    }
  }

  /**
   * Uses the same agreement endpoint as the room check, but for a product. Any errCode other than
   * "0" shows only the generic toast, and needLogin opens the login screen without registering a
   * login callback. When either argument is null it returns at once, and the lock then clears only
   * through its timer.
   */
  private void check11TocEnabledChatPost(final Context context,final TocPushContext tocData) {
    if(tocData==null || context==null) {
      return;
    }

    String url =  "https://m.shop.example/MW/App/getTocAgree.tmall";

    // These fields keep the last requested product. The response listener passes the values from
    // tocData to call11TocChat, so later writes to these fields do not change what it receives.
    sellerNo = tocData.sellerNo;
    prdNo = tocData.prdNo;
    prdNm = tocData.prdNm;
    thumbUrl = tocData.thumbUrl;
    price = tocData.price;

    StringRequestWithCookie srwc =
        new StringRequestWithCookie(context, url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            if(response != null && response.length()>=1) {
              Trace.d("Toc11Manager", "check11TocEnabledChatPost] onResponse\n" + response);

              try {
                JSONObject root = new JSONObject(response);


                String errCode = root.optString("errCode");
                if("0".equals(errCode) == false) {
                  showErrorToast(context,null);
                }  else {

                  //정상 처리
                  JSONArray groups = root.optJSONArray("groups");
                  if(groups == null) {
                    //예외처리
                    showErrorToast(context,null);
                  }  else {
                    JSONObject group = groups.optJSONObject(0);
                    if(group!=null) {
                      JSONArray items = group.optJSONArray("items");
                      if(items!=null) {
                        JSONObject itemObj = items.optJSONObject(0);
                        if(itemObj!=null) {
                          boolean needLogin = itemObj.optBoolean("needLogin");
                          if(needLogin) {
                            String urlLogin = PreloadData.getInstance().getUrl("login");
                            Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("URL", urlLogin);
                            Intro.instance.startActivityForResult(intent, 79);
                          } else {
                            call11TocChat(context,tocData.sellerNo, tocData.prdNo, tocData.prdNm, tocData.thumbUrl, tocData.price);
                          }
                        }
                      }
                    }
                  }
                }
              }  catch (Exception e) {
                Trace.e(e);
              }

            } else {
              showErrorToast(context,null);
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            showErrorToast(context,null);
          }
        });
    VolleyInstance.getInstance().getRequestQueue().add(srwc);
  }

  /**
   * 11톡 알림 수신 동의 다이얼로그
   * 선택 후 상품 채팅방 입장을 계속 진행함.
   *
   * @param context
   */
  public void show11TocPushAlaramDialog(final Context context,TocPushContext tocPushContext) {
    // Both buttons save the current month under STRING_SETTING_11TOC_NOTI_UPDATE_DATE and continue
    // to check11TocEnabledChatPost, so whichever is pressed, the checker skips the dialog for the
    // rest of that month. Only the positive button also starts TocPushSettingUpdator. That update
    // runs in parallel with the agreement request, not before it. The dialog is attached to
    // Intro.instance.
    try {
      AlertUtil alert = new AlertUtil(Intro.instance, "11 톡 문의에 대한 답변 알람을 위해 11 톡 알림을 받으시겠습니까?");
      alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          try {
            // When reached from TocPushAlaramChecker, resultCode was 0, which is set only together
            // with itemData, so itemData is present here.
            tocPushContext.itemData.setValue(true);
            TocPushSettingUpdator tocPushSettingUpdator = new TocPushSettingUpdator(tocPushContext);
            tocPushSettingUpdator.execute();
            UtilSharedPreferences.putString(Intro.instance, "STRING_SETTING_11TOC_NOTI_UPDATE_DATE", getCurrentDate());

            check11TocEnabledChatPost(tocPushContext.context,tocPushContext);


            dialog.dismiss();

          } catch (Exception e) {
            Trace.e("Toc11Manager",e);
          }
        }
      });

      alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          try {
            UtilSharedPreferences.putString(Intro.instance, "STRING_SETTING_11TOC_NOTI_UPDATE_DATE", getCurrentDate());
            check11TocEnabledChatPost(tocPushContext.context,tocPushContext);
            dialog.dismiss();
          } catch (Exception e) {
            Trace.e("Toc11Manager",e);
          }
        }
      });

      alert.show(Intro.instance);
    } catch (Exception e) {
      Trace.e("Toc11Manager",e);
    }
  }

  /**
   * 11톡 방에 입장
   * 회원 번호를 조회해서 넘겨줌.
   *
   * @param context
   */
  public void call11TocRoom(final Context context) {
    // Fetches login info and, if memberInfo is present, launches the room built by
    // getSideMenuCallData. FLAG_ACTIVITY_NEW_TASK lets the launch work when the context is not an
    // Activity. An empty body or a missing memberInfo ends without a toast, while a network error
    // shows the fixed message.
    HBConfigManager configManager = HBConfigManager.getInstance();
    String domain = Defines.getDomain();

    String requestUrl = "https://" + domain + "/MW/App/loginInfo.tmall?";
    requestUrl += "&mode=select";
    requestUrl += "&appId=11";
    requestUrl += "&deviceId=" + configManager.getDeviceID(context);
    requestUrl += "&serviceVersion=" + 1;

    StringRequestWithCookie srwc = new StringRequestWithCookie(context, requestUrl, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        if (response != null && response.length() >= 1) {
          Trace.d("Toc11Manager", "call11TocRoom] onResponse\n" + response);

          try {
            JSONObject root = new JSONObject(response);
            if (root.has("memberInfo")) {
              JSONObject memberInfo = root.optJSONObject("memberInfo");
              if (memberInfo != null) {
                // optString returns an empty string when "number" is absent, so
                // getSideMenuCallData still receives a non-null userNo and the room launches.
                String memNum = memberInfo.optString("number");
                Intent intent = new Intent(context, CommMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TocData tocData = Toc11Manager.getInstance().getSideMenuCallData(context, memNum);
                intent.putExtra("data", tocData);
                lastTocData = tocData;
                context.startActivity(intent);

              }
            }
          } catch (JSONException e) {
            Trace.e(e);
          }


        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        String TOAST_MESSAGE = "일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.";
        Toast.makeText(context, TOAST_MESSAGE, Toast.LENGTH_SHORT).show();
      }
    });
    VolleyInstance.getInstance().getRequestQueue().add(srwc);
  }


  /**
   * 11톡 상세 방에 입장
   * 회원 번호를 조회해서 넘겨줌.
   *
   * @param context
   */
  public void call11TocChat(final Context context,final String selMemNo,final String prdNo,final String prdNm,final String thumbUrl,final String price) {
    // Refuses a chat whose seller number equals the logged-in member's number from Auth, releasing
    // the lock at once. Otherwise it fetches login info and launches the product chat, releasing
    // the lock after the response or an error. A network error here shows no toast, unlike
    // call11TocRoom.
    if (selMemNo != null && selMemNo.equals(Auth.getInstance().getMemberNo())) {
      String TOAST_MESSAGE = "본인의 상품은 채팅을 시도할 수 없습니다.";
      Toast.makeText(context, TOAST_MESSAGE, Toast.LENGTH_SHORT).show();
      setLockExecute(false);
    } else {
      HBConfigManager configManager = HBConfigManager.getInstance();
      String domain = Defines.getDomain();

      String requestUrl = "https://" + domain + "/MW/App/loginInfo.tmall?";
      requestUrl += "&mode=select";
      requestUrl += "&appId=11";
      requestUrl += "&deviceId=" + configManager.getDeviceID(context);
      requestUrl += "&serviceVersion=" + 1;

      StringRequestWithCookie srwc = new StringRequestWithCookie(context, requestUrl, "UTF-8",new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // The body is not checked for null or empty here. A body that cannot be parsed throws
          // inside the try, is only logged, and the flow still reaches the unlock below.
          Trace.d("Toc11Manager", "call11TocRoom] onResponse\n" + response);

          try {
            JSONObject root = new JSONObject(response);
            if (root.has("memberInfo")) {
              JSONObject memberInfo = root.optJSONObject("memberInfo");
              if (memberInfo != null) {
                String memNum = memberInfo.optString("number");
                TocData tocData = getProductDetailCallData(context, selMemNo, memNum, prdNo, prdNm, thumbUrl, price);
                // This return skips the setLockExecute(false) call below, so the lock then waits
                // for its 2000 ms timer.
                if(tocData==null) {
                  return;
                }
                Intent intent = new Intent(context, CommMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", tocData);
                lastTocData = tocData;
                context.startActivity(intent);

              }
            }
          } catch (Exception e) {
            Trace.e(e);
          }
          // Also reached after parse errors or a missing memberInfo, so the lock is freed
          // immediately in those cases too.
          setLockExecute(false);
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          setLockExecute(false);
        }
      });
      VolleyInstance.getInstance().getRequestQueue().add(srwc);
    }
  }

  /**
   * Opens a given room from a push message. The login check on Intro runs first, then login info
   * is fetched; the TocData takes its member number from Auth, not from the response. roomNo,
   * roomType and conciergeNew go straight into the AppSchemeData. Network errors are ignored
   * without feedback.
   */
  public void call11TocPushChat(Context context,String roomNo,String roomType,String conciergeNew) {

    HBConfigManager configManager = HBConfigManager.getInstance();
    String domain = Defines.getDomain();

    String requestUrl = "https://" + domain + "/MW/App/loginInfo.tmall?";
    requestUrl += "&mode=select";
    requestUrl += "&appId=11";
    requestUrl += "&deviceId=" + configManager.getDeviceID(context);
    requestUrl += "&serviceVersion=" + 1;

    // Copied into a final local so the anonymous login callback can capture it.
    final String furl = requestUrl;

    Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
      @Override
      public void onLogin(boolean isLogin) {
        if (isLogin) {

          StringRequestWithCookie srwc = new StringRequestWithCookie(context, furl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              Trace.d("Toc11Manager", "call11TocRoom] onResponse\n" + response);

              try {
                JSONObject root = new JSONObject(response);
                if (root.has("memberInfo")) {
                  JSONObject memberInfo = root.optJSONObject("memberInfo");
                  if (memberInfo != null) {
                    TocData tocData = new AppSchemeData(roomType, prdNo, "chat", "11", Auth.getInstance().getMemberNo(),roomNo, conciergeNew,mapAppScheme);
                    Intent intent = new Intent(context, CommMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("data", tocData);
                    lastTocData = tocData;
                    context.startActivity(intent);

                  }
                }
              } catch (Exception e) {
                Trace.e(e);
              }


            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
          });
          VolleyInstance.getInstance().getRequestQueue().add(srwc);
        }
      }
    },79);
  }


  /**
   * Shows the server's message when it is non-empty; null or an empty string falls back to the
   * generic temporary server-error text.
   */
  private void showErrorToast(Context context,String errMsg) {
    if(errMsg!=null && errMsg.length()>=1) {
      Toast.makeText(context, errMsg,Toast.LENGTH_SHORT).show();
    } else {
      String TOAST_MESSAGE = "일시적인 서버 접속 장애 입니다.\n잠시 후 다시 시도해 주세요.";
      Toast.makeText(context, TOAST_MESSAGE,Toast.LENGTH_SHORT).show();
    }
  }


  /**
   * Replays a product chat from the fields set by setCurrentRoomInfo, with selMemNo as the seller.
   * prdNo, prdNm, thumbUrl and price are also rewritten by check11TocEnabledChatPost, and prdNo is
   * set to null by check11TocEnabledRoom, so the values replayed are those of whichever ran last.
   */
  public void call11TocChatAfterLogin(Context context) {
    //11톡 상세 채널 호출
    check11TocEnabledChat(context,selMemNo,prdNo,prdNm,thumbUrl,price);
  }

  /**
   * The selPrc argument is stored in the price field that call11TocChatAfterLogin reads.
   */
  public void setCurrentRoomInfo(String selMemNo,String prdNo,String prdNm,String thumbUrl,String selPrc) {
    this.selMemNo = selMemNo;
    this.prdNo = prdNo;
    this.prdNm = prdNm;
    this.thumbUrl = thumbUrl;
    this.price = selPrc;

  }

  /**
   * Passes the last launched TocData under "back_data", not "data", and adds no task flag because
   * a real Activity starts it; before any launch the extra is null.
   */
  public void backToToc11Activity(Activity activity){
    Intent intent = new Intent(activity, CommMainActivity.class);
    TocData tocData = Toc11Manager.getInstance().getLastTocData();
    intent.putExtra("back_data", tocData);
    activity.startActivity(intent);
  }


  /**
   * Formats the current time as year then two-digit month, using the device's default locale and
   * time zone. Two calls in the same month give equal strings, which is what the once-a-month
   * dialog check compares.
   */
  public static String getCurrentDate() {
    long now = System.currentTimeMillis();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");

    String sDate = sdf.format(new Date(now));

    return sDate;

  }

  /**
   * Reads the push settings off the main thread and looks in group "07" for item "0801" named
   * NOTI_TOC_INST_YN with a bool data type. A match records the root data, the item and its value
   * in the context with resultCode 0. A non-"0" errCode, no match or an exception leaves
   * resultCode at -1. onPostExecute then decides on the main thread whether to ask before
   * continuing.
   */
  public class TocPushAlaramChecker extends AsyncTask<Void, TocPushContext, TocPushContext> {
    private TocPushContext tocPushContext;
    public TocPushAlaramChecker(TocPushContext tocPushContext) {
      this.tocPushContext = tocPushContext;
    }

    @Override
    protected TocPushContext doInBackground(Void... voids) {
      if(this.tocPushContext!=null) {
        this.tocPushContext.resultCode = -1;
      }
      JSONObject jo = null;
      try {
        jo = PushAPIUtil.selectPushSetting(Intro.instance);
        PushSettingRootData data = new PushSettingRootData(jo);
        if(data.getErrCode()!=null && "0".equals(data.getErrCode())) {
          List<PushGroupData> groups = data.getGroups();
          // The loops do not stop at a match, so if several items match, the last one's value is
          // kept.
          for(PushGroupData group : groups)  {
            //11톡 알람만 추출하면 되므로
            if("07".equals(group.getGroupId()) ) {
              List<PushItemData> items = group.getItems();
              for(PushItemData item : items) {
                if("0801".equals(item.getItemId()) && "NOTI_TOC_INST_YN".equals(item.getName())) {
                  if(item.getDataType()!=null && item.getDataType() == DataType.bool) {
                    // The data-type check above guarantees a Boolean value, so this cast and
                    // unboxing are only done for bool items.
                    boolean v = (Boolean) item.getValue();

                    if(this.tocPushContext!=null) {
                      this.tocPushContext.resultCode = 0;
                      this.tocPushContext.rootData = data;
                      this.tocPushContext.itemData = item;
                      this.tocPushContext.isTocPushAgree = v;
                    }
                  }
                }
              }

            }
          }
        } else {
          if(this.tocPushContext!=null) {
            this.tocPushContext.resultCode = -1;
          }
        }
      } catch (Exception e) {
        Trace.e("Toc11Manager",e);
      }

      return this.tocPushContext;
    }

    @Override
    protected void onPostExecute(TocPushContext tocPushContext) {
      try {
        // resultCode 0 with consent continues directly. Without consent, the dialog is shown
        // unless it was already answered this month. A failed lookup (resultCode -1) continues to
        // the agreement request without asking.
        if(tocPushContext.resultCode==0) {
          if(tocPushContext.isTocPushAgree){
            check11TocEnabledChatPost(tocPushContext.context,tocPushContext);
          } else{
            // The empty default never equals a year-month string, so a device that has never
            // answered sees the dialog.
            String checkedDate = UtilSharedPreferences.getString(tocPushContext.context, "STRING_SETTING_11TOC_NOTI_UPDATE_DATE", "");

            // 이번 달에 이미 물어봤으면 다이얼로그 없이 진행
            if( checkedDate.equals(getCurrentDate())){
              check11TocEnabledChatPost(tocPushContext.context,tocPushContext);
            }else{
              show11TocPushAlaramDialog(tocPushContext.context,tocPushContext);
            }
          }
        } else{
          check11TocEnabledChatPost(tocPushContext.context,tocPushContext);
        }
      }  catch (Exception e) {
        Trace.e("Toc11Manager",e);
        // A failure here stops the chain, so the lock is released now instead of waiting for its
        // timer.
        setLockExecute(false);
      }

    }
  }



  /**
   * Sends the context's root data back with only "0801" listed as changed, along with the
   * GCMRegistrar and BaiduRegister registration ids, then replaces rootData with the server's
   * reply. onPostExecute is empty, so the result is never shown, and failures are only logged.
   */
  public class TocPushSettingUpdator extends AsyncTask<Void, TocPushContext, TocPushContext> {
    private JSONObject jo = null;
    private TocPushContext tocPushContext;

    public TocPushSettingUpdator(TocPushContext tocContext) {
      this.tocPushContext = tocContext;
    }

    @Override
    protected TocPushContext doInBackground(Void... voids) {
      if(this.tocPushContext!=null) {
        this.tocPushContext.resultCode = -1;
      }

      try {
        String pushKey = GCMRegistrar.getRegistrationId(Intro.instance);

        List<String> changedItemIdList = new ArrayList<String>();
        changedItemIdList.add("0801");

        if(this.tocPushContext!=null) {
          jo = PushAPIUtil.updatePushSetting(Intro.instance, this.tocPushContext.rootData, pushKey, BaiduRegister.getRegistrationId(Intro.instance), changedItemIdList);
          this.tocPushContext.rootData = new PushSettingRootData(jo);
        }

      } catch (Exception e) {
        Trace.e("Toc11Manager",e);
      }

      return this.tocPushContext;
    }

    @Override
    protected void onPostExecute(TocPushContext result) {
    }
  }

  /**
   * Per-request state shared by the checker, the dialog, the settings update and the agreement
   * request. As an inner class, it needs an enclosing Toc11Manager instance. resultCode -1 means
   * the lookup did not succeed, and isTocPushAgree starts true, so an unfound setting counts as
   * agreed.
   */
  public class TocPushContext {
    public Context context;
    public int resultCode = -1;
    public PushSettingRootData rootData;
    public PushItemData itemData;
    public String sellerNo;
    public String prdNo;
    public String prdNm;
    public String thumbUrl;
    public String price;
    public boolean isTocPushAgree = true;
  }

  public static void setMdnSenderPromotion(Context context, String sender) {
    senderString = sender;
  }

  /**
   * Stores the sender, then after a successful login check launches chat from Intro.instance. The
   * AppSchemeData is built with "room", "01", the Auth member number and an unread count of 0;
   * lastTocData is not updated.
   */
  public static void startMdnAcitvityForPromotion(String sender) {
    setMdnSenderPromotion(Intro.instance, sender);
    Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
      @Override
      public void onLogin(boolean success) {
        if (success) {
          Intent intent = new Intent(Intro.instance, CommMainActivity.class);
          TocData tocAppSchemeData = new AppSchemeData(1, "", "room", "01", Auth.getInstance().getMemberNo(), Toc11Manager.getInstance().getMapAppScheme(), 0);

          intent.putExtra("data", tocAppSchemeData);
          Intro.instance.startActivity(intent);
        }
      }
    }, 79);
  }

  /**
   * Launches the same TocData as the MDN promotion after the login check, but stores no sender.
   */
  public static void startInviateAcitvityForPromotion() {
    Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
      @Override
      public void onLogin(boolean success) {
        if (success) {
          Intent intent = new Intent(Intro.instance, CommMainActivity.class);
          TocData tocAppSchemeData = new AppSchemeData(1, "", "room", "01", Auth.getInstance().getMemberNo(), Toc11Manager.getInstance().getMapAppScheme(), 0);
          intent.putExtra("data", tocAppSchemeData);
          Intro.instance.startActivity(intent);
        }
      }
    }, 79);
  }

  /**
   * After the login check, launches a room built with "11", the Auth member number and the
   * "concierge" argument.
   */
  public static void openConcierge() {
    Intro.instance.loginCheckAndCallback(new Intro.LoginCallback() {
      @Override
      public void onLogin(boolean success) {
        if (success) {
          Intent intent = new Intent(Intro.instance, CommMainActivity.class);
          TocData tocAppSchemeData = new AppSchemeData("", "room", "11", Auth.getInstance().getMemberNo(), Toc11Manager.getInstance().getMapAppScheme(), "concierge");
          intent.putExtra("data", tocAppSchemeData);
          Intro.instance.startActivity(intent);
        }
      }
    }, 79);
  }


  /**
   * 푸시 메시지의 채팅방 id로 해당 채팅방에 바로 이동
   *
   * @param roomId
   * @param roomType
   */
  public void process11TocPushMsg(String roomId,String roomType) {
    // A null or empty room id is ignored; otherwise the room opens through call11TocPushChat with
    // "N" as conciergeNew, and any exception is only logged.
    if(roomId == null || roomId.length()<1) {
      return;
    }

    try{
      Toc11Manager.getInstance().call11TocPushChat(Intro.instance,roomId,roomType,"N");
    } catch (Exception ex) {
      Trace.e(ex);
    }

  }

  /**
   * TOC PUSH 시 TOAST 를 띄워줍니다.
   *
   * @param context
   * @param msg
   */
  public void showToast(final Context context, final String roomType, final String roomId, final String roomNm, final String writerMemNo,final String userId, final String msg){
    // Passes every argument unchanged to ToastManager, which decides how the push toast is shown.
    ToastManager.getInstance().showToast( context, roomType, roomId, roomNm, writerMemNo, userId, msg );
  }

  /**
   * 상품 클릭시 이벤트 처리
   *
   * @param context
   * @param prodData
   */
  public static void onClick11TocProductDetail(Context context,JSONObject prodData) {
    //상세 이동
    try {
      // Needs both miniMall and prdNo. tocOneId, when present, replaces miniMall's selMemNo as the
      // seller. Example: {"prdNo":"1","miniMall":{"selMemNo":"A"},"tocOneId":"B"} starts a chat
      // with seller "B", an empty thumbnail and an empty price. A miniMall, prdImg or prdPrice
      // that is not an object makes optJSONObject return null; the exception that follows is
      // caught and logged.
      if(prodData.has("miniMall") && prodData.has("prdNo") ) {

        String prdNo = prodData.optString("prdNo");
        String selMemNo = prodData.optJSONObject("miniMall").optString("selMemNo");
        if(prodData.has("tocOneId"))
          selMemNo = prodData.optString("tocOneId");

        String prdNm = prodData.optString("prdNm");
        String thumbUrl = "";
        if(prodData.has("prdImg")) {
          thumbUrl = prodData.optJSONObject("prdImg").optString("headerImgUrl");
        }
        String price = "";
        if(prodData.has("prdPrice")) {
          price = prodData.optJSONObject("prdPrice").optString("selPrc");
        }

        Toc11Manager.getInstance().check11TocEnabledChat(context, selMemNo, prdNo, prdNm, thumbUrl, price);
      }
    } catch (Exception e) {
      Trace.e("Toc11Manager",e);
    }

  }


}
