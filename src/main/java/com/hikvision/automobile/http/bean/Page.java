/*
 * Holds the page number and page size as two ints, both 0 until set.
 */
package com.hikvision.automobile.http.bean;

/**
 * Description 分页信息（服务器返回的 page 对象）
 */
public class Page {

    private int page; // 当前页
    private int size; // 每页条数

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
