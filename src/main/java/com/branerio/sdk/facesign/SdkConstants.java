/*
 * Shared SDK constants: network timeouts, the user-cancel code, folder and key names, camera
 * preview size, service base URLs and two mode values. Both timeouts are 1000 * 90 = 90,000 ms.
 * The URL fields are not final, so they can be reassigned while the app runs.
 */
package com.branerio.sdk.facesign;

/**
 * @describe Sdk常量
 */
public class SdkConstants {

    //连接超时时间
    public static final int CONNECT_TIMEOUT = 1000 * 90;
    //读取超时时间
    public static final int READ_TIMEOUT = 1000 * 90;
    public static final String ENCODED_DATA = "I/NTG31y43MTUFZVTZkWfJNxbfc5lza5+m3BEzHh1U5BopcbF1L8mZdxfES4Whe8+OjF9irHNI8FT76Br7obkBtxeOcQefJVBUQkB7bEhXqIh9DX4WWmVmbmNLT+xH8WdrdhcUf4vH2KJiaqwRVLz2O/iQynsgIV+W/al5Wk5liHyX4iSq8RefQzNSswZYBceniyNaN1mP67Svv+INWuF4DehKOC7N7FTGu1a+6rZCkStINmaO4S3mMCjVt53uCrea8OkCF9xQoUQOKVvmdnVQn7yyGEFWHfNYZ7qpbGY7Ix3LpgqwTZLBPrIG46kVAQjx5bkMBHpdaXtxKV+1DMhQ==";
    //用户取消
    public static final int USER_CANCEL_CODE = 10003;
    //Temp文件夹
    public static final String TEMP_DIR_NAME = "temp";
    //SM2 UUID的键名
    public static final String SM2_UUID_KEY = "SM2Uuid";
    //预览宽高
    public static final int PREVIEW_WIDTH = 640;
    /**
     * A 640 × 480 preview is a 4:3 frame of 307,200 pixels.
     */
    public static final int PREVIEW_HEIGHT = 480;
    //测试环境地址
    public static String TEST_BASE_URL = "http://csapitest.sdk.example/";
    //正式环境地址
    public static String BASE_URL = "https://csapi.sdk.example/";
    //测试环境授权地址
    public static String TEST_AUTH_URL = "https://testiauth.auth.example/";
    //正式环境授权地址
    public static String AUTH_URL = "https://iauth.auth.example/";
    public static final int DEFAULT_MODE = 0;
    public static final int ALT_MODE = 1;
}
