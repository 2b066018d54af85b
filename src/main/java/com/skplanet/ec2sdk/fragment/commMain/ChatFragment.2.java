package com.skplanet.ec2sdk.fragment.commMain;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.GifViewerActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.thread.EventRunnable;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.EmoticonAttachView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener, ChatContentsAdapter.OnMessageLongClickListener,
        StructuredViewAction.OnCallback, EventManager.SocketEventReceiver, MessageInputView.InputEventCallback{

    enum ATTACHVIEW {
        NONE, ATTACH_MENU, ATTACH_EMOTICON, ALL_HIDE, CLOSE_EMOTICON
    }

    private String            mRoomID;
    private String            mSeller;
    private View              mProfileView;
    private String            mPart;
    private ChatContentsAdapter mAdapter;
    private EmoticonAttachView  mEmoticonAttachView;
    private MessageInputView    mMessageInputView;
    private OverlapMenuView     mOverlapMenuView;
    private String            mWaitingMessage;
    private String            mWaitingMessageUUID;
    private boolean           mCreatedRoom;

    /**
     * Returns true only if the profile view was visible and has now been hidden; the title is
     * refreshed in that case.
     */
    private Boolean hideProfileView() {
        Boolean isOpend = false;
        if (mProfileView != null && mProfileView.getVisibility() == View.VISIBLE) {
            mProfileView.setVisibility(View.GONE);
            mProfileView.destroyDrawingCache();
            updateTitle();
            isOpend = true;
        }

        return isOpend;
    }

    private Boolean      hideEmoticonView() {
        // Returns true only when it actually closed the view. Both this method and hideOverlapView
        // reset to ATTACHVIEW.NONE.
        if (mEmoticonAttachView.getVisibility() == View.VISIBLE) {
            setShowAttachView(ATTACHVIEW.NONE);
            return true;
        }
        return false;
    }

    private Boolean   hideOverlapView() {
        if (mOverlapMenuView.getVisibility() == View.VISIBLE) {
            setShowAttachView(ATTACHVIEW.NONE);
            return true;
        }
        return false;
    }

    private EventRunnable mEventRunnable;

    private boolean performFilter(String inputMessage) {

        Map<String, String> mapFilter = Conf.getFilter();
        for (Map.Entry<String, String> filter : mapFilter.entrySet()) {
            String regex = filter.getValue();

            // The regex is wrapped as ^.*regex.*$ so that a hit anywhere in the input counts,
            // because matches() must cover the whole string. Without DOTALL, '.' does not cross
            // line breaks, so input containing a newline matches only if the regex itself spans
            // them. The first hit shows the alert and returns false. Returning true means no
            // filter matched, including when the filter map is empty.
            Pattern pattern = Pattern.compile( "^.*" + regex + ".*$");

            if (pattern.matcher(inputMessage).matches()) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_1));
                strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_2));
                strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_3));

                final DialogWindow dialog = DialogWindow.newInstance(R.drawable.tp_ic_error, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_first, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                    @Override
                    public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "InfoDialog");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onAction(StructuredViewAction.ActionMode type, Object value, String option) {

        switch (type) {
            case postback:
            case postback_input:
                if (value instanceof JSONObject) {
                    JSONObject object =(JSONObject)value;
                    // With no "txt", content stays "", and sendPostBackMessage then sends a
                    // setting-type message.
                    String content = "";

                    try {
                        if (object.has("txt"))
                            content = object.getString("txt");
                    } catch (JSONException e) {}

                    mMessageInputView.update(null);
                    if (type == StructuredViewAction.ActionMode.postback_input) {
                        sendPostBackMessage(StructuredViewTemplate.postbackInput(object), content, "");
                    } else {
                        sendPostBackMessage(StructuredViewTemplate.postback(object), content, "");
                    }
                }
                break;
            case send_message:
                // Outside service time the etiquette dialog is shown and nothing is sent.
                // send_message_new below has no such check.
                if (!isServiceTime()) {
                    showEtiquetteDialog();
                    return;
                }
                try {
                    JSONObject valueData =(JSONObject)value;

                    // The payload may be nested under "value"; if it is, the inner object is used
                    // from here on.
                    if(valueData.has("value"))
                        valueData =valueData.getJSONObject("value");

                    //cinfo
                    if (valueData.has("c_info")) {
                        int categoryNo = -1;
                        if(valueData.has("c_info"))
                            categoryNo = Integer.parseInt(valueData.getString("c_info"));

                        String message = "";
                        if(valueData.has("txt"))
                            message = valueData.getString("txt");

                        String categoryName = "";
                        if(valueData.has("category_name"))
                            categoryName = valueData.getString("category_name");


                        performClickCategoryMsg(valueData.has("uuid") ? valueData.getString("uuid") : "", message, categoryNo, categoryName);
                    } else {
                        String    message = "";
                        if(valueData.has("txt"))
                            message = valueData.getString("txt");

                        // An empty or missing txt sends nothing and leaves the input view
                        // untouched.
                        if (!TextUtils.isEmpty(message)) {
                            mMessageInputView.update(null);
                            sendTextMessage(message);
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }

                break;
            case send_message_new:
                try {
                    JSONObject valueData =(JSONObject)value;
                    String    message = "";
                    if(valueData.has("txt"))
                        message = valueData.getString("txt");
                    // Unlike send_message, the input view is updated even when txt is empty.
                    mMessageInputView.update(null);

                    if (!TextUtils.isEmpty(message)) {
                        sendTextMessage(message);
                    }
                } catch (JSONException e) { e.printStackTrace(); }

                break;
            case web_url:
            {
                if (value instanceof JSONObject) {
                    JSONObject object  =(JSONObject)value;
                    Intent     intent =new Intent(Conf.getMainContext(), TalkPlusWebViewActivity.class);

                    try {
                        // The fields are read from "value" when it is present, otherwise from the
                        // object itself. A missing "url" throws JSONException, so the activity is
                        // not started.
                        JSONObject target =object;

                        if (object.has("value")) {
                            target =object.getJSONObject("value");
                        }

                        intent.putExtra("url", target.getString("url"));

                        // 레이아웃
                        String    margin  = target.has("margin") ? target.getString("margin") : "0%;0%;0%;0%";
                        intent.putExtra("margin", margin);
                        intent.putExtra("transparent", "false");
                        intent.putExtra("roomId", mRoomID);

                        String title ="";
                        if (target.has("titlebar")) {
                            Object titlebar =target.get("titlebar");
                            if (titlebar instanceof String) {
                                title =(String)titlebar;
                            } else if (titlebar instanceof JSONObject) {
                                JSONObject data =(JSONObject)titlebar;
                                title = data.has("text") ? data.getString("text") : "";
                            }

                            if (!TextUtils.isEmpty(title)) {
                                intent.putExtra("title", title);
                            }
                        }



                        // Request code 8 identifies this web view when its result comes back.
                        startActivityForResult(intent, 8);

                        // The slide animation is applied only when a non-empty title was passed.
                        if (!TextUtils.isEmpty(title)) {
                            getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }

            case delete_message:
                if (value instanceof JSONObject) {
                    JSONObject jsonObject =(JSONObject)value;

                    try {
                        deleteChatContent(jsonObject.has("uuid") ? jsonObject.getString("uuid") : "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case typing:
                if (value instanceof JSONObject) {
                    try{
                        JSONObject  jsonObject  =(JSONObject)value;
                        // A missing action counts as "on". Any other value does nothing here.
                        String      action      =jsonObject.has("action") ? jsonObject.getString("action") : "on";

                        Boolean     isTyping    =action.equals("on") ? true : false;

                        if (isTyping)
                            addTyping();
                    }
                    catch(JSONException e){ e.printStackTrace(); }
                }
                break;
            case local_message:
            {
                JSONObject data =(JSONObject)value;
                try {
                    String writer   =Conf.getUserID();
                    // Only position "l" makes the opponent the writer; anything else writes as the
                    // current user.
                    if (data.has("position") && data.getString("position").equals("l"))
                        writer =getOpponent();
                    String title    =data.has("title") ? data.getString("title") : "";
                    String text     =data.has("txt") ? data.getString("txt") : "";
                    // The title and the text become two separate local messages, in that order.
                    // Each is skipped if it is empty.
                    performTextLocalMessage(writer, title);
                    performTextLocalMessage(writer, text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case product_detail:
                JSONObject  object  =(JSONObject) value;
                callDetailProduct(object);
                break;
            case internal_grade:
                try {
                    JSONObject data =(JSONObject) value;
                    String grade    =data.has("grade") ? data.getString("grade") : "";
                    if (!TextUtils.isEmpty(grade)) {
                        performInternalGrade(grade);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case clip_board:
                if (value == null) return;
                try {
                    JSONObject jsonObject   =(JSONObject)value;
                    JSONObject input        =jsonObject.has("input") ? jsonObject.getJSONObject("input") : null;

                    if (input != null) {
                        String clipBoardText =input.has("clipboard") ? input.getString("clipboard") : "";

                        if (!TextUtils.isEmpty(clipBoardText)) {
                            ArrayList<String> menuList =new ArrayList<String>();
                            menuList.add(getString(R.string.tp_copy));

                            final MenuListDialog dialog =MenuListDialog.newInstance(getResources().getString(R.string.tp_chatfragment_message_text), menuList);
                            final String copyText =clipBoardText;
                            dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void OnClick(String menuName) {
                                    if (menuName.equals(getString(R.string.tp_copy))) {
                                        ClipboardManager clipBoard =(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                                        // ClipData requires API 11; older platforms fall back to
                                        // the plain-text setter.
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            ClipData clip =ClipData.newPlainText(null, copyText);
                                            clipBoard.setPrimaryClip(clip);
                                        } else {
                                            clipBoard.setText(copyText);
                                        }
                                    }
                                    // The dialog is dismissed whichever menu item was chosen.
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(getFragmentManager(), "menu");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case viewer:
                try{
                    JSONObject valueData =(JSONObject)value;
                    String viewerType   =    valueData.has("type") ? valueData.getString("type") : "";
                    // "url" is required; without it getString throws and no viewer opens.
                    String url    =   valueData.getString("url");
                    // image viewer
                    if (viewerType.equalsIgnoreCase("image")) {
                        Intent intent = new Intent(getContext(), GifViewerActivity.class);
                        intent.putExtra("image_url", url);
                        startActivity(intent);
                    } else if (viewerType.equals("video")) {
                        // video viewer
                        JSONObject property = valueData.has("property") ? valueData.getJSONObject("property") : new JSONObject();
                        // Seeking is enabled only when seek_enable is exactly "Y", which is also
                        // the default when the field is absent.
                        String seekEnable  = property.has("seek_enable") ? property.getString("seek_enable") : "Y";

                        JSONObject callback = valueData.has("callback") ? valueData.getJSONObject("callback") : new JSONObject();
                        initVideoPopup(url, seekEnable.equals("Y"), callback);
                    }

                }

                catch (JSONException e) { e.printStackTrace();}

                break;
            case tel:
                try{
                    JSONObject valueData =(JSONObject)value;
                    String phoneNum = valueData.has("number") ? valueData.getString("number") : "";

                    // Dashes are stripped before dialing. A missing number is passed on as "".
                    phoneNum = phoneNum.replace("-", "");

                    showDialActivity(phoneNum);
                }

                catch(JSONException e){e.printStackTrace();}

                break;
        }
    }

    private void performInternalGrade(String score) {
        API api =new API();
        // On success the room info is reloaded so that the new rating shows. Errors are ignored.
        api.room().rating(mRoomID, score, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                loadRoomInfo();
            }

            @Override
            public void onError(Object... params) {
            }
        });
    }

    private void callDetailProduct(JSONObject value) {
        try {
            String prodNo   =value.has("p-no") ? value.getString("p-no") : "";
            String trCd     =value.has("tr-cd") ? value.getString("tr-cd") : "";
            callDetailProduct(prodNo, trCd);
        } catch (JSONException e) {
        }
    }

    private void callDetailProduct(String prdNo, String trcd) {
        TocManager.getInstance().showDetailProduct(getActivity(), prdNo, trcd);
        // The room id and part are stored in Conf after the product detail is shown.
        Conf.setRoomId(mRoomID);
        Conf.setPart(mPart);
    }

    private void performTextLocalMessage(String writer, String message) {
        if (!TextUtils.isEmpty(message)) {
            Chat chat =makeTextMessage(writer, message, Chat.STATE_LOCAL);
            sendLocalMessage(chat);
        }
    }

    private boolean sendPostBackMessage(String etc, String content, String option) {
        Chat chat =new Chat();

        chat.part       =mPart;
        chat.writer     =Conf.getUserID();
        chat.roomId     =mRoomID;
        chat.uuid       =CryptoUtils.getRandomUUID();
        // Empty content selects STRUCTURED_TEMPLATE_SETTING and stores a single space, so
        // chat.content is never empty.
        chat.type       =TextUtils.isEmpty(content) ? MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING) : MessageType.name(MessageType.STRUCTURED_TEMPLATE);
        chat.content    =TextUtils.isEmpty(content) ? " " : content;
        chat.send       =Chat.STATE_SENDING;
        chat.etc        =etc;

        sendMessageDelay(chat, false);
        return true;
    }

    private boolean sendPrivatePostBackMessage(String etc, String content, JSONArray members) {
        Chat chat =new Chat();

        chat.part       =mPart;
        chat.writer     =Conf.getUserID();
        chat.roomId     =mRoomID;
        chat.uuid       =CryptoUtils.getRandomUUID();
        chat.type       =TextUtils.isEmpty(content) ? MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING) : MessageType.name(MessageType.STRUCTURED_TEMPLATE);
        chat.content    =TextUtils.isEmpty(content) ? " " : content;
        chat.send       =Chat.STATE_SENDING;
        // The public etc carries an empty postback. The real payload goes only into private_etc
        // together with its receivers.
        chat.etc        =StructuredViewTemplate.postback(new JSONObject());
        chat.private_etc= makePrivateEtc(etc, members);

        sendMessageDelay(chat, false);
        return true;
    }

    private String makePrivateEtc(String etc, JSONArray members) {
        JSONObject privateEtc =new JSONObject();

        try{
            JSONObject object =new JSONObject();
            // The result has the form {"etc": postback({"postback": etc}), "receivers": members}.
            // etc must be valid JSON text. On a JSONException, whatever was put so far is
            // returned, which may be "{}".
            object.put("postback", new JSONObject(etc));

            privateEtc.put("etc", new JSONObject(StructuredViewTemplate.postback(object)));
            privateEtc.put("receivers", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return privateEtc.toString();
    }

    private void performClickCategoryMsg(String uuid, String message, int categoryNo, String categoryName) {
        // Nothing happens unless an item with this uuid is in the adapter.
        Chat item =mAdapter.getItem(uuid);
        if (item != null) {
            String content = item.content;
            // The steps run in this order: the tapped item is replaced by a local seller message
            // with the same text, the product message goes out, and then the user's message is
            // sent with the category number. Its uuid and the waiting text, formatted with
            // categoryName, are kept in mWaitingMessageUUID and mWaitingMessage.
            mAdapter.removeItem(uuid);

            Chat selectedMessage =makeTextMessage(mSeller, content, Chat.STATE_LOCAL);
            sendLocalMessage(selectedMessage);

            sendProductMessage(false);

            Chat sendMessage =makeTextMessage(Conf.getUserID(), message, Chat.STATE_SENDING);
            sendMessage.categoryNo = categoryNo;
            sendMessageDelay(sendMessage, false);
            mWaitingMessageUUID = sendMessage.uuid;
            mWaitingMessage =String.format(StringUtils.getResourceString(R.string.tp_concierge_waiting_message_format), categoryName);
        }
    }

    private Chat makeTextMessage(String writer, String message, Integer state) {
        Chat lastChat =mAdapter.getLastItem();

        Chat chat =new Chat();
        chat.writer   =writer;
        chat.part     =mPart;
        chat.roomId   =mRoomID;
        chat.content  =message;
        chat.uuid     =CryptoUtils.getRandomUUID();
        chat.type     =MessageType.name(MessageType.TEXT);

        // The new createTime is never earlier than the last item's createTime plus one. For
        // example, if the last item is at 1000 and the session clock reads 990, the message gets
        // 1001, so it sorts after the last item. Long.parseLong throws if the stored createTime is
        // not numeric.
        if (lastChat != null) {
            if (!TextUtils.isEmpty(lastChat.createTime)) {
                long    currentTime     =SessionManager.getInstance().currentTime();
                long    lastChatCreateTime =Long.parseLong(lastChat.createTime)+1;
                chat.createTime =currentTime > lastChatCreateTime ? Long.toString(currentTime) : Long.toString(lastChatCreateTime);
            } else {
                chat.createTime =Long.toString(SessionManager.getInstance().currentTime());
            }
        } else {
            chat.createTime =Long.toString(SessionManager.getInstance().currentTime());
        }

        chat.send     =state;

        return chat;
    }

    public boolean isCreatedRoom() {
        return mCreatedRoom;
    }



    @Override
    public void onTypingEvent(String key, Boolean value, String etc) {
        if (TextUtils.isEmpty(key)) return;
        // The key must be exactly "<roomId>:<something>" for this room. Any other shape, or a
        // different room, is ignored.
        String[] tokens = key.split(":");
        if (tokens.length != 2 || !tokens[0].equals(mRoomID))
            return;

        if (value) {
            // Typing changes are queued on mEventRunnable under the tags "typing" and
            // "removetyping" instead of touching the views directly.
            mEventRunnable.add(new Runnable() {
                @Override
                public void run() {
                    addTyping();
                }
            }, "typing");
        } else {
            mEventRunnable.add(new Runnable() {
                @Override
                public void run() {
                    removeTyping();
                }
            }, "removetyping");
        }
    }

    private JSONArray mFaqList;

    private void requestFaqList() {
        // No FAQ is requested for sellers, bots or rooms where isOperatorComplete() is true.
        if (Conf.isSeller() || isBot() || isOperatorComplete()) return;

        API api =new API();
        api.seller().faqList(mSeller, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                JSONArray arrFaq =(JSONArray)params[0];

                // Each successful response replaces mFaqList. Entries that fail to parse are
                // skipped. On error the previous list, possibly null, is kept.
                mFaqList =new JSONArray();
                for (int i = 0; i < arrFaq.length(); i++) {
                    Faq faq =new Faq();

                    try {
                        if (faq.parse(arrFaq.getJSONObject(i))) {
                            JSONObject faqItem =faq.toJson(faq);
                            mFaqList.put(faqItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                initFaq(mFaqList);
                // The FAQ entry in the input view is enabled only if at least one entry was
                // parsed.
                mMessageInputView.updateFaq(mFaqList.length() > 0 ? true : false);
            }

            @Override
            public void onError(Object... params) {
            }
        });
    }

}
