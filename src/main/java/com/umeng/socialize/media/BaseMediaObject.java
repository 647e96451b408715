/*
 * Abstract base for share media that holds a URL, QZone title and thumbnail, Weibo text, QQ title
 * and content, a type and a description; all start as empty strings or 0, while mediaId starts
 * null.
 */
package com.umeng.socialize.media;

import android.text.TextUtils;

public abstract class BaseMediaObject implements UMediaObject
{
  public String mediaId;
  protected String mediaUrl = "";
  protected String qzoneTitle = "";
  protected String qzoneThumb = "";
  protected String weiboText = "";
  protected String qqTitle = "";
  protected String qqContent = "";
  protected int mediaType = 0;
  protected String mediaDescription = "";

  public BaseMediaObject()
  {
    this.mediaId = null;
  }

  @Override
  public String getMediaUrl()
  {
    return this.mediaUrl;
  }

  @Override
  public boolean hasMediaUrl()
  {
    return !TextUtils.isEmpty(this.mediaUrl);
  }

  public String getQzoneTitle()
  {
    return this.qzoneTitle;
  }

  public String getQzoneThumb()
  {
    return this.qzoneThumb;
  }

  /**
   * Only the URL and the QZone fields appear here.
   */
  public String toString()
  {
    return "BaseMediaObject [media_url=" + this.mediaUrl + ", qzone_title=" + this.qzoneTitle + ", qzone_thumb=" + this.qzoneThumb + "]";
  }
}
