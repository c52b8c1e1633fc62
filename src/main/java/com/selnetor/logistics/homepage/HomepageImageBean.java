package com.selnetor.logistics.homepage;

import com.selnetor.logistics.model.ImageBean;

/**
 * 广告位图片（HOMEPAGE_IMAGE 返回的 data 列表，由 Gson 填充）：与 ImageBean 同样的字段
 */
public class HomepageImageBean extends ImageBean {
}
