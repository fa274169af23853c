/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.lanvitor.biz.main.common;

class PackageStateMapper {

}
