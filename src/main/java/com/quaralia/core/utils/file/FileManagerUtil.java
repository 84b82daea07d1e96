/*
 * Helpers for reading files: a recursive walk that collects files ending with a suffix into a list
 * the caller supplies, a whole-file UTF-8 read that logs the error and returns null on failure,
 * and a full read of an input stream.
 */
package com.quaralia.core.utils.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StreamUtils;

/**
 * 文件工具
 *
 */
public class FileManagerUtil
{
    private static final Logger logger = LoggerFactory.getLogger(FileManagerUtil.class);

    /**
     * 获取目录及其子目录下以后缀结尾的文件，按路径排序加入fileList
     * 
     * @param directory
     *            目录
     * @param suffix
     *            后缀
     * @param fileList
     *            结果列表
     * @return fileList
     */
    public static List<File> getFileListByDirectory(String directory, String suffix, List<File> fileList)
    {
        // listFiles gives null when the path is not a directory or cannot be read, so a missing
        // directory leaves fileList unchanged.
        File[] files = new File(directory).listFiles();
        if (files == null)
        {
            return fileList;
        }
        // Sorting by File's natural order makes results follow path order, with each
        // subdirectory's files added at that subdirectory's sorted position.
        Arrays.sort(files);
        for (File file : files)
        {
            if (file.isDirectory())
            {
                // The recursive call appends into the same list, so its return value is not
                // needed.
                getFileListByDirectory(file.getAbsolutePath(), suffix, fileList);
            }
            else if (file.getName().endsWith(suffix))
            {
                fileList.add(file);
            }
        }
        return fileList;
    }

    /**
     * 以UTF-8读取文件全部内容，换行符保持原样
     * 
     * @param filePath
     * @return 内容，读取失败时为null
     */
    public static String getContentFromSystemByReader(String filePath)
    {
        try
        {
            return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 读取流的全部字节，流由调用方关闭
     * 
     * @param input
     * @return
     * @throws IOException
     */
    public static byte[] getContentFromInputStream(InputStream input) throws IOException
    {
        return StreamUtils.copyToByteArray(input);
    }
}
