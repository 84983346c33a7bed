package os.xiehou360.im.mei.fragement;

import os.xiehou360.im.mei.widget.ResizeLinerLayout;

/**
 * 广场标签页布局高度变化（软键盘开合）的回调
 */
public interface ResizeListener extends ResizeLinerLayout.OnResizeListener {
}
