/*
 * Turns a raw SDK response into a typed model object, choosing the parser by the numeric request
 * type carried on the response. getProcessedData reads the type and JSON body, logs the body, then
 * dispatches through a switch to a static factory on the matching model class. Any exception
 * thrown while parsing is logged and swallowed, so the caller gets null both when no case matches
 * and when a parser fails.
 */
package com.drateno.sdk.yoping.responseparse;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.ResponseProcessor;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.data.struct.MessageList;
import com.drateno.sdk.yoping.data.struct.ResultData;
import com.drateno.sdk.yoping.data.struct.UserActivityData;
import com.drateno.sdk.yoping.data.struct.UserInfo;

import org.json.JSONObject;

public class ResponseParse implements ResponseProcessor {
    @Override
    public Object getProcessedData(Yodo1SDKResponse baseResponse) {
        int requestType = baseResponse.getRequestType();
        JSONObject response = baseResponse.getResponse();
        // Starts as null and keeps that value unless a case assigns it and its factory returns
        // without throwing.
        Object result = null;

        // Logging happens before the switch, so the body is written out for every request type,
        // matched or not.
        Yodo1Logger.debug("YpYopingResponseParse", "getProcessdData == " + response.toString());

        // Each request type maps to the model parsed from its response; unknown types yield null
        try {
            // Several codes reach one parser, either through stacked labels such as 60003 and
            // 60004, or through separate cases such as 50002 and 50005 for ActionResult, 80101,
            // 80104 and 80203 for TopicListResult, and 50003 and 80301 for UsersPagination.
            switch (requestType) {
                case 50001:
                    result = InstallResult.fromJson(response);
                    break;
                case 50002:
                    result = ActionResult.fromJson(response);
                    break;
                case 50003:
                    result = UsersPagination.fromJson(response);
                    break;
                case 50004:
                    result = PageNavigator.fromJson(response);
                    break;
                case 50005:
                    result = ActionResult.fromJson(response);
                    break;
                case 60003:
                case 60004:
                    result = ResponsePagination.fromJson(response);
                    break;
                case 60005:
                case 60006:
                    result = UserProfileResult.fromJson(response);
                    break;
                case 80101:
                case 80104:
                    result = TopicListResult.fromJson(response);
                    break;
                case 80105:
                    result = UsersCountPagination.fromJson(response);
                    break;
                case 80106:
                    result = UserTopicPagination.fromJson(response);
                    break;
                case 80111:
                    result = TopicReplyPagination.fromJson(response);
                    break;
                case 80201:
                    result = MessageResult.fromJson(response);
                    break;
                case 80203:
                    result = TopicListResult.fromJson(response);
                    break;
                case 80301:
                    result = UsersPagination.fromJson(response);
                    break;
                case 80302:
                case 80303:
                case 80304:
                case 80307:
                case 80313:
                    result = UserInfo.fromJson(response);
                    break;
                case 80305:
                    result = UserActivityData.fromJson(response);
                    break;
                case 80402:
                    result = ResultData.fromJson(response);
                    break;
                case 90112:
                    result = MessageResult.fromJson(response);
                    break;
                case 90113:
                    result = UploadImageResult.fromJson(response);
                    break;
                case 90114:
                    result = MessageList.fromJson(response);
                    break;
                case 90201:
                    result = ScriptNotice.fromJson(response);
                    break;
                case 90301:
                    result = ImageTopicPagination.fromJson(response);
                    break;
                case 90401:
                    // This case alone calls createFromJSON rather than fromJson.
                    result = YpImageReplyPagination.createFromJSON(response);
                    break;
                case 90601:
                    result = BindResult.fromJson(response);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Yodo1Logger.error("YpYopingResponseParse", "getProcessdData failed", e);
        }
        return result;
    }
}
