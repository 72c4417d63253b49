/*
 * Keeps a running mean of the last windowSize three-axis samples, with history arrays ordered
 * oldest first. addSample and setWindowSize both lock on the instance, and readers take avgX, avgY
 * and avgZ directly.
 */
package com.evvavo.blobbyvolley;

public class SensorSmoother {
    private float[] 					historyX;
    private float[] 					historyY;
    private float[] 					historyZ;

    public int							windowSize              = 7;
    /**
     * windowSize must not exceed this, because history is indexed up to windowSize - 1.
     */
    public final int					capacity                = 10;
    public float						avgX;
    public float						avgY;
    public float						avgZ;

    int									sampleCount;
    int									index;

    public SensorSmoother() {
        this.reset();
        historyX = new float[capacity];
        historyY = new float[capacity];
        historyZ = new float[capacity];
    }

    public void addSample(final float x , final float y , final float z) {

        synchronized (this) {
            if (sampleCount == this.windowSize) {

                // With a full window, the oldest sample is swapped for the new one: window 3 over
                // 1, 2, 3 (mean 2) plus 5 gives (6 - 1 + 5) / 3 ≈ 3.33.
                avgX = (avgX * sampleCount - historyX[0] + x) / sampleCount;
                avgY = (avgY * sampleCount - historyY[0] + y) / sampleCount;
                avgZ = (avgZ * sampleCount - historyZ[0] + z) / sampleCount;

                for (index = 0; index < sampleCount - 1; index++) {
                    historyX[index] = historyX[index + 1];
                    historyY[index] = historyY[index + 1];
                    historyZ[index] = historyZ[index + 1];
                }
            } else {
                // While filling: mean 4 over 2 samples plus 7 gives (8 + 7) / 3 = 5.
                avgX = (avgX * sampleCount + x) / (sampleCount + 1);
                avgY = (avgY * sampleCount + y) / (sampleCount + 1);
                avgZ = (avgZ * sampleCount + z) / (sampleCount + 1);

                sampleCount++;
            }

            // The newest sample always goes in the last used slot.
            historyX[sampleCount - 1] = x;
            historyY[sampleCount - 1] = y;
            historyZ[sampleCount - 1] = z;
        }
    }

    /**
     * History is not cleared, since with sampleCount at 0 the next samples overwrite it from the
     * front.
     */
    public void reset() {
        avgX = 0;
        avgY = 0;
        avgZ = 0;

        sampleCount = 0;
    }

    public void setWindowSize(final int size) {
        synchronized (this) {
            // Changing the window restarts averaging.
            this.windowSize = size;
            this.reset();
        }
    }
}
