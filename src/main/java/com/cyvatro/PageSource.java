/*
 * Nine constants without fields; each names one origin of a detail screen.
 */
package com.cyvatro;

/**
 * The list or page a detail screen was opened from.
 */
public enum PageSource {
    AudioList, Disconver, FootPrint, HomeBanner, HomeListItem, Message, MyFavorite, VideoList, push
}
