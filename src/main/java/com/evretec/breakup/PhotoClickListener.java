/*
 * Callback that receives the position of a clicked photo.
 */
package com.evretec.breakup;

public interface PhotoClickListener {
    void onPhotoClick(int position);
}
