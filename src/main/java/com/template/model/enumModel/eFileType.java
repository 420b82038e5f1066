/*
 * Holds the two spreadsheet MIME strings, so an uploaded file's content type can be compared with
 * getValue.
 */
package com.template.model.enumModel;

/**
 * 上传文件类型 (MultipartFile.getContentType())
 */
public enum eFileType {
    /**
     * The legacy .xls type; an upload whose content type matches neither constant is not covered
     * by this enum.
     */
    Xls("application/vnd.ms-excel"),
    Xlsx("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

    private String value;
    eFileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
