package cn.lanvitor.lib.datadroid.d;

public enum d {
    GET, POST
}
