/* Stand-in for Paddle-Lite's Java API (com.baidu.paddle.lite, not served by any registry): the light predictor's settings. */
package com.baidu.paddle.lite;

public class MobileConfig {
    String modelFile;
    int threads = 1;
    PowerMode powerMode = PowerMode.LITE_POWER_HIGH;

    public void setModelFromFile(String x) {
        modelFile = x;
    }

    public void setThreads(int i) {
        threads = i;
    }

    public void setPowerMode(PowerMode mode) {
        powerMode = mode;
    }
}
