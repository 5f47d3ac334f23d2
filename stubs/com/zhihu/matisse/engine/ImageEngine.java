/*
 * Stand-in for Matisse: ImageEngine, what loads the thumbnails of the picker's grid. The picker
 * here is the system's, which draws its own thumbnails.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
