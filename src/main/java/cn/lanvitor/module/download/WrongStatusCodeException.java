/*
 * Unchecked marker for a response status that the retry loop cannot use.
 */
package cn.lanvitor.module.download;

public class WrongStatusCodeException extends RuntimeException {

}
