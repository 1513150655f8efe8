/*
 * Models a version-check response: a numeric code, a message, and a nested DataEntity with the
 * update details. Each field has a plain setter and getter and no other logic. The update flags in
 * DataEntity are strings, not booleans, so a caller reads them as text.
 */
package com.android.kakasure.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

    private DataEntity data;
    private int code;
    private String msg;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The output is labelled "VersionResponse" and shows only data, leaving out code and msg.
     * DataEntity does not override toString, so data prints in Object's default
     * class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "VersionResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * As a static nested class, DataEntity can be built without an enclosing UpdateBean instance.
     */
    public static class DataEntity {

        private String introduction;
        /**
         * Both update flags are kept as strings, so any check on them compares text rather than
         * reading a boolean.
         */
        private String isMustUpdate;
        private String isNeedUpdate;
        private String appVersion;
        private String appLink;
        private String appFileMd5;

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setIsMustUpdate(String isMustUpdate) {
            this.isMustUpdate = isMustUpdate;
        }

        public void setIsNeedUpdate(String isNeedUpdate) {
            this.isNeedUpdate = isNeedUpdate;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppLink(String appLink) {
            this.appLink = appLink;
        }

        public void setAppFileMd5(String appFileMd5) {
            this.appFileMd5 = appFileMd5;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getIsMustUpdate() {
            return isMustUpdate;
        }

        public String getIsNeedUpdate() {
            return isNeedUpdate;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppLink() {
            return appLink;
        }

        public String getAppFileMd5() {
            return appFileMd5;
        }
    }
}
