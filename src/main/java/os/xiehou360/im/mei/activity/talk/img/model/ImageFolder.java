package os.xiehou360.im.mei.activity.talk.img.model;

import os.xiehou360.im.mei.activity.talk.img.bean.ImageFloder;

/** The album folder under the name the PK picker imports: the same bean as ImageFloder. */
public class ImageFolder extends ImageFloder {
	private static final long serialVersionUID = 1L;
}
