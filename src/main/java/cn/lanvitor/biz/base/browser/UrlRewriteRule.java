package cn.lanvitor.biz.base.browser;

import java.util.regex.Pattern;

/**
 * 地址重写规则
 */
class UrlRewriteRule {
    public Pattern pattern;
    public String replacement;
    final BrowserUrlResolver owner;

    /**
     * @param pattern URL 匹配模式
     * @param replacement URL 替换串
     */
    UrlRewriteRule(BrowserUrlResolver urlResolver, Pattern pattern, String replacement) {
        this.owner = urlResolver;
        this.pattern = pattern;
        this.replacement = replacement;
    }
}
