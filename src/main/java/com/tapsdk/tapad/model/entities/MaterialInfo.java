/*
 * Public-field holder for the ad's text and cover images; the image list starts empty.
 */
package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad's text and cover images.
 */
public class MaterialInfo {
    public String title;
    public String description;
    public List<ImageInfo> imageInfoList = new ArrayList<>();
}
