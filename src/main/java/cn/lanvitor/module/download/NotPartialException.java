/*
 * Unchecked marker reported when a 200 response has no usable content length and retries run out.
 */
package cn.lanvitor.module.download;

public class NotPartialException extends RuntimeException {
}
