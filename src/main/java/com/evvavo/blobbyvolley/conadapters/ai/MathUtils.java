/*
 * Float helpers: abs takes the root of the square, sqrt wraps Math.sqrt, and pow multiplies
 * repeatedly.
 */
package com.evvavo.blobbyvolley.conadapters.ai;

import java.util.Random;

public class MathUtils {

    private static float power;
    private static int index;
    private static Random random = new Random();

    public static float abs(float a) {
        return (float) Math.sqrt(a * a);
    }

    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    /**
     * For b of 0 or below the loop is skipped and 1 is returned; pow(3, 2) gives 9.
     */
    public static float pow(float a, int b) {
        power = 1;
        for (index = 0; index < b; index++) {
            power = power * a;
        }
        return power;
    }
}
