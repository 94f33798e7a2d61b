/*
 * Plain holder for one real-time sample: two Integer lists, swing metrics, hit fields and a long
 * timestamp.
 */
package com.zalriro.blelibrary.entity;

import java.util.List;

public class RealTimeData {

    public List<Integer> Y1;
    public List<Integer> Y2;
    public int Speed;
    public int Angle;
    public int Power;
    public int ActionType;
    public int SwingType;
    public int HitPoint;
    public int HitTime;
    public long TimeStamp;

}
