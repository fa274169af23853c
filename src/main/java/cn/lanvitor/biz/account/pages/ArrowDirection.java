/*
 * Names the two directions an arrow can point: UP or DOWN.
 */
package cn.lanvitor.biz.account.pages;

enum ArrowDirection {
   UP,
   DOWN,
}
