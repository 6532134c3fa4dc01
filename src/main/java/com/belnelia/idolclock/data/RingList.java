/*
 * Turns one page of the ring-list reply into beans. Only a missing or non-numeric "error", or a
 * list element that is not an object, makes parse throw; every other missing value falls back to
 * an empty one.
 */
package com.belnelia.idolclock.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getRingtoneList 接口的返回：{"error":0,"msg":"..","data":{"data":[铃声...]}}
 */
public class RingList {
    private int error;  //0 表示成功
    private String msg;
    private DataBeanX data;

    /**
     * A missing "data" object or list reads as an empty page, the same as a page past the end.
     */
    public static RingList parse(JSONObject json) throws JSONException {
        RingList ringList = new RingList();
        // getInt throws JSONException here, and RingListPresenter turns that into a failure
        // callback.
        ringList.error = json.getInt("error");
        ringList.msg = json.optString("msg");
        // Created before the list is read, so getData() and its list are never null, even for an
        // error reply.
        ringList.data = new DataBeanX();
        JSONObject data = json.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            // One non-object element aborts the whole page, and nothing parsed so far is returned.
            JSONObject item = array.getJSONObject(i);
            DataBeanX.RingBean bean = new DataBeanX.RingBean();
            // Absent keys yield id 0 and empty strings.
            bean.id = item.optInt("id");
            bean.ringtonename = item.optString("ringtonename");
            bean.ringtonePath = item.optString("ringtonePath");
            bean.headPath = item.optString("headPath");
            bean.nickname = item.optString("nickname");
            ringList.data.data.add(bean);
        }
        return ringList;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * Starts empty, and only parse adds to it.
         */
        private List<RingBean> data = new ArrayList<>();

        public List<RingBean> getData() {
            return data;
        }

        public static class RingBean {
            private int id;     //铃声学号
            private String ringtonename;    //铃声中文名
            private String ringtonePath;    //铃声地址
            private String headPath;    //头像地址
            private String nickname;    //上传者昵称

            public int getId() {
                return id;
            }

            public String getRingtonename() {
                return ringtonename;
            }

            public String getRingtonePath() {
                return ringtonePath;
            }

            public String getHeadPath() {
                return headPath;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
