/*
 * Plain holder for an image URL and its pixel dimensions.
 */
package com.tapsdk.tapad.model.entities;

/**
 * An image and its size in pixels.
 */
public class ImageInfo {
    public String imageUrl;
    public int width;
    public int height;
}
