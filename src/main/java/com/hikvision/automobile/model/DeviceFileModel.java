/*
 * Groups a list of GridItemModel entries with the currIndex and total counters. The list is stored
 * and returned as the same reference, not a copy, and stays null until setFileList is called.
 */
package com.hikvision.automobile.model;

import java.util.List;

public class DeviceFileModel {
	private int currIndex;
	private List<GridItemModel> fileList;
	private int total;

	public int getCurrIndex() {
		return currIndex;
	}

	public List<GridItemModel> getFileList() {
		return fileList;
	}

	public int getTotal() {
		return total;
	}

	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}

	public void setFileList(List<GridItemModel> fileList) {
		this.fileList = fileList;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
