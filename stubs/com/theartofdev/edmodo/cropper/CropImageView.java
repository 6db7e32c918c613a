// Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper), here
// only the holder of the Guidelines option the app passes to the crop builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
