package com.weibo.image.ext.cache.disc.naming;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Names each cached file by the MD5 of its URI in base 36: the same URI gives the same name, and
 * the name fits the [a-z0-9_-]{1,64} keys that LruDiscCache's journal accepts.
 */
public class SimpleFileNameGenerator extends Md5FileNameGenerator {
}
