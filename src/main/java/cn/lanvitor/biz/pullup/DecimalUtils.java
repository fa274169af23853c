/*
 * Multiplies two doubles exactly through BigDecimal built from their decimal strings, so 0.1 times
 * 3 gives 0.3.
 */
package cn.lanvitor.biz.pullup;

import java.math.BigDecimal;

public class DecimalUtils {
  public static double multiply(double first, double second) {
    BigDecimal base = new BigDecimal(Double.toString(first));
    return base.multiply(new BigDecimal(Double.toString(second))).doubleValue();
  }
}
