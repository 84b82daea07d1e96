package com.quaralia.core.utils.string;

/**
 * 字符串工具
 *
 */
public class StringUtil
{
    /**
     * 是否为空：null、空串或只含空白字符
     * 
     * @param str
     * @return
     */
    public static boolean isBlank(String str)
    {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 是否不为空
     * 
     * @param str
     * @return
     */
    public static boolean isNotBlank(String str)
    {
        return !isBlank(str);
    }
}
