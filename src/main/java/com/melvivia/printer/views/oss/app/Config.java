package com.melvivia.printer.views.oss.app;

/**
 * App-wide settings: the signed-in user and where the app's servers are. The server defaults are
 * placeholders; runs and tests point them at the stand-in on 127.0.0.1 (stubs/standin/CloudStandIn),
 * e.g. OSS_ENDPOINT = standIn.endpoint() and LOGIN_URL = standIn.endpoint() + "/login".
 */
public class Config {
    /** The folder that holds "melvivia/..."; LabelOrThActivity sets it. */
    public static String RootFilePath = null;
    /** The signed-in user's name; null when logged out. */
    public static String USERNAME = null;
    /** 0 until a full user signs in. */
    public static int USERTYPE = 0;
    /** Where the app looks for a newer version. */
    public static String UPDATE_URL = "http://203.0.113.10/AppUpdate/json/json.txt";
    /** The Object Storage Service holding the cloud templates; runs and tests use 127.0.0.1. */
    public static String OSS_ENDPOINT = "https://oss.melvivia.example";
    public static String BUCKET_NAME = "melvivia-label";
    public static String ACCESS_KEY_ID = "access-key-id";
    public static String ACCESS_KEY_SECRET = "access-key-secret";
    /** The sign-in service; runs and tests use 127.0.0.1. */
    public static String LOGIN_URL = "https://account.melvivia.example/login";
}
