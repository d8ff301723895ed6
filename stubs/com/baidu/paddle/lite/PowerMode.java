/* Stand-in for Paddle-Lite's Java API (com.baidu.paddle.lite, not served by any registry): CPU power modes. */
package com.baidu.paddle.lite;

public enum PowerMode {
    LITE_POWER_HIGH, LITE_POWER_LOW, LITE_POWER_FULL, LITE_POWER_NO_BIND, LITE_POWER_RAND_HIGH, LITE_POWER_RAND_LOW
}
