/*
 * Plain holder for one detail record of swing metrics with a long timestamp.
 */
package com.zalriro.blelibrary.entity;

public class DetailData {

    public int QuarterbackIndex;
    public int Speed;
    public int Angle;
    public int Attitude;
    public int Power;
    public int SwingType;
    public long TimeStamp;

}
