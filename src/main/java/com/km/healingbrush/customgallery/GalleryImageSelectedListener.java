/*
 * Callback through which a gallery reports the file path of a picked image.
 */
package com.km.healingbrush.customgallery;

public interface GalleryImageSelectedListener {

    public void onImageSelected(String path);
}
