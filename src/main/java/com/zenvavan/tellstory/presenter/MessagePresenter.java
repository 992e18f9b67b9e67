/*
 * Fetches the user's messages page by page and marks them as read on the server. getMessage posts
 * user id, page size and page, reads "data.my_message" from the reply and hands the parsed
 * MessageModel list with its page count and total to the view. modifyMessageState runs without any
 * dialog or view callback. Its only visible effect is a MessageEvent("read") posted on the default
 * EventBus when the server answers with Constant.OK, so subscribers on that bus can react.
 */
package com.zenvavan.tellstory.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.event.MessageEvent;
import com.zenvavan.tellstory.iview.MessageIView;
import com.zenvavan.tellstory.model.MessageModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * 消息提示
 */

public class MessagePresenter {
    private Context context;
    private MessageIView messageIView;


    public MessagePresenter(Context context, MessageIView messageIView) {
        this.context = context;
        this.messageIView = messageIView;
    }

    //获取消息
    public void getMessage(int userId,int pageSize, int page,final boolean isShowLoading){
        // Numbers are sent as decimal strings; page 3 with size 20 becomes "3" and "20".
        RequestParams params = new RequestParams(Constant.MY_MESSAGE_URL);
        params.addBodyParameter("user_id",""+userId);
        params.addBodyParameter("psize",""+pageSize);
        params.addBodyParameter("page",""+page);
        if(isShowLoading){
            messageIView.showProgressDialog();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The callback reads the same isShowLoading value the request started with, so a
                // dialog is dismissed only if this request showed one.
                if(isShowLoading){
                    messageIView.dismissProgressDialog();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    String message = jsonObject.optString("mes", "");
                    if(code.equals(Constant.OK)){
                        // Any missing level of "data", "my_message" or its "data" array throws
                        // JSONException and is reported with the generic exception text.
                        JSONObject myMessage = jsonObject.getJSONObject("data").getJSONObject("my_message");
                        JSONArray jsonArray = myMessage.getJSONArray("data");
                        // An absent "total" or "last_page" becomes 0.
                        int total = myMessage.optInt("total",0);
                        int pageSum = myMessage.optInt("last_page",0);
                        // The list from fastjson goes to the view as returned, together with the
                        // two counts.
                        List<MessageModel> messageBeanList = JSON.parseArray(jsonArray.toString(),MessageModel.class);
                        messageIView.getMessageSuccess(messageBeanList,pageSum,total);
                    }else{
                        messageIView.getMessageFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageIView.getMessageFailure(context.getResources().getString(R.string.common_exception));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(isShowLoading){
                    messageIView.dismissProgressDialog();
                }
                // Here a network failure does reach the view's failure callback, so the view sees
                // the error even when no dialog was shown.
                messageIView.getMessageFailure(context.getResources().getString(R.string.common_request_network_failure));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    //修改消息状态
    public void modifyMessageState(int userId){
        RequestParams params = new RequestParams(Constant.MODIFY_MESSAGE_STATE_URL);
        params.addBodyParameter("user_id",""+userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code", "");
                    // Only the code is read; the "mes" text is ignored.
                    if(code.equals(Constant.OK)){
                        EventBus.getDefault().post(new MessageEvent("read"));
                    }
                } catch (JSONException e) {
                    // A malformed reply, a non-OK code and a network error all end silently, with
                    // no event posted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
