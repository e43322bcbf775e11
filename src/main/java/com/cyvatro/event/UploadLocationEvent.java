package com.cyvatro.event;

/**
 * The server has stored the user's current location (LocationManager posts it).
 */
public class UploadLocationEvent {
}
