/* Stand-in for Paddle-Lite's Java API (com.baidu.paddle.lite, not served by any registry): a float tensor. */
package com.baidu.paddle.lite;

public class Tensor {
    private long[] shape = new long[0];
    private float[] data = new float[0];

    public boolean resize(long[] dims) {
        shape = dims.clone();
        return true;
    }

    public long[] shape() {
        return shape;
    }

    /** Refuses data whose length is not the product of the shape. */
    public boolean setData(float[] buf) {
        long n = 1;
        for (long d : shape) n *= d;
        if (buf == null || buf.length != n) return false;
        data = buf;
        return true;
    }

    public float[] getFloatData() {
        return data;
    }
}
