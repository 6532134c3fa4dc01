/*
 * Turns one page of the star-list reply into StarBean objects, handing each element to
 * StarBean.parse. Only a missing or non-numeric "error", or a list element that is not an object,
 * makes parse throw. A missing nested "data" object or list just leaves the page empty. StarBean
 * keeps the server's snake_case keys as field names, and its setters let callers change a bean
 * after parsing.
 */
package com.belnelia.idolclock.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getStarList 接口的返回：{"error":0,"msg":"..","data":{"data":[明星...]}}
 */
public class StarList {
    private int error;  //0 表示成功
    private String msg;
    private DataBeanX data;

    /**
     * A missing "data" object or list reads as an empty page, the same as a page past the end.
     */
    public static StarList parse(JSONObject json) throws JSONException {
        StarList starList = new StarList();
        // getInt throws JSONException when "error" is missing or not a number, so such a reply
        // fails as a whole instead of reading as success.
        starList.error = json.getInt("error");
        starList.msg = json.optString("msg");
        // Filled before the list is read, so getData().getData() is never null, even on an error
        // reply.
        starList.data = new DataBeanX();
        JSONObject data = json.optJSONObject("data");
        // An absent "data" object and an absent inner list both leave array null, which ends the
        // loop before its first pass.
        JSONArray array = data == null ? null : data.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so the whole page is dropped
            // instead of that one element being skipped.
            starList.data.data.add(DataBeanX.StarBean.parse(array.getJSONObject(i)));
        }
        return starList;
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
         * Starts empty; only StarList.parse adds to it, and callers get this live list, not a
         * copy.
         */
        private List<StarBean> data = new ArrayList<>();

        public List<StarBean> getData() {
            return data;
        }

        /**
         * parse maps each key by an explicit string, so a field can be renamed without touching
         * the JSON key, but a changed server key needs its string edited in parse.
         */
        public static class StarBean {
            private int id;     //明星学号
            private String name;    //明星名
            private String default_head;    //默认头像
            private String default_background;  //默认背景
            private String default_source_name;     //默认铃声名
            private int set_head_id;    //头像选择
            private int set_background_id;   //背景选择
            private String source_name;     //铃声名
            private String create_time;     //创建时间
            private String lasttime;     //最后唤醒时间
            private int isset_sole;     //是否自由模式
            private String background;     //背景自由模式-用户选择图
            private String head;     //头像自由模式-用户选择图

            /**
             * Each key is read with optInt or optString, so a missing number becomes 0 and missing
             * text becomes an empty string. That empty string matters in StarAdapter, which loads
             * head only when it is non-empty and otherwise falls back to default_head.
             */
            static StarBean parse(JSONObject json) {
                StarBean bean = new StarBean();
                // StarAdapter compares this id with its starID to tint the selected row.
                bean.id = json.optInt("id");
                bean.name = json.optString("name");
                bean.default_head = json.optString("default_head");
                bean.default_background = json.optString("default_background");
                bean.default_source_name = json.optString("default_source_name");
                bean.set_head_id = json.optInt("set_head_id");
                bean.set_background_id = json.optInt("set_background_id");
                bean.source_name = json.optString("source_name");
                bean.create_time = json.optString("create_time");
                bean.lasttime = json.optString("lasttime");
                // Read as a number, so a missing key reads as 0.
                bean.isset_sole = json.optInt("isset_sole");
                bean.background = json.optString("background");
                bean.head = json.optString("head");
                return bean;
            }

            public int getId() {
                return id;
            }

            /**
             * The setters only assign; nothing checks the values, and parse writes the fields
             * directly without them.
             */
            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDefault_head() {
                return default_head;
            }

            public void setDefault_head(String default_head) {
                this.default_head = default_head;
            }

            public String getDefault_background() {
                return default_background;
            }

            public void setDefault_background(String default_background) {
                this.default_background = default_background;
            }

            public String getDefault_source_name() {
                return default_source_name;
            }

            public void setDefault_source_name(String default_source_name) {
                this.default_source_name = default_source_name;
            }

            public int getSet_head_id() {
                return set_head_id;
            }

            public void setSet_head_id(int set_head_id) {
                this.set_head_id = set_head_id;
            }

            public int getSet_background_id() {
                return set_background_id;
            }

            public void setSet_background_id(int set_background_id) {
                this.set_background_id = set_background_id;
            }

            public String getSource_name() {
                return source_name;
            }

            public void setSource_name(String source_name) {
                this.source_name = source_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getLasttime() {
                return lasttime;
            }

            public void setLasttime(String lasttime) {
                this.lasttime = lasttime;
            }

            public int getIsset_sole() {
                return isset_sole;
            }

            public void setIsset_sole(int isset_sole) {
                this.isset_sole = isset_sole;
            }

            public String getBackground() {
                return background;
            }

            public void setBackground(String background) {
                this.background = background;
            }

            public String getHead() {
                return head;
            }

            public void setHead(String head) {
                this.head = head;
            }
        }
    }
}
