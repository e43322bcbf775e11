package com.cyvatro.event;

/**
 * A new post was published.
 */
public class PublishSuccessEvent {
}
