package com.dalviria.madcallme.network.model;

/** A Facebook friend as the network module lists it; Facebook's friend list is not read, so it carries nothing yet. */
public class FacebookContactModel {
}
