/*
 * Holds the settings that Predictor and Preprocess read. Values are kept as given, and init
 * replaces every one. cpuPowerMode must name a Paddle-Lite PowerMode constant, as Predictor passes
 * it to PowerMode.valueOf.
 */
package company.szkj.piximage.matting;

/**
 * Settings of the on-device matting model. The paths are inside the app's assets.
 */
public class Config {
    public String modelPath = "";
    public String labelPath = "";
    public int cpuThreadNum = 1;
    public String cpuPowerMode = "LITE_POWER_HIGH";
    public String inputColorFormat = "RGB";
    /**
     * Batch, channels, height, width. Preprocess reads height from index 2 and width from index 3.
     */
    public long[] inputShape = new long[]{1, 3, 256, 256};

    public void init(String modelPath, String labelPath, int cpuThreadNum, String cpuPowerMode,
                     String inputColorFormat, long[] inputShape) {
        this.modelPath = modelPath;
        this.labelPath = labelPath;
        this.cpuThreadNum = cpuThreadNum;
        this.cpuPowerMode = cpuPowerMode;
        this.inputColorFormat = inputColorFormat;
        this.inputShape = inputShape;
    }
}
