/*
 * Clamps a value into min..max; for example, constrain(12, 0, 9) returns 9 and constrain(-3, 0, 9)
 * returns 0.
 */
package mathutil

object MathUtil {
    fun constrain(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value
}
