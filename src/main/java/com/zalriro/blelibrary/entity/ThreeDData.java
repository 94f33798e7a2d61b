/*
 * Plain holder for a 3D record: swing metrics, start and end IDs, timestamp and three Float lists,
 * VX, VY and VZ.
 */
package com.zalriro.blelibrary.entity;

import java.util.List;

public class ThreeDData  {

    public int Speed;
    public int Angle;
    public int Power;
    public int ActionType;
    public int SwingType;
    public int StartID;
    public int EndID;
    public long TimeStamp;
    public List<Float> VX;
    public List<Float> VY;
    public List<Float> VZ;
}
