package com.lorrovia.social.Utils;

public class Constants {

/**
 * @description Consumer key config.
 *
 * Here you need to put your app key and secret.
 * 
 */

    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";


/**
 * @description Setting Variables Constants.
 */

    public static String MyPREFERENCES = "PREFS";
    /**
     * Both names start and end with a slash to sit between a base path and a file name.
     */
    public static final String FOLDER_NAME = "/Social Hack/";
    public static final String WA_FOLDER_NAME = "/WhatsApp/";

}
