package com.dratator.dratator;

public class Const {
    public static class ServerUrl {
        public static final String Base_url = "http://api.example:8110";
        public static final String API = Base_url + "/api";
        public static final String FEEDBACK = API + "/users/feedback";
        public static final String NEW_DEVICE_UPLOAD_DATA = API + "/device/uploaddata";
        public static final String NEW_DEVICE_UPLOAD_NEWDATA = API + "/device/uploadnewdata";
        public static final String DEVICE_DEV_STATUS = API + "/device/devstatus";
        public static final String NEW_GET_ADDFOLLOWUSER = API + "/doctors/addfollowuser";
        public static final String NEW_GET_ALL_REPORT = API + "/report/getallreport";
    }
}
