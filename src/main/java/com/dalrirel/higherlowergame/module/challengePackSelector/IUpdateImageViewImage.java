/*
 * Lets a card fragment ask its host to load a named drawable into an image view.
 */
package com.dalrirel.higherlowergame.module.challengePackSelector;

import android.widget.ImageView;

interface IUpdateImageViewImage {

    void updateImage(String imageName, ImageView imageView);

}
