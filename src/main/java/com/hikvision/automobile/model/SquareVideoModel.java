/*
 * Keeps references to the views of one video entry, together with the CarLog it shows, so code
 * that fills the views can reach them and the record through one object. The views are only stored
 * here; nothing in this class changes them.
 */
package com.hikvision.automobile.model;

import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.http.bean.CarLog;

public class SquareVideoModel {
	private ImageView imageVideo;
	private ImageView playVideo;
	private TextView description;

	private ImageView ivNum;
	private TextView tvNum;
	private TextView tvTime;

	/**
	 * Null until setCarLog is called; neither constructor sets it.
	 */
	private CarLog carLog;

	/**
	 * Leaves tvTime, ivNum and tvNum null, so callers of this form must not expect views from
	 * those getters.
	 */
	public SquareVideoModel(ImageView imageVideo, ImageView playVideo,
			TextView description) {
		this.imageVideo = imageVideo;
		this.playVideo = playVideo;
		this.description = description;
	}

	/**
	 * After description the arguments come as tvTime, ivNum, tvNum, which is not the order the
	 * fields are declared in.
	 */
	public SquareVideoModel(ImageView imageVideo, ImageView playVideo,
			TextView description, TextView tvTime, ImageView ivNum,
			TextView tvNum) {
		this.imageVideo = imageVideo;
		this.playVideo = playVideo;
		this.description = description;
		this.tvTime = tvTime;
		this.ivNum = ivNum;
		this.tvNum = tvNum;
	}

	public CarLog getCarLog() {
		return carLog;
	}

	public TextView getDescription() {
		return description;
	}

	public ImageView getImageVideo() {
		return imageVideo;
	}

	public ImageView getIvNum() {
		return ivNum;
	}

	public ImageView getPlayVideo() {
		return playVideo;
	}

	public TextView getTvNum() {
		return tvNum;
	}

	public TextView getTvTime() {
		return tvTime;
	}

	public void setCarLog(CarLog carLog) {
		this.carLog = carLog;
	}

	public void setDescription(TextView description) {
		this.description = description;
	}

	public void setImageVideo(ImageView imageVideo) {
		this.imageVideo = imageVideo;
	}

	public void setIvNum(ImageView ivNum) {
		this.ivNum = ivNum;
	}

	public void setPlayVideo(ImageView playVideo) {
		this.playVideo = playVideo;
	}

	public void setTvNum(TextView tvNum) {
		this.tvNum = tvNum;
	}

	public void setTvTime(TextView tvTime) {
		this.tvTime = tvTime;
	}

}
