/*
 * Copies the app key, title and content out of a ShareContent once, keeps its media only when it
 * is a MediaImage, and carries two listeners assigned after construction.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.ShareContent;

public class MediaContentHolder
{
  private MediaListener listener;
  private ShareListener shareListener;
  private String appKey;
  private String title;
  private String content;
  private MediaImage image;

  /**
   * shareContent must be non-null; its fields are read only here, so reassigning them later does
   * not change this holder.
   */
  public MediaContentHolder(ShareContent shareContent)
  {
    this.appKey = shareContent.appKey;
    this.title = shareContent.title;
    this.content = shareContent.content;
    // Only image media is kept
    if ((shareContent.media != null) && ((shareContent.media instanceof MediaImage)))
    {
      this.image = ((MediaImage)shareContent.media);
    }
  }

  /**
   * Both listeners stay null until their setters run, so their getters may return null.
   */
  public void setListener(MediaListener listener)
  {
    this.listener = listener;
  }

  public void setShareListener(ShareListener shareListener)
  {
    this.shareListener = shareListener;
  }

  /**
   * Replaces the content copied from the ShareContent in the constructor.
   */
  public void setContent(String content)
  {
    this.content = content;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getAppKey()
  {
    return this.appKey;
  }

  /**
   * Null when the shared media was absent or was not a MediaImage.
   */
  public MediaImage getImage()
  {
    return this.image;
  }

  public String getContent()
  {
    return this.content;
  }

  public ShareListener getShareListener()
  {
    return this.shareListener;
  }

  public MediaListener getListener()
  {
    return this.listener;
  }
}
