package cn.lanvitor.lib.datadroid.d;

public enum Method {
    GET, POST
}
