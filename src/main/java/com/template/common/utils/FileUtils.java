/*
 * Wraps bytes read from a stream as a Spring MultipartFile, so content taken from somewhere other
 * than an upload, such as an archive entry, can go to code that expects an uploaded file.
 */
package com.template.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 把输入流(如压缩包中的一个文件)封装成 MultipartFile
     */
    public static MultipartFile getMultipartFile(InputStream inputStream, String fileName) throws IOException {
        // readAllBytes loads the whole content into memory and leaves the stream open, so a caller
        // reading an archive can move on to the next entry.
        return new BytesMultipartFile(fileName, inputStream.readAllBytes());
    }

    private static class BytesMultipartFile implements MultipartFile {
        private final String fileName;
        private final byte[] bytes;

        BytesMultipartFile(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }

        @Override
        public String getName() {
            // The form-field name and the original file name are the same value.
            return fileName;
        }

        @Override
        public String getOriginalFilename() {
            return fileName;
        }

        @Override
        public String getContentType() {
            // Guessed from the file name's extension alone; an unknown extension gives null.
            return URLConnection.guessContentTypeFromName(fileName);
        }

        @Override
        public boolean isEmpty() {
            return bytes.length == 0;
        }

        @Override
        public long getSize() {
            return bytes.length;
        }

        @Override
        public byte[] getBytes() {
            // Returns the held array itself, so changes made by a caller show up in later reads.
            return bytes;
        }

        @Override
        public InputStream getInputStream() {
            // A new stream on each call, so the content can be read more than once.
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public void transferTo(File dest) throws IOException {
            // Files.write creates dest, or truncates an existing file, before writing.
            Files.write(dest.toPath(), bytes);
        }
    }
}
