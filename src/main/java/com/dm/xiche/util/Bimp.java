package com.dm.xiche.util;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/** Pictures picked for the current feedback. */
public class Bimp {
    public static List<ImageItem> tempSelectBitmap = new ArrayList<>();
}
