package cn.lanvitor.biz.base.browser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import cn.lanvitor.module.debug.Logger;

/**
 * Rewrites page addresses by the rules of the template's conf/urlmapping.conf: one rule a line, a
 * regular expression and its replacement separated by white space; blank lines and lines starting
 * with # are skipped. The first rule whose pattern is found in an address rewrites it.
 */
public class BrowserUrlResolver {
    private final List<UrlRewriteRule> rules = new ArrayList<UrlRewriteRule>();

    public BrowserUrlResolver(Context context, String confPath) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(confPath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                rules.add(new UrlRewriteRule(this, Pattern.compile(parts[0]), parts.length > 1 ? parts[1] : ""));
            }
        } catch (Exception e) {
            Logger.warn("BrowserUrlResolver: no url mapping read from %s: %s", confPath, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public String mapUrl(String url) {
        if (url == null) {
            return null;
        }
        for (UrlRewriteRule rule : rules) {
            java.util.regex.Matcher matcher = rule.pattern.matcher(url);
            if (matcher.find()) {
                return matcher.replaceFirst(rule.replacement);
            }
        }
        return url;
    }
}
