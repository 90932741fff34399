package net.bravevel.app.ui;

/**
 * Shares an image (path or URL) to WeChat, to a friend or to the timeline.
 */
public interface IWechatShareListener {

	void ShareImg(String ImgPath, boolean IsTimeLine);
}
