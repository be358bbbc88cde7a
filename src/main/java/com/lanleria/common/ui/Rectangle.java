/*
 * A mutable integer rectangle stored as an origin plus a size. The rect methods turn it into an
 * Android Rect whose right and bottom edges are X+Width and Y+Height. The camera overloads
 * subtract a camera position, and optionally add an offset, to give screen coordinates.
 */
package com.lanleria.common.ui;

import android.graphics.Rect;

public class Rectangle  {

	public Rectangle(int x, int y, int width, int height) {
        X = x;
        Y = y;
        Width = width;
        Height = height;
	}
	public Rectangle(Rectangle other) {
		X = other.X;
        Y = other.Y;
        Width = other.Width;
        Height = other.Height;
	}

	public Rect rect() {
        return new Rect(X, Y, X+Width, Y+Height);
    }


	public Rect rect(int cameraX, int cameraY) {
		return rect(cameraX, cameraY, 0,0);
	}

    /**
     * Example: X=100, Y=50, Width=20, Height=10, camera (30,0) and offset (5,5) give
     * Rect(75,55,95,65).
     */
    public Rect rect(int cameraX, int cameraY, int xoffset, int yOffset)
	{		
        return new Rect(X + xoffset - cameraX, Y + yOffset- cameraY, X + xoffset -cameraX + Width, Y + yOffset-cameraY + Height);
    }
	
    public int X;
    public int Y;
    public int Width, Height;
    
    /**
     * Builds a new Rect on each call. Rect.contains includes the left and top edges, excludes the
     * right and bottom edges, and returns false when the width or height is not positive.
     */
    public boolean Contains(int x, int y) {
    	return new Rect(X, Y, X+Width, Y+Height).contains(x, y);
    }

	public int right() {
		return X+Width;
	}

	public int bottom() {
		return Y+Height;
	}


    public Rectangle clone() {
        return new Rectangle(this);
    }

}
