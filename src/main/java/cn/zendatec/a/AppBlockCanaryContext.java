/*
 * Declares an empty public class with no fields or methods.
 */
package cn.zendatec.a;

public class AppBlockCanaryContext {
}
