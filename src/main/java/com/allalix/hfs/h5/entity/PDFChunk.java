/*
 * Getters only, filled from outside; pieces run from 1 to total, so the piece whose index equals
 * total is the last, as in 3 of 3.
 */
package com.allalix.hfs.h5.entity;

/**
 * One piece of a PDF a page sends in parts: its number (from 1) of total, the page's status code
 * (500: the page failed), the file's path under the export folder (without ".pdf") and the piece's
 * bytes in base64.
 */
public class PDFChunk {
    private int index;
    private int total;
    private int code;
    private String paperPdfPath;
    private String data;

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    public int getCode() {
        return code;
    }

    public String getPaperPdfPath() {
        return paperPdfPath;
    }

    public String getData() {
        return data;
    }
}
