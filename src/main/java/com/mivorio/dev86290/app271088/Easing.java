package com.mivorio.dev86290.app271088;

/*
    T = time
    C = change in value (start value is 0)
    D = duration
 */
public final class Easing {
    /*
        Easing formulas
     */
    public static float easeOutCubic(float t, float c, float d) {
        // t equal to d gives c and t of 0 gives 0. Halfway gives 0.875c.
        t = t / d - 1;
        return c * (t * t * t + 1) + 0.0f;
    }
}
