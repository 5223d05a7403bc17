/*
 * Shared drawing state: finished shapes in paint order, plus the shape still being drawn.
 */
package com.galmenix.android.sdk.module.rts.doodle;

import com.galmenix.android.sdk.module.rts.doodle.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class DoodleHistory {
    public List<Shape> shapes = new ArrayList<>();
    public Shape current;
}
