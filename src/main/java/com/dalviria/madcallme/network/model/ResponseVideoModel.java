/*
 * Plain data holder of string fields with no logic; each field stays null until something assigns
 * it.
 */
package com.dalviria.madcallme.network.model;

public class ResponseVideoModel {
    public String videoId;
    public String videoUrl;
    public String facebookApplicationId;
    public String twitterConsumerKey;
    public String twitterConsumerSecret;
}
