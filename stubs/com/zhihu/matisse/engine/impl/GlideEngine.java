/*
 * Stand-in for Matisse: GlideEngine, the ImageEngine built on Glide.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
