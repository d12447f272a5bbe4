package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** Stand-in for the image picker library's ImageItem: one picked image file. */
public class ImageItem implements Serializable {
    public String name;
    public String path;
}
