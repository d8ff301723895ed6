/*
 * Linear interpolation helpers: the two-point form throws when x0 equals x1, and the three-point
 * form picks one of the two segments that meet at the middle point.
 */
package company.szkj.piximage.main.mosaic;

public class ValueMappingUtils {
    /**
     * 工具类：线性映射
     * P1(x0,y0) , P2(x1,y1) 为两临界点。根据x，通过线性插值计算其对应y的值
     */
    public static float getLinearOutput(float x0, float y0,
                                        float x1, float y1, float x) {
        if (x1 == x0)
            throw new IllegalArgumentException(
                    "x0 mustn't be equal to x1");
        // Example: (0,10) and (4,30) with x=1 give 10 + 1*20/4 = 15; x outside the two points
        // extrapolates along the same line.
        return y0 + ((x - x0) * (y1 - y0) / (x1 - x0));
    }

    /**
     * 线性映射输出。在三个点中，根据x，通过线性插值计算其对应y的值
     */
    public static float getLinearOutput(float x0, float y0,
                                        float x1, float y1, float x2, float y2, float x) {
        // x1 splits the range; whether x0 lies below or above it decides which segment serves x at
        // or below x1.
        if (x0 <= x1) {
            if (x <= x1)
                return getLinearOutput(x0, y0, x1, y1, x);
            else
                return getLinearOutput(x1, y1, x2, y2, x);
        } else {
            if (x <= x1)
                return getLinearOutput(x1, y1, x2, y2, x);
            else
                return getLinearOutput(x0, y0, x1, y1, x);
        }
    }
}
