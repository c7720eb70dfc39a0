/*
 * Draws a shot bitmap sized from the screen and centred on a start point, moves it upward on each
 * draw where changeXY is set, and marks it removable once it has passed the top edge.
 */
package com.z.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PlaneShoot extends PlaneLayer{
    Bitmap shoot;
    float step;
    public PlaneShoot(int screenWidth, int screenHeight, float xStart, float yStart, Bitmap bit) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        shoot = bit;
        int w = shoot.getWidth();
        int h = shoot.getHeight();

        width = screenWidth / 20;
        float wSize = w / width;

        // Scaling the height by the same factor as the width keeps the bitmap's aspect ratio.
        height = h / wSize;

        // In landscape, the shot is sized from the shorter side instead.
        if(screenWidth > screenHeight) {
            width = screenHeight / 20;
            wSize = w / width;
            height = h / wSize;
        }

        this.x = xStart - width / 2;
        this.y = yStart - height / 2;

        destRect.set(this.x, this.y, this.x + width, this.y + height);

        step = height / 6;
    }

    @Override
    public void draw(Canvas canvas, boolean changeXY) {
        canvas .drawBitmap(shoot, null, destRect, null);

        if(changeXY) {
            destRect.offset(0, -step);

            // A top above minus the height puts the bottom above zero, so the shot is fully off
            // screen.
            if(destRect.top < -destRect.height()) {
                removeAble = true;
            }
        }
    }

    /**
     * Replaces the upward distance per draw that the constructor set from the height.
     */
    void setStep(int plus) {
        step = plus;
    }
}
