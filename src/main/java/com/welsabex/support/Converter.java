package com.welsabex.support;

/**
 * 转换器
 *
 * @param <ARG> 要转换的类
 * @param <VAL> 转换成的类
 */
public interface Converter<ARG, VAL> {
    /**
     * 转换
     *
     * @param t 原对象
     * @return 转换对象
     */
    VAL convert(ARG t);
}
