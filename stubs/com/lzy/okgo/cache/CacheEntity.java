// Stand-in for OkGo's cache entry class: only the "never expires" cache time constant.
package com.lzy.okgo.cache;

public class CacheEntity {
    public static final long CACHE_NEVER_EXPIRE = -1;
}
