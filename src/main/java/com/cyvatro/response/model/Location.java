/*
 * Coordinates kept as the strings the server sent.
 */
package com.cyvatro.response.model;

/**
 * The location the server stored for the user.
 */
public class Location extends BaseNetModel {
    public String lng;
    public String lat;
}
